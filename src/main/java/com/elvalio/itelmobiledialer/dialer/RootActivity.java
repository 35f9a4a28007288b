package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSFragmentActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Launcher and home screen: starts DialerService and hosts the tab screens as child activities,
 * showing the current child's window in the content frame above a bar of tab buttons.
 */
public class RootActivity extends ActivityGroup {

    // Set by DialerService.onDestroy; the service is started again on the next resume.
    public static boolean serviceDestroyed = false;

    private static final String[] TAB_IDS = {"dialpad", "calllog", "phonebook", "ims", "more"};
    private static final Class[] TAB_CLASSES = {ITelMobileDialerGUI.class, CallLogActivity.class,
            PhoneBookContainerActivity.class, IMSFragmentActivity.class, MorePageActivity.class};
    private static final int[] TAB_BUTTONS = {R.id.tab_dialpad, R.id.tab_calllog, R.id.tab_phonebook,
            R.id.tab_ims, R.id.tab_more};

    private FrameLayout content;
    TextView operatorView;
    int currentTab = -1;
    private final RootSplashReceiver splashReceiver = new RootSplashReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_layout);
        content = (FrameLayout) findViewById(R.id.root_content);
        operatorView = (TextView) findViewById(R.id.operator_name);
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver,
                new IntentFilter("splash_intent"));
        serviceDestroyed = false;
        startService(new Intent(this, DialerService.class));
        showTab(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (serviceDestroyed) {
            serviceDestroyed = false;
            startService(new Intent(this, DialerService.class));
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
        super.onDestroy();
    }

    public void onTabClick(View view) {
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            if (TAB_BUTTONS[i] == view.getId()) {
                showTab(i);
            }
        }
    }

    final void showTab(int index) {
        View decor = getLocalActivityManager().startActivity(TAB_IDS[index],
                new Intent(this, TAB_CLASSES[index])).getDecorView();
        content.removeAllViews();
        content.addView(decor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        decor.requestFocus();
        currentTab = index;
        if (index == 3) {
            ((Button) findViewById(R.id.tab_ims)).setText(R.string.tab_ims);
        }
    }

    // Switches to the dialpad with the number in its number field.
    public void handleNumber(String number) {
        showTab(0);
        ((ITelMobileDialerGUI) getLocalActivityManager().getActivity(TAB_IDS[0])).numberField.setText(number);
    }

    // Back from a tab goes to the dialpad; back on the dialpad sends the app to the background.
    public void handleBackKey() {
        if (currentTab != 0) {
            returnToRootScreen();
        } else {
            moveTaskToBack(true);
        }
    }

    public void returnToRootScreen() {
        showTab(0);
    }

    // Back goes to the tab shown; a tab that does not use it hands it back (handleBackKey).
    @Override
    public void onBackPressed() {
        getLocalActivityManager().getCurrentActivity().onBackPressed();
    }

    public void onChildBackPressed() {
        handleBackKey();
    }

    // A tab screen finishing itself (default Back) is treated as Back, so the group stays open.
    @Override
    public void finishFromChild(Activity child) {
        handleBackKey();
    }

    final void showNewMessageMark() {
        ((Button) findViewById(R.id.tab_ims)).setText(R.string.tab_ims_new);
    }

    // Stops and starts DialerService so that it registers again with the stored settings.
    final void restartService() {
        Intent service = new Intent(this, DialerService.class);
        stopService(service);
        serviceDestroyed = false;
        startService(service);
    }
}
