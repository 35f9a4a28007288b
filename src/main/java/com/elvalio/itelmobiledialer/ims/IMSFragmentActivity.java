/*
 * Hosts the messaging screen: a ViewPager of three fragments, three tab labels above it, and
 * create and delete buttons. onCreate adds the fragments in a fixed order, attaches the pager and
 * marks the first tab as selected. onClick restyles the tabs and moves the pager, or starts people
 * selection with request code 1001. onActivityResult turns that selection into a
 * SendMessageActivity launch. The back key and returnToRoot both delegate to the parent, which
 * must be a RootActivity.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogPagerAdapter;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

/**
 * Hosts three tabs in one pager. Page 0 is historyFragment, 1 is groupHistoryFragment and 2 is
 * statusFragment; onClick and the delete button rely on these indexes.
 */
public class IMSFragmentActivity extends FragmentActivity {
	ImsHistoryFragment historyFragment = null;
	ImsHistoryFragment2 groupHistoryFragment = null;
	private StatusChangeFragment statusFragment = null;

	/**
	 * Raw list whose add order in onCreate fixes each fragment's page index.
	 */
	ArrayList fragments = new ArrayList();
	private android.support.v4.app.FragmentPagerAdapter pagerAdapter;

	private ViewPager tabPager;
	TextView messagesTab, groupMessagesTab, statusTab;
	Button createNewButton, deleteLogButton;

	/**
	 * Shows or hides both action buttons together; deleteLogButton and createNewButton are only
	 * set in onCreate, so it must run first.
	 */
	static void showActionButtons(IMSFragmentActivity activity) {
		activity.deleteLogButton.setVisibility(View.VISIBLE);
		activity.createNewButton.setVisibility(View.VISIBLE);
	}

	static void hideActionButtons(IMSFragmentActivity activity) {
		activity.deleteLogButton.setVisibility(View.GONE);
		activity.createNewButton.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.ims_main_layout);

		messagesTab = (TextView)findViewById(R.id.messages);
		groupMessagesTab = (TextView)findViewById(R.id.group_messages);
		statusTab = (TextView)findViewById(R.id.status);
		deleteLogButton = (Button)findViewById(R.id.delete_ims_log);
		createNewButton = (Button)findViewById(R.id.create_new_button);

		tabPager = (ViewPager)findViewById(R.id.viewPager);
		historyFragment = new ImsHistoryFragment();
		fragments.add(historyFragment);
		groupHistoryFragment = new ImsHistoryFragment2();
		fragments.add(groupHistoryFragment);
		statusFragment = new StatusChangeFragment();
		fragments.add(statusFragment);
		pagerAdapter = new CallLogPagerAdapter(getSupportFragmentManager(), fragments);
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
		tabPager.setAdapter(pagerAdapter);
		// The starting state matches the messages branch of onClick, but only the first tab is
		// styled here; the other two keep their layout defaults.
		tabPager.setCurrentItem(0);
		messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		messagesTab.setTextColor(getResources().getColor(android.R.color.white));

		// The listener is given this activity so that swipes, and not just tab taps, can reach its
		// views.
		tabPager.setOnPageChangeListener(new ImsTabPageChangeListener(this));
	}

	@Override
	protected void onResume() {
		// The tracker is notified before super.onResume runs.
		ActivityTracker.activityResumed();
		super.onResume();

	}

	public void onClick(View v) {
		Log.v("Tab id", "" + v.getId());
		// Each tab case gives one tab its selected drawable and white text, gives the other two
		// the plain drawable and black text, and then moves the pager to that tab's index.
		switch(v.getId()) {
		case R.id.messages:
			messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
			groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			messagesTab.setTextColor(getResources().getColor(android.R.color.white));
			groupMessagesTab.setTextColor(getResources().getColor(android.R.color.black));
			statusTab.setTextColor(getResources().getColor(android.R.color.black));
			tabPager.setCurrentItem(0);
			break;
		case R.id.group_messages:
			messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle_selected);
			statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right);
			messagesTab.setTextColor(getResources().getColor(android.R.color.black));
			groupMessagesTab.setTextColor(getResources().getColor(android.R.color.white));
			statusTab.setTextColor(getResources().getColor(android.R.color.black));
			tabPager.setCurrentItem(1);
			break;
		case R.id.status:
			messagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_left);
			groupMessagesTab.setBackgroundResource(R.drawable.viewpager_tab_background_middle);
			statusTab.setBackgroundResource(R.drawable.viewpager_tab_background_right_selected);
			messagesTab.setTextColor(getResources().getColor(android.R.color.black));
			groupMessagesTab.setTextColor(getResources().getColor(android.R.color.black));
			statusTab.setTextColor(getResources().getColor(android.R.color.white));
			tabPager.setCurrentItem(2);
			break;
		case R.id.create_new_button:
			// Request code 1001 is matched in onActivityResult below; showgroupname asks the
			// picker to offer a group name.
			final Intent i = new Intent(this, IMSPeopleSelectionActivity.class);
			i.putExtra("showgroupname", true);
			startActivityForResult(i, 1001);
			break;
		case R.id.delete_ims_log:
			// The delete button acts on the current page: page 0 toggles edit mode in
			// historyFragment, page 1 toggles selection in groupHistoryFragment, and page 2 does
			// nothing.
			int pageSelected = tabPager.getCurrentItem();
			if(pageSelected == 0)
				historyFragment.toggleEditMode();
			else if(pageSelected == 1)
				groupHistoryFragment.toggleSelectionMode();
			break;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the back key is consumed; any other key returns false without calling
		// super.onKeyDown.
		boolean handled = false;

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			((RootActivity)getParent()).handleBackKey();
			handled = true;
		}

		return handled;
	}

	public final void returnToRoot() {
		((RootActivity)getParent()).returnToRootScreen();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1001 is handled here; any other code goes to the superclass.
		if(requestCode == 1001) {
			if(resultCode == RESULT_OK) {
				ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
				String groupName = data.getStringExtra("groupname");
				Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
				Intent sendMessage = new Intent(this, SendMessageActivity.class);
				sendMessage.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

				// One number is sent as the "number" extra, and the group name is not sent. With
				// ["a","b"], for example, a two-element array goes out together with groupname and
				// create_group=true.
				if(selectedNumbers.size() == 1) {
					sendMessage.putExtra("number", selectedNumbers.get(0));
				} else {
					sendMessage.putExtra("selectednumbers", selectedNumbers.toArray(new String[selectedNumbers.size()]));
					sendMessage.putExtra("groupname", groupName);
					sendMessage.putExtra("create_group", true);
				}

				startActivity(sendMessage);
			} else if(resultCode == RESULT_CANCELED) {
				// A cancel shows a toast; any other result code is ignored.
				Toast.makeText(this, R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);

	}
}
