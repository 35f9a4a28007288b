package com.elvalio.itelmobiledialer.dialer;

import android.widget.RadioGroup;

/** Stores the id of the radio button checked in a settings group under the group's key. */
final class SettingCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final SettingsActivity activity;
    final String key;

    SettingCheckedListener(SettingsActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.preferences.edit().putInt(key, checkedId).commit();
    }
}
