/*
 * Immutable holder for one transfer record: an id, a number, an amount kept as text, a status code
 * and a date as a long, all set once by the constructor.
 */
package com.elvalio.itelmobiledialer.database;

/**
 * One money-transfer record as ImsManager stores it.
 */
public final class TransactionRecord {
    final int transactionId;
    final String number;
    /**
     * Kept as a String, so nothing here parses the amount or does arithmetic on it.
     */
    final String amount;
    final int status;
    final long date;

    public TransactionRecord(int transactionId, String number, String amount, int status, long date) {
        this.transactionId = transactionId;
        this.number = number;
        this.amount = amount;
        this.status = status;
        this.date = date;
    }
}
