/*
 * On a long press, opens a popup with copy, paste and select-all buttons, centered horizontally on
 * the pressed view of the main dialer screen. The popup and its three buttons are stored on the
 * screen object, and each button gets a click listener that holds this listener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class TooltipLongClickListener implements View.OnLongClickListener {
    final ITelMobileDialerGUI gui;

    TooltipLongClickListener(ITelMobileDialerGUI gui) {
        this.gui = gui;
    }

    public final boolean onLongClick(View v) {
        // A new popup is built on every long press, replacing the screen's earlier reference; the
        // earlier popup is not dismissed here.
        this.gui.tooltipWindow = new PopupWindow(this.gui.getApplicationContext());
        View popupView = ((LayoutInflater) this.gui.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tooltip_layout, null);
        this.gui.tooltipWindow.setHeight(LayoutParams.WRAP_CONTENT);
        this.gui.tooltipWindow.setWidth(LayoutParams.WRAP_CONTENT);
        this.gui.tooltipWindow.setFocusable(true);
        this.gui.tooltipWindow.setContentView(popupView);
        this.gui.tooltipWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Anchor bounds in screen coordinates, from the view's on-screen position and its size.
        Rect anchorRect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
        // Measured up front because the popup is not laid out yet and its width is needed for
        // centering.
        popupView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int popupWidth = popupView.getMeasuredWidth();
        // Example: an anchor from x 40 to 240 has center 140, so a popup 100 wide gets x = 140 -
        // 50 = 90.
        int x = anchorRect.centerX() - (popupWidth / 2);
        // y sits 20 px below the anchor's vertical center. For example, top 100 and height 60 give
        // 160 - (30 - 20) = 150. With no gravity, x and y are plain screen offsets.
        this.gui.tooltipWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, anchorRect.bottom - ((anchorRect.height() / 2) - 20));
        // Buttons are looked up in the popup view, not in the screen's layout.
        this.gui.copyButton = (Button) popupView.findViewById(R.id.copy_button);
        this.gui.copyButton.setOnClickListener(new CopyClickListener(this));
        this.gui.pasteButton = (Button) popupView.findViewById(R.id.paste_button);
        this.gui.pasteButton.setOnClickListener(new PasteClickListener(this));
        this.gui.selectAllButton = (Button) popupView.findViewById(R.id.select_all_button);
        this.gui.selectAllButton.setOnClickListener(new SelectAllClickListener(this));
        // Returning true consumes the long press, so no click follows.
        return true;
    }
}
