package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Settings screen: auto start after boot, and VoIP or call-through on Wi-Fi and on mobile data.
 * Each choice is stored as the id of its radio button under the key that AutoStart and
 * DialerService read.
 */
public class SettingsActivity extends Activity {

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        showChoice(R.id.auto_start, "autostart", R.id.auto_start_no);
        showChoice(R.id.wifi_on, "wifion", R.id.wifi_on_voip);
        showChoice(R.id.g_on, "gon", R.id.g_on_voip);
    }

    // Checks the stored (or default) button of the group; a new choice is stored under key.
    private void showChoice(int group, String key, int defaultButton) {
        RadioGroup buttons = (RadioGroup) findViewById(group);
        buttons.check(preferences.getInt(key, defaultButton));
        buttons.setOnCheckedChangeListener(new SettingCheckedListener(this, key));
    }
}
