/*
 * Stand-in for Facebook sign-in (com.sromku.simple.fb), which no registry serves. It signs in
 * nobody for real: the account it signs in is the one set for this machine by the system
 * properties simplefb.first_name, simplefb.last_name and simplefb.email; with none set, the login
 * fails as a refused sign-in does.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {
    private static SimpleFacebook sInstance;
    private static SimpleFacebookConfiguration sConfiguration;
    private Profile mProfile;

    public static SimpleFacebook getInstance(Activity activity) {
        if (sInstance == null) sInstance = new SimpleFacebook();
        return sInstance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        sConfiguration = configuration;
    }

    public boolean isLogin() {
        return mProfile != null;
    }

    public void login(OnLoginListener listener) {
        String firstName = System.getProperty("simplefb.first_name");
        String lastName = System.getProperty("simplefb.last_name");
        String email = System.getProperty("simplefb.email");
        if (sConfiguration == null) {
            listener.onFail("not configured");
        } else if (firstName == null && lastName == null && email == null) {
            listener.onFail("no account is set for this machine");
        } else {
            mProfile = new Profile(firstName, lastName, email);
            listener.onLogin();
        }
    }

    public void logout(OnLogoutListener listener) {
        mProfile = null;
        listener.onLogout();
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        if (mProfile == null) listener.onFail("not logged in");
        else listener.onComplete(mProfile);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
