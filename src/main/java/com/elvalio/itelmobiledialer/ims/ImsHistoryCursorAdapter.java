/*
 * Fills each row of the message history list from a cursor of messages, reading the number,
 * content, type, date, id and group id columns. newView inflates a row and stores its child views
 * in a HistoryViewHolder2 tag, and bindView fills them. bindView also writes the scroll position
 * to the owning ImsHistoryFragment2 and reads its selection state. Contact names and photos are
 * looked up once per number and kept in two maps for the adapter's lifetime. Binding the last
 * loaded row restarts the fragment's loader to fetch more rows.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.MessageTextFormatter;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryCursorAdapter extends android.support.v4.widget.CursorAdapter {
    final ImsHistoryFragment2 historyFragment;
    /**
     * Contact names keyed by number. The lookup result is stored even when it is null, and
     * containsKey is tested instead of the value, so a number with no contact is queried only
     * once.
     */
    private HashMap<String, String> nameCache = new HashMap<String, String>();
    /**
     * Photos keyed by number, filled the same way, so numbers with no picture are not queried
     * again.
     */
    private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();

    public ImsHistoryCursorAdapter(ImsHistoryFragment2 historyFragment) {
        // The adapter starts with no cursor, and rows appear once the fragment calls swapCursor.
        // The false argument turns off automatic requery.
        super(historyFragment.getActivity(), null, false);
        this.historyFragment = historyFragment;
    }

    @Override
    public final void bindView(View v, Context context, Cursor cursor) {
        final HistoryViewHolder2 holder = (HistoryViewHolder2) v.getTag();

        // The scroll position is saved on every bind so that onLoadFinished can restore it with
        // setSelectionFromTop after a larger page replaces the cursor.
        historyFragment.firstVisiblePosition = historyFragment.historyList.getFirstVisiblePosition();

        View view = historyFragment.historyList.getChildAt(0);

        // Pixel offset of the first visible child. It is 0 while the list has no children yet.
        historyFragment.scrollTop = view != null ? view.getTop() : 0;

        if (historyFragment.selectionMode)
            holder.checkBox.setVisibility(View.VISIBLE);
        else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }

        // Binding the last row of the loaded total fetches another page. cursorReloaded is set by
        // onLoadFinished when a load brought no new rows, and that stops further restarts at the
        // end of the data.
        if (cursor.getPosition() == (historyFragment.totalCount - 1) && !historyFragment.cursorReloaded)
            historyFragment.getLoaderManager().restartLoader(0, null, historyFragment);

        String number = cursor.getString(cursor.getColumnIndex("number"));
        String message = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int messagetype = cursor.getInt(cursor.getColumnIndex("messagetype"));
        final long time = cursor.getLong(cursor.getColumnIndex("date"));
        final long id = cursor.getLong(cursor.getColumnIndex("_id"));
        final String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
        final int currentPosition = cursor.getPosition();
        String oldDate = "";
        String newDate;

        // Day-level format, used only to compare this row's day with the previous row's day.
        final SimpleDateFormat sdfDate = new SimpleDateFormat("dd, MMM yyyy");

        newDate = sdfDate.format(cursor.getLong(cursor.getColumnIndex("date")));

        // The cursor is moved back one row to read its date and then returned to currentPosition.
        // Without the return, later reads would come from the wrong row. At position 0 the move
        // fails and oldDate stays empty.
        if (cursor.moveToPosition(currentPosition - 1))
            oldDate = sdfDate.format(cursor.getLong(cursor.getColumnIndex("date")));
        cursor.moveToPosition(currentPosition);

        // A header shows above the first row, and wherever the day changes. For example, three
        // rows on the same day show one header, above the first of them.
        boolean show = !((!oldDate.equalsIgnoreCase("")) && (newDate.equalsIgnoreCase(oldDate)));

        if (show) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat sdfDateH = new SimpleDateFormat("dd, MMM yyyy");

            String todayOrYester = sdfDateH.format(time);
            String today = sdfDateH.format(new Date());
            // Yesterday is now minus 86,400,000 ms (24 × 60 × 60 × 1000), formatted the same way
            // so plain string equality can compare the days.
            String yesterday = sdfDateH.format(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
            if (todayOrYester.equals(today))
                todayOrYester = historyFragment.getString(R.string.today);
            else if (todayOrYester.equals(yesterday))
                todayOrYester = historyFragment.getString(R.string.yesterday);

            holder.headerView.setText(todayOrYester);
        } else
            holder.headerLayout.setVisibility(View.GONE);

        holder.groupId = groupId;
        // The check state is set on every bind from selectedIds, matched by group id, because a
        // recycled view would otherwise keep the check of the row it last showed.
        if (historyFragment.selectedIds.contains(groupId))
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        holder.timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time)));

        // message types: 1 and 2 are shown as incoming, 0 as outgoing
        if (messagetype == 1)
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        else if (messagetype == 0)
            holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
        else if (messagetype == 2)
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);

        String name;
        if (!nameCache.containsKey(number)) {
            name = ContactUtils.getContactName(historyFragment.getActivity(), number);
            nameCache.put(number, name);
        } else
            name = nameCache.get(number);

        // Group rows show the group name and its member count from ImsManager. Other rows show the
        // contact name and number, or the number with an unknown label when the name is null or
        // empty.
        if (groupId != null) {
            holder.nameView.setText(ImsManager.getInstance(historyFragment.getActivity()).getGroupName(groupId));
            holder.numberView.setText((ImsManager.getInstance(historyFragment.getActivity()).getGroupMembers(groupId)).length + " Participants");
        } else {
            if (name != null && !name.equals("")) {
                holder.nameView.setText(name);
                holder.numberView.setText(number);
            } else {
                holder.nameView.setText(number);
                holder.numberView.setText(historyFragment.getString(R.string.unknown));
            }
        }

        Bitmap image;
        if (!photoCache.containsKey(number)) {
            image = ContactUtils.getContactPhoto(historyFragment.getActivity(), number);
            photoCache.put(number, image);
        } else
            image = photoCache.get(number);

        // Group rows always show the group icon. The photo fetched above is then not displayed,
        // but it stays in the cache.
        if (groupId != null) {
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else {
            if (image == null)
                holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
            else
                holder.contactImage.setImageBitmap(image);
        }

        holder.messageView.setText(MessageTextFormatter.format(context, message));

        int newMessages;
        // Unread counts come per number for one-to-one rows and per group id for group rows. A
        // count of zero or less hides the badge.
        if (groupId == null)
            newMessages = ImsManager.getInstance(historyFragment.getActivity()).getUnreadCount(number);
        else
            newMessages = ImsManager.getInstance(historyFragment.getActivity()).getGroupUnreadCount(groupId);

        if (newMessages > 0) {
            holder.notificationView.setVisibility(View.VISIBLE);
            holder.notificationView.setText(String.valueOf(newMessages));

        } else
            holder.notificationView.setVisibility(View.GONE);

        // New listeners are attached on each bind so that a recycled view acts on the id, group id
        // and number of its current row.
        holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, id, groupId, number));

        holder.checkBox.setOnCheckedChangeListener(new ItemCheckedChangeListener(this));
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated with the fragment's inflater and no parent, so layout params from
        // the list are not applied to the row root.
        LayoutInflater inflater = historyFragment.getLayoutInflater(historyFragment.savedState);
        View v = inflater.inflate(R.layout.ims_history_items, null);
        HistoryViewHolder2 holder = new HistoryViewHolder2();

        TextView headerView = (TextView) v.findViewById(R.id.pcl_header);
        holder.headerView = headerView;

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.item_select);
        holder.checkBox = checkBox;

        TextView nameView = (TextView) v.findViewById(R.id.pcl_name);
        holder.nameView = nameView;

        ImageView typeIcon = (ImageView) v.findViewById(R.id.pcl_type);
        holder.typeIcon = typeIcon;

        TextView numberView = (TextView) v.findViewById(R.id.pcl_number);
        holder.numberView = numberView;

        TextView timeView = (TextView) v.findViewById(R.id.pcl_time);
        holder.timeView = timeView;

        ImageView contactImage = (ImageView) v.findViewById(R.id.contact_image);
        holder.contactImage = contactImage;

        TextView messageView = (TextView) v.findViewById(R.id.pcl_duration);
        holder.messageView = messageView;

        TextView notificationView = (TextView) v.findViewById(R.id.notification);
        holder.notificationView = notificationView;

        LinearLayout contentLayout = (LinearLayout) v.findViewById(R.id.pcl_content);
        holder.contentLayout = contentLayout;

        LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.header);
        holder.headerLayout = headerLayout;

        // bindView reads this holder back through getTag, so every view it receives must have been
        // created here.
        v.setTag(holder);
        return v;
    }
}
