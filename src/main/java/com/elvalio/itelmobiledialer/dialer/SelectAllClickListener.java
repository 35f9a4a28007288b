package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

// Tooltip "select all": selects the whole dialpad number and closes the tooltip.
final class SelectAllClickListener implements View.OnClickListener {
    final TooltipLongClickListener owner;

    SelectAllClickListener(TooltipLongClickListener owner) {
        this.owner = owner;
    }

    public final void onClick(View v) {
        this.owner.gui.numberField.selectAll();
        this.owner.gui.tooltipWindow.dismiss();
    }
}
