/*
 * Runs the dialer's long-lived background service. It keeps the SIP registration alive, routes
 * each dialed number to VoIP or a call-through phone call, and stores incoming and outgoing chat
 * messages. It pushes UI changes to the screens as local broadcasts, each keyed by a command
 * extra. onCreate builds a background ServiceHandler, registers receivers and observers, takes CPU
 * and Wi-Fi locks and starts registration; onDestroy undoes each of these. Slow work is posted to
 * serviceHandler or run on new threads, while static fields carry shared state to other classes.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.calllog.CallLogObserver;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.data.ImsMessage;
import com.elvalio.itelmobiledialer.data.OutgoingCallRecord;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivityWithSMS;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.topup.TopUpRequest;
import com.elvalio.itelmobiledialer.util.CallThroughUtils;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ImageFileFactory;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.util.SessionHolder;
import com.elvalio.itelmobiledialer.video.IncomingVideoCallAcitivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.itelmobiledialer.video.VideoSupport;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Started and bound; onBind hands every client the single ServiceBinder created for this instance.
 */
public class DialerService extends Service {
    /**
     * Cleared in onDestroy; while true, refreshRegistration tries to register even when no network
     * is reported.
     */
    public static volatile boolean serviceActive = false;
    /**
     * Set at the start of onCreate, before ServiceInitializer and ImsManager.getInstance use it,
     * and cleared in onDestroy; endCall stops the service through it.
     */
    static DialerService instance = null;
    public static volatile boolean registrationEnabled = true;
    public static volatile boolean busy = false;
    public static Object lock = new Object();
    /**
     * Reset on each onCreate; the first onStunProcessed that finds empty credentials turns it
     * true, and later calls then skip the credential check.
     */
    public static boolean autoProvisionDone = false;
    public static boolean pendingStart = false;
    public static volatile SessionHolder sessionHolder;
    static boolean initialized = false;
    /**
     * dialCallThrough turns callThroughActive on and canDial off when it starts a call-through
     * call.
     */
    public static boolean callThroughActive = false;
    public static Object stateLock = new Object();
    public static volatile List pendingListeners = new ArrayList();
    public static String appVersion;
    public static boolean canDial = true;
    SharedPreferences preferences;
    SIPProvider sipProvider;
    ImsManager imsManager;
    /**
     * Assigned in onStunProcessed; openMessaging, dialCallThrough and sendTopUpRequest read it, so
     * it must be set before they run.
     */
    StunInfo stunInfo;
    ServiceHandler serviceHandler = null;
    private MediaManager mediaManager;
    private String operatorName;
    private String operatorWebsite;
    private final IBinder binder = new ServiceBinder(this);

    private TelephonyListener phoneStateListener = new TelephonyListener(this);

    private RegistrationTask registrationTask = new RegistrationTask(this);
    private PowerManager.WakeLock cpuWakeLock;
    private WifiManager.WifiLock wifiLock;
    private ArrayList pendingItems = null;
    AlarmManager alarmManager = null;
    /**
     * Fires onStartCommand with the stop_registration_and_unpublish extra; FLAG_CANCEL_CURRENT
     * replaces any earlier PendingIntent with request code 9478.
     */
    PendingIntent pauseIntent = null;
    BroadcastReceiver outgoingCallReceiver = new OutgoingCallReceiver(this);
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    Runnable backgroundTask1 = new BackgroundTask1(this);
    Runnable backgroundTask2 = new BackgroundTask2(this);
    Runnable backgroundTask3 = new BackgroundTask3(this);
    Runnable backgroundTask4 = new BackgroundTask4(this);
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    private NotificationHelper notifier;
    private BroadcastReceiver guiReceiver = new GuiReceiver(this);
    /**
     * Passed to callLogObserver in onCreate; dialCallThrough fills in its number, start time and
     * type 3 before placing the call.
     */
    private OutgoingCallRecord pendingCall = new OutgoingCallRecord();
    private ContentResolver resolver;
    private CallLogObserver callLogObserver;
    long lastAttemptTime = 0;
    long backoffStep = 0;
    long retryDelay = 2000;

    private final ContentObserver contactsObserver = new ContactsObserver(this);
    private BroadcastReceiver newOutgoingCallReceiver = new NewOutgoingCallReceiver(this);
    private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);
    /**
     * A single reused Runnable: handleIncomingMessage sets its fields and posts it to
     * serviceHandler for each message.
     */
    MessageUpdater messageUpdater = new MessageUpdater(this);
    /**
     * Turns true at the end of onStunProcessed.
     */
    boolean stunProcessed = false;

    /**
     * Does nothing while sipProvider is null or a call is active. Otherwise it drops the
     * registration, shows the unregistered status (code 2 in getStatusText) with an empty balance,
     * tells the splash and messaging screens to exit, and stops the service. Both sleeps block the
     * calling thread, for 500 ms and then 250 ms.
     */
    final void pauseRegistration() {
        if (sipProvider != null && !SIPProvider.callActive) {
            Log.d("DialerService", "Pausing registration...");
            sipProvider.stopRegistration();
            sipProvider.setRegistrationState(0);
            sipProvider.unpublish();
            updateRegistrationImage(false);
            updateDisplayStatus(getStatusText(2));
            updateBalance("");
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The static flags are cleared only after the 500 ms pause, so other threads still
            // read them as registered until then.
            SIPProvider.registered = false;
            SIPProvider.presencePublished = false;

            // ask the splash and messaging screens to close
            Intent splashIntent = new Intent("splash_intent");
            splashIntent.putExtra("exit", "exit");
            LocalBroadcastManager.getInstance(this).sendBroadcast(splashIntent);
            Intent messageIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
            messageIntent.putExtra("exit", "exit");
            LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
            try {
                Thread.sleep(250);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stops the service; if no client is bound, onDestroy follows and releases the locks
            // and receivers.
            stopSelf();
        }
    }

    /**
     * Checks the IM feature before registration, so a switch without IM shows that message even
     * when the dialer is unregistered.
     */
    final void openMessaging(String number) {
        if (!stunInfo.IM) {
            Toast.makeText(this, R.string.im_not_available, Toast.LENGTH_LONG).show();
        } else if (!SIPProvider.registered) {
            Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, SendMessageActivity.class);
            // The number passes through ImageFileFactory.formatNumber together with the user's own
            // username before the chat screen gets it.
            intent.putExtra("number", ImageFileFactory.formatNumber(number, getUsername()));
            // A service has no activity task of its own, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    final void startRefreshThread() {
        new RefreshThread(this).start();
    }

    /**
     * Blanks the shown balance first, then asks the SIP provider for a fresh value; with no
     * provider the balance just stays blank.
     */
    public final void requestBalanceUpdate() {
        updateBalance("");
        if (sipProvider != null) {
            sipProvider.requestBalance();
        }
    }

    /**
     * Order matters: instance is set before ServiceInitializer and ImsManager.getInstance use it,
     * and serviceHandler exists before InitTask runs. Every receiver, observer, listener and lock
     * taken here is given back in onDestroy.
     */
    @Override
    public void onCreate() {
        mediaManager = new MediaManager(this);
        // Reset so onStunProcessed checks the stored credentials again on every service start.
        autoProvisionDone = false;
        notifier = NotificationHelper.getInstance(this);
        notifier.attachService(this);
        instance = this;

        new ServiceInitializer(this).initialize();

        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        imsManager = ImsManager.getInstance(instance);
        // Work posted to serviceHandler runs on this background-priority thread, not on the main
        // thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        serviceHandler = new ServiceHandler(thread.getLooper());
        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);

        new InitTask(this).execute();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intentPause = new Intent(this, DialerService.class);
        intentPause.putExtra("stop_registration_and_unpublish", "");
        // Targets this service itself, so when the alarm fires, onStartCommand sees the extra and
        // posts StopRegistrationTask.
        pauseIntent = PendingIntent.getService(this, 9478, intentPause,
                PendingIntent.FLAG_CANCEL_CURRENT);
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state changes reach phoneStateListener until onDestroy switches it to LISTEN_NONE.
        telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        LocalBroadcastManager.getInstance(this).registerReceiver(guiReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        // ACTION_NEW_OUTGOING_CALL lets newOutgoingCallReceiver see calls placed through the
        // system phone app.
        registerReceiver(newOutgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        // Receives the broadcast that dialCallThrough sends just before it places a call-through
        // call.
        registerReceiver(outgoingCallReceiver, new IntentFilter("com.elvalio.itelmobiledialer.outgoingcall"));
        registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenFilter);

        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);

        refreshRegistration();
        resolver = getContentResolver();
        // The observer receives pendingCall, the same object that dialCallThrough later fills in.
        callLogObserver = new CallLogObserver(new Handler(), this, pendingCall);
        resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true,
                callLogObserver);

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectivityFilter);

        // get a wake lock which will be held until we exit
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. A failure here is only
        // logged and cpuWakeLock may stay null, which onDestroy checks for.
        try {
            cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileDialer");
            cpuWakeLock.acquire();
        } catch (Exception ex) {
            Log.e("MobileDialer", "CpuLock: ", ex);
        }
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            // WIFI_MODE_FULL keeps the Wi-Fi radio active; like the wake lock, it is held until
            // onDestroy.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
            wifiLock.acquire();
        } catch (Exception ex) {
            Log.e("MobileDialer", "WifiLock: ", ex);
        }
        // StartupTask runs on its own thread, not on serviceHandler.
        new Thread(new StartupTask(this)).start();
        // Without video support the flag is turned off and the user is told once per service
        // start.
        if(VideoSupport.isSupported()){
            VideoSupport.enabled = true;
            VideoSupport.loadSettings(preferences);
        }else{
            VideoSupport.enabled=false;
            Toast.makeText(this, R.string.video_calling_is_not_supported, Toast.LENGTH_LONG).show();
        }
        broadcastDialpad("com.elvalio.itelmobiledialer.message.update_video", ""); // a dialpad shown before this start
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extras come from the pause alarm (pauseIntent) and from push delivery. After
        // START_STICKY the system may restart the service with a null intent, hence the null
        // checks.
        if (intent != null && intent.getExtras() != null) {
            if (intent.hasExtra("stop_registration_and_unpublish")) {
                serviceHandler.post(new StopRegistrationTask(this));
            }
            if (intent.hasExtra("got_push")) {
                serviceHandler.post(new GotPushTask(this));
                // The push work is queued on serviceHandler first, then the intent itself goes to
                // GCMMessageReceiver on the calling thread.
                GCMMessageReceiver.handlePushIntent(intent);
            }
        }

        // the screen counts as on if any display is not switched off
        boolean isScreenOn = false;
        // From API 20 each display reports its own state; any display not in STATE_OFF counts as
        // on, so a display in STATE_DOZE still keeps isScreenOn true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn = true;
                    break;
                }
            }
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            isScreenOn = powerManager.isScreenOn();
        }
        // Every start command that finds the screen off restarts the three-minute countdown to
        // pauseRegistration.
        if (!isScreenOn) {
            Log.d("DialerService", "Screen is off. scheduling PauseRegistration");
            schedulePauseRegistration();
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Releases only locks that are still held. The handler thread quits with quitSafely, which
     * runs messages already due and drops delayed ones not yet due.
     */
    @Override
    public void onDestroy() {
        // RootActivity.serviceDestroyed and serviceActive tell other classes the service is gone
        // before the cleanup starts.
        RootActivity.serviceDestroyed = true;
        serviceActive = false;
        stopForeground(true);
        resolver.unregisterContentObserver(callLogObserver);
        instance = null;
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(guiReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(newOutgoingCallReceiver);
        unregisterReceiver(shutdownReceiver);
        unregisterReceiver(outgoingCallReceiver);
        unregisterReceiver(screenReceiver);
        getApplicationContext().getContentResolver().unregisterContentObserver(contactsObserver);

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
            cpuWakeLock.release();
        }
        serviceHandler.getLooper().quitSafely();
        // clearLocalData starts a ClearDataTask thread that may still be running after
        // super.onDestroy returns.
        clearLocalData();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the user removes the app's task; local data is cleared here, and again in
        // onDestroy if stopSelf leads to it.
        System.out.println("onTaskRemoved called");
        super.onTaskRemoved(rootIntent);
        clearLocalData();
        stopSelf();
    }

    /**
     * Messages come from serviceHandler's pool and should go through sendMessage so they run on
     * its background thread.
     */
    public final Message obtainMessage() {
        return serviceHandler.obtainMessage();
    }

    public final void sendMessage(Message msg) {
        // A null message is silently ignored.
        if (msg != null) {
            serviceHandler.sendMessage(msg);
        }
    }

    /**
     * Synchronized on the service, so two callers cannot run the checks at once; the task thread
     * it starts runs after the lock is released. An op code shorter than two characters, such as
     * the empty default, makes the splash screen ask for one instead of registering.
     */
    synchronized final void refreshRegistration() {
        if (serviceActive || ImageFileFactory.isNetworkAvailable(this)) {
            if(getOpCode().length() < 2){
                notifyGetOperator();
            }else{
                // The same registrationTask Runnable is started on a fresh Thread each time.
                new Thread(registrationTask).start();
            }
        } else {
            sendSplashBroadcast("newtork_unavialble", "");
        }
    }

    /**
     * Cancelling first leaves at most one pending pause alarm, so repeated calls push the pause
     * back rather than stacking alarms.
     */
    public final void schedulePauseRegistration() {
        if(alarmManager != null) {
            alarmManager.cancel(pauseIntent);
            Log.d("AlarmManager", "Registration cancelled");
        }

        // pause registration three minutes from now
        if (alarmManager != null)
        {
            // 180000 ms is three minutes on the elapsed-realtime clock, which keeps counting in
            // deep sleep, and the WAKEUP type wakes the device to deliver it. From KitKat, set()
            // may be delayed by the system, so setExact is used there.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000, pauseIntent);
            }else {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 180000, pauseIntent);
            }
            Log.d("DialerService", "PauseRegistration scheduled");
        }
    }

    /**
     * The call task starts on its own thread before the call screen opens. callType 0 gives the
     * audio call frame; any other value gives the video screen, with the current codec passed as a
     * string. If sipProvider is null, the task still starts but no screen opens.
     */
    final void dialViaVoip(String number) {
        Log.i("MobileDialer", number);
        new OutgoingCallTask(this, number).start();
        if (sipProvider != null) {
            if (sipProvider.callType == 0) {
                showCallFrame("outgoing", number);
            } else {
                startVideoCall("outgoing", number, "" + SIPProvider.getVideoCodec());
            }
        }
    }

    /**
     * from_dialer picks the screen: "incoming" opens the incoming video activity with the codec.
     * Anything else opens the outgoing one, which gets no codec and clears homekeyexit first, as
     * showCallFrame does.
     */
    public final void startVideoCall(String from_dialer,String number,String codecType){
        Intent videoIntent;
        if(from_dialer == "incoming"){
            videoIntent = new Intent(this,IncomingVideoCallAcitivity.class);
            videoIntent.putExtra("from_dialer",from_dialer);
            videoIntent.putExtra("number",number);
            videoIntent.putExtra("codec_type",codecType);
            videoIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(videoIntent);
        }else{
            videoIntent = new Intent(this,OutgoingVideoCallerAcitivity.class);
            videoIntent.putExtra("from_dialer",from_dialer);
            videoIntent.putExtra("number",number);
            videoIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // commit writes synchronously, so the flag is stored before the activity starts.
            preferences.edit().putBoolean("homekeyexit", false).commit();
            startActivity(videoIntent);
        }
    }

    /**
     * Does nothing unless the switch allows call-through. The call record, flags and broadcast
     * happen at once, while the ACTION_CALL itself is posted to serviceHandler 300 ms later.
     */
    final void dialCallThrough(String number) {
        if (stunInfo.CALLTHROUGH) {
            pendingCall.number = number;
            pendingCall.startTime = System.currentTimeMillis();
            pendingCall.type = 3;

            callThroughActive = true;
            canDial = false;

            Intent intent = new Intent(Intent.ACTION_CALL);
            // The tel: number comes from CallThroughUtils.getDialNumber using the saved
            // preferences, not straight from the number passed in.
            Uri uri = Uri.parse("tel:"
                    + CallThroughUtils.getDialNumber(number,
                    preferences));
            // A global broadcast, picked up by outgoingCallReceiver, which onCreate registers.
            sendBroadcast(new Intent("com.elvalio.itelmobiledialer.outgoingcall"));
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceHandler.postDelayed(new DialCallThroughTask(this, intent), 300);
        }

    }

    /**
     * Needs sipProvider with a resolved switch address, plus stunInfo; the host goes out as a
     * numeric IP string.
     */
    public final void sendTopUpRequest() {
        TopUpRequest.send(getUsername(), getPassword(),
                sipProvider.switchAddress.getAddress().getHostAddress(), stunInfo.mobileTopUpServerPort);
    }

    /**
     * The cache clear and call-log update run on the calling thread; the rest of the clearing runs
     * on a new ClearDataTask thread.
     */
    final void clearLocalData() {
        ImsManager.getInstance(this).clearCache();
        ImsManager.getInstance(this).updateCallLog();

        new ClearDataTask(this).start();
    }

    /**
     * Clears homekeyexit with a synchronous commit before launching the call screen.
     */
    public final void showCallFrame(String from_dialer,String number){
        Intent callIntent = new Intent(this, CallFrameGUIActivity.class);
        callIntent.putExtra("from_dialer",from_dialer);
        callIntent.putExtra("number",number);

        callIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        preferences.edit().putBoolean("homekeyexit", false).commit();
        startActivity(callIntent);
    }

    /**
     * An unknown group is created and subscribed to before storing, so a first group message also
     * sets up the group. The message is stored as incoming with ack 200 and marked read only when
     * its chat is on screen. Then the splash screen and messageUpdater are notified.
     */
    public final void handleIncomingMessage(String callId, com.elvalio.itelmobiledialer.newMessaging.Message receivedMessage) {
        if (receivedMessage.getGroupId().length() != 0 && !imsManager.groupExists(receivedMessage.getGroupId())) {
            imsManager.createGroup(receivedMessage.getGroupId(), receivedMessage.getGroupName(),
                    receivedMessage.getGroupMembers(),0);
            sipProvider.subscribeGroup(receivedMessage.getGroupId());
        }

        SendMessageActivity.newMessageArrived = true;
        ImsMessage message = new ImsMessage();

        message.content = receivedMessage.getMsgContent();
        message.user = receivedMessage.getFromUser();
        message.ackStatus = 200;
        message.timestamp = receivedMessage.getTimeStamp();
        message.direction = 1; // incoming
        // Example: a direct message (groupId "") from 1001 while the chat with 1001 is resumed
        // gets isRead 1, and the same message with the chat paused gets 0. Because && binds before
        // ||, a group message only needs its groupId to match the open chat's.
        message.groupId = receivedMessage.getGroupId();
        // already read when the open chat shows this conversation
        if (!SendMessageActivity.isResumed
                || !(message.groupId.length() == 0 && message.user.equalsIgnoreCase(SendMessageActivity.contactNumber) || message.groupId.equalsIgnoreCase(SendMessageActivity.groupId)))
            message.isRead = 0;
        else
            message.isRead = 1;
        message.callId = callId;

        // An empty group id means a direct message; anything else goes to the group table.
        if (receivedMessage.getGroupId().length() == 0)
            imsManager.insertMessage( message);
        else{
            imsManager.insertGroupMessage( message);
        }
        sendSplashBroadcast("show_tab_notification", "");

        // The notification work runs later on serviceHandler through the shared messageUpdater.
        messageUpdater.setMessage(message.user, message.content, message.groupId);
        serviceHandler.post(messageUpdater);
    }

    /**
     * Stores a sent message as outgoing and already read, with ackStatus -1. The text comes from
     * msgContent, not from sentMessage, and an empty group id selects the direct-message table.
     */
    public final void storeMessage(com.elvalio.itelmobiledialer.newMessaging.Message sentMessage, String msgContent){
        ImsMessage message = new ImsMessage();
        message.content = msgContent;
        message.user = sentMessage.getUser();
        message.timestamp = sentMessage.getTimeStamp();
        message.direction = 0; // outgoing
        message.isRead = 1;
        message.ackStatus = -1;
        message.callId = sentMessage.getCallID();
        message.groupId = sentMessage.getGroupId();

        if(sentMessage.getGroupId().length() != 0){
            imsManager.insertGroupMessage(message);
        }else{
            imsManager.insertMessage( message);
        }
    }

    public final void postPendingAction(String accessNumber) {
        serviceHandler.post(new PendingActionTask(this, accessNumber));
    }

    public final void updateInfo(String info){
        broadcastDialpad("com.elvalio.itelmobiledialer.message.update_info",info);
    }

    public final void updateDisplayStatus(String status){
        broadcastDialpad("com.elvalio.itelmobiledialer.message.update_display_status",status);
    }

    /**
     * Unlike the other dialpad updates, this one carries a boolean extra rather than a string.
     */
    public final void updateRegistrationImage(boolean registered){
        Intent i = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        i.putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", registered);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public final void updateNumberEmpty(){
        broadcastDialpad("com.elvalio.itelmobiledialer.message.update_number", "");
    }

    public final void stopMediaPlayback() {
        mediaManager.stop();
    }

    public final void setMediaEnabled(boolean enable) {
        mediaManager.setEnabled(enable);
    }

    public final void updateBalance(String balance){
        broadcastDialpad("com.elvalio.itelmobiledialer.message.update_balance",balance);
        Log.d("DialerService", "called update blance: "+balance);
    }

    public final void updateNumber(String number){
        broadcastDialpad("com.elvalio.itelmobiledialer.message.update_number",number);
    }

    /**
     * Held until onStunProcessed sends the name and website to the splash screen.
     */
    public final void setOperatorName(String operator){
        operatorName = operator;
    }

    public final void setOperatorWebsite(String website){
        operatorWebsite = website;
    }

    public final void updateOperatorWebsite(){
        broadcastDialpad("com.elvalio.itelmobiledialer.message.update_operator_website","");
    }

    public final void resetText(){
        broadcastDialpad("com.elvalio.itelmobiledialer.message.reset_text","");
    }
    public final void notifyGetOperator(){
        sendSplashBroadcast("get_operator", "");
    }

    /**
     * Every dialpad update is one local broadcast on the dialpad action, with a single extra whose
     * key is the command and whose value is the text.
     */
    private void broadcastDialpad(String cmd,String msg){
        Intent i = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        i.putExtra(cmd,msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Same pattern on the broadcastfromdialer action, used for call progress such as call_finish,
     * display_status and display_duration.
     */
    private void broadcastDialer(String cmd,String msg){
        Intent i = new Intent("com.elvalio.dialer.broadcastfromdialer");
        i.putExtra(cmd,msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Ignores empty numbers and the user's own username.
     */
    public final void storeNewNumber(String number) {
        if (number.length() > 0 && !number.equals(getUsername()))
            imsManager.addNumber(number);
    }

    /**
     * The "status_changed" broadcast goes
     * only to the chat showing callerId; "changestatus" is always sent.
     */
    public final void updateMessageStatus(String callerId,int ack,String msgId) {
        // store into database and send broadcast to sendMessage activity

        imsManager.updateMessageStatus(callerId, ack, msgId);

        // send broadcast
        if (callerId.equals(SendMessageActivity.contactNumber)) {
            // Matches contactNumber exactly, case included, unlike the case-insensitive checks in
            // handleIncomingMessage.
            Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
            i.putExtra("status_changed", ack);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }

        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
            i.putExtra("changestatus", true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Used for group notices on the messaging action; the callId goes out as the value.
     */
    private void broadcastMessage(String cmd,String msg){
        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra(cmd,msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Promotes the TEMP_PIN saved by onPinReceived to the password; if none was saved, the
     * password becomes empty.
     */
    public final void onSignupSuccess(){
        String tempPin = preferences.getString("TEMP_PIN","");
        preferences.edit().putString("password", tempPin).commit();
        broadcastSignup("requesttype", "success");
    }

    public final void onSignupFailed(){
        broadcastSignup("requesttype", "failed");
    }

    public final void onSmsAck(){
        broadcastSignup("requesttype", "sms_ack");
    }
    /**
     * Signup results go out as one requesttype extra: success, failed, sms_ack or pin_received.
     */
    private void broadcastSignup(String cmd,String msg){
        Intent i = new Intent("com.elvalio.itelmobiledialer.signupintent");
        i.putExtra(cmd,msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }
    private void sendSplashBroadcast(String cmd,String msg){
        Intent i = new Intent("splash_intent");
        i.putExtra(cmd,msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    public final void stopDialogue() {
        broadcastDialer("stop_dialogue", "");
    }

     /**
      * Tells the call screen the call ended. If a push started the service, the flag is cleared
      * and the service stops once that call ends.
      */
     public final void endCall() {

         broadcastDialer("call_finish", "Call End");
         if (GCMMessageReceiver.startedByPush) {
             GCMMessageReceiver.startedByPush = false;
             instance.stopSelf();
         }
    }

    public final void setDisplayDuration(String duration) {
        broadcastDialer("display_duration", duration);
    }

    public final void setDisplayStatus(String status) {
        broadcastDialer("display_status", status);
    }

    public final  String getSwitchIp() {
        return preferences.getString("switch_ip", "0.0.0.0");
    }

    /**
     * String.getBytes uses the platform default charset; an unset value gives an empty array.
     */
    public final byte[] getIvrBytes() {
        return preferences.getString("ivr", "").getBytes();
    }

    /**
     * The port is stored as a string, so a non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    public final int getSwitchPort() {
        return Integer.parseInt(preferences.getString("switch_port", "0"));
    }

    public final String getUsername() {
        return preferences.getString("username", "");
    }

    public final String getPassword() {
        return preferences.getString("password", "");
    }

    public final String getPhone() {
        return preferences.getString("phone", "");
    }

    private String getAccess() {
        return preferences.getString("access", "");
    }

    public final String getOpCode() {
        return preferences.getString("op_code", "");
    }

    /**
     * Runs once the STUN reply is in. It fetches stunInfo and, only while autoProvisionDone is
     * false, treats an empty username or password as an invalid login. An invalid login opens
     * signup if auto-provisioning and VoIP are both on, marks autoProvisionDone and stops
     * registration. The operator info and the stun-processed broadcast go out in every case.
     */
    public final void onStunProcessed() {
        boolean invalid_login = false;

        String username = getUsername();
        String password = getPassword();

        stunInfo = SIPProvider.getStunInfo();

        if(!autoProvisionDone){
            invalid_login = (invalid_login || username == null
                    || username.length() == 0 || password == null
                    || password.length() == 0);
        }

        if (invalid_login) {

            if (stunInfo.AUTO_PROVISION && stunInfo.VOIP) {
                Intent intent;

                // Example: two signup numbers open SignupActivityWithSMS, while an empty list
                // opens SignupActivity.
                if (stunInfo.signupNumbers.size() > 0) {
                    intent = new Intent(this,SignupActivityWithSMS.class);
                } else {
                    intent = new Intent(this,SignupActivity.class);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // Set even when no signup screen opened, so later calls in this service start skip the
            // credential check.
            autoProvisionDone = true;
        }

        if (invalid_login)
            sipProvider.stopRegistration(); // stop from here

        Intent intent = new Intent("splash_intent");
        // operatorName and operatorWebsite are null until the switch's StunInfo sets them.
        intent.putExtra("operator_name", operatorName);
        intent.putExtra("operator_website", operatorWebsite);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        broadcastDialer("broadcast_message_stun_processed", "");

        stunProcessed = true;
    }


    /**
     * Shows a notification of a message, unless its chat is open on screen. groupId is "" for a
     * direct message.
     */
    public final void showMessageNotification(String fromUser, String text, String groupId) {

        boolean enable_notification = true;

        // no notification for the conversation that is open on screen
        if (SendMessageActivity.isResumed && ((groupId.length() == 0 && fromUser.equalsIgnoreCase(SendMessageActivity.contactNumber))
                || groupId.equalsIgnoreCase(SendMessageActivity.groupId))) {
            enable_notification = false;
        }

        if (enable_notification) {
            // The notifier field is refreshed from NotificationHelper.getInstance before each
            // notification.
            notifier = NotificationHelper.getInstance(this);
            notifier.showNotification(fromUser, text);
        }
    }

    /**
     * Skipped entirely while presence is disabled; the query itself runs on serviceHandler.
     */
    public final void queryPresence(String number) {
        if (SIPProvider.presenceEnabled) {
            serviceHandler.post(new PresenceQueryTask(this, number));
        }
    }

    public final void updateRateDuration(String duration) {
        broadcastDialpad("rate_duration", duration);
    }

    public final String getGcmRegistrationId() {
        return preferences.getString("gcm_registration_id", "");
    }

    /**
     * Reads the same key as getUsername.
     */
    public final String getLoginUser() {
        return preferences.getString("username", "");
    }

    /**
     * Keeps the first access number: once a non-empty value is stored, later calls change nothing.
     */
    public final void saveAccessIfEmpty(String accessNumber) {
        if(getAccess().length() == 0)
            preferences.edit().putString("access", accessNumber).commit();
    }

    /**
     * On a changed hash it posts ProPicTask and stores the new hash right away, before the
     * download runs, so the same hash later posts nothing.
     */
    public final void updatePicHash(String remoteHash) {
        String oldHash = preferences.getString("mypichash", "");

        if (!remoteHash.equals(oldHash))// download new Pro Pic
        {
            Log.i("MobileDialer", "in downloaing pro pic");
            serviceHandler.post(new ProPicTask(this));

            preferences.edit().putString("mypichash", remoteHash).commit();
        }
    }

    /**
     * Compares against the hash ImsManager holds for that number and posts ContactProPicTask only
     * when they differ.
     */
    public final void updateContactPicHash(String number, String picHash) {
        if (!picHash.equals(imsManager.getProfilePicHash(number))) {
            Log.i("MobileDialer", "in downloaing pro pic");
            serviceHandler.post(new ContactProPicTask(this, number, picHash));
        }
    }

    /**
     * Broadcasts the creation, stores the group, then writes a history entry and a notification.
     * When user is the own username, the fixed created text is used; otherwise the sender's
     * contact name, if found, replaces the number. callId is passed as groupId, so no notice shows
     * while that group's chat is open.
     */
    public final void notifyGroupCreated(String user,String groupName,String callId,String groupMembers,String groupId,int ackStatus){

        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra("com.elvalio.itelmobiledialer.message.group_created", callId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        imsManager.createGroup(callId, groupMembers, groupId,ackStatus);

        if (user.equals(getUsername())) {
            // now save the log to message history
            imsManager.addGroupLog(groupName, callId, getString( R.string.a_group_has_been_created));
            showMessageNotification(user,
                    getString( R.string.a_group_has_been_created), callId);
        } else {
            String updatedName = ContactUtils.getContactName( this, user);
            if (updatedName != null)
                user = updatedName;

            // This format takes one argument, the sender; the notification format below takes two,
            // the sender and groupMembers.
            String msg = String.format( getString( R.string.someone_has_added_you_to_this_group), user);

            imsManager.addGroupLog(groupName, callId, msg);
            showMessageNotification(user,String.format(getString( R.string.someone_has_added_you_to_the_group), user, groupMembers), callId);
        }
    }

    /**
     * Tells the message screens first, then stores the new name, members, type and admin.
     */
    public final void notifyGroupUpdated(String callId,String groupName,String groupMembers,int type,int admin){
        Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
        i.putExtra("update_group_info", callId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);

        imsManager.updateGroup(callId, groupName, groupMembers, type, admin);
    }

    public final void notifyGroupMembers(String callId){
        broadcastMessage("update_group_members", callId);
    }

    public final void notifyGroupLeft(String callId){
        broadcastMessage("group_left", callId);
    }

    public final void notifyGroupJoined(String callId){
        broadcastMessage("group_joined", callId);
    }

    public final void notifyGroupName(String callId){
        broadcastMessage("update_group_name", callId);
    }



    /**
     * Skips when username or password is empty; otherwise it adds an account whose type is the
     * app's package name, with the stored password.
     */
    public final void addAccount(){
        if (getUsername().equals( "") || getPassword().equals( ""))
            return;

        Account account = new Account( getUsername(), getPackageName() );
        AccountManager accountManager = AccountManager.get( this);
        accountManager.addAccountExplicitly( account, getPassword(), null);
    }

    /**
     * A non-empty phone replaces the stored username; the pin waits in TEMP_PIN until
     * onSignupSuccess makes it the password.
     */
    public final void onPinReceived(String phone, String pin){
        if(phone!=null && phone.length() != 0)
            preferences.edit().putString("username", phone).commit();

        preferences.edit().putString("TEMP_PIN", pin).commit();
        broadcastSignup("requesttype", "pin_received");
    }

    /**
     * Each of these posts its task to serviceHandler's thread.
     */
    public final void postTaskT() {
        serviceHandler.post(new TaskT(this));
    }

    public final void postTaskU() {
        serviceHandler.post(new TaskU(this));
    }

    public final void postTaskV(String number) {
        serviceHandler.post(new TaskV(this, number));
    }

    /**
     * The int is sent as its decimal string, so 1 becomes "1".
     */
    public final void updateVideoAccept(int accept){
        broadcastDialer("video_accept",String.valueOf(accept));
    }

    /**
     * Resends each stored failed message for callId through sipProvider.messageSender, rebuilding
     * every row as an outgoing direct message with ackStatus -1. A failing row is logged and the
     * loop goes on. With sipProvider null, the rows are read but nothing is sent. The cursor is
     * closed at the end.
     */
    public final void sendFailedMessages(String callId){
        Cursor failedMessages = imsManager.getFailedMessages(callId);

        if (failedMessages != null) {
            Log.d("DialerService", "Failed File Count for " + callId+" is : "+failedMessages.getCount());
            if (failedMessages.moveToFirst()) {

                do {
                    try {
                        ImsMessage message = new ImsMessage();
                        message.timestamp = failedMessages.getLong(failedMessages.getColumnIndex("date"));
                        message.user = callId;
                        message.groupId = "";
                        message.isRead = 1;
                        message.content = failedMessages.getString(failedMessages.getColumnIndex("messagecontent"));
                        message.direction = 0; // outgoing
                        message.callId = failedMessages.getString(failedMessages.getColumnIndex("callerid"));
                        message.ackStatus = -1;

                        if (sipProvider != null){
                            sipProvider.messageSender.send(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (failedMessages.moveToNext());
            }
            failedMessages.close();
        }
    }

    /**
     * Maps a status code to its localized string; codes 1 to 26 are known, and anything else, such
     * as 0, gives "". pauseRegistration uses 2 for unregistered.
     */
    public final String getStatusText(int intCode) {
        String strCode = "";

        switch (intCode) {

            case 1:
                strCode = getString(R.string.registering);
                break;
            case 2:
                strCode = getString(R.string.unregistered);
                break;
            case 3:
                strCode = getString(R.string.registered);
                break;
            case 4:
                strCode = getString(R.string.connected);
                break;
            case 5:
                strCode = getString(R.string.invalid_code);
                break;
            case 6:
                strCode = getString(R.string.incoming_call);
                break;
            case 7:
                strCode = getString(R.string.invalid_login);
                break;
            case 8:
                strCode = getString(R.string.call_progressing);
                break;
            case 9:
                strCode = getString(R.string.group_has_been_created);
                break;
            case 10:
                strCode = getString(R.string.someone_has_added_you_to_this_group);
                break;
            case 11:
                strCode = getString(R.string.you_have_left_the_group);
                break;
            case 12:
                strCode = getString(R.string.someone_has_added_someone_to_group);
                break;
            case 13:
                strCode = getString(R.string.you_have_changed_group_name);
                break;
            case 14:
                strCode = getString(R.string.someone_has_changed_group_name);
                break;
            case 15:
                strCode = getString(R.string.you_have_added_someone_to_this_group);
                break;
            case 16:
                strCode = getString(R.string.someone_has_removed_you_from_the_group);
                break;
            case 17:
                strCode = getString(R.string.you_left_the_group);
                break;
            case 18:
                strCode = getString(R.string.someone_left_group);
                break;
            case 19:
                strCode = getString(R.string.you_have_removed_someone_from_group);
                break;
            case 20:
                strCode = getString(R.string.someone_has_removed_someone_from_the_group);
                break;
            case 21:
                strCode = getString(R.string.balance_colon);
                break;
            case 22:
                strCode = getString(R.string.opcode);
                break;
            case 23:
                strCode = getString(R.string.someone_has_added_someone_to_group_notification);
                break;
            case 24:
                strCode = getString(R.string.someone_has_removed_you_from_the_group_notification);
                break;
            case 25:
                strCode = getString(R.string.someone_left_group_notification);
                break;
            case 26:
                strCode = getString(R.string.someone_has_removed_someone_from_the_group_notification);
                break;
            default:
                strCode = "";
                break;
        }

        return strCode;
    }

    /**
     * Stores callType on sipProvider first, so dialViaVoip can pick audio or video; the call state
     * is 0 when there is no provider. State 0 dials, state 1 starts CallInProgressThread, and
     * other states do nothing. Any exception is printed and the call is not placed.
     */
    final void placeCall(String number, int callType) {
        int callState = 0;
        try {
            if (sipProvider != null) {
                callState = sipProvider.getCallState();
                sipProvider.callType = callType;
            }
            switch (callState) {
                case 0:
                    // Plain VoIP when the network is up, the switch allows VoIP and call-through
                    // is off.
                    if (ImageFileFactory.isNetworkAvailable(this) && !SIPProvider.getStunInfo().CALLTHROUGH
                            && SIPProvider.getStunInfo().VOIP) {
                        dialViaVoip(number);
                        break;
                    }
                    if (SIPProvider.getStunInfo().CALLTHROUGH) {
                        // && binds before ||, so this goes call-through when a provider exists but
                        // is unregistered, or when there is no network at all.
                        if (sipProvider != null && !SIPProvider.registered || !ImageFileFactory.isNetworkAvailable(this)) {
                            dialCallThrough(number);
                            break;
                        }
                        // choose VoIP or call-through by the user's setting for the current network
                        if (ImageFileFactory.isWifiConnected(this) && preferences.getInt("wifion",
                                R.id.wifi_on_voip) == R.id.wifi_on_voip) {
                            dialViaVoip(number);
                            break;
                        }
                        if (ImageFileFactory.isWifiConnected(this) && preferences.getInt("wifion",
                                R.id.wifi_on_voip) == R.id.wifi_on_call_through) {
                            dialCallThrough(number);
                            break;
                        }
                        // Example: on mobile data with gon unset, the default g_on_voip matches
                        // and the call goes over VoIP. The Wi-Fi checks come first, so the Wi-Fi
                        // setting wins when both report connected.
                        if (ImageFileFactory.isMobileConnected(this) && preferences.getInt("gon",
                                R.id.g_on_voip) == R.id.g_on_voip) {
                            dialViaVoip(number);
                            break;
                        }
                        if (ImageFileFactory.isMobileConnected(this) && preferences.getInt("gon",
                                R.id.g_on_voip) == R.id.g_on_call_through) {
                            dialCallThrough(number);
                        }
                    }
                    // If no branch matches, for example with call-through and VoIP both off,
                    // nothing is dialed.
                    break;
                case 1:
                    new CallInProgressThread(this).start();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires registration first; then the SMS server address must exist, and port 0 shows a
     * missing-server prompt instead of opening the SMS screen. With no provider or no address,
     * nothing happens.
     */
    final void openSms(String number) {
        if (!SIPProvider.registered) {
            Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
        } else if (sipProvider != null && sipProvider.smsServerAddress != null) {
            if (sipProvider.smsServerAddress.getPort() == 0) {
                Toast.makeText(this, getText(R.string.sms_missing_prompt), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, NewSMSActivity.class);
                intent.putExtra("to1", number);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }


}
