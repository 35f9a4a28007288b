package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

/**
 * "More" tab: a grid of icons for the screens the tabs do not show (about, rate, invite friends,
 * mobile money, settings) and the top-up request.
 */
public class MorePageActivity extends Activity {

    // Side of one square grid cell in pixels: a third of the screen width.
    int iconSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.morepage_layout);
        iconSize = getResources().getDisplayMetrics().widthPixels / 3;
        ArrayList items = new ArrayList();
        items.add(new MorePageItem(R.drawable.ic_more_about, R.string.about, AboutActivity.class));
        items.add(new MorePageItem(R.drawable.ic_more_rate, R.string.rate_menu, RateActivity.class));
        items.add(new MorePageItem(R.drawable.ic_more_invite, R.string.invite_friends, InviteFriendsActivity.class));
        items.add(new MorePageItem(R.drawable.ic_more_money, R.string.mobile_money, MoneyTransferActivity.class));
        items.add(new MorePageItem(R.drawable.ic_more_settings, R.string.settings, SettingsActivity.class));
        items.add(new MorePageItem(R.drawable.ic_more_topup, R.string.top_up, DialerService.class));
        GridView grid = (GridView) findViewById(R.id.morepage_grid);
        grid.setColumnWidth(iconSize);
        grid.setAdapter(new MorePageAdapter(this, items));
    }

    final void requestTopUp() {
        bindService(new Intent(this, DialerService.class), new TopUpConnection(this), 0);
    }
}
