/*
 * Logout listener with empty hooks, used where the caller does not react to logout.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

public class FacebookSilentLogoutListener extends FacebookLogoutListener {

    public FacebookSilentLogoutListener(Context context) {
        super(context);
    }

    @Override
    public void onFacebookLogoutSuccess() {

    }

    @Override
    public void onFacebookLogoutFail(String error) {

    }
}
