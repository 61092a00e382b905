/*
 * Adapts the simple-fb logout callbacks to a success hook and a failure hook. Failures carry a
 * message formatted with the login failure resource fbLoginErrorFail. onThinking does nothing.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.sromku.simple.fb.listeners.OnLogoutListener;

import fr.obderia.eloshop.R;

public abstract class FacebookLogoutListener implements OnLogoutListener {
    protected static final String TAG = "FacebookLogoutListener";
    private Context mContext;

    public FacebookLogoutListener(Context context) {
        mContext = context;
    }

    @Override
    public void onLogout() {
        onFacebookLogoutSuccess();
    }

    @Override
    public void onThinking() {

    }

    @Override
    public void onException(Throwable throwable) {
        onFacebookLogoutFail(mContext.getString(R.string.fbLoginErrorFail, throwable.getLocalizedMessage()));
    }

    @Override
    public void onFail(String reason) {
        onFacebookLogoutFail(mContext.getString(R.string.fbLoginErrorFail, reason));
    }

    public abstract void onFacebookLogoutSuccess();

    public abstract void onFacebookLogoutFail(String error);
}
