package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of one calllog_items row bound by CallLogAdapter2, and the row's _id. */
final class VoipCallLogViewHolder {
  boolean showHeader;
  CheckBox selectBox;
  LinearLayout itemLayout;
  TextView headerText;
  TextView nameText;
  ImageView typeIcon;
  TextView numberText;
  TextView timeText;
  ImageView contactImage;
  LinearLayout headerLayout;
  TextView durationText;
  long callId;
}
