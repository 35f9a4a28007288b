/*
 * Drives the phone book tab of the root activity over 33 device contacts: thirty numbered "Al"
 * entries, Ann with a 7-pixel photo, favourite Bob whose number is known to IM, and Carl with only
 * an e-mail. setUp fills the fake provider, registers with a switch that has an SMS server, then
 * clicks the phonebook tab and keeps that tab's current activity. The first test walks the three
 * pager pages, the side index, the details pane and the Back chain. The second checks that each
 * details button starts the matching screen with Ann's number.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.sms.SmsTest;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The phone book tab over the device's contacts, registered with a switch that has IM. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SmsServer sms;
    private PhoneBookContainerActivity activity;
    private RootActivity root;
    /**
     * Ann's contact id, used to click her row and to check the edit URI.
     */
    private long ann;

    @Before
    public void setUp() throws Exception {
        // Resets ImsManager's static instance to null before this test adds a number to it.
        ReflectionHelpers.setStaticField(ImsManager.class, "instance", null);
        DeviceContacts contacts = DeviceContacts.install();
        // i from 10 to 39 gives thirty contacts, "Al 10" with "5550010" through "Al 39" with
        // "5550039".
        for (int i = 10; i < 40; i++)
            contacts.add("Al " + i, "55500" + i, null, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 7 by 7 PNG; the details test checks the shown bitmap is 7 wide.
        ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_RGB), "png", png);
        ann = contacts.add("Ann", "+1 555-0101", null, png.toByteArray());
        // Bob's id is turned into a string, the form setFavourite and isFavourite take.
        ContactUtils.setFavourite(app, "" + contacts.add("Bob", "5550202", null, null), true);
        contacts.add("Carl", null, "carl@example.org", null);
        // Only Bob's number is known to IM, so the subscribed page must list only Bob.
        ImsManager.getInstance(app).addNumber("5550202");
        sms = new SmsServer(0, "0.10");
        SmsTest.register(sms, null);
        root = Host.launch(RootActivity.class);
        root.findViewById(R.id.tab_phonebook).performClick();
        // The tab switch runs on the main looper, so it has to finish before the current activity
        // is read.
        ShadowLooper.idleMainLooper();
        activity = (PhoneBookContainerActivity) root.getLocalActivityManager().getCurrentActivity();
    }

    @After
    public void tearDown() {
        sms.close();
    }

    /**
     * Builds each adapter row and reads its contact_name text; with no adapter yet it returns an
     * empty list, so waitFor can poll before loading ends.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name)).getText().toString());
        return names;
    }

    /**
     * Clicks the tab, asks the pager's adapter for the fragment at position, and checks that its
     * view is attached to the pager before returning its contacts list.
     */
    private static ListView page(ViewPager pager, View tab, int position) {
        tab.performClick();
        ShadowLooper.idleMainLooper();
        View shown = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        assertSame(pager, shown.getParent());
        return (ListView) shown.findViewById(R.id.contacts_list);
    }

    /**
     * Idles first so a pending fragment transaction has run before the fragment is looked up by
     * its tag.
     */
    private View details() {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment").getView();
    }

    /** The Back key as the device sends it to the home screen. */
    private void back() {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            root.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsIndexDetailsStarAndEdit() throws Exception {
        PhoneBookFragment book = (PhoneBookFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ViewPager pager = (ViewPager) book.rootView.findViewById(R.id.viewPager);
        // Pages by position: 0 all, 1 subscribed, 2 favourites, matching the tab each page call
        // clicks.
        assertEquals(3, pager.getAdapter().getCount());
        ListView subscribed = page(pager, book.subscribedTab, 1);
        Switching.waitFor(() -> rows(subscribed).toString().equals("[Bob]"));
        ListView favourites = page(pager, book.favouritesTab, 2);
        Switching.waitFor(() -> rows(favourites).toString().equals("[Bob]"));

        ListView all = page(pager, book.allTab, 0);
        ContactsFragment contactsPage = (ContactsFragment) pager.getAdapter().instantiateItem(pager, 0);
        // 32 rows are the thirty Al entries, Ann and Bob; the side index holds two letters, A and
        // B.
        Switching.waitFor(() -> rows(all).size() == 32 && contactsPage.sideIndex.getChildCount() == 2);
        // "Al " sorts before "Ann" because l comes before n, so rows 0 to 29 are Al, 30 is Ann and
        // 31 is Bob.
        assertEquals("Ann", rows(all).get(30));
        assertEquals("B", ((TextView) contactsPage.sideIndex.getChildAt(1)).getText());
        // A touch one pixel above the index's bottom lands on its last letter, B, which must
        // scroll the list so that Bob's row 31 is the last visible one.
        contactsPage.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1,
                contactsPage.sideIndex.getHeight() - 1, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(all.getLastVisiblePosition() == 31 && all.getFirstVisiblePosition() > 0);

        // Row 30 with Ann's id opens her details.
        all.performItemClick(null, 30, ann);
        View pane = details();
        assertEquals("Ann", ((TextView) pane.findViewById(R.id.display_name)).getText());
        assertEquals(7, ((BitmapDrawable) ((ImageView) pane.findViewById(R.id.contact_image)).getDrawable()).getBitmap().getWidth());
        // The number is shown exactly as stored, punctuation included.
        assertEquals("+1 555-0101", ((ContactUtils.PhoneNumber) ((ListView) pane.findViewById(R.id.phoneno)).getAdapter().getItem(0)).number);
        pane.findViewById(R.id.fav).performClick();
        assertTrue(ContactUtils.isFavourite(app, "" + ann));
        pane.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content://com.android.contacts/contacts/" + ann, edit.getDataString());
        // Back hides the number's options, then returns to the list, then to the dialpad
        ((ListView) pane.findViewById(R.id.phoneno)).getChildAt(0).performClick();
        // The first Back only hides the options that the click on the number opened.
        back();
        assertEquals(View.GONE, pane.findViewById(R.id.show_options_layout).getVisibility());
        back();
        // The second Back leaves the details, and the all page still lists 32 rows.
        assertEquals(32, rows(page((ViewPager) book.rootView.findViewById(R.id.viewPager), book.allTab, 0)).size());
        back();
        assertEquals("dialpad", root.getLocalActivityManager().getCurrentId());
    }

    @Test
    public void detailsButtonsOpenCallSmsAndChat() throws Exception {
        // Opens the details straight from a bundle of name and id, without the list.
        Bundle data = new Bundle();
        data.putString("name", "Ann");
        data.putLong("_id", ann);
        activity.showDetails(data);
        View pane = details();
        ListView numbers = (ListView) pane.findViewById(R.id.phoneno);
        View options = pane.findViewById(R.id.show_options_layout);
        int[] buttons = {R.id.call_button, R.id.sms_button, R.id.ims_button};
        Class[] screens = {CallFrameGUIActivity.class, NewSMSActivity.class, SendMessageActivity.class};
        // For call, SMS and IM in turn: tap the first number to show the options, tap the button,
        // which hides them, then check the screen started.
        for (int i = 0; i < buttons.length; i++) {
            numbers.getChildAt(0).performClick();
            assertEquals(View.VISIBLE, options.getVisibility());
            pane.findViewById(buttons[i]).performClick();
            assertEquals(View.GONE, options.getVisibility());
            ShadowLooper.idleMainLooper();
            // The started activity is read from the application's queue.
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            // 15550101 is the digits of "+1 555-0101" with the plus, space and dash gone.
            assertTrue(screen.getExtras().toString().contains("15550101"));
        }
    }
}
