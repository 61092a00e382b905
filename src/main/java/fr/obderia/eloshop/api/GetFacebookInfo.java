/*
 * Runs a Facebook login and reads the user's profile through the shared SimpleFacebook instance.
 * The constructor applies a global configuration that asks for email and about-me permissions.
 * login shows a waiter, logs out first if a session exists, then logs in again. After a successful
 * login it reads the profile (id, first and last name, email) and passes it to the listener. Every
 * failure hides the waiter and shows an alert. setListener must be called before a profile can
 * arrive.
 */
package fr.obderia.eloshop.api;

import android.app.Activity;
import android.content.Context;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnProfileListener;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.helper.UIHelper;

public class GetFacebookInfo {
    public static final String TAG = "GetFacebook";

    private GetFacebookListener mListener;

    private Context mContext;
    private UIHelper mUIHelper;

    private SimpleFacebook mSimpleFacebook;

    public void setListener(GetFacebookListener listener) {
        mListener = listener;
    }

    public GetFacebookInfo(Activity activity) {
        mContext = activity;
        mUIHelper = new UIHelper(activity);

        // The configuration is static on SimpleFacebook, so it applies to every user of the shared
        // instance.
        mSimpleFacebook = SimpleFacebook.getInstance(activity);

        Permission[] permissions = new Permission[]{
                Permission.EMAIL,
                Permission.USER_ABOUT_ME
        };

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId("YOUR_FACEBOOK_APP_ID")
                .setNamespace("YOUR_FACEBOOK_APP_NAMESPACE")
                .setPermissions(permissions)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }

    public SimpleFacebook getSimpleFacebook() {
        return mSimpleFacebook;
    }

    public void login() {
        mUIHelper.showWaiter();

        // Log out first if already logged in, then log in again
        if (mSimpleFacebook.isLogin()) {
            mSimpleFacebook.logout(new FacebookLogoutListener(mContext) {
                @Override
                public void onFacebookLogoutSuccess() {
                    mUIHelper.hideWaiter();
                    // Runs login again. It shows the waiter again and re-checks isLogin before
                    // logging in.
                    login();
                }

                @Override
                public void onFacebookLogoutFail(String error) {
                    mUIHelper.hideWaiter();
                    mUIHelper.alert(error);
                }
            });
        } else {
            mSimpleFacebook.login(new FacebookLoginListener(mContext) {
                @Override
                public void onFacebookLoginSuccess() {
                    // Hidden here even though the profile read follows. Each profile callback
                    // hides it again.
                    mUIHelper.hideWaiter();

                    // Read profile
                    final Profile.Properties properties = new Profile.Properties.Builder()
                            .add("id")
                            .add("first_name")
                            .add("last_name")
                            .add("email")
                            .build();

                    mSimpleFacebook.getProfile(properties, new OnProfileListener() {
                        @Override
                        public void onException(Throwable throwable) {
                            mUIHelper.hideWaiter();
                            mUIHelper.alert(mContext.getString(R.string.fbLoginErrorFail, throwable.getLocalizedMessage()));
                            // The super call keeps the library's default handling after the alert.
                            super.onException(throwable);
                        }

                        @Override
                        public void onFail(String reason) {
                            mUIHelper.hideWaiter();
                            mUIHelper.alert(mContext.getString(R.string.fbLoginErrorFail, reason));
                            super.onFail(reason);
                        }

                        @Override
                        public void onThinking() {
                            mUIHelper.hideWaiter();
                            super.onThinking();
                        }

                        @Override
                        public void onComplete(Profile response) {
                            mUIHelper.hideWaiter();

                            // The listener from setListener is called directly, so it must be set
                            // before this point.
                            mListener.response(response);
                        }
                    });
                }

                @Override
                public void onFacebookLoginFail(String error) {
                    mUIHelper.hideWaiter();
                    mUIHelper.alert(error);
                }
            });
        }
    }

    public interface GetFacebookListener {
        void response(Profile profile);
    }
}
