/*
 * Shows a paged call history list and lets the user select entries and delete them.
 * onActivityCreated builds the CallLogListAdapter and posts a LoadCallLogRunnable, and the
 * CallHistoryLoader cursor is swapped in by onLoadFinished. The adapter and this fragment share
 * state: the adapter writes firstVisiblePosition and listTopOffset on every bind and restarts the
 * loader when the row at itemCount - 1 binds while allDataLoaded is false. onLoadFinished compares
 * itemCount with the previous count to decide whether more rows may still come. Edit mode shows
 * checkboxes and the select-all header, and the take_action button deletes the chosen ids or, when
 * select-all is checked, every log.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

public final class CallHistoryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
    View.OnClickListener {
  CallLogListAdapter adapter;
  CheckBox selectAllCheckBox;
  final int pageSize = 50;
  int itemCount = 0;
  private int previousItemCount = 0;
  int listTopOffset = 0;
  boolean allDataLoaded = false;
  /**
   * Raw list of checked call ids; the adapter checks membership when binding, and onClick joins
   * the ids with commas for deleteCallLogs.
   */
  ArrayList checkedIds = null;
  ListView listView = null;
  Handler handler = null;
  int firstVisiblePosition = 0;
  int pageNumber = 1;
  private boolean refreshing = false;
  Cursor cursor = null;
  boolean editMode = false;
  private ViewGroup rootView = null;
  private LinearLayout selectAllHeader;
  /**
   * Static, so it is shared by every instance; it holds the last bundle given to onCreateView or
   * onActivityCreated, and the adapter passes it to getLayoutInflater.
   */
  static Bundle savedState;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  // Inflates the call log layout and wires the select-all header.
  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    savedState = savedInstanceState;
    rootView =
        (ViewGroup) inflater.inflate(R.layout.calllog_main, null); 

    ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
    selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
    selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
    selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
    
    // A new empty list is made each time the view is created, so selections do not survive view
    // recreation.
    checkedIds = new ArrayList();
    
    return rootView;
  }

  // Sets up the list and its adapter, then posts the first load.
  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    savedState = savedInstanceState;
    // Created in a lifecycle callback, so the handler posts to the main thread; the adapter posts
    // its contact name and photo lookups here.
    handler = new Handler();

    listView = (ListView) rootView.findViewById(R.id.list_call_logs);
    adapter = new CallLogListAdapter(this);
    listView.setAdapter(adapter);

    registerForContextMenu(listView);
    // Posting defers the first load until this callback has returned.
    handler.post(new LoadCallLogRunnable(this));
  }

  @Override
  public final void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    MenuInflater inflater = getActivity().getMenuInflater();
    inflater.inflate(R.menu.context_menu_edit_options, menu);
  }

  // Context menu selection: deletes the chosen call log entry.
  @Override
  public final boolean onContextItemSelected(MenuItem item) {
    final AdapterView.AdapterContextMenuInfo info;
    switch (item.getItemId()) {
      case R.id.delete_item :
        // info.id is the row id the CursorAdapter reports, its _id column, sent as a single-id
        // string.
        info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null) {
          ImsManager.getInstance(getActivity()).deleteCallLogs(info.id+"");
        }
        return true;
      default :
        return super.onContextItemSelected(item);
    }
  }

  // Creates the loader for the call log entries.
  @Override
  public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CallHistoryLoader(this,
        getActivity());
  }

  // Loader finished: shows the rows and restores the scroll position when more rows arrived.
  @Override
  public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    adapter.swapCursor(data);
    // A changed count means a new page arrived: the scroll position saved by the adapter is
    // restored, the page number advances, and paging stays open. An unchanged count sets
    // allDataLoaded, which stops the adapter from restarting the loader. Example: 50 then 100 rows
    // moves page 2 to 3, and a next load that still has 100 rows ends paging.
    if (itemCount != previousItemCount) {
      listView.setSelectionFromTop(firstVisiblePosition, listTopOffset);
      previousItemCount = itemCount;
      pageNumber++;
      allDataLoaded = false;
    } else {
      allDataLoaded = true;
    }
  }

  // Loader reset: the adapter releases its cursor.
  @Override
  public final void onLoaderReset(Loader<Cursor> loader) {
    adapter.swapCursor(null);
  }

  @Override
  public final void onClick(View v) {
    switch (v.getId()) {
      case R.id.take_action :
        String id = "";
        // Joins the ids with commas, so [4, 9, 12] becomes "4,9,12" and an empty list gives "".
        for (int i = 0; i < checkedIds.size(); i++) {
          if (id.length() == 0) {
            id += checkedIds.get(i);
          } else {
            id += "," + checkedIds.get(i);
          }
        }
        // Select-all takes precedence over the individual ids and deletes every call log.
        if (selectAllCheckBox.isChecked()) {
          ImsManager.getInstance(getActivity()).deleteAllCallLogs();
        } else {
          ImsManager.getInstance(getActivity()).deleteCallLogs(id);
        }
        selectAllHeader.setVisibility(View.GONE);
        selectAllCheckBox.setChecked(false);
        adapter.notifyDataSetChanged();
        exitEditMode();
        break;
      default :
        break;
    }
  }

  public final void toggleEditMode() {
    if (!editMode) {
      // cursor must be non-null before this is called; with zero rows there is nothing to edit, so
      // edit mode is not entered.
      if (cursor.getCount() == 0) {
        return;
      }
      editMode = true;
      selectAllHeader.setVisibility(View.VISIBLE);
      selectAllCheckBox.setChecked(false);
      // The activity's delete button changes its icon to show that edit mode is on; exitEditMode
      // restores the menu icon.
      getActivity().findViewById(R.id.delete_call_log)
          .setBackgroundResource(android.R.drawable.ic_delete);
      adapter.notifyDataSetChanged();
    } else {
      exitEditMode();
    }
  }

  public final void exitEditMode() {
    if (editMode) {
      editMode = false;
      selectAllHeader.setVisibility(View.GONE);
      getActivity().findViewById(R.id.delete_call_log)
          .setBackgroundResource(android.R.drawable.ic_menu_delete);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Requires the hosting activity to have a RootActivity parent, which handles the number.
   */
  void handleNumber(String number) {
    ((RootActivity) getActivity().getParent()).handleNumber(number);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Returning to the screen always leaves edit mode.
    exitEditMode();
  }
}
