package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.Switching.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Phone;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.DeviceContacts;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Media taken in a chat, a chat opened from a chat, and the status screen's picture. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
    private SwitchServer server;
    private Phone peer;

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started)
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
    }

    /** Registers the app as 1001 with file transfer and 1002 as a Phone; opens the chat with 1002 as DialerService does. */
    private ActivityController<SendMessageActivity> chatWith1002() throws Exception {
        server = Switching.start("1001", "secret", "op");
        server.fileTransfer = true;
        Switching.service();
        waitFor(() -> SIPProvider.registered && SIPProvider.getInstance().profilePictureBaseUrl.length() > 0);
        peer = new Phone(server, "1002");
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", "1002"));
        ShadowLooper.idleMainLooper();
        return open(shadowOf(app).getNextStartedActivity());
    }

    private ActivityController<SendMessageActivity> open(Intent intent) {
        ActivityController<SendMessageActivity> controller = Robolectric.buildActivity(SendMessageActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    @Test
    public void cancelledVideoCaptureKeepsTheSentPhoto() throws Exception {
        SendMessageActivity chat = chatWith1002().get();
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addAction(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // below target 30 the platform asks the media store, which Robolectric lacks, for the camera's file
        app.getApplicationInfo().targetSdkVersion = 30;
        chat.onOptionClicked(0);
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        peer.answer("MESSAGE", "[file]:http");
        chat.onOptionClicked(1);
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(photo.exists());
    }

    @Test
    public void chatOpenedFromAChatLeavesTheFirstItsContact() throws Exception {
        ActivityController<SendMessageActivity> first = chatWith1002();
        long contact = DeviceContacts.install().add("Cara", "1003", null, null);
        first.get().onActivityResult(100, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact)));
        first.pause();
        ActivityController<SendMessageActivity> second = open(shadowOf(first.get()).getNextStartedActivity());
        first.stop();
        second.pause();
        first.restart().resume();
        second.stop().destroy();
        ((EditText) first.get().findViewById(R.id.message_out)).setText("back to 1002");
        first.get().findViewById(R.id.button_send).performClick();
        peer.answer("MESSAGE sip:1002@", "back to 1002");
    }

    @Test
    public void statusPictureFromACameraOrForARecreatedScreen() throws Exception {
        Switching.start("1001", "secret", "op");
        Switching.service();
        RootActivity root = Host.launch(RootActivity.class);
        root.findViewById(R.id.tab_ims).performClick();
        root.getLocalActivityManager().getCurrentActivity().findViewById(R.id.status).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) root.getLocalActivityManager().getCurrentActivity().findViewById(R.id.viewPager);
        StatusChangeFragment status = (StatusChangeFragment) pager.getAdapter().instantiateItem(pager, 2);
        // a fresh screen, as after recreation, has no camera file when the picker's result comes
        status.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.no_image_was_selected), ShadowToast.getTextOfLatestToast());
        status.getView().findViewById(R.id.upload_image).performClick();
        File photo = new File(status.imageUri.getPath());
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // the camera saved into the file and answers with an intent without action
        status.onActivityResult(100, Activity.RESULT_OK, new Intent());
        assertTrue(photo.exists());
    }
}
