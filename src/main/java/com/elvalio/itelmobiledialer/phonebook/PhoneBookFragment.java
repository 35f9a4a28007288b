/*
 * Builds the phone book's tabbed pager and keeps the tab labels and pages in step. Pages are
 * contacts, then subscribed numbers only when the SIP config enables IM, then favourites, so there
 * are either two or three pages. Tab clicks move the pager, and page changes reach onPageSelected
 * through a TabPageListener. onPageSelected refreshes the newly shown list only when a details
 * fragment is in the activity's layout.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

public class PhoneBookFragment extends Fragment implements View.OnClickListener,
		PageSelectionListener {

	private ContactsFragment contactsFragment;
	private SubscribedFragment subscribedFragment;
	private FavouritesFragment favouritesFragment;

	View rootView;

	TextView allTab;
	TextView subscribedTab;
	TextView favouritesTab;

	private ViewPager viewPager;
	private TabsPagerAdapter pagerAdapter;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_main, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

		// Page order follows the tabs: contacts (all_tab), subscribed (IM only), favourites.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		favouritesFragment = new FavouritesFragment();
		contactsFragment = new ContactsFragment();

		allTab = (TextView) rootView.findViewById(R.id.all_tab);
		subscribedTab = (TextView) rootView
				.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);

		// adding fragments in order
		fragments.add(contactsFragment);

		// With IM off the subscribed tab is hidden and favourites becomes page 1 instead of page
		// 2.
		if (SIPProvider.getConfig().IM) {
			subscribedFragment = new SubscribedFragment();
			fragments.add(subscribedFragment);
		} else {
			subscribedTab.setVisibility(View.GONE);
		}

		fragments.add(favouritesFragment);

		pagerAdapter = new TabsPagerAdapter(this, fragments);
		viewPager.setAdapter(pagerAdapter);

		viewPager.setCurrentItem(0);

		allTab.setOnClickListener(this);
		subscribedTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);

        // Styles the all tab as selected to match page 0, which was set as current just above.
        allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		allTab.setTextColor(getResources().getColor(R.color.white));
		
		viewPager.setOnPageChangeListener(new TabPageListener(this));

		return rootView;
	}



	@Override
	public void onClick(View v) {

		Log.v("Tab id", "" + v.getId());
		switch (v.getId()) {

		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;

		case R.id.subscribed_numbers_tab:
			// Only reachable with IM on, since the subscribed tab is hidden otherwise.
			viewPager.setCurrentItem(1);
			break;

		case R.id.favourites_tab:
			// With IM off there are only two pages; ViewPager clamps index 2 to the last index, 1,
			// which is still favourites.
			viewPager.setCurrentItem(2);
			break;

		default:
			break;
		}

	}

	@Override
	public final void onPageSelected(int position) {
		ShowDetailsFragment showDetailsFragment = (ShowDetailsFragment) getActivity()
				.getSupportFragmentManager().findFragmentById(
						R.id.showdetails_fragment);

		// Lists are reloaded only when the activity layout contains the details fragment; with
		// just the single container nothing is refreshed here.
		if (showDetailsFragment != null) {
			if (position == 0) {
				// contacts
				Log.d("Jdoe", "From Contact View");
				// instantiateItem is used to reach the fragment object the adapter holds for that
				// page.
				ContactsFragment cf = (ContactsFragment) pagerAdapter
						.instantiateItem(viewPager, 0);
				cf.reload();
			} else if (position == pagerAdapter.getCount() - 1) {
				// favourites
				Log.d("Jdoe", "From Show Fav");
				// Favourites is always the last page, so count - 1 finds it whether there are two
				// or three pages.
				FavouritesFragment ff = (FavouritesFragment) pagerAdapter
						.instantiateItem(viewPager, position);
				ff.refresh();
			}
		}

	}
}
