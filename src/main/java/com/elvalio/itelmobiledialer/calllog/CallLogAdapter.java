/*
 * Binds call-log cursor rows to list item views for CallLogFragment, reading and writing that
 * fragment's fields directly. newView inflates a row and stores a CallLogItemHolder as the view's
 * tag. bindView fills that holder from the current row: a date header when the row starts a new
 * day, the time, a type icon, the duration and the selection state. The contact name and photo are
 * filled in later by tasks posted to the fragment's handler, and those tasks share the two caches
 * kept here. Binding the last loaded row also asks the fragment's loader for the next page.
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

final class CallLogAdapter extends android.support.v4.widget.CursorAdapter {

  /**
   * Owning fragment. bindView reads its editMode, selectedIds and paging fields and writes its
   * scroll position, so its listView and handler must already be set.
   */
  final CallLogFragment fragment;

  /**
   * Maps a phone number to a contact name and is filled by CallLogNameTask. Every lookup result is
   * stored, null included, so a repeated number is resolved once.
   */
  HashMap nameCache = new HashMap();
  /**
   * Maps a phone number to a photo Bitmap or null, filled the same way by CallLogImageTask.
   */
  HashMap imageCache = new HashMap();

  public CallLogAdapter(final CallLogFragment fragment) {
    // Starts with no cursor and without auto-requery; cursors arrive later from the loader through
    // swapCursor.
    super(fragment.getActivity(), null, false);
    this.fragment = fragment;
  }

  @Override
  public void bindView(final View view, final Context context, final Cursor cursor) {

    if (cursor != null) {
      // newView attached this holder. Views are recycled, so every field below is reset on each
      // bind.
      final CallLogItemHolder itemHolder = (CallLogItemHolder) view.getTag();

      //check and set if header is needed
      itemHolder.showHeader = isNewDateGroup(cursor);
      // Saved on every bind so that onLoadFinished can put the same first row back at the same
      // pixel offset after the next page's cursor is swapped in.
      this.fragment.firstVisiblePosition = this.fragment.listView.getFirstVisiblePosition();
      final View v = this.fragment.listView.getChildAt(0);

      this.fragment.topOffset = (v == null) ? 0 : v.getTop();
      if (this.fragment.editMode) {
        itemHolder.selectCheckBox.setVisibility(View.VISIBLE);
      } else {
        // Unchecking outside edit mode keeps a recycled row from showing an old tick.
        itemHolder.selectCheckBox.setVisibility(View.GONE);
        itemHolder.selectCheckBox.setChecked(false);
      }
      // Reaching the last loaded row loads the next page. For example, with currentCount
      // 50, binding position 49 restarts loader 0 until a delivery leaves the count
      // unchanged.
      if (cursor.getPosition() == (this.fragment.currentCount - 1) && !this.fragment.upToDate) {
        this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
      }
      if (itemHolder.showHeader) {
        itemHolder.headerLayout.setVisibility(View.VISIBLE);
        // Today's and yesterday's dates are formatted with the same day-month-year pattern, so a
        // plain string compare tests the calendar day in the default time zone. Older rows keep
        // the formatted date.
        final DateFormat formatter = new SimpleDateFormat("dd, MMM yyyy");
        String dateText = formatter.format(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
        final String todayText = formatter.format(new Date());
        final String yesterdayText = formatter.format(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
        if (dateText.equals(todayText)) {
          dateText = this.fragment.getString(R.string.today);
        } else if (dateText.equals(yesterdayText)) {
          dateText = this.fragment.getString(R.string.yesterday);
        }

        itemHolder.headerText.setText(dateText);
      } else {
        itemHolder.headerLayout.setVisibility(View.GONE);
      }
      final String entryNumber = cursor.getString(cursor.getColumnIndex("number"));
      final String entryDuration = cursor.getString(cursor.getColumnIndex("duration"));
      final int entryType = cursor.getInt(cursor.getColumnIndex("type"));
      final long entryTime = cursor.getLong(cursor.getColumnIndex("date"));
      itemHolder.id = cursor.getLong(cursor.getColumnIndex("_id"));

      // Ticks the box when this row's id is in selectedIds. The long is boxed to a Long, so only
      // Long entries can match.
      if(this.fragment.selectedIds.contains(itemHolder.id)){
        itemHolder.selectCheckBox.setChecked(true);
      }else{
        itemHolder.selectCheckBox.setChecked(false);
      }

      itemHolder.timeText.setText(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(
          new Date(entryTime)));
      // Type codes: 1 is incoming, 0 outgoing, 2 missed and 3 call-through. Any other value sets
      // no icon, so the view keeps the background it already had.
      if (entryType == 1) {
        itemHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_incoming);
      } else if (entryType == 0) {
        itemHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_outgoing);
      } else if (entryType == 2) {
        itemHolder.typeIcon.setBackgroundResource(android.R.drawable.sym_call_missed);
      } else if (entryType == 3) {
        itemHolder.typeIcon.setBackgroundResource(R.drawable.outgoing_callthrough);
      }
      // Both tasks run later on the thread of the fragment's handler, created in
      // onActivityCreated, and write into this holder. A number already in a cache skips the
      // contact lookup.
      this.fragment.handler.post(new CallLogNameTask(this, entryNumber, itemHolder));
      this.fragment.handler.post(new CallLogImageTask(this, entryNumber, itemHolder));
      // The duration column must parse as a long; a null or non-numeric value throws
      // NumberFormatException. Call-through rows use their own formatter.
      if (entryType == 3) {
        itemHolder.durationText.setText(ImageFileFactory.formatCallThroughDuration(Long.parseLong(entryDuration))
            .toString());
      } else {
        itemHolder.durationText.setText(ImageFileFactory.formatDuration(Long.parseLong(entryDuration)).toString());
      }

      // Listeners are replaced on every bind because the row they capture changes when the view is
      // recycled.
      itemHolder.itemLayout.setOnClickListener(new CallLogItemClickListener(this, entryNumber, itemHolder));
      itemHolder.itemLayout.setOnLongClickListener(new CallLogItemLongClickListener(this));

      itemHolder.selectCheckBox.setOnCheckedChangeListener(new CallLogCheckedChangeListener(this));

    }
  }

  /**
   * Returns true when this row's day differs from the previous row's. It moves the cursor back one
   * row and then restores it, so the caller can still read the current row. At position 0,
   * moveToPosition(-1) fails, previousDate stays empty and the result is true. Two rows at 10:00
   * and 09:30 on the same day format alike and give false.
   */
  private static boolean isNewDateGroup(final Cursor cursor) {
    final int cursorPosition = cursor.getPosition();
    final DateFormat formatter = new SimpleDateFormat("dd, MMM yyyy");

    String previousDate = "";
    final String currentDate = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
    if (cursor.moveToPosition(cursorPosition - 1)) {
      previousDate = formatter.format(cursor.getLong(cursor.getColumnIndex("date")));
    }

    cursor.moveToPosition(cursorPosition);
    return (previousDate.equalsIgnoreCase("") || !currentDate.equalsIgnoreCase(previousDate));
  }

  /**
   * Returning false makes ListView ask isEnabled for each position instead of assuming that every
   * row is enabled.
   */
  @Override
  public boolean areAllItemsEnabled() {
    return false;
  }

  @Override
  public View newView(final Context context, final Cursor cursor, final ViewGroup viewGroup) {
    // Uses the bundle that the fragment last saved in its static field.
    final LayoutInflater inflater = this.fragment.getLayoutInflater(CallLogFragment.savedState);
    final View view = inflater.inflate(R.layout.calllog_items, null);

    // The holder caches every child lookup, so bindView never calls findViewById.
    final CallLogItemHolder itemHolder = new CallLogItemHolder();

    itemHolder.selectCheckBox = (CheckBox) view.findViewById(R.id.item_select);
    itemHolder.itemLayout = (LinearLayout) view.findViewById(R.id.log_item);

    //check if header is needed for the new view
    itemHolder.showHeader = isNewDateGroup(cursor);

    itemHolder.headerText = (TextView) view.findViewById(R.id.header);
    itemHolder.nameText = (TextView) view.findViewById(R.id.pcl_name);
    itemHolder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
    itemHolder.numberText = (TextView) view.findViewById(R.id.pcl_number);
    itemHolder.timeText = (TextView) view.findViewById(R.id.pcl_time);
    itemHolder.imageView = (ImageView) view.findViewById(R.id.contact_image);
    itemHolder.headerLayout = (LinearLayout) view.findViewById(R.id.header_spec);
    itemHolder.durationText = (TextView) view.findViewById(R.id.pcl_duration);

    // bindView reads the holder back from this tag. It also recomputes showHeader, because
    // CursorAdapter binds each new view right after creating it.
    view.setTag(itemHolder);
    return view;
  }


}
