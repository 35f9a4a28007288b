package com.elvalio.itelmobiledialer.topup;

/**
 * Top-up request to the operator's top-up server (switch host, StunInfo.mobileTopUpServerPort).
 * The exchange with that server is a later issue; nothing is sent yet.
 */
public final class TopUpRequest {
    public static void send(String user, String pass, String host, int port) {
    }
}
