/*
 * Fills a multi-select contact list for an IMSPeopleSelectionActivity from a cursor with number,
 * name, presence state and presence note columns. newView builds a row and tags it with a
 * PeopleViewHolder. bindView fills the row, asks the activity's imageLoader for the photo, shows
 * an unread count from ImsManager, and wires a row click listener and a checkbox listener. Ticks
 * are kept by number in selected, and getSelected returns that same list object.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.util.MessageTextFormatter;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

final class PeopleSelectionAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSPeopleSelectionActivity activity;
    /**
     * Numbers that are ticked. bindView checks this list by number to restore each row's checkbox.
     */
    ArrayList selected = null;

    public PeopleSelectionAdapter(IMSPeopleSelectionActivity activity) {
        super(activity, null, false);
        this.activity = activity;
        selected = new ArrayList();
    }

    public final ArrayList getSelected() {
        return selected;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        PeopleViewHolder holder = (PeopleViewHolder) view.getTag();

        String number = cursor.getString(cursor
                .getColumnIndex("number"));
        int presenceState = cursor.getInt(cursor
                .getColumnIndex("presencestate"));
        String presenceNote = cursor.getString(cursor
                .getColumnIndex("presencenote"));

        String name = cursor.getString(cursor
                .getColumnIndex("name"));

        // An empty or null name falls back to the number.
        if (name != null && !(name.equals(""))) {
            holder.name.setText(name);
        } else
            holder.name.setText(number);
        holder.status.setText(MessageTextFormatter.format(context,
                presenceNote));

        // State 1 shows online, 3 shows away and 2 shows busy. Any other value, 0 included, shows
        // offline.
        if (presenceState == 1) {
            holder.state.setBackgroundResource(android.R.drawable.presence_online);
        } else if (presenceState == 3) {
            holder.state.setBackgroundResource(android.R.drawable.presence_away);
        } else if (presenceState == 2) {
            holder.state.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            holder.state
                    .setBackgroundResource(android.R.drawable.presence_offline);
        }

        // A number found in the shared static changedPhotoNumbers gets the true image-loading flag
        // once. It is then removed, so later binds of that number pass false.
        if (IMSPeopleSelectionActivity.changedPhotoNumbers.contains(number)) {
            activity.imageLoader.loadImage(number, holder.contactImage,
                    true);
            IMSPeopleSelectionActivity.changedPhotoNumbers.remove(number);

        } else {
            activity.imageLoader.loadImage(number, holder.contactImage,
                    false);
        }

        // Queried on every bind; zero hides the badge.
        int unreadCount = ImsManager.getInstance(activity)
                .getUnreadCount(number);
        if (unreadCount > 0) {
            holder.notification.setVisibility(View.VISIBLE);
            holder.notification.setText(String.valueOf(unreadCount));
        } else {
            holder.notification.setVisibility(View.GONE);
        }

        view.setOnClickListener(new PeopleClickListener(this, holder));

        // The old listener is cleared before setChecked because a recycled row still holds the
        // listener for the number it showed before, and that listener would otherwise react to
        // this tick. The new listener is attached only after the state is set.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (selected.contains(number)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.checkBox
                .setOnCheckedChangeListener(new PeopleCheckListener(this, number));

    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent view.
        View view = LayoutInflater.from(context).inflate(
                R.layout.ims_contact_selection_row, null);

        PeopleViewHolder holder = new PeopleViewHolder();
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.state = (ImageView) view.findViewById(R.id.state);
        holder.status = (TextView) view.findViewById(R.id.status);
        holder.notification = (TextView) view
                .findViewById(R.id.notification);

        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelection);
        view.setTag(holder);
        return view;
    }

}
