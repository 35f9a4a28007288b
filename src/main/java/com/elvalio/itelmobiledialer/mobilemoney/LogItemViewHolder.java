package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a transfer log row or section header, kept in the row's tag.
 */
final class LogItemViewHolder {
    int viewType;
    TextView nameText;
    TextView numberText;
    TextView labelText;
    TextView durationText;
    ImageView typeImage;
    ImageView contactImage;
    long transactionId;
}
