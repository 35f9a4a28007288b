/*
 * Shows the call log in a list that loads page by page through a loader, and lets the user delete
 * one entry from a context menu or several entries in edit mode. onActivityCreated creates the
 * handler, the CallLogAdapter and the list, then posts CallLogInitTask2. The adapter reads
 * editMode, selectedIds and the paging fields and writes the saved scroll position, and
 * onLoadFinished uses those values to restore the position and to decide whether more pages
 * remain. toggleEditMode enters edit mode; exitEditMode leaves it and is called from onResume and
 * after a delete.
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

public final class CallLogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

  CallLogAdapter adapter;

  final int pageSize = 50;
  ListView listView = null;
  Handler handler = null;
  /**
   * The first visible row and its pixel offset (topOffset below), written by the adapter on each
   * bind and reapplied when a new page arrives.
   */
  int firstVisiblePosition = 0;
  /**
   * Starts at 1 and rises by one after each delivery whose count differs from the previous one.
   */
  int pageNumber = 1;
  /**
   * Number of rows loaded so far; the adapter treats position currentCount - 1 as the end of the
   * page. This class only reads it.
   */
  int currentCount = 0;
  private int previousCount = 0;
  int topOffset = 0;
  /**
   * Becomes true once a delivery leaves currentCount equal to previousCount, which stops the
   * adapter from asking for more pages.
   */
  boolean upToDate = false;
  /**
   * Row ids ticked in edit mode. It is created in onCreateView and joined into the delete list by
   * onClick.
   */
  ArrayList selectedIds = null;

  private boolean unusedFlag = false;

  private LinearLayout selectAllHeader;
  CheckBox selectAllCheckBox;

  /**
   * Must be non-null before toggleEditMode runs, because that method reads its row count.
   */
  Cursor cursor = null;
  boolean editMode = false;

  private ViewGroup rootView = null;
  static Bundle savedState;

  // Hands the number over to the hosting RootActivity
  static void openNumberInRoot(final CallLogFragment fragment, final String number) {
    ((RootActivity) fragment.getActivity().getParent()).handleNumber(number);
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
    // The new cursor goes in first, so the scroll restore below applies to the new rows.
    this.adapter.swapCursor(data);

    // Example: previousCount 0 and currentCount 50 restore the scroll position, make pageNumber 2
    // and allow more pages. A later delivery with both at 50 marks the log up to date.
    if (this.currentCount != this.previousCount) {
      this.listView.setSelectionFromTop(this.firstVisiblePosition, this.topOffset);
      this.previousCount = this.currentCount;
      this.pageNumber++;
      this.upToDate = false;
    } else {
      this.upToDate = true;
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Kept static, so every instance shares the last bundle; CallLogAdapter passes it to getLayoutInflater when
    // inflating rows.
    CallLogFragment.savedState = savedInstanceState;
    this.rootView = (ViewGroup) inflater.inflate(R.layout.calllog_main, null);
    ((Button) this.rootView.findViewById(R.id.take_action)).setOnClickListener(this);

    this.selectAllHeader = (LinearLayout) this.rootView.findViewById(R.id.select_all_header);
    this.selectAllCheckBox = (CheckBox)this.rootView.findViewById(R.id.edit_option_select_all);
    this.selectAllCheckBox.setOnClickListener(new SelectAllClickListener2(this));

    // Each new view hierarchy starts with an empty selection.
    this.selectedIds = new ArrayList();
    return this.rootView;
  }

  @Override
  public void onActivityCreated(final Bundle savedState) {
    super.onActivityCreated(savedState);
    CallLogFragment.savedState = savedState;

    // Created here on the main thread, so tasks posted to it, including the adapter's name and
    // image lookups, run there after the current message.
    this.handler = new Handler();

    this.listView = (ListView) this.rootView.findViewById(R.id.list_call_logs);
    // The adapter is built only after the handler exists and just after listView is set, because
    // bindView uses both.
    this.adapter = new CallLogAdapter(this);
    this.listView.setAdapter(this.adapter);
    registerForContextMenu(this.listView);
    // Posted rather than run inline, so CallLogInitTask2 starts only after onActivityCreated has returned.
    this.handler.post(new CallLogInitTask2(this));
  }

  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View view,
                                  final ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    getActivity().getMenuInflater().inflate(R.menu.context_menu_edit_options, menu);
  }

  @Override
  public boolean onContextItemSelected(final MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.delete_item:
        // info.id is the row id the adapter reports, the cursor's _id column, passed as a one-id
        // string.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info != null) {
          ImsManager.getInstance(getActivity()).deleteCallLogs(info.id + "");
        }
        handled = true;
        break;
      default:
        handled = super.onContextItemSelected(item);
    }
    return handled;

  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    // The same loader is built for any id, and args is ignored.
    return new CallLogCursorLoader2(this, getActivity());
  }

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {
    // Drops the adapter's reference to the old cursor before the loader closes it.
    this.adapter.swapCursor(null);

  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.take_action:
        String deleteItems = "";
        // Joins the ids with commas; for example, ids 3, 7 and 9 give "3,7,9", and an empty
        // selection gives an empty string.
        for (int i = 0; i < this.selectedIds.size(); i++) {
          if (deleteItems.length() == 0) {
            deleteItems = this.selectedIds.get(i) + "";
          } else {
            deleteItems = deleteItems + "," + this.selectedIds.get(i);
          }
        }

        // When select-all is ticked, every entry is deleted whatever selectedIds holds.
        if (this.selectAllCheckBox.isChecked()) {
          ImsManager.getInstance(getActivity()).deleteAllCallLogs();
        } else {
          ImsManager.getInstance(getActivity()).deleteCallLogs(deleteItems);
        }

        // Hiding the header and clearing the box here means the next edit session starts
        // unselected.
        this.selectAllHeader.setVisibility(View.GONE);
        this.selectAllCheckBox.setChecked(false);
        this.adapter.notifyDataSetChanged();
        exitEditMode();
        break;
      default:
        break;
    }
  }

  public void toggleEditMode() {
    if (!this.editMode) {
      // Edit mode starts only when the cursor has rows, and the cursor must not be null.
      if (this.cursor.getCount() != 0) {
        this.editMode = true;
        this.selectAllHeader.setVisibility(View.VISIBLE);
        this.selectAllCheckBox.setChecked(false);
        // The activity's delete button changes its icon to show edit mode; exitEditMode sets it
        // back.
        getActivity().findViewById(R.id.delete_call_log).setBackgroundResource(android.R.drawable.ic_delete);
        // Rebinding every row makes the adapter show the check boxes.
        this.adapter.notifyDataSetChanged();
      }
    } else {
      exitEditMode();
    }
  }

  public void exitEditMode() {
    // Does nothing when edit mode is off, so callers such as onResume need not check first.
    if (this.editMode) {
      this.editMode = false;
      this.selectAllHeader.setVisibility(View.GONE);
      getActivity().findViewById(R.id.delete_call_log)
          .setBackgroundResource(android.R.drawable.ic_menu_delete);
      this.adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // remove delete mode
    exitEditMode();
  }

}
