package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Opens the target of the clicked more-page icon, read from the holder tagged on the icon's cell:
 * an activity is started, DialerService as target asks it for a top-up.
 */
final class MenuIconClickListener implements View.OnClickListener {
    final MorePageAdapter adapter;

    MenuIconClickListener(MorePageAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View v) {
        Class target = ((MenuItemHolder) ((View) v.getParent()).getTag()).target;
        if (target == DialerService.class) {
            this.adapter.activity.requestTopUp();
        } else {
            this.adapter.activity.startActivity(new Intent(this.adapter.activity, target));
        }
    }
}
