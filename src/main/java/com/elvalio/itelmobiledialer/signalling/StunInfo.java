package com.elvalio.itelmobiledialer.signalling;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature flags and server data the switch hands out at registration. Everything stays at its
 * default (all features off, no signup numbers) until SIPProvider fills it in.
 */
public final class StunInfo {
    public boolean IM;
    public boolean CALLTHROUGH;
    public boolean VOIP;
    public boolean AUTO_PROVISION;
    public boolean FILE_TRANSFER;
    public int mobileTopUpServerPort;
    public List<String> signupNumbers = new ArrayList<String>();
    // the app's latest version and where to get it
    public String latestVersion = "";
    public String updateUrl = "";
}
