/*
 * Holder kept as an ImsHistoryCursorAdapter row's tag; ItemCheckedChangeListener reaches it
 * through the checkbox's parent and reads groupId to update the fragment's selection.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views and group id of one ImsHistoryCursorAdapter row.
 */
final class HistoryViewHolder2 {
    TextView headerView;
    CheckBox checkBox;
    TextView nameView;
    ImageView typeIcon;
    TextView numberView;
    TextView timeView;
    ImageView contactImage;
    TextView messageView;
    TextView notificationView;
    LinearLayout contentLayout;
    LinearLayout headerLayout;
    String groupId;
}
