/*
 * Dialpad screen. Digit buttons append to the number field, and onCall broadcasts the trimmed
 * number with a call type. A local receiver, registered from onCreate until onDestroy, feeds
 * status, balance, info and rate/duration updates into the views. Initial status text and icon
 * come from static state, because broadcasts sent before creation are not replayed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.video.VideoSupport;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Dialpad tab: digits, number field, call button (sends "startcall" to DialerService), and the
 * registration status, balance, info and rate/duration lines fed by the dialpad broadcasts.
 */
public class ITelMobileDialerGUI extends Activity {

    // Last registration status text, also shown by other screens when they open.
    public static String statusText = "";

    EditText numberField;
    TextView statusView;
    TextView infoView;
    TextView balanceView;
    TextView rateView;
    TextView durationView;
    ImageView registrationImage;
    PopupWindow tooltipWindow;
    Button copyButton;
    Button pasteButton;
    Button selectAllButton;
    /**
     * Created on the thread that builds the activity. DialpadUpdateReceiver posts rate and
     * duration updates through it.
     */
    final Handler handler = new Handler();
    private final BroadcastReceiver dialpadReceiver = new DialpadUpdateReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialpad_layout);
        numberField = (EditText) findViewById(R.id.number_field);
        // A long press on the number field opens the copy/paste/select-all tooltip.
        numberField.setOnLongClickListener(new TooltipLongClickListener(this));
        statusView = (TextView) findViewById(R.id.display_status);
        infoView = (TextView) findViewById(R.id.info);
        balanceView = (TextView) findViewById(R.id.balance);
        rateView = (TextView) findViewById(R.id.rate);
        durationView = (TextView) findViewById(R.id.duration);
        registrationImage = (ImageView) findViewById(R.id.registration_status);
        // Seeds the status line from the last broadcast value and the icon from
        // SIPProvider.registered, since earlier broadcasts were missed.
        statusView.setText(statusText);
        setRegistrationImage(SIPProvider.registered);
        // Registered here and removed in onDestroy, so updates keep arriving while another tab is
        // shown.
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume because VideoSupport.enabled can change while the screen is
        // hidden. An update_video broadcast also triggers the refresh.
        showVideoButton();
    }

    /** The video call button is offered only where DialerService found video supported. */
    final void showVideoButton() {
        findViewById(R.id.video_call_button).setVisibility(VideoSupport.enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    public void onDigit(View view) {
        numberField.append(((Button) view).getText());
    }

    public void onDelete(View view) {
        int length = numberField.length();
        // On an empty field there is nothing to delete and nothing happens. Otherwise only the
        // last character is removed.
        if (length > 0) {
            numberField.getText().delete(length - 1, length);
        }
    }

    public void onCall(View view) {
        // Surrounding whitespace is trimmed, so a field holding only spaces sends no broadcast.
        String number = numberField.getText().toString().trim();
        if (number.length() > 0) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("startcall", number);
            // call_type is 1 when the video call button was pressed and 0 for any other button,
            // such as the normal call button.
            intent.putExtra("call_type", view.getId() == R.id.video_call_button ? 1 : 0);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    final void setRegistrationImage(boolean registered) {
        // Shows the active drawable when registered and the inactive one otherwise.
        registrationImage.setBackgroundResource(registered ? R.drawable.active : R.drawable.inactive);
    }
}
