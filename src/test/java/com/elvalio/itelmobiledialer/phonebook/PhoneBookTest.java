package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.sms.SmsTest;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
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
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The phone book tab over the device's contacts: the three pages, side index, details pane and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceContacts contacts;
    private long ann;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(ImsManager.class, "instance", null);
        contacts = DeviceContacts.install();
        for (int i = 10; i < 40; i++)
            contacts.add("Al " + i, "55500" + i, null, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 7, BufferedImage.TYPE_INT_RGB), "png", png);
        ann = contacts.add("Ann", "+1 555-0101", null, png.toByteArray());
        long bob = contacts.add("Bob", "5550202", null, null);
        contacts.add("Carl", null, "carl@example.org", null);
        ContactUtils.setFavourite(app, "" + bob, true);
        ImsManager.getInstance(app).addNumber("5550202");
    }

    @After
    public void tearDown() {
        SIPProvider.getConfig().IM = false;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            ShadowLooper.idleMainLooper();
        }
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contact_name)).getText().toString());
        return names;
    }

    private static ContactsFragment page(PhoneBookFrargment book, ViewPager pager, int position) throws Exception {
        pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        return (ContactsFragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static View details(PhoneBookContainerActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment").getView();
    }

    @Test
    public void detailsButtonsOpenCallSmsAndChat() throws Exception {
        SmsServer sms = new SmsServer(0, "0.10");
        SmsTest.register(sms.socket.getLocalPort(), 0);
        PhoneBookContainerActivity activity = Host.launch(PhoneBookContainerActivity.class);
        Bundle data = new Bundle();
        data.putString("name", "Ann");
        data.putLong("_id", ann);
        activity.showDetails(data);
        View pane = details(activity);
        ListView numbers = (ListView) pane.findViewById(R.id.phoneno);
        View options = pane.findViewById(R.id.show_options_layout);
        int[] buttons = {R.id.call_button, R.id.sms_button, R.id.ims_button};
        Class[] screens = {CallFrameGUIActivity.class, NewSMSActivity.class, SendMessageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            numbers.getChildAt(0).performClick();
            assertEquals(View.VISIBLE, options.getVisibility());
            pane.findViewById(buttons[i]).performClick();
            assertEquals(View.GONE, options.getVisibility());
            ShadowLooper.idleMainLooper();
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertTrue(screen.getExtras().toString().contains("15550101"));
        }
        sms.close();
    }

    @Test
    public void tabsIndexDetailsStarAndEdit() throws Exception {
        SIPProvider.getConfig().IM = true;
        PhoneBookContainerActivity activity = Host.launch(PhoneBookContainerActivity.class);
        PhoneBookFrargment book = (PhoneBookFrargment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ViewPager pager = (ViewPager) book.rootView.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        book.subscribedTab.performClick();
        ShadowLooper.idleMainLooper();
        Object subscribedPage = pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(subscribedPage instanceof SubscribedFragment);
        assertEquals("[Bob]", rows((ListView) ((SubscribedFragment) subscribedPage).getView().findViewById(R.id.contacts_list)).toString());

        book.favouritesTab.performClick();
        final ContactsFragment favourites = page(book, pager, 2);
        await(() -> rows(favourites.listView).size() == 1);
        assertEquals("[Bob]", rows(favourites.listView).toString());

        book.allTab.performClick();
        final ContactsFragment all = page(book, pager, 0);
        await(() -> rows(all.listView).size() == 32 && all.sideIndex.getChildCount() == 2);
        assertEquals("Ann", rows(all.listView).get(30));
        assertEquals("B", ((TextView) all.sideIndex.getChildAt(1)).getText());
        all.sideIndex.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                1, all.sideIndex.getHeight() - 1, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(all.listView.getLastVisiblePosition() == 31 && all.listView.getFirstVisiblePosition() > 0);

        all.listView.performItemClick(null, 30, ann);
        View pane = details(activity);
        assertEquals("Ann", ((TextView) pane.findViewById(R.id.display_name)).getText());
        assertEquals(7, ((BitmapDrawable) ((ImageView) pane.findViewById(R.id.contact_image)).getDrawable()).getBitmap().getWidth());
        assertEquals("+1 555-0101", ((ContactUtils.PhoneNumber) ((ListView) pane.findViewById(R.id.phoneno)).getAdapter().getItem(0)).number);

        pane.findViewById(R.id.fav).performClick();
        assertTrue(ContactUtils.isFavourite(app, "" + ann));
        pane.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("content://com.android.contacts/contacts/" + ann, edit.getDataString());
    }
}
