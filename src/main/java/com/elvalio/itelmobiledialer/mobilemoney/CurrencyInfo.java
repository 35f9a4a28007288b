package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The currency the server states amounts in.
 */
final class CurrencyInfo {
    String currency = "";
}
