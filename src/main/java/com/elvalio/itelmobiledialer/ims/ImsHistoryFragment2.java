/*
 * Shows the message history in a paged list fed by loader 0 and lets the user select rows and
 * delete group messages. onCreate starts the loader, then onCreateView and onActivityCreated wire
 * the views and the ImsHistoryCursorAdapter. Each finished load swaps in the new cursor and
 * restores the scroll position saved by the adapter. The adapter, the loader and several listeners
 * read and write the package-level fields here, such as the paging counters, scroll position and
 * selection state. onCreateView must run before onActivityCreated, because the latter uses
 * rootView and selectAllCheckBox.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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
import java.util.List;

public final class ImsHistoryFragment2 extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    ListView historyList;
    android.support.v4.widget.CursorAdapter historyAdapter;
    private ViewGroup rootView = null;
    private ContactScrollListener scrollListener;
    private Handler handler = null;
    private LinearLayout selectAllHeader;
    EditText searchText;
    String query;
    CheckBox selectAllCheckBox;
    Bundle savedState = null;
    int firstVisiblePosition = 0;
    /**
     * Paging counters. loadCount grows by one on each load that changed totalCount, and pageSize
     * is fixed at 50. lastCount keeps the previous load's totalCount so an unchanged total can be
     * detected.
     */
    int loadCount = 1;
    final int pageSize = 50;
    int totalCount = 0;
    private int lastCount = 0;
    int scrollTop = 0;
    /**
     * True after a load whose totalCount equalled the previous one. The adapter then stops
     * restarting the loader at the last row.
     */
    boolean cursorReloaded = false;
    /**
     * Group ids of the checked rows. The list is created in onCreateView, so it is null before the
     * view exists.
     */
    ArrayList<String> selectedIds = null;
    private boolean pendingLoad = false;
    Cursor cursor = null;
    boolean selectionMode = false;

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        cursor = (Cursor) data;
        // Replacing the cursor makes the adapter rebind the rows from the new data.
        historyAdapter.swapCursor(cursor);

        // A changed total means the load added rows. The saved position is restored so the list
        // does not jump to the top, and lastCount records the new total. An unchanged total marks
        // the end of the data.
        if (totalCount != lastCount) {
            historyList.setSelectionFromTop(firstVisiblePosition, scrollTop);
            lastCount = totalCount;
            loadCount++;
            cursorReloaded = false;
        } else
            cursorReloaded = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ims_history_layout, null);

        searchText = (EditText) rootView.findViewById(R.id.searchText);
        searchText.addTextChangedListener(new SearchTextWatcher(this));

        ((ImageButton) rootView.findViewById(R.id.create_group_button)).setOnClickListener(new CreateGroupClickListener(this));

        ((Button) rootView.findViewById(R.id.take_action)).setOnClickListener(this);
        selectAllHeader = (LinearLayout) rootView.findViewById(R.id.select_all_header);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.edit_option_select_all);
        selectedIds = new ArrayList<String>();

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedState = savedInstanceState;

        // Id 0 is the same id the adapter passes to restartLoader when it wants the next page.
        this.getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.handler = new Handler();

        historyList = (ListView) rootView.findViewById(R.id.ims_history);

        historyAdapter = new ImsHistoryCursorAdapter(this);
        scrollListener = new ContactScrollListener(historyAdapter);
        historyList.setOnScrollListener(this.scrollListener);

        historyList.setAdapter(historyAdapter);

        selectAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Selection mode is left on every resume, so the checkboxes are hidden whenever this
        // screen comes back.
        this.exitSelectionMode();
        hideKeyboard();
    }

    @Override
    public final void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new HistoryLoader(this, getActivity());
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        this.historyAdapter.swapCursor(null);
    }

    /**
     * Uses searchText's window token, so onCreateView must have run first.
     */
    private void hideKeyboard() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For requestCode 1001, RESULT_OK forwards the picked numbers and group name to
        // SendMessageActivity with create_group set. RESULT_CANCELED only shows a toast.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> selectedNumbers = data.getStringArrayListExtra("selectednumbers");
                String groupName = data.getStringExtra("groupname");
                Log.d("MobileDialer", "Selected numbers " + selectedNumbers);
                Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                intent.putExtra("selectednumbers", selectedNumbers.toArray(new String[selectedNumbers.size()]));
                intent.putExtra("groupname", groupName);
                intent.putExtra("create_group", true);
                startActivity(intent);
            } else if (resultCode == Activity.RESULT_CANCELED)
                Toast.makeText(getActivity(), R.string.selection_cancelled, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onClick(View v) {
        String ids;
        switch (v.getId()) {
            case R.id.take_action:
                ids = "";
                // Joins the selected ids with commas. For example, "a", "b" and "c" give "a,b,c",
                // and an empty selection gives "".
                for (int index = 0; index < selectedIds.size(); index++) {
                    if (ids.length() == 0) ids = "" + selectedIds.get(index);
                    else
                        ids = ids + "," + selectedIds.get(index);
                }

                // When select-all is checked, every group message is deleted and selectedIds is
                // not used.
                if (selectAllCheckBox.isChecked())
                    ImsManager.getInstance(getActivity()).deleteAllGroupMessages();
                else
                    ImsManager.getInstance(getActivity()).deleteGroupMessages(ids);

                ((IMSFragmentActivity) getActivity()).returnToRoot();
                // Runs after the delete and the host's returnToRoot. The cast above requires the
                // host activity to be an IMSFragmentActivity.
                exitSelectionMode();
                return;

        }
    }

    /**
     * Shows the checkboxes, or hides them if they are already shown
     */
    public final void toggleSelectionMode() {
        if (!selectionMode) {
            // Selection mode starts only when the current cursor has rows. cursor stays null until
            // the first load finishes, so this method needs a completed load.
            if (cursor.getCount() != 0) {
                selectionMode = true;
                selectAllHeader.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);

                // The host's delete button switches its icon while selection mode is on, and
                // exitSelectionMode switches it back.
                getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_delete);

                // Rebinding the rows lets bindView show the checkboxes.
                historyAdapter.notifyDataSetChanged();

            }
        } else {
            exitSelectionMode();
        }
    }

    /**
     * Hides the checkboxes;
     */
    public final void exitSelectionMode() {
        // Nothing happens outside selection mode, so repeated calls such as the one in onResume
        // have no effect.
        if (selectionMode) {
            selectionMode = false;
            selectAllHeader.setVisibility(View.GONE);
            getActivity().findViewById(R.id.delete_ims_log).setBackgroundResource(android.R.drawable.ic_menu_delete);

            // Rebinding hides the checkboxes and unchecks them in bindView.
            historyAdapter.notifyDataSetChanged();
        }
    }
}
