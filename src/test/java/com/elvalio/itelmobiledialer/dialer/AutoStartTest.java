/*
 * Checks the boot receiver against the auto-start choice made in the settings screen shown inside
 * RootActivity. When the choice is yes, a boot-completed broadcast starts RootActivity; after the
 * choice is switched to no, the same broadcast starts nothing. Idling the main looper after each
 * broadcast delivers it before the test looks at the started-activity queue.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    @Test
    public void bootOpensTheAppOnlyWhenAutostartIsYes() {
        Application app = RuntimeEnvironment.getApplication();
        RootActivity root = Host.launch(RootActivity.class);
        Host.settings(root).findViewById(R.id.auto_start_yes).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(RootActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Host.settings(root).findViewById(R.id.auto_start_no).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // The intent from the first boot was already removed by the previous
        // getNextStartedActivity, so null here means the second broadcast started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
