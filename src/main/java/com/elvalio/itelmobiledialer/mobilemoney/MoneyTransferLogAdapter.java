/*
 * Renders the money-transfer history list from a cursor, mixing section headers with transaction
 * rows through the sectionOffsets and headers maps from TopupCursorAdapter. A transaction row
 * shows the contact name or raw number, the short time of day, a status icon, the contact photo or
 * a placeholder, and the amount. Recycled views carry a LogItemViewHolder tag that records the
 * view type they were built for, so one holder class serves both kinds of row.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.topup.TopupCursorAdapter;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.text.DateFormat;
import java.util.Date;

final class MoneyTransferLogAdapter extends TopupCursorAdapter {
    final MoneyTransferLogFragment fragment;

    public MoneyTransferLogAdapter(MoneyTransferLogFragment fragment, Cursor cursor, String ordering) {
        super(cursor, ordering);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        int type = this.getItemViewType(position);
        // With an empty cursor, the recycled view is handed back untouched.
        if (this.cursor.getCount() <= 0) {
            return view;
        } else {
            // view type 0 is a log entry, any other type is a section header
            if (type == 0) {
                LogItemViewHolder holder;
                if (view == null) {
                    view = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_items, null);
                    holder = new LogItemViewHolder();
                    holder.viewType = type;
                    holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
                    holder.typeImage = (ImageView) view.findViewById(R.id.pcl_type);
                    holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
                    holder.labelText = (TextView) view.findViewById(R.id.pcl_time);
                    holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
                    holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
                    view.setTag(holder);
                } else {
                    holder = (LogItemViewHolder) view.getTag();
                    // When the recycled view was built for the other type, the holder's view
                    // references are looked up again and its type is updated before use.
                    if(holder.viewType != type) {
                        holder.viewType = type;
                        holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
                        holder.typeImage = (ImageView) view.findViewById(R.id.pcl_type);
                        holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
                        holder.labelText = (TextView) view.findViewById(R.id.pcl_time);
                        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
                        holder.durationText = (TextView) view.findViewById(R.id.pcl_duration);
                    }
                }

                // The offset stored for this list position is subtracted to get the cursor row, so
                // an offset of 1 at position 3 reads row 2. Every row position needs an entry,
                // since the value is unboxed directly.
                cursor.moveToPosition(position - ((Integer) sectionOffsets.get(position)).intValue());
                String number = cursor.getString(cursor.getColumnIndex("number"));
                String amount = cursor.getString(cursor.getColumnIndex("amount"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                long date =  cursor.getLong(cursor.getColumnIndex("date"));
                // Contact name and photo are looked up again on every bind, not cached in the
                // holder.
                String name = ContactUtils.getContactName(fragment.getActivity(), number);

                // Without a contact name, the number moves to the top line and the second line
                // shows the unknown label.
                if(name == null || name.equals("")) {
                    holder.nameText.setText(number);
                    holder.numberText.setText(R.string.unknown);
                } else {
                    holder.nameText.setText(name);
                    holder.numberText.setText(number);
                }

                // Only the time of day is shown, in the default locale's short style, for example
                // 3:30 PM.
                java.text.DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
                String timeStr = df.format(new Date(date));

                holder.labelText.setText(timeStr);

                // Status 1 gets the success icon, 0 the failure icon, and any other value, such as
                // 2, the pending icon.
                if (status == 1)
                    holder.typeImage.setBackgroundResource(R.drawable.ic_mtu_success);
                else if (status == 0)
                    holder.typeImage.setBackgroundResource(R.drawable.ic_mtu_failure);
                else
                    holder.typeImage.setBackgroundResource(R.drawable.ic_mtu_pending);

                Uri uri = ContactUtils.getContactPhotoUri(fragment.getActivity(), number);

                // A null photo URI falls back to the placeholder picture.
                if(uri == null)
                    holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
                else
                    holder.contactImage.setImageURI(uri);

                holder.durationText.setText(fragment.getString(R.string.amount) + ": " + amount);
                // Stored on the holder, so whoever has the row's view can read its transaction id
                // from the tag. Header holders never get one.
                holder.transactionId = cursor.getLong(cursor.getColumnIndex("transactionid"));
            } else {
                LogItemViewHolder holder;
                if (view == null) {
                    view = fragment.getActivity().getLayoutInflater().inflate(R.layout.money_transfer_log_header, null);
                    holder = new LogItemViewHolder();
                    holder.viewType = type;
                    holder.labelText = (TextView) view.findViewById(R.id.pcl_header);
                    view.setTag(holder);
                } else {
                    holder = (LogItemViewHolder) view.getTag();
                    if(holder.viewType != type) {
                        holder.viewType = type;
                        holder.labelText = (TextView) view.findViewById(R.id.pcl_header);
                    }
                }
                // Header text is taken from the headers map using the list position.
                holder.labelText.setText((CharSequence) headers.get(position));
            }
            return view;
        }
    }
}
