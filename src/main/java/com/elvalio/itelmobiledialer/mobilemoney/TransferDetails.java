package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The transfer the user entered on the form; read by the confirm page and the transfer request.
 */
final class TransferDetails {
    String transactionType = "";
    String accountType = "";
    String transactionNumber = "";
    String amount = "";
    String notificationNumber = "";
    String countryCode = "";

    void clear() {
        transactionType = accountType = transactionNumber = amount = notificationNumber = countryCode = "";
    }
}
