/*
 * Opens the more tab inside RootActivity and walks its six grid cells. For each cell it checks the
 * label and clicks the icon, expecting the first five to start their screens in a fixed order. The
 * sixth cell, top-up, starts no checked screen; instead it toasts that the dialer is not
 * registered.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The "more" tab: one grid item per screen the tabs do not reach, and the top-up request. */
@RunWith(RobolectricTestRunner.class)
public class MorePageTest {

    @Test
    public void eachItemOpensItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SIPProvider.registered = false; // left by an earlier test in this JVM
        RootActivity root = Host.launch(RootActivity.class);
        root.findViewById(R.id.tab_more).performClick();
        // The more tab's activity is looked up by its id, "more", in RootActivity's
        // LocalActivityManager.
        GridView grid = (GridView) root.getLocalActivityManager().getActivity("more").findViewById(R.id.morepage_grid);
        ListAdapter items = grid.getAdapter();
        Class[] screens = {AboutActivity.class, RateActivity.class, InviteFriendsActivity.class, MoneyTransferActivity.class,
                SettingsActivity.class};
        int[] labels = {R.string.about, R.string.rate_menu, R.string.invite_friends, R.string.mobile_money, R.string.settings,
                R.string.top_up};
        // Six cells to match the six labels below.
        assertEquals(6, items.getCount());
        // Clears the intents from launching the root, so each pop below belongs to one grid click.
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < items.getCount(); i++) {
            View cell = items.getView(i, null, grid);
            assertEquals(app.getString(labels[i]), ((TextView) cell.findViewById(R.id.menu_icon_text)).getText().toString());
            cell.findViewById(R.id.menu_icon).performClick();
            // labels has six entries and screens has five, so only the top-up cell skips the
            // activity check.
            if (i < screens.length)
                assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // top-up binds the service, which asks for a registration first
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
    }
}
