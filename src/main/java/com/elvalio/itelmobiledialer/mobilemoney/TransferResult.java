package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The server's answer to a transfer: its transaction id, status (0 failed, 1 done, 2 processing)
 * and message, all as the server sent them.
 */
final class TransferResult {
    String id = "";
    String status = "";
    String message = "";
}
