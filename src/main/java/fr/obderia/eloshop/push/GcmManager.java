/*
 * Obtains and keeps a GCM registration id and reports it through a GcmManagerListener. resume
 * checks Play Services, then either reuses the id stored in shared preferences, which counts only
 * for the same app versionCode, or registers in the background and stores the new id. Whenever the
 * current id differs from the last id recorded as sent, the listener receives it together with the
 * token read from a file on external storage. setSendedPhoneId records an id as sent, in
 * preferences and in that file, so a later resume does not report it again.
 */
package fr.obderia.eloshop.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GcmManager {
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_REG_ID_SENDED = "registration_id_sended";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private String senderId;

    private Activity activity;
    private GcmManagerListener listener;
    private GoogleCloudMessaging gcm;

    /**
     * Last id recorded as sent, set only when it is non-empty and differs from the current id.
     */
    private String oldPhoneId;
    /**
     * Current registration id; stays null until a stored id passes the version check or a
     * non-empty id is registered.
     */
    private String phoneId;

    public GcmManager(Activity activity, String senderId, GcmManagerListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.senderId = senderId;
    }

    /**
     * When a valid id is stored, hasRegistrationId sets phoneId and reports it if needed, so no
     * background registration starts; with Play Services unavailable nothing happens.
     */
    public void resume() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(activity);

            if(!hasRegistrationId(activity)) {
                registerInBackground();
            }
        }
    }

    /**
     * Indique si un identifiant Push existe
     */
    public boolean isRegistered() {
        return this.phoneId != null;
    }

    /**
     * Récupère l'identifiant Push courant
     */
    public String getPhoneId() {
        return this.phoneId;
    }

    /**
     * Récupère l'ancien identifiant Push
     */
    public String getOldPhoneId() {
        return this.oldPhoneId;
    }

    /**
     * Sauvegarde l'identifiant Push transmis au backend
     */
    public void setSendedPhoneId(String sendedPhoneId) {
        // commit writes synchronously, so the preference is saved before the file copy is tried.
        SharedPreferences prefs = getGcmPreferences(activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID_SENDED, sendedPhoneId);
        editor.commit();

        // The same id goes to data/<package name>/push_token on external storage;
        // sendRegistrationIdToBackend reads it back for the listener.
        writePersistentData("push_token", sendedPhoneId);
    }


    /**
     * On a recoverable error a dialog is shown, otherwise the activity is finished; either way
     * false makes resume skip registration.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                // L'appareil ne supporte pas Google Play Services
                activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Runs on the UI thread from onPostExecute. A failed registration arrives as "", which is
     * still stored with the current version but not made phoneId or reported; the next resume then
     * finds no id and registers again.
     */
    private void storeRegistrationId(Context context, String registrationId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();

        if(!registrationId.equals(""))
            phoneId = registrationId;

        if(!registrationId.equals("")) {
            String registerIdSended = prefs.getString(PROPERTY_REG_ID_SENDED, "");
            if(!registerIdSended.equals(registrationId)) {
                // An empty sent id means none was sent yet, so oldPhoneId keeps its earlier value.
                if(!registerIdSended.equals(""))
                    oldPhoneId = registerIdSended;
                sendRegistrationIdToBackend(registrationId);
            }
        }
    }

    /**
     * Besides answering, this sets phoneId and may report the id. The Integer.MIN_VALUE default
     * makes a missing version differ from the current positive versionCode, so an id saved without
     * a matching version counts as absent and registration runs again.
     */
    private boolean hasRegistrationId(Context context) {
        boolean hasKey = false;

        // Check if app was updated; if so, the stored registration ID is ignored
        // since the existing regID is not guaranteed to work with the new
        // app version.
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (!registrationId.equals("")) {
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion == currentVersion) {
                hasKey = true;
                phoneId = registrationId;

                String registerIdSended = prefs.getString(PROPERTY_REG_ID_SENDED, "");
                if(!registerIdSended.equals(registrationId)) {
                    if(!registerIdSended.equals("")) {
                        oldPhoneId = registerIdSended;
                    }
                    sendRegistrationIdToBackend(registrationId);
                }
            }
        }
        return hasKey;
    }

    /**
     * gcm.register blocks, so it runs in doInBackground; an IOException yields "", which
     * onPostExecute passes to storeRegistrationId on the UI thread.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(activity);
                    }

                    msg = gcm.register(senderId);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                return msg;
            }

            /**
             * On enregistre le nouveau PushId
             */
            @Override
            protected void onPostExecute(String newRegid) {
                storeRegistrationId(activity, newRegid);
            }

        }.execute(null, null, null);
    }

    /**
     * @return Code de version du programme.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Ne devrait pas passer par là
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Preferences come from the activity, in a file named after its simple class name, so
     * activities of different classes see separate stored ids.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        return activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public interface GcmManagerListener {
        void onGcmManagerRegister(String phoneId, String phoneIdSended);
    }


    /**
     * Returns true only when external storage is mounted, both folders exist or are created, and a
     * fresh file was created and written. An existing file is deleted first so createNewFile can
     * succeed; the content uses the platform default charset.
     */
    private boolean writePersistentData(String filename, String content) {
        boolean success = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(Environment.getExternalStorageDirectory(), "data");
            if (!folder.exists()) { folder.mkdir(); }
            if (folder.isDirectory()) {
                folder = new File(folder, activity.getPackageName());
                if (!folder.exists()) { folder.mkdir(); }
                if (folder.isDirectory()) {
                    File file = new File(folder, filename);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    FileOutputStream fos = null;
                    try {
                        if (file.createNewFile()) {
                            fos = new FileOutputStream(file);
                            fos.write(content.getBytes());
                            fos.flush();
                            success = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

        }
        return success;
    }
    /**
     * Returns null when storage is not mounted, the file is absent or unreadable, or opening it
     * fails; the file is read with one read into a buffer sized by available().
     */
    private String readPersistentData(String filename) {
        String content = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(), "data"+"/"+activity.getPackageName()+"/"+filename);
            if (file.exists() && file.isFile() && file.canRead()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    content = new String(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (Exception e) {
                    }
                }
            }

        }
        return content;
    }


    /**
     * Envoi l'identifiant d'enregistrement GCM au serveur de l'application.
     */
    private void sendRegistrationIdToBackend(String regid) {
        // The second argument is null when no token file can be read.
        listener.onGcmManagerRegister(regid, readPersistentData("push_token"));
    }


}
