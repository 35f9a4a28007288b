package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ImageFileFactory;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.Calendar;

public class AboutActivity extends Activity implements View.OnClickListener {

    private Handler handler;

    private BroadcastReceiver dialpadReceiver = new AboutDialpadReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Created on the main thread in onCreate, so the runnables that showStatus and
        // setStatusIcon post run there; calling either before onCreate finds it null.
        handler = new Handler();
        TextView aboutVersion = (TextView) findViewById(R.id.aboutAppVersion);
        aboutVersion.setText(getString(R.string.version_number, DialerService.appVersion));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        TextView copyrightText = (TextView) findViewById(R.id.copyrightText);
        copyrightText.setText(getString(R.string.copyright_text, year));

        ((ImageButton) findViewById(R.id.facebookpagelink_button)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.twitterpagelink_button)).setOnClickListener(this);

        // Must stay paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        showStatus(ITelMobileDialerGUI.statusText);
        setStatusIcon(SIPProvider.registered);
        // With VOIP off in the config the status view is hidden, though its text and icon are
        // still posted above.
        if (!SIPProvider.getConfig().VOIP) {
            findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        // Each button opens its page link string in whichever app handles ACTION_VIEW.
        if (v.getId() == R.id.facebookpagelink_button) {
            Intent openFacebookLink = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(getString(R.string.facebook_page_link)));
            startActivity(openFacebookLink);
        }
        if (v.getId() == R.id.twitterpagelink_button) {
            Intent openTwitterLink = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_page_link)));
            startActivity(openTwitterLink);
        }
    }

    public final void showStatus(String str) {
        handler.post(new AboutInfoRunnable(this, str));
    }

    public final void setStatusIcon(boolean registered) {
        int id;
        if (registered) {
            id = R.drawable.active;
        } else {
            id = R.drawable.inactive;
        }
        handler.post(new AboutStatusRunnable(this, id));
    }

    /**
     * If ImageFileFactory reports an update, this asks for an update check by a local broadcast on
     * "splash_intent"; otherwise it only shows a long toast.
     */
    public void onUpdate(View view) {
        if (ImageFileFactory.hasUpdate()) {
            Intent intent = new Intent("splash_intent");
            intent.putExtra("check_for_update", "");
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
            manager.sendBroadcast(intent);
        } else {
            Toast.makeText(this, R.string.no_update_available, Toast.LENGTH_LONG).show();
        }
    }
}
