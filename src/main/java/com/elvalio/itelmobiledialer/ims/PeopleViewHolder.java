/*
 * Holds one contact row's views so they are looked up once and reused on later binds.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one ims_contact_selection_row.
 */
final class PeopleViewHolder {
    TextView name;
    ImageView state;
    TextView status;
    TextView notification;
    ImageView contactImage;
    CheckBox checkBox;
}
