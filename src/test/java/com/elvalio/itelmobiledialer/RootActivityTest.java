/*
 * Checks that launching RootActivity starts DialerService and shows the dial pad as a child
 * activity whose window is the first child of the root's content view.
 */
package com.elvalio.itelmobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    @Test
    public void launchStartsServiceAndShowsDialpad() {
        RootActivity root = Host.launch(RootActivity.class);
        // Robolectric only records started services, so the test reads the next recorded intent
        // and compares its class name.
        assertEquals(DialerService.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());
        Activity dialpad = root.getLocalActivityManager().getCurrentActivity();
        assertTrue(dialpad instanceof ITelMobileDialerGUI);
        // This holds because Host's ParentActivity shadow returns the mParent field.
        assertSame(root, dialpad.getParent());
        ViewGroup content = (ViewGroup) root.findViewById(R.id.root_content);
        assertSame(dialpad.getWindow().getDecorView(), content.getChildAt(0));
    }
}
