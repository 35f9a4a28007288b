/*
 * Holder kept as a HistoryAdapter row's tag so its views are found once, with number and groupId
 * recording which conversation the row currently shows.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views and row data of one HistoryAdapter row.
 */
final class HistoryViewHolder {
    TextView header;
    CheckBox checkBox;
    TextView nameText;
    ImageView typeIcon;
    TextView numberText;
    TextView timeText;
    ImageView contactImage;
    TextView messageText;
    TextView badge;
    LinearLayout contentLayout;
    LinearLayout headerLayout;
    String number;
    String groupId;
}
