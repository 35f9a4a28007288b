package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The requests to the money-transfer server. Their format belongs to the server exchange, which is
 * not written yet, so nothing is sent on the connection for now.
 */
final class ServerRequest {

    /** Login. */
    static void send(ConnectionHolder connection, int version, int type) {
    }

    /** Country list and the status of the given saved transactions. */
    static void send(ConnectionHolder connection, String[] transactionNumbers, int version, int type) {
    }

    /** Amount check of the entered transfer. */
    static void checkAmount(ConnectionHolder connection, TransferDetails details) {
    }

    /** The transfer itself. */
    static void transfer(ConnectionHolder connection, TransferDetails details) {
    }
}
