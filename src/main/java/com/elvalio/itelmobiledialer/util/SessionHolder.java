package com.elvalio.itelmobiledialer.util;

/** Type of DialerService.sessionHolder; nothing in the app sets or reads that field. */
public final class SessionHolder {
}
