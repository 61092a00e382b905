/*
 * Adapts the simple-fb login callbacks to two abstract hooks: success, or failure with a message
 * built from string resources. A refused permission puts the permission type's enum name into
 * fbLoginErrorPermissions. Exceptions and failure reasons go into fbLoginErrorFail. onThinking
 * only writes a debug log.
 */
package fr.obderia.eloshop.api;

import android.content.Context;
import android.util.Log;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.listeners.OnLoginListener;

import fr.obderia.eloshop.R;

public abstract class FacebookLoginListener implements OnLoginListener {

    protected static final String TAG = "FacebookLoginListener";

    private Context mContext;

    public FacebookLoginListener(Context context) {
        mContext = context;
    }

    @Override
    public void onLogin() {
        onFacebookLoginSuccess();
    }

    @Override
    public void onNotAcceptingPermissions(Permission.Type type) {
        onFacebookLoginFail(mContext.getString(R.string.fbLoginErrorPermissions, type.name()));
    }

    @Override
    public void onException(Throwable throwable) {
        onFacebookLoginFail(mContext.getString(R.string.fbLoginErrorFail, throwable.getLocalizedMessage()));
    }

    @Override
    public void onFail(String reason) {
        onFacebookLoginFail(mContext.getString(R.string.fbLoginErrorFail, reason));
    }

    @Override
    public void onThinking() {
        Log.d(TAG, "onThinking");
    }

    public abstract void onFacebookLoginSuccess();

    public abstract void onFacebookLoginFail(String error);
}
