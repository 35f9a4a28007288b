/*
 * Lists conversation history from a loader, with search, group creation and an edit mode that
 * deletes selected or all conversations. onCreate starts loader 0 and registers a local broadcast
 * receiver, and onDestroy unregisters it. onCreateView inflates the view and makes the selection
 * lists, and onActivityCreated builds the adapter and list. onLoadFinished swaps each new cursor
 * into the adapter and restores the scroll position when totalCount has changed. editMode is
 * shared by toggleEditMode, exitEditMode and the adapter's redraws, and the take_action click
 * deletes through ImsManager.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.util.ContactScrollListener;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists message history and offers an edit mode for deleting selected or all conversations.
 * Results come from the loader created in onCreateLoader and are delivered to onLoadFinished.
 */
@SuppressWarnings("deprecation")
public final class ImsHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {

	EditText searchText;
	ListView historyList;
	CheckBox selectAllCheckBox;
	HashMap<String, String> nameCache;
	HashMap<String, Bitmap> photoCache;
	android.support.v4.widget.CursorAdapter historyAdapter;
	private ContactScrollListener scrollListener;
	private ViewGroup rootView = null;
	private Handler handler = null;
	private LinearLayout selectAllHeader;

	Bundle savedState = null;
	int firstVisiblePosition = 0;
	/**
	 * loadCount starts at 1 and grows by one in onLoadFinished each time totalCount differs from
	 * lastCount.
	 */
	int loadCount = 1;
	final int pageSize = 50;
	int totalCount = 0;
	private int lastCount = 0;
	int scrollTop = 0;
	boolean cursorReloaded = false;
	/**
	 * Both lists are created anew in onCreateView, so each new view starts with nothing selected;
	 * take_action joins their entries.
	 */
	ArrayList<String> selectedNumbers = null;
	ArrayList<String> selectedGroups = null;
	String searchKey;
	private boolean pendingLoad = false;
	Cursor cursor = null;
	/**
	 * Each change of editMode is followed by notifyDataSetChanged so that rows redraw for the new
	 * mode.
	 */
	boolean editMode = false;

	/**
	 * The picker result returns to this fragment's onActivityResult under request 1001.
	 */
	static void startGroupCreation(ImsHistoryFragment fragment) {
		Intent intent = new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class);
		intent.putExtra("showgroupname", true);
		fragment.startActivityForResult(intent, 1001);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		cursor = (Cursor)data;
		historyAdapter.swapCursor(cursor);
		// Trace: with lastCount 0 and totalCount 120, the list scrolls back to
		// firstVisiblePosition/scrollTop, lastCount becomes 120, loadCount becomes 2 and
		// cursorReloaded becomes false. A later load with totalCount still 120 only sets
		// cursorReloaded to true.
		if(totalCount != lastCount) {
			historyList.setSelectionFromTop(firstVisiblePosition, scrollTop);
			lastCount = totalCount;
			loadCount++;
			cursorReloaded = false;
		} else
			cursorReloaded = true;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Called for loader id 0, which onCreate initialises.
		return new HistoryLoaderFactory(this, getActivity());
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// This is called when the last Cursor provided to the adapter is about to be closed.
		// We need to make sure we are no longer using it.
		historyAdapter.swapCursor(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without a parent, so no layout params come from container; rootView is kept for
		// the list lookup in onActivityCreated.
		rootView = (ViewGroup)inflater.inflate(R.layout.ims_history_layout, null);
		searchText = (EditText)rootView.findViewById(R.id.searchText);

		searchText.addTextChangedListener(new SearchTextWatcher(this));
		ImageButton createGroupButton = (ImageButton)rootView.findViewById(R.id.create_group_button);
		createGroupButton.setOnClickListener(new CreateGroupClickListener(this));

		Button takeAction = (Button)rootView.findViewById(R.id.take_action);
		takeAction.setOnClickListener(this);

		selectAllHeader = (LinearLayout)rootView.findViewById(R.id.select_all_header);
		selectAllCheckBox = (CheckBox)rootView.findViewById(R.id.edit_option_select_all);
		selectedNumbers = new ArrayList<String>();
		selectedGroups = new ArrayList<String>();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		savedState = savedInstanceState;
		/**
		 * Initialization of the loader.
		 */
		getLoaderManager().initLoader(0, null, this);
		// This receiver is removed again in onDestroy(); keep the two calls paired.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver, new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

	}

	/**
	 * Built at field initialisation with this fragment, so it exists before onCreate registers it.
	 */
	private BroadcastReceiver messageReceiver = new MessageReceiver(this);

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Created during onActivityCreated, so it posts to the thread that runs the fragment
		// lifecycle.
		handler = new Handler();
		historyList = (ListView)rootView.findViewById(R.id.ims_history);
		historyAdapter = new HistoryAdapter(this);
		// The scroll listener is given the same adapter that the list displays.
		scrollListener = new  ContactScrollListener(historyAdapter);

		historyList.setOnScrollListener(scrollListener);
		historyList.setAdapter(historyAdapter);

		selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unlike onPause(), this also leaves edit mode.
		exitEditMode();
		hideKeyboard();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1001 is handled. Unlike the activity's version, even a single number is
		// sent as a group: ["111"] becomes a one-element array with create_group=true.
		if(requestCode == 1001)
			if(resultCode == Activity.RESULT_OK) {
				ArrayList<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
				String groupName = data.getStringExtra("groupname");
				Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
				Intent sendMessage = new Intent(getActivity(), SendMessageActivity.class);
				sendMessage.putExtra("selectednumbers", selectedNumbers.toArray(new String[selectedNumbers.size()]));
				sendMessage.putExtra("groupname", groupName);
				sendMessage.putExtra("create_group", true);
				startActivity(sendMessage);
			} else if(resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
			}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.take_action:
			// The selections are joined with commas, so ["111","222"] gives "111,222" and an empty
			// list gives "".
			String selectedNum = "";
			for(int i = 0; i < selectedNumbers.size(); i++)
				if(selectedNum.length() == 0)
					selectedNum = selectedNum + selectedNumbers.get(i);
				else
					selectedNum = selectedNum + "," + selectedNumbers.get(i);

			String selectedGroup = "";
			for(int i = 0; i < selectedGroups.size(); i++)
				if(selectedGroup.length() == 0)
					selectedGroup = selectedGroup + selectedGroups.get(i);
				else
					selectedGroup = selectedGroup + "," + selectedGroups.get(i);

			// When select-all is checked, the individual selections are ignored, and every message
			// and every group message is deleted.
			if(selectAllCheckBox.isChecked()) {
				ImsManager.getInstance(getActivity()).deleteAllMessages();
				ImsManager.getInstance(getActivity()).deleteAllGroupMessages();
			} else {
				ImsManager.getInstance(getActivity()).deleteMessages(selectedNum);
				ImsManager.getInstance(getActivity()).deleteGroupMessages(selectedGroup);
			}
			((IMSFragmentActivity)this
					.getActivity()).returnToRoot();
			exitEditMode();
			break;
		}
	}

	public final void toggleEditMode() {
		if(editMode == false) {
			// Edit mode starts only when the current cursor has rows, so this needs onLoadFinished
			// to have run at least once.
			if(cursor.getCount() != 0) {
				editMode = true;
				selectAllHeader.setVisibility(View.VISIBLE);
				selectAllCheckBox.setChecked(false);
				// The activity's delete button shows ic_delete while editing, and exitEditMode
				// sets it back to ic_menu_delete.
				getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);

				historyAdapter.notifyDataSetChanged();
			}
		} else
			exitEditMode();
	}

	public final void exitEditMode() {
		// This does nothing outside edit mode, so onResume can call it on every resume.
		if(editMode == true) {
			editMode = false;
			selectAllHeader.setVisibility(View.GONE);
			getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);
			historyAdapter.notifyDataSetChanged();
		}
	}
}
