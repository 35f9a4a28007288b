/*
 * Shows one conversation-history row per cursor row in the list of an ImsHistoryFragment, reading
 * and writing that fragment's fields directly. newView inflates a row and tags it with a
 * HistoryViewHolder, and bindView fills the row from the cursor columns. bindView uses the
 * fragment's nameCache and photoCache so each number's contact name and photo are looked up once.
 * Each bind also records the list's scroll position in the fragment, restarts loader 0 when the
 * last counted row is bound, and attaches click and check listeners that carry this row's id,
 * group id and number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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

final class HistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final ImsHistoryFragment owner;

    /**
     * Starts with no cursor and automatic requery off, so the list is empty until a cursor is
     * supplied.
     */
    public HistoryAdapter(ImsHistoryFragment imsHistoryFragment) {
        super(imsHistoryFragment.getActivity(), null, false);
        owner = imsHistoryFragment;
        // New caches replace any the fragment already held, so every name and photo is resolved
        // again for a new adapter.
        imsHistoryFragment.nameCache = new HashMap<String, String>();
        imsHistoryFragment.photoCache = new HashMap<String, Bitmap>();
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
        // Stores the first visible position and its top offset in the fragment on every bind; with
        // no child views the offset is 0.
        owner.firstVisiblePosition = owner.historyList.getFirstVisiblePosition();
        View v = owner.historyList.getChildAt(0);
        owner.scrollTop = (v == null) ? 0 : v.getTop();

        // Views are recycled, so leaving edit mode also clears the box instead of keeping the tick
        // from the row the view showed before.
        if (owner.editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(false);
        }

        // Binding the row at totalCount - 1 restarts loader 0 unless the fragment's cursorReloaded
        // is set. For example, with totalCount 20 this happens when position 19 is bound.
        if (cursor.getPosition() == owner.totalCount - 1) {
            // handle loading history
            if (!(owner.cursorReloaded)) {
                owner.getLoaderManager().restartLoader(0, null, owner);
            }

        }

        String number = cursor.getString(cursor
                .getColumnIndex("number"));
        String message = cursor.getString(cursor
                .getColumnIndex("messagecontent"));
        int type = cursor.getInt(cursor
                .getColumnIndex("messagetype"));
        long time = cursor.getLong(cursor
                .getColumnIndex("date"));
        long id = cursor.getLong(cursor
                .getColumnIndex("_id"));
        String groupId = cursor
                .getString(cursor
                        .getColumnIndex("groupid"));
        int deliveryStatus = cursor
                .getInt(cursor
                        .getColumnIndex("deliverystatus"));

        // Reads the previous row's date to decide whether this row starts a new day, then moves
        // the cursor back to pos. At position 0, moveToPosition(-1) returns false and preDateStr
        // stays empty.
        int pos = cursor.getPosition();
        String dateStr, preDateStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd, MMM yyyy");
        dateStr = sdf.format(cursor.getLong(cursor
                .getColumnIndex("date")));
        if (cursor.moveToPosition(pos - 1)) {
            preDateStr = sdf
                    .format(cursor.getLong(cursor
                            .getColumnIndex("date")));
        }
        cursor.moveToPosition(pos);

        // A header shows when there is no previous row or when the previous row's "dd, MMM yyyy"
        // text differs. For example, rows formatted "05, Mar 2021" and "04, Mar 2021" put a header
        // on the second.
        boolean dateHeader = true;

        if (preDateStr.equalsIgnoreCase("")) {
            dateHeader = true;
        } else if (dateStr.equalsIgnoreCase(preDateStr)) {
            dateHeader = false;
        } else {
            dateHeader = true;
        }

        if (dateHeader) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            SimpleDateFormat dateForm = new SimpleDateFormat("dd, MMM yyyy");
            String date = dateForm.format(time);
            String today, yesterday;
            today = dateForm.format(new Date());
            // Yesterday is taken as exactly 24 hours before now in the same pattern, so the
            // matches are plain text comparisons of day, month and year.
            yesterday = dateForm.format(new Date(System.currentTimeMillis()
                    - (1000 * 60 * 60 * 24)));
            if (date.equals(today)) {
                date = owner.getString(R.string.today);
            } else {
                if (date.equals(yesterday)) {
                    date = owner.getString(R.string.yesterday);
                }
            }
            holder.header.setText(date);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        holder.number = number;
        holder.groupId = groupId;

        // The row is ticked when its number or its group id is in the fragment's selection sets.
        if (owner.selectedNumbers.contains(number)
                || owner.selectedGroups.contains(groupId)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        String timeStr = DateFormat.getTimeInstance(DateFormat.SHORT).format(
                new Date(time));
        holder.timeText.setText(timeStr);

        // Types 1 and 2 both show the incoming icon and type 0 shows the outgoing one. Any other
        // type leaves the icon the recycled view already had.
        if (type == 1) {
            holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
        } else {
            if (type == 0) {
                holder.typeIcon.setBackgroundResource(R.drawable.ims_outgoing);
            } else {
                if (type == 2) {
                    holder.typeIcon.setBackgroundResource(R.drawable.ims_incoming);
                }
            }
        }

        // A null name is cached too, so a number with no contact is looked up only once per
        // adapter.
        String name = null;
        if (!owner.nameCache.containsKey(number)) {
            name = ContactUtils.getContactName(owner.getActivity(), number);
            owner.nameCache.put(number, name);
        } else {
            name = owner.nameCache.get(number);
        }

        // Group rows take their name and member count from ImsManager instead of the contact name.
        if (groupId != null) {
            holder.nameText.setText(ImsManager.getInstance(owner.getActivity()).getGroupName(groupId));
            holder.numberText.setText(ImsManager.getInstance(owner.getActivity())
                    .getGroupMembers(groupId).length + " Participants");
        } else {
            if (name != null && !name.equals("")) {
                holder.nameText.setText(name);
                holder.numberText.setText(number);
            } else {
                holder.nameText.setText(number);
                holder.numberText.setText(owner.getString(R.string.unknown));
            }
        }

        // The photo is cached by number, even when it is null. Group rows always show the group
        // icon, whatever the cache holds.
        Bitmap bitmap = null;
        if (!owner.photoCache.containsKey(number)) {
            bitmap = ProfileImageHelper.loadContactImage(context, number, 96, 96);
            owner.photoCache.put(number, bitmap);
        } else {
            bitmap = owner.photoCache.get(number);
        }
        if (groupId != null) {
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else {
            if (bitmap == null) {
                holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
            } else {
                holder.contactImage.setImageBitmap(bitmap);
            }

        }

        TextView text = holder.messageText;

        // Messages starting with "[file]:" show a transfer status instead of their text. Outgoing
        // (type 0): 200 shows success, 404 shows failure, and anything else shows ongoing.
        // Incoming (type 1): 200, 1000 and 404 show success, ongoing and failure. Other codes or
        // types leave the text unchanged.
        if (message.startsWith("[file]:")) {
            if (type == 0) {
                if (deliveryStatus == 200) {
                    text.setText(R.string.ft_sending_successful);
                } else if (deliveryStatus == 404) {
                    text.setText(R.string.ft_sending_failed);
                } else {
                    text.setText(R.string.ft_sending_ongoing);
                }
            } else if (type == 1) {
                if (deliveryStatus == 200) {
                    text.setText(R.string.ft_receiving_sucessful);
                } else if (deliveryStatus == 1000) {
                    text.setText(R.string.ft_receiving_ongoing);
                } else if (deliveryStatus == 404) {
                    text.setText(R.string.ft_receiving_failed);
                }
            }
        } else {
            text.setText(MessageTextFormatter.format(owner.getActivity(), message));
        }
        // Queried on every bind, by number for one-to-one rows and by group id for group rows. A
        // count of zero hides the badge.
        int unreadCount;
        if (groupId == null)
            unreadCount = ImsManager.getInstance(owner.getActivity())
                    .getUnreadCount(number);
        else
            unreadCount = ImsManager.getInstance(owner.getActivity())
                    .getGroupUnreadCount(groupId);

        if (unreadCount > 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(String.valueOf(unreadCount));
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // New listeners are made on each bind so they carry this row's values, not those of the
        // row the recycled view showed before.
        HistoryClickListener listener = new HistoryClickListener(this, id,
                groupId, number);

        holder.contentLayout.setOnClickListener(listener);

        HistoryCheckListener checkListener = new HistoryCheckListener(this,
                groupId);
        holder.checkBox.setOnCheckedChangeListener(checkListener);
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;
        {
            // Inflated with no parent view, using the fragment's savedState for getLayoutInflater.
            view = owner.getLayoutInflater(owner.savedState).inflate(
                    R.layout.ims_history_items, null);
        }

        HistoryViewHolder holder = new HistoryViewHolder();
        holder.header = (TextView) view.findViewById(R.id.pcl_header);
        holder.checkBox = (CheckBox) view.findViewById(R.id.item_select);
        holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
        holder.typeIcon = (ImageView) view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.messageText = (TextView) view.findViewById(R.id.pcl_duration);
        holder.badge = (TextView) view.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) view.findViewById(R.id.header);

        view.setTag(holder);
        return view;
    }

    /**
     * Returning false makes the list ask isEnabled for each position instead of assuming every row
     * is enabled.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

}
