/*
 * Answers every java.net authentication request with one fixed username and password, whatever
 * host, site, port or prompt made the request.
 */
package com.seldafen.platform3000.offerbank.oferty.net.sandbox;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class MyAuthenticator extends Authenticator {

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        getRequestingPrompt();
        getRequestingHost();
        getRequestingSite();
        getRequestingPort();
        String username = "USERNAME";
        String password = "PASSWORD";
        return (
                new PasswordAuthentication(username, password.toCharArray()));
    }
}
