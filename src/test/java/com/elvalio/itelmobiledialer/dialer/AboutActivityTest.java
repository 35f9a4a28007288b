package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** About: version, year, the registration state as it changes, the social links and the update check. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Reads the view's text as a String; the id must belong to a TextView or the cast fails.
     */
    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    private static int icon(AboutActivity about) {
        // Returns the resource id that the status view's background drawable was inflated from,
        // read through its shadow, so waits can compare it with R.drawable.active or
        // R.drawable.inactive.
        return shadowOf(about.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsLiveStatusLinksAndUpdateCheck() throws Exception {
        // The switch reports "1.0" as its latest version, and the update check at the end of this
        // test expects no update from it.
        Switching.start("1001", "secret", "op").latestVersion = "1.0";
        Host.launch(RootActivity.class);
        ServiceController<DialerService> service = Switching.service();
        Switching.waitFor(() -> SIPProvider.registered);
        AboutActivity about = Host.launch(AboutActivity.class);
        // The icon changes asynchronously after launch, so the test polls for it instead of
        // asserting once.
        Switching.waitFor(() -> icon(about) == R.drawable.active);
        assertEquals(about.getString(R.string.registered), text(about, R.id.info));
        assertEquals("Version 1.0", text(about, R.id.aboutAppVersion));
        // The year comes from the clock at run time, so the expected text stays correct in any
        // year.
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR), text(about, R.id.copyrightText));

        // Delivers a second start command, with start id 2, to the running service, carrying only
        // the stop-registration extra key; the screen must then show the unregistered state.
        service.withIntent(new Intent().putExtra("stop_registration_and_unpublish", "")).startCommand(0, 2);
        // Both the icon and the text must flip before the test goes on, since they may update at
        // different moments.
        Switching.waitFor(() -> icon(about) == R.drawable.inactive
                && text(about, R.id.info).equals(about.getString(R.string.unregistered)));

        about.findViewById(R.id.facebookpagelink_button).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent.
        assertEquals(about.getString(R.string.facebook_page_link), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.twitterpagelink_button).performClick();
        Intent twitter = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals(about.getString(R.string.twitter_page_link), twitter.getDataString());
        about.onUpdate(null);
        assertEquals(about.getString(R.string.no_update_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdateOpensWhereTheSwitchOffersANewerVersion() throws Exception {
        SwitchServer server = Switching.start("1001", "secret", "op");
        server.latestVersion = "1.1";
        server.updateUrl = "http://127.0.0.1/dialer-1.1.apk";
        Host.launch(RootActivity.class);
        Switching.service();
        Switching.waitFor(() -> SIPProvider.registered);
        AboutActivity about = Host.launch(AboutActivity.class);
        // Drops intents queued by the earlier launches, so the next started activity can only come
        // from onUpdate.
        shadowOf(about).clearNextStartedActivities();
        about.onUpdate(null);
        // Runs the main-looper work posted by the update check, which queues the ACTION_VIEW
        // intent.
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(about).getNextStartedActivity();
        // Action and URL are joined into one string, so a failed check shows both values.
        assertEquals(Intent.ACTION_VIEW + " " + server.updateUrl, view.getAction() + " " + view.getDataString());
    }
}
