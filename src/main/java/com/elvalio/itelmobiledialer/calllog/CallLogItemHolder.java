package com.elvalio.itelmobiledialer.calllog;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Views of one calllog_items row bound by CallLogAdapter, and the row's _id. */
final class CallLogItemHolder {
  boolean showHeader;
  CheckBox selectCheckBox;
  LinearLayout itemLayout;
  TextView headerText;
  TextView nameText;
  ImageView typeIcon;
  TextView numberText;
  TextView timeText;
  ImageView imageView;
  LinearLayout headerLayout;
  TextView durationText;
  long id;
}
