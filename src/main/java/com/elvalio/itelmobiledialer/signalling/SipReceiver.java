/*
 * Runs a daemon thread that blocks on SIPProvider's shared static socket, parses each datagram
 * into a SipMessage and passes it to the provider's dispatch, until that socket is closed.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.util.Log;

import java.net.DatagramPacket;

/** SIPProvider's receive loop: reads each datagram from the SIP socket and hands it to dispatch. */
final class SipReceiver extends Thread {
    final SIPProvider provider;

    SipReceiver(SIPProvider provider) {
        super("SipReceiver");
        this.provider = provider;
        setDaemon(true);
    }

    @Override
    public void run() {
        // One buffer is reused for every datagram; parse copies the bytes into a String before the
        // next receive overwrites them.
        byte[] buffer = new byte[65536];
        while (!SIPProvider.socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                SIPProvider.socket.receive(packet);
                provider.dispatch(SipMessage.parse(packet.getData(), packet.getLength()));
            } catch (Exception e) {
                // A failed receive, parse or dispatch is only logged, and the loop checks isClosed
                // again.
                Log.e("SIPProvider", "receive", e);
            }
        }
    }
}
