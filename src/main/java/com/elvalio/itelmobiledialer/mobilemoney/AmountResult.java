package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The server's answer to an amount check: code "0" accepts it, a negative code says why not.
 */
final class AmountResult {
    String code = "";
    String message = "";
    String totalCost = "";
    String smsCost = "";

    void clear() {
        code = message = totalCost = smsCost = "";
    }
}
