package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * "splash_intent" broadcasts from DialerService for RootActivity: operator code request, network
 * unavailable, new message mark on the messages tab, exit, operator name and website, and the update
 * (About's check found one: the address the switch names opens).
 */
final class RootSplashReceiver extends BroadcastReceiver {
    final RootActivity activity;

    RootSplashReceiver(RootActivity activity) {
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("get_operator")) {
            new OperatorCodeDialog(this.activity).show();
        } else if (intent.hasExtra("newtork_unavialble")) {
            Toast.makeText(this.activity, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        } else if (intent.hasExtra("show_tab_notification")) {
            this.activity.showNewMessageMark();
        } else if (intent.hasExtra("exit")) {
            this.activity.finish();
        } else if (intent.hasExtra("check_for_update")) {
            this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SIPProvider.getStunInfo().updateUrl)));
        } else if (intent.hasExtra("operator_name")) {
            String name = intent.getStringExtra("operator_name");
            String website = intent.getStringExtra("operator_website");
            this.activity.operatorView.setText((name == null ? "" : name) + (website == null ? "" : " " + website));
        }
    }
}
