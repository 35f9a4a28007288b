/*
 * Shows a small popup with copy, delete and forward buttons for a chat message and gives each
 * button its own click listener. Each listener receives this popup and reaches the context, the
 * ImsManager in dbHelper and dismiss through it. For example, the delete listener removes the
 * message through dbHelper, shows a toast and then dismisses the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

public final class MessageOptionsPopup extends PopupWindow {
    public Button forwardButton;
    ImsManager dbHelper;
    public Button copyButton;
    public Button deleteButton;
    public View contentView;
    public Context context;

    public MessageOptionsPopup(final Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.ims_popup_options_layout, null);
        setContentView(contentView);
        dbHelper = ImsManager.getInstance(this.context);
        copyButton = (Button) contentView
                .findViewById(R.id.im_popup_me_copy_textview);

        deleteButton = (Button) contentView
                .findViewById(R.id.im_popup_me_delete_textview);
        forwardButton = (Button) contentView
                .findViewById(R.id.im_popup_me_forward_textview);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup closes on outside touches and takes focus. A background drawable is set
        // because PopupWindow relies on one to dismiss on outside touches and on back.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        copyButton.setOnClickListener(new CopyClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));

    }
}
