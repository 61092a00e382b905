/*
 * Stand-in for Facebook sign-in (com.sromku.simple.fb), which no registry serves. It signs in
 * nobody for real: the account it signs in is the one set for this machine by the system
 * properties simplefb.first_name, simplefb.last_name and simplefb.email; with none set, the login
 * fails as a refused sign-in does.
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();

    void onException(Throwable throwable);

    void onFail(String reason);

    void onThinking();
}
