package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.ImsManager;

import java.util.Arrays;

/**
 * Presence over the switch. PUBLISH sip:me (Event: presence, body "state\nnote", state 1 available,
 * 2 busy, 3 away, 4 closed; Expires: 0 unpublishes) is answered 200 with X-Pic-Hash (the user's
 * picture on the upload server) and X-Picture-Url (where pictures are uploaded, also in answers to
 * SUBSCRIBE). SUBSCRIBE sip:number makes us a watcher; the switch then NOTIFYs the number's presence (From: number, body as in
 * PUBLISH, X-Pic-Hash) now and on each change. NOTIFYs with Event: group go to GroupEvents.
 */
final class Presence implements SipHandler {
    static final String[] STATES = {"available", "busy", "away", "closed"};
    final SIPProvider provider;

    Presence(SIPProvider provider) {
        this.provider = provider;
    }

    void publish(boolean on) {
        SharedPreferences prefs = provider.service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        SipMessage request = provider.request("PUBLISH", provider.username, provider.username)
                .add("Event", "presence").add("Expires", on ? "3600" : "0");
        request.body = (Arrays.asList(STATES).indexOf(prefs.getString("presence_status", "available")) + 1)
                + "\n" + prefs.getString("presence_note", "");
        provider.send(request);
    }

    void query(String number) {
        provider.send(provider.request("SUBSCRIBE", provider.username, number).add("Event", "presence"));
    }

    @Override
    public void onRequest(SipMessage request) {
        provider.send(request.response(200, "OK"));
        if ("group".equals(request.header("Event"))) {
            provider.groupEvents.onNotify(request);
            return;
        }
        String number = request.user("From");
        String[] state = (request.body + "\n").split("\n", 2);
        ImsManager.getInstance(provider.service).setPresence(number, Integer.parseInt(state[0].trim()), state[1].trim());
        String hash = request.header("X-Pic-Hash");
        if (hash != null && hash.length() > 0)
            provider.service.updateContactPicHash(number, hash);
        LocalBroadcastManager.getInstance(provider.service).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("changestatus", true));
        // a contact coming online gets the messages that could not reach it before
        if (state[0].trim().equals("1"))
            provider.service.sendFailedMessages(number);
    }

    @Override
    public void onResponse(SipMessage response) {
        if (response.status() != 200)
            return;
        if (response.header("X-Picture-Url") != null)
            provider.profilePictureBaseUrl = response.header("X-Picture-Url");
        if (!response.method().equals("PUBLISH"))
            return;
        SIPProvider.presencePublished = SIPProvider.presenceEnabled = !"0".equals(response.header("Expires"));
        if (response.header("X-Pic-Hash") != null && response.header("X-Pic-Hash").length() > 0)
            provider.service.updatePicHash(response.header("X-Pic-Hash"));
    }
}
