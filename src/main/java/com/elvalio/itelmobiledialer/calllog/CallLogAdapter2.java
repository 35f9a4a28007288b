/*
 * Binds VOIP call-log rows from a cursor for CallLogListFragment. Each row gets a date header when
 * its day differs from the row before, a type icon, a duration and an edit-mode checkbox. Contact
 * names and photos are filled by runnables posted to the fragment's handler, which cache results
 * per number in this adapter's maps. While binding, it records the list's scroll position on the
 * fragment and restarts the loader to page in more rows when the last loaded row binds and
 * upToDate is false.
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

final class CallLogAdapter2 extends android.support.v4.widget.CursorAdapter {
  final CallLogListFragment fragment;
  /**
   * Both maps are keyed by phone number and kept for the adapter's lifetime; the updaters also
   * store null results so a number is looked up only once.
   */
  HashMap nameCache = new HashMap();
  HashMap imageCache = new HashMap();

  public CallLogAdapter2(CallLogListFragment fragment) {
    super(fragment.getActivity(), null, false);
    this.fragment = fragment;
  }

  /**
   * Compares the day string of the current row with that of the row before, using "dd, MMM yyyy".
   * At position 0, moveToPosition(-1) fails and previousDate stays empty, so the first row always
   * gets a header. Rows at 10:00 and 09:00 on the same day give the second row no header.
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
    // The cursor must be put back, because bindView reads this row's columns after the check.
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

    VoipCallLogViewHolder holder = (VoipCallLogViewHolder) view.getTag();

    holder.showHeader = isNewDateHeader(cursor);

    // Saved on every bind so the fragment can restore the scroll position after a new page loads.
    fragment.firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
    final View v = fragment.listView.getChildAt(0);
    fragment.topOffset = (v == null) ? 0 : v.getTop();
    if (fragment.editMode) {
      holder.selectBox.setVisibility(View.VISIBLE);
    } else {
      holder.selectBox.setVisibility(View.GONE);
      holder.selectBox.setChecked(false);
    }

    // Reaching the last loaded row loads the next page.
    if ((cursor.getPosition() == (fragment.currentCount - 1))
        && !fragment.upToDate) {
      fragment.getLoaderManager().restartLoader(0, null, fragment);
    }

    if (holder.showHeader) {
      holder.headerLayout.setVisibility(View.VISIBLE);
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd, MMM yyyy");
      String date = dateFormat.format(new Date(cursor.getLong(cursor
          .getColumnIndex("date"))));
      // Today and yesterday are detected by comparing formatted day strings; yesterday is the
      // current time minus 24 hours.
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
    final int type = cursor.getInt(cursor.getColumnIndex("type"));
    final long callDate = cursor.getLong(cursor.getColumnIndex("date"));

    holder.callId =
        cursor.getLong(cursor.getColumnIndex("_id"));

    if (fragment.selectedIds.contains(holder.callId)) {
      holder.selectBox.setChecked(true);
    } else {
      holder.selectBox.setChecked(false);
    }

    holder.timeText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(
        new Date(callDate)));

    // Call types as stored by the app: 1 incoming, 0 outgoing, 2 missed.
    if (type == 1) {
      holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
    } else if (type == 0) {
      holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
    } else if (type == 2) {
      holder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
    }

    // The lookups run later, when the handler gets to them, instead of inside this bind.
    fragment.handler.post(new ContactNameUpdater(this, number, holder));
    fragment.handler.post(new ContactImageUpdater(this, number, holder));

    // The duration column is parsed as a long, so a null or non-numeric value throws
    // NumberFormatException.
    holder.durationText.setText(ImageFileFactory.formatVoipDuration(Long.parseLong(duration))
        .toString());

    // New listeners are made on every bind so they capture this row's number and holder.
    holder.itemLayout.setOnClickListener(new VoipItemClickListener(this, number, holder));

    holder.itemLayout.setOnLongClickListener(new VoipItemLongClickListener(this));

    holder.selectBox
        .setOnCheckedChangeListener(new VoipItemCheckListener(this));
  }

  // Creates a row view and its holder.
  @Override
  public final View newView(Context context, Cursor cursor,
      ViewGroup parent) {
    View view;

    VoipCallLogViewHolder holder = new VoipCallLogViewHolder();
    // Inflates through the fragment's inflater with the static saved state; the parent is not
    // used.
    LayoutInflater inf = fragment.getLayoutInflater(CallLogListFragment.savedState);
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
    // Returning false makes ListView ask isEnabled for each position.
    return false;
  }
}
