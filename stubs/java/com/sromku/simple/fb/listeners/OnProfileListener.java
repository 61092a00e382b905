/*
 * Stand-in for Facebook sign-in (com.sromku.simple.fb), which no registry serves. It signs in
 * nobody for real: the account it signs in is the one set for this machine by the system
 * properties simplefb.first_name, simplefb.last_name and simplefb.email; with none set, the login
 * fails as a refused sign-in does.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public class OnProfileListener {
    public void onComplete(Profile response) {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }

    public void onThinking() {
    }
}
