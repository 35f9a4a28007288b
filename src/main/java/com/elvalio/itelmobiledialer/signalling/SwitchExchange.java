/*
 * Handles the switch's SIP traffic for SIPProvider. onRequest acknowledges every incoming request
 * with 200 OK, and onResponse routes each answer by its X-Request header. A response without
 * X-Request is treated as a REGISTER answer. A 401 stores realm and nonce on the provider, may
 * fill the shared StunInfo, and sends REGISTER again. A 200 sets the static registered flag and
 * starts the balance and presence requests. Other answers go to DialerService as balance text, SMS
 * acknowledgement or signup result.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;

import com.elvalio.itelmobiledialer.service.DialerService;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/**
 * The switch's side of SIPProvider: answers to REGISTER (the challenge brings StunInfo, then
 * registered or invalid login), to the balance and signup requests, and the PIN the switch sends
 * when a signup SMS reached it. What comes of them goes to DialerService.
 */
final class SwitchExchange implements SipHandler {
    final SIPProvider provider;

    SwitchExchange(SIPProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onRequest(SipMessage request) {
        // The 200 is sent before the PIN is handled, so the switch gets its answer whatever
        // onPinReceived does.
        provider.send(request.response(200, "OK"));
        if ("pin".equals(request.header("X-Request")))
            provider.service.onPinReceived(request.user("From"), request.body.trim());
    }

    @Override
    public void onResponse(SipMessage response) {
        DialerService service = provider.service;
        String request = response.header("X-Request");
        int status = response.status();
        if (request == null) {
            onRegisterResponse(response, status, service);
        } else if (request.equals("balance") && status == 200) {
            // The balance line is status text 21 followed by the trimmed body; a balance answer
            // with any status other than 200 is dropped.
            service.updateBalance(service.getStatusText(21) + response.body.trim());
        } else if (request.equals("pin")) {
            if (status == 200)
                service.onSmsAck();
            else
                service.onSignupFailed();
        } else if (request.equals("verify")) {
            if (status == 200) {
                // the verified number becomes the account, the PIN its password (onSignupSuccess)
                service.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                        .putString("username", response.user("From")).commit();
                // commit() writes the username synchronously, so it is already stored when
                // onSignupSuccess runs.
                service.onSignupSuccess();
            } else {
                service.onSignupFailed();
            }
        }
    }

    private void onRegisterResponse(SipMessage response, int status, DialerService service) {
        if (status == 401) {
            String challenge = response.header("WWW-Authenticate");
            provider.realm = SIPProvider.param(challenge, "realm");
            provider.nonce = SIPProvider.param(challenge, "nonce");
            // With expires 0, the challenge is answered without reading StunInfo or calling
            // onStunProcessed.
            if (provider.expires > 0) {
                readStunInfo(response, service);
                service.onStunProcessed();
            }
            // If the username or password is empty, the challenge is not answered and registration
            // stops here.
            if (provider.username.length() > 0 && provider.password.length() > 0)
                provider.send(provider.register());
        } else if (status == 200) {
            // A 200 with expires 0 clears the flag but leaves the registration image and status
            // text as they were.
            SIPProvider.registered = provider.expires > 0;
            if (SIPProvider.registered) {
                service.updateRegistrationImage(true);
                service.updateDisplayStatus(service.getStatusText(3));
                provider.requestBalance();
                provider.publishPresence(); // the stored presence (available when none is stored)
            }
        } else {
            // Any other status, for example 403 or 500, counts as a failed login.
            SIPProvider.registered = false;
            service.updateRegistrationImage(false);
            service.updateDisplayStatus(service.getStatusText(7));
        }
    }

    /**
     * X-Features (names of the StunInfo flags that are on), X-Signup-Numbers, X-Sms-Port, X-TopUp-Port,
     * X-Access-Number (saved unless one is), X-Operator-Name, X-Operator-Website, X-Latest-Version, X-Update-Url.
     */
    private void readStunInfo(SipMessage response, DialerService service) {
        // Fields are overwritten in place on the single StunInfo that getStunInfo returns.
        StunInfo info = SIPProvider.getStunInfo();
        // Matching is exact and case-sensitive. For example, "VOIP, IM" turns on VOIP but not IM,
        // because the second entry is " IM". The X-Features, X-Signup-Numbers, X-TopUp-Port and
        // X-Sms-Port headers are all dereferenced here.
        List<String> features = Arrays.asList(response.header("X-Features").split(","));
        info.VOIP = features.contains("VOIP");
        info.CALLTHROUGH = features.contains("CALLTHROUGH");
        info.IM = features.contains("IM");
        info.AUTO_PROVISION = features.contains("AUTO_PROVISION");
        info.FILE_TRANSFER = features.contains("FILE_TRANSFER");
        // The list is cleared first, so each challenge replaces the numbers instead of appending
        // duplicates.
        info.signupNumbers.clear();
        for (String number : response.header("X-Signup-Numbers").split(","))
            if (number.length() > 0)
                info.signupNumbers.add(number);
        info.mobileTopUpServerPort = Integer.parseInt(response.header("X-TopUp-Port"));
        // The SMS server is on the switch's host, at the port named in X-Sms-Port.
        provider.smsServerAddress = new InetSocketAddress(provider.switchAddress.getAddress(),
                Integer.parseInt(response.header("X-Sms-Port")));
        service.postPendingAction(response.header("X-Access-Number"));
        service.setOperatorName(response.header("X-Operator-Name"));
        service.setOperatorWebsite(response.header("X-Operator-Website"));
        info.latestVersion = response.header("X-Latest-Version");
        info.updateUrl = response.header("X-Update-Url");
    }
}
