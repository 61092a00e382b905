/*
 * Registers a device's push identifier with a remote push endpoint for one channel, and
 * unregisters an identifier that has been replaced. executeIfNecessary keeps the latest identifier
 * in the default SharedPreferences and compares it with the last identifier the server accepted.
 * It sends a "register" request only when the two differ and no other registration is pending.
 * Each request is a POST to an absolute URL, with the action in the query string and the OS,
 * identifier and channel list in the body.
 */
package fr.obderia.eloshop.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.androidquery.AQuery;

import java.util.HashMap;

public class APIPushRegister extends APIRequest<Void> {

    /**
     * Selects which of the two absolute endpoints getURL returns.
     */
    private static boolean IS_PROD = true;

    /**
     * Static, so it is shared by every caller. It is set before a register request and cleared in
     * that request's callback, so repeated calls while one is pending send no second register.
     */
    private static boolean sIsOnRegister = false;
    private String mAction;
    private String mPhoneId;
    private String mChannel;

    /**
     * Reuses the stored identifier and never unregisters anything.
     */
    public static void executeIfNecessary(Context context, @Nullable String channel) {
        executeIfNecessary(context, null, null, channel);
    }

    public static void executeIfNecessary(Context context, @Nullable String phoneId, @Nullable String oldPhoneId, @Nullable String channel) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A null phoneId means "use the stored one". A non-null one is saved with commit, which
        // writes synchronously, so later calls that pass null pick it up.
        if (phoneId == null) {
            phoneId = prefs.getString("pushPhoneId", null);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pushPhoneId", phoneId);
            editor.commit();
        }

        // Without a channel no request is sent, but a phoneId given above has still been stored.
        if (channel != null) {
            String registeredPhoneId = prefs.getString("pushRegisteredPhoneId", null);

            // Example: stored "abc" and registered "abc" gives no request. A new id "xyz" against
            // registered "abc" sends a register. A null identifier never registers.
            if (!sIsOnRegister && phoneId != null && !phoneId.equals(registeredPhoneId)) {
                sIsOnRegister = true;

                final String finalPhoneId = phoneId;
                new APIPushRegister(context, "register", channel, phoneId, new APIRequestListener<Void>() {
                    @Override
                    public void APIRequestCallback(Result<Void> result) {
                        sIsOnRegister = false;

                        // Only success records the identifier as registered, so a failed attempt
                        // is retried on the next call.
                        if (result.success) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("pushRegisteredPhoneId", finalPhoneId);
                            editor.commit();
                        }
                    }
                }).execute();
            }

            // The old identifier is unregistered only when it differs from the current one, and
            // the reply is ignored by the empty listener below.
            if (oldPhoneId != null && !oldPhoneId.equals(phoneId)) {
                new APIPushRegister(context, "unregister", channel, oldPhoneId, sAPIUnregisterListener).execute();
            }
        }
    }

    private static APIRequestListener<Void> sAPIUnregisterListener = new APIRequestListener<Void>() {
        @Override
        public void APIRequestCallback(Result<Void> result) {
        }
    };

    /**
     * Private, so requests are created only through executeIfNecessary.
     */
    private APIPushRegister(Context context, String action, String channel, String phoneId, APIRequestListener<Void> APIResultListener) {
        super(context, Void.class, APIResultListener);

        mAction = action;
        mChannel = channel;
        mPhoneId = phoneId;
    }

    @Override
    protected boolean isRelativeURL() {
        return false;
    }

    @Override
    public int getMethod() {
        return AQuery.METHOD_POST;
    }

    @Override
    public String getURL() {
        return IS_PROD ? "https://www.shop-api.example/includes/class/push.php" : "https://tests.dev-studio.example/app/dev2/push.php";
    }

    @Override
    public HashMap<String, String> getGetParams() {
        HashMap<String, String> rtn = super.getGetParams();
        rtn.put("action", mAction);
        return rtn;
    }

    @Override
    public HashMap<String, Object> getPostParams() {
        HashMap<String, Object> rtn = super.getPostParams();
        rtn.put("os", "android");
        rtn.put("phoneid", mPhoneId);
        // Example: channel "news" gives the string ["news","all"], so the device always also joins
        // "all".
        rtn.put("channels", "[\"" + mChannel + "\",\"all\"]");
        return rtn;

    }
}
