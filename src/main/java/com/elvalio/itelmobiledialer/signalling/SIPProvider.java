package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.util.CallState;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * The app's link to the operator's switch (prefs "MobileDialer" switch_ip/switch_port). It holds
 * the registration, call and presence state that the screens read. The SIP exchange itself is
 * not written yet: the methods that would talk to the switch do nothing, so the state stays at
 * its defaults (not registered, no call, all StunInfo features off).
 */
public final class SIPProvider {
    public static volatile boolean registered = false;
    public static volatile boolean presencePublished = false;
    public static volatile boolean presenceEnabled = false;
    public static volatile boolean callActive = false;
    public static volatile CallState callState = CallState.READY;
    public static DatagramSocket socket;
    private static final StunInfo stunInfo = new StunInfo();
    private static int videoCodec = 0;
    private static SIPProvider instance;

    public InetSocketAddress switchAddress;
    public InetSocketAddress smsServerAddress;
    public int callType = 0;
    public String profilePictureBaseUrl = "";
    public final MessageSender messageSender = new MessageSender();
    int registrationState = 0;

    private SIPProvider(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        setSwitch(prefs.getString("switch_ip", "0.0.0.0"), Integer.parseInt(prefs.getString("switch_port", "0")));
    }

    public static synchronized SIPProvider getInstance(Context context) {
        if (instance == null)
            instance = new SIPProvider(context);
        return instance;
    }

    public static synchronized SIPProvider getInstance() {
        return instance;
    }

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    public static StunInfo getConfig() {
        return stunInfo;
    }

    public static StunInfo getConfiguration() {
        return stunInfo;
    }

    public static int getVideoCodec() {
        return videoCodec;
    }

    /** Points the provider at the switch; the SMS server port stays 0 until the switch names one. */
    public void setSwitch(String ip, int port) {
        switchAddress = new InetSocketAddress(ip, port);
        smsServerAddress = new InetSocketAddress(switchAddress.getAddress(), 0);
    }

    /** 0 idle, 1 a call is up. */
    public int getCallState() {
        return callActive ? 1 : 0;
    }

    public void setRegistrationState(int state) {
        registrationState = state;
    }

    // The exchange with the switch (REGISTER, INVITE, MESSAGE, PUBLISH/SUBSCRIBE ...) is a later
    // issue; these do nothing yet.
    public void register(String username, String password) {
    }

    public void stopRegistration() {
    }

    public void unpublish() {
    }

    public void publishPresence() {
    }

    public void queryPresence(String number) {
    }

    public void requestBalance() {
    }

    public void requestPin() {
    }

    public void subscribeGroup(String groupId) {
    }

    /** creategroup {members, name}; changegroupname {groupId, name}; add/removegroupmember {groupId, members}. */
    public void sendGroupCommand(String command, String[] args) {
    }

    public void makeCall(String number) {
    }

    public void acceptCall() {
    }

    public void endCall() {
    }

    public void sendDtmf(String digit) {
    }

    public void sendSms(String to, String text) {
    }
}
