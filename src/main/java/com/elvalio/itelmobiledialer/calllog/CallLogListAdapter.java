/*
 * Binds call-through history rows from a cursor for CallHistoryFragment. Each row gets a date
 * header when its day differs from the row before, the same call-through icon, a duration and an
 * edit-mode checkbox whose state comes from the fragment's checkedIds. Contact names and photos
 * are filled by ContactNameTask and ContactImageTask posted to the fragment's handler. Binding
 * also writes the list's scroll position onto the fragment and restarts the loader when the row at
 * itemCount - 1 binds while allDataLoaded is false.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ImageFileFactory;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class CallLogListAdapter extends android.support.v4.widget.CursorAdapter {
  final CallHistoryFragment fragment;
  /**
   * Per-number caches kept for the adapter's lifetime and handed to the posted tasks through this
   * adapter.
   */
  HashMap nameCache = new HashMap();
  HashMap imageCache = new HashMap();

  public CallLogListAdapter(CallHistoryFragment fragment) {
    super(fragment.getActivity(), null, false);
    this.fragment = fragment;
  }

  /**
   * Same day check as in the VOIP adapter: a row at position 0 always gets a header, and later
   * rows get one only when their "dd, MMM yyyy" string differs from the row before.
   */
  private static boolean isNewDateHeader(Cursor cursor) {
    int currentPosition = cursor.getPosition();
    String currentDate = new SimpleDateFormat("dd, MMM yyyy")
        .format(cursor.getLong(cursor.getColumnIndex("date")));
    String previousDate = "";
    if (cursor.moveToPosition(currentPosition - 1)) {
      previousDate = new SimpleDateFormat("dd, MMM yyyy")
          .format(cursor.getLong(cursor.getColumnIndex("date")));
    }
    // Putting the cursor back is needed because the rest of bindView reads from the current row.
    cursor.moveToPosition(currentPosition);
    return (previousDate.equalsIgnoreCase("") || !currentDate
        .equalsIgnoreCase(previousDate));
  }

  // Binds the row at the cursor's position.
  @Override
  public final void bindView(View view, Context context, Cursor cursor) {
    if (cursor == null) {
      return;
    }

    CallLogRowHolder holder = (CallLogRowHolder) view.getTag();

    holder.showHeader = isNewDateHeader(cursor);

    // The fragment reads these in onLoadFinished to restore the scroll after a new page arrives.
    fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
    final View v = fragment.listView.getChildAt(0);
    fragment.listTopOffset = (v == null) ? 0 : v.getTop();
    if (fragment.editMode) {
      holder.selectBox.setVisibility(View.VISIBLE);
    } else {
      holder.selectBox.setVisibility(View.GONE);
      holder.selectBox.setChecked(false);
    }

    // Reaching the last loaded row loads the next page.
    if ((cursor.getPosition() == (fragment.itemCount - 1))
        && !fragment.allDataLoaded) {
      fragment.getLoaderManager().restartLoader(0, null, fragment);
    }

    if (holder.showHeader) {
      holder.headerLayout.setVisibility(View.VISIBLE);
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
      String date = dateFormat.format(new Date(cursor.getLong(cursor
          .getColumnIndex("date"))));
      // Header text becomes the today or yesterday string when the row's day matches now or now
      // minus 24 hours.
      if (date.equals(dateFormat.format(new Date()))) {
        date = fragment.getString(R.string.today);
      } else if (date.equals(dateFormat.format(new Date(System
          .currentTimeMillis() - DateUtils.DAY_IN_MILLIS)))) {
        date = fragment.getString(R.string.yesterday);
      }

      holder.headerText.setText(date);
    } else {
      holder.headerLayout.setVisibility(View.GONE);
    }

    final String number =
        cursor.getString(cursor.getColumnIndex("number"));
    final String duration =
        cursor.getString(cursor.getColumnIndex("duration"));
    // The type value is read and discarded; every row gets the call-through icon below.
    cursor.getInt(cursor.getColumnIndex("type"));
    final long callDate = cursor.getLong(cursor.getColumnIndex("date"));

    holder.callId =
        cursor.getLong(cursor.getColumnIndex("_id"));

    // Rows whose _id is in checkedIds show as checked, whether or not edit mode cleared the box
    // above.
    if (fragment.checkedIds.contains(holder.callId)) {
      holder.selectBox.setChecked(true);
    } else {
      holder.selectBox.setChecked(false);
    }

    holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(
        new Date(callDate)));
    
    holder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);

    fragment.handler.post(new ContactNameTask(this, number, holder));
    fragment.handler.post(new ContactImageTask(this, number, holder));

    // A null or non-numeric duration makes Long.parseLong throw NumberFormatException.
    holder.durationText.setText(ImageFileFactory.formatCallThroughDuration(Long.parseLong(duration))
        .toString());

    // Listeners are recreated on every bind so they capture this row's number and holder.
    holder.itemLayout.setOnClickListener(new CallLogItemClickListener(this, number, holder));

    holder.itemLayout.setOnLongClickListener(new CallLogItemLongClickListener(this));

    holder.selectBox
        .setOnCheckedChangeListener(new CallLogItemCheckListener(this));
  }

  // Creates a row view and its holder.
  @Override
  public final View newView(Context context, Cursor cursor,
      ViewGroup parent) {
    View view;

    CallLogRowHolder holder = new CallLogRowHolder();
    // Uses CallHistoryFragment's static saved state to get the inflater; the parent is not used.
    LayoutInflater inf = fragment.getLayoutInflater(CallHistoryFragment.savedState);
    view = inf.inflate(R.layout.calllog_items, null);

    holder.selectBox = (CheckBox) view.findViewById(R.id.item_select);

    holder.itemLayout = (LinearLayout) view.findViewById(R.id.log_item);
    holder.showHeader = isNewDateHeader(cursor);
    holder.headerText = (TextView) view.findViewById(R.id.header);
    holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
    holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
    holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
    holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
    holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
    holder.headerLayout = (LinearLayout) view.findViewById(R.id.header_spec);
    holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);

    view.setTag(holder);
    return view;

  }

  @Override
  public final boolean areAllItemsEnabled() {
    return false;
  }

}
