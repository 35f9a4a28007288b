/*
 * Hosts the call-log fragments in a ViewPager with tab headers and a shared delete button. The
 * all-calls fragment is always present; when the config has both VOIP and CALLTHROUGH, a VOIP list
 * and a call history fragment are added, giving three pages. With a single page, the tabs stay
 * hidden and the call_history view is shown instead. The delete button toggles edit mode on the
 * fragment of the current page, and the back key is passed to the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallLogTracker;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity implements
    View.OnClickListener {
  TextView allTab;
  TextView voipTab;
  TextView accessNumberTab;
  CallLogListFragment voipFragment = null;
  CallHistoryFragment historyFragment = null;
  CallLogFragment allFragment = null;
  /**
   * List order is the page index: 0 is all calls, 1 is the VOIP list, 2 is the history.
   */
  ArrayList fragments = new ArrayList();
  private ViewPager viewPager;
  private FragmentPagerAdapter pagerAdapter;
  private Button deleteButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.calllog_activity_layout);

    allTab = (TextView) findViewById(R.id.all_tab);
    voipTab = (TextView) findViewById(R.id.voip_call_tab);
    accessNumberTab = (TextView) findViewById(R.id.access_number_tab);

    deleteButton = (Button) findViewById(R.id.delete_call_log);
    deleteButton.setOnClickListener(this);

    viewPager = (ViewPager) findViewById(R.id.viewPager);

    allFragment = new CallLogFragment();
    fragments.add(allFragment);

    // Both blocks test the same condition, so either both fragments are added or neither, and the
    // page count is 1 or 3.
    if (SIPProvider.getConfig().VOIP && SIPProvider.getConfig().CALLTHROUGH) {
      voipFragment = new CallLogListFragment();
      fragments.add(voipFragment);
    }
    
    if(SIPProvider.getConfig().VOIP && SIPProvider.getConfig().CALLTHROUGH) {
      historyFragment = new CallHistoryFragment();
      fragments.add(historyFragment);
    }

    pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(),
        fragments);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setCurrentItem(0);
    
    if(fragments.size()==1) {
      findViewById(R.id.call_history).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.calllog_tabs).setVisibility(View.VISIBLE);
      allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
      allTab.setTextColor(getResources().getColor(R.color.white));
    }

    // The page listener is set only when there are several pages; otherwise the tab bar is hidden.
    if (SIPProvider.getConfig().VOIP && SIPProvider.getConfig().CALLTHROUGH) {
      viewPager.setOnPageChangeListener(new CallLogPageChangeListener(this));
    } else {
      findViewById(R.id.calllog_tabs).setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    CallLogTracker.getInstance(this).refresh();
    super.onResume();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.all_tab :
        viewPager.setCurrentItem(0);
        break;
      
      case R.id.voip_call_tab :
        viewPager.setCurrentItem(1);
        break;
        
      case R.id.access_number_tab :
        viewPager.setCurrentItem(2);
        break;
        
      case R.id.delete_call_log :
        int currentPage = viewPager.getCurrentItem();
        // allFragment is always set in onCreate, so page 0 goes to it; pages 1 and 2 exist only in
        // the three-page case, where their fragments are non-null.
        if(currentPage==0) {
          if(allFragment!=null) {
            allFragment.toggleEditMode();
          } else {
            voipFragment.toggleEditMode();
          }
        } else if(currentPage==1) {
          voipFragment.toggleEditMode();
        } else {
          historyFragment.toggleEditMode();
        }
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result = false;
    // Back is handed to the parent RootActivity and consumed; every other key returns false
    // without calling super.
    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
      ((RootActivity) getParent()).handleBackKey();
      result = true;
    }
    return result;
  }
}
