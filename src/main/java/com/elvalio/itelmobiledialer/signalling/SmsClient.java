package com.elvalio.itelmobiledialer.signalling;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Sends one SMS through the operator's SMS server (provider.smsServerAddress): a UDP datagram
 * "SMS from password to\ntext" (to: the rest of the line, spaces included), answered "DELIVERED n"
 * or "FAILED reason". Runs first on its own thread for the exchange, then on the main thread to
 * show the answer.
 */
final class SmsClient implements Runnable {
    final SIPProvider provider;
    final String to;
    final String text;
    String answer;

    SmsClient(SIPProvider provider, String to, String text) {
        this.provider = provider;
        this.to = to;
        this.text = text;
    }

    @Override
    public void run() {
        if (answer != null) {
            String[] reply = answer.split(" ", 2);
            Toast.makeText(provider.service, reply[0].equals("DELIVERED") ? provider.service.getString(R.string.sms_delivered, to)
                    : provider.service.getString(R.string.sms_failed, to, reply.length > 1 ? reply[1] : ""), Toast.LENGTH_LONG).show();
            return;
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(5000);
            byte[] request = ("SMS " + provider.username + " " + provider.password + " " + to + "\n" + text).getBytes("UTF-8");
            socket.send(new DatagramPacket(request, request.length, provider.smsServerAddress));
            DatagramPacket reply = new DatagramPacket(new byte[512], 512);
            socket.receive(reply);
            answer = new String(reply.getData(), 0, reply.getLength(), "UTF-8");
        } catch (IOException e) {
            answer = "FAILED " + e.getMessage();
        }
        new Handler(Looper.getMainLooper()).post(this);
    }
}
