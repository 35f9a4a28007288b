/*
 * onReceive tests the extra keys in a fixed order and acts on the first match only, so an intent
 * carrying two command keys runs just the earlier one. Chat sends go through sendMessage, which
 * writes the message row before handing it to the SIP provider's sender. Call-screen controls go
 * through onCallCommand, where a "start_" prefix turns a feature on and any other prefix turns it
 * off. DialerService.canDial, which the carrier-call listeners clear and set, decides whether a
 * call request is acted on.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.elvalio.itelmobiledialer.data.ImsMessage;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.util.UUID;

/**
 * Commands from the app's screens (local broadcast "...dialerguiintent"). The extra key is the
 * command: calls, SMS and chat screens, call-screen controls, DTMF, chat messages and files,
 * group operations, presence and the signup PIN request and verification.
 */
final class GuiReceiver extends BroadcastReceiver {
    final DialerService service;

    GuiReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SIPProvider sip = service.sipProvider;
        if (intent.hasExtra("startcall")) {
            // While a carrier call holds canDial false, the request is dropped rather than kept
            // for later; a missing call_type counts as 0.
            if (DialerService.canDial)
                service.placeCall(intent.getStringExtra("startcall"), intent.getIntExtra("call_type", 0));
        } else if (intent.hasExtra("startsms")) {
            service.openSms(intent.getStringExtra("startsms"));
        } else if (intent.hasExtra("startims")) {
            service.openMessaging(intent.getStringExtra("startims"));
        } else if (intent.hasExtra("from_call")) {
            onCallCommand(intent.getStringExtra("from_call"));
        } else if (intent.hasExtra("send_dtmf")) {
            sip.sendDtmf(intent.getStringExtra("send_dtmf"));
        } else if (intent.hasExtra("outgoingmessage")) {
            // The array must hold at least two items: args[0] is the recipient, args[1] the text.
            String[] args = intent.getStringArrayExtra("outgoingmessage");
            sendMessage(args[0], "", args[1]);
        } else if (intent.hasExtra("outgoinggroupmessage")) {
            String[] args = intent.getStringArrayExtra("outgoinggroupmessage");
            // For a group message the sender field is our own username and args[0] is the group
            // id.
            sendMessage(service.getUsername(), args[0], args[1]);
        } else if (intent.hasExtra("outgoingfile")) {
            String[] args = intent.getStringArrayExtra("outgoingfile");
            // A file goes as an ordinary message whose content is "[file]:" followed by args[1].
            sendMessage(args[0], "", "[file]:" + args[1]);
        } else if (intent.hasExtra("changestatus")) {
            sip.publishPresence();
        } else if (intent.hasExtra("querypresence")) {
            service.queryPresence(intent.getStringExtra("querypresence"));
        } else if (intent.hasExtra("requesttype")) {
            // signup: a PIN for the number typed in; pinverification: the PIN received (TEMP_PIN)
            // for the number the service was given (onPinReceived) or the one typed in
            if ("signup".equals(intent.getStringExtra("requesttype")))
                sip.requestPin(service.getPhone());
            else if ("pinverification".equals(intent.getStringExtra("requesttype")))
                sip.verifyPin(service.getUsername().length() > 0 ? service.getUsername() : service.getPhone(),
                        service.preferences.getString("TEMP_PIN", ""));
        } else {
            // Unlike the chain above, every group key present is sent, in this order.
            for (String command : new String[] {"creategroup", "changegroupname", "addgroupmember", "removegroupmember"}) {
                if (intent.hasExtra(command))
                    sip.sendGroupCommand(command, intent.getStringArrayExtra(command));
            }
        }
    }

    /** Stores an outgoing message (pending, ack -1) and sends it. */
    private void sendMessage(String user, String groupId, String content) {
        ImsMessage message = new ImsMessage();
        message.user = user;
        message.groupId = groupId;
        message.content = content;
        // A new random UUID for each send, so two sends of the same text get different ids.
        message.callId = UUID.randomUUID().toString();
        message.timestamp = System.currentTimeMillis();
        // Our own message: direction 0, and already read (isRead 1).
        message.direction = 0;
        message.isRead = 1;
        message.ackStatus = -1;
        // Both one-to-one paths pass an empty groupId, so they take the message table and only
        // group sends take the group table.
        if (groupId.length() == 0)
            service.imsManager.insertMessage(message);
        else
            service.imsManager.insertGroupMessage(message);
        service.sipProvider.messageSender.send(message);
    }

    private void onCallCommand(String command) {
        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // For example "start_mute" mutes the microphone and "stop_mute" unmutes it; only the
        // suffix picks the feature.
        boolean start = command.startsWith("start_");
        // The exact commands are checked before the suffixes; a command that matches none is
        // ignored.
        if (command.equals("accept")) {
            service.sipProvider.acceptCall();
        } else if (command.equals("reject")) {
            service.sipProvider.endCall();
        } else if (command.endsWith("_speaker")) {
            audio.setSpeakerphoneOn(start);
        } else if (command.endsWith("_mute")) {
            audio.setMicrophoneMute(start);
        } else if (command.endsWith("_bluetooth")) {
            // The SCO flag is set and the SCO link is started or stopped to match it.
            audio.setBluetoothScoOn(start);
            if (start)
                audio.startBluetoothSco();
            else
                audio.stopBluetoothSco();
        } else if (command.endsWith("_sound")) {
            service.setMediaEnabled(start);
        }
    }
}
