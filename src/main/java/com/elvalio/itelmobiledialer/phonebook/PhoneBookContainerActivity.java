/*
 * Hosts the phone book and routes contact-detail requests and back presses. If the inflated layout
 * has a fragment_container, the activity adds the list fragment there itself; otherwise it hides
 * the title view. showDetails either refreshes a details fragment that is already part of the
 * layout or swaps a new one into the container on the back stack, under the tag that the back
 * handling later looks up. Back presses first close a visible options panel, then fall to default
 * handling, and otherwise go to the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

public class PhoneBookContainerActivity extends FragmentActivity implements OnDetailsRequestListener {

    private PhoneBookFragment phoneBookFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book_container);
        if(findViewById(R.id.fragment_container)!=null){
            // On recreation the fragment manager restores the fragment added earlier, so adding it
            // again here would stack a second copy.
            if(savedInstanceState != null){
                return ;
            }
            phoneBookFragment = new PhoneBookFragment();
            phoneBookFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, phoneBookFragment).commit();
        }else{
            findViewById(R.id.title).setVisibility(View.GONE);
        }
    }

    @Override
    public final void showDetails(Bundle data) {
        // A non-null result means the details fragment is part of the current layout, so it is
        // updated in place instead of replaced.
        ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
        if(showDetailsFragment!=null ){
            showDetailsFragment.setDetailsBundle(data);
        }else{
            showDetailsFragment = new ShowDetailsFragment();
            showDetailsFragment.setArguments(data);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The "showDetailsFragment" tag must match the one looked up in onBackPressed and
            // dismissDetailsOptions.
            transaction.replace(R.id.fragment_container, showDetailsFragment,"showDetailsFragment");
            // The back-stack entry lets super.onBackPressed pop back to the list that was in the
            // container.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {

        boolean hasDetailsFragment = false;
        // Both ways a details fragment can be attached are checked: in the layout by id, or added
        // by showDetails under its tag.
        if (getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null){
            hasDetailsFragment = true;
        }

        if (hasDetailsFragment){

            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView phoneList = (ListView)findViewById(R.id.phoneno);

            // When no options view is found, control falls through to the parent activity's
            // handler.
            if(optionsLayout != null){
                if (optionsLayout.getVisibility() == View.VISIBLE){
                    optionsLayout.setVisibility(View.GONE);
                    phoneList.setClickable(true);
                    return;
                }else {
                    // With the options panel already hidden, default handling pops the entry
                    // pushed by showDetails.
                    super.onBackPressed();
                    return;
                }
            }
        }

        ((RootActivity) getParent()).onChildBackPressed();

    }


    /**
     * Runs the same checks as onBackPressed but never reaches the parent activity, so with no
     * details fragment or no options view it does nothing.
     */
    public final void dismissDetailsOptions() {

        boolean hasDetailsFragment = false;
        if (getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null){
            hasDetailsFragment = true;
        }

        if (hasDetailsFragment){

            View optionsLayout = findViewById(R.id.show_options_layout);
            ListView phoneList = (ListView)findViewById(R.id.phoneno);

            if(optionsLayout != null){
                if (optionsLayout.getVisibility() == View.VISIBLE){
                    optionsLayout.setVisibility(View.GONE);
                    phoneList.setClickable(true);
                    return;
                }else {
                    super.onBackPressed();
                    return;
                }
            }
        }

    }

}
