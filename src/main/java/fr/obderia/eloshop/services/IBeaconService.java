/*
 * Runs Bluetooth LE beacon scanning in repeating cycles. A started instance scans for
 * SCAN_DURATION and then stops itself. While the static started flag stays true, onDestroy
 * schedules an AlarmManager wake-up that starts a new instance after PAUSE_DURATION. Beacons
 * reported by IBeaconFinder go into a static map keyed by getKey() and shared across cycles, so a
 * beacon seen again is revived instead of triggering a new server lookup. A newly seen beacon with
 * the configured UUID is looked up on the server, and a usable answer becomes a notification that
 * opens MainActivity with a JSON payload.
 */
package fr.obderia.eloshop.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import com.google.gson.JsonObject;

import fr.obderia.eloshop.Config;
import fr.obderia.eloshop.MainActivity;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetIBeaconInfos;
import fr.obderia.eloshop.api.data.IBeaconInfos;
import fr.obderia.eloshop.helper.BluetoothHelper;
import fr.obderia.eloshop.ibeacon.IBeacon;
import fr.obderia.eloshop.ibeacon.IBeaconFinder;
import fr.obderia.eloshop.manager.MyPreferences;
import fr.obderia.eloshop.push.GcmIntentService;

import java.util.HashMap;

public class IBeaconService extends Service implements IBeaconFinder.IBeaconFinderListener {

    public static final String TAG = IBeaconService.class.getSimpleName();

    // Singleton IBeaconServiceInstance
    private static IBeaconService sCurrentInstance = null;
    /**
     * Alarm intent that restarts the service after a pause. Non-null means a restart is already
     * scheduled: onDestroy then schedules no second one, and stop cancels it.
     */
    private static PendingIntent sCurrentPendingIntent = null;
    private PowerManager.WakeLock mWakeLock =  null;
    /**
     * True between start and stop. It keeps start from launching twice and tells onDestroy whether
     * to schedule the next cycle.
     */
    private static boolean sStarted = false;

    // Duration between two scanning
    private static final int PAUSE_DURATION = Config.IBEACON_PAUSE_DURATION;

    // Duration of a scanning
    private static final int SCAN_DURATION = Config.IBEACON_SCAN_DURATION;

    // IBeaconService manager
    private IBeaconFinder mIBeaconFinder;

    /**
     * The single pending auto-stop timer, kept so it can be removed from mHandler before a new one
     * is posted or when the service is destroyed.
     */
    private AutoStopSelfRunnable mCurrentAutoStopSelfRunnable = null;
    private Handler mHandler = new Handler();

    /**
     * Static so tracked beacons outlive each short-lived instance; every access locks on the map
     * itself.
     */
    private static HashMap<String, IBeacon> sIBeacons = new HashMap<>();

    public static boolean isSupported(Context context) {
        // BLE scanning needs API 18 (JELLY_BEAN_MR2) as well as the hardware support reported by
        // BluetoothHelper.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && new BluetoothHelper(context).supportBle();
    }

    public static boolean isEnabled(Context context) {
        // Scanning runs only when the device supports it and the user preference allows it.
        return isSupported(context) && new MyPreferences(context).iBeaconFinderIsEnabled();
    }


    public static void start(Context context) {
        // Once started, further calls do nothing until stop; later cycles are launched by the
        // alarm, not through this method.
        if (!sStarted && isEnabled(context)) {
            sStarted = true;
            Intent service = new Intent(context, IBeaconService.class);
            context.startService(service);
        }
    }

    public static void stop(Context context) {
        // Cleared first, so the onDestroy triggered below finds it false and schedules no further
        // alarm.
        sStarted = false;

        // Si une pause était programmé, on la stoppe
        if (sCurrentPendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            // Cancels a restart that was scheduled between two scans.
            am.cancel(sCurrentPendingIntent);
            sCurrentPendingIntent = null;
        }

        // With no running instance, only the alarm cancel above is needed.
        if (sCurrentInstance != null) sCurrentInstance.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // On ne peut avoir qu'une seule instance du service à la fois
        if (sCurrentInstance != null) {
            stopSelf();
        }
        // Registering this instance lets stop() reach it and lets onDestroy tell the current
        // instance from a stale one.
        sCurrentInstance = this;
        // This instance was started, possibly by the alarm, so no restart is pending now;
        // onDestroy may schedule a fresh one.
        sCurrentPendingIntent = null;

        // Acquiert le WakeLock pour qu'une observation soit possible
        // même si on passe en mode veille
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IBeaconServiceWakelock");
        // Held with no timeout for the whole scan so it continues in standby; onDestroy releases
        // it.
        mWakeLock.acquire();

        // Création du IBeaconFinder
        mIBeaconFinder = new IBeaconFinder(this, this);

        // On lance la détection
        mIBeaconFinder.start();

        // Initialisation du chronomètre pour s'arrêter tout seul au bout d'un moment
        autoStopSelf();
    }

    private void autoStopSelf() {
        // Removing the previous timer keeps a single auto-stop pending.
        if (mCurrentAutoStopSelfRunnable != null) mHandler.removeCallbacks(mCurrentAutoStopSelfRunnable);
        mCurrentAutoStopSelfRunnable = new AutoStopSelfRunnable();
        // After SCAN_DURATION ms the runnable calls stopSelf, which ends this scan cycle through
        // onDestroy.
        mHandler.postDelayed(mCurrentAutoStopSelfRunnable, SCAN_DURATION);
    }


    @Override
    public void onDestroy() {
        // Cleanup and rescheduling happen only for the registered instance.
        if (sCurrentInstance != this) return;

        // Stop du runnable pour éviter la double detection
        if (mCurrentAutoStopSelfRunnable != null) {
            mHandler.removeCallbacks(mCurrentAutoStopSelfRunnable);
            mCurrentAutoStopSelfRunnable = null;
        }

        // On unregister l'instance
        sCurrentInstance = null;

        // On arrête la détection
        mIBeaconFinder.stop();

        // Keys are copied to an array before looping, so beacons that are no longer alive can be
        // removed while iterating. Live ones stay, so a later sighting revives them instead of
        // notifying again.
        synchronized (sIBeacons) {
            // Si il en vient qui sont encore là
            for (String keyIBeacon : sIBeacons.keySet().toArray(new String[0])) {
                // Si il n'est pas vivant
                IBeacon iBeacon = sIBeacons.get(keyIBeacon);
                if (!iBeacon.isAlive()) {
                    // On update la liste
                    onRemoveIBeacon(iBeacon);
                }
            }
        }

        // Schedules the next cycle only when still started and none is pending. For example, after
        // stop() the flag is false and no alarm is set.
        if (sStarted && sCurrentPendingIntent == null) {
            // On arrêt de scanner pour quelques secondes
            Intent serviceIntent = new Intent(this, IBeaconService.class);
            sCurrentPendingIntent = PendingIntent.getService(this, 0, serviceIntent, 0);

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at now + PAUSE_DURATION ms and calls startService, whose
            // new instance clears sCurrentPendingIntent in onCreate.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PAUSE_DURATION, sCurrentPendingIntent);
        }

        // Libération du wake lock
        if (mWakeLock != null) {
            // Set to null so the lock is not released twice.
            mWakeLock.release();
            mWakeLock = null;
        }

        super.onDestroy();
    }

    private void onAddIBeacon(IBeacon iBeacon) {

        synchronized (sIBeacons) {
            // A known key is only revived, so the server lookup and notification happen just on a
            // beacon's first sighting or after it has been removed.
            if (sIBeacons.containsKey(iBeacon.getKey())) {
                // Si le broadcast était déjà connu, on le redéclare comme étant d'actualiter
                sIBeacons.get(iBeacon.getKey()).resuscitate();
            } else {
                // Ajout du beacon
                sIBeacons.put(iBeacon.getKey(), iBeacon);
                // Beacons with other UUIDs are still tracked but never looked up.
                if (iBeacon.getUUID().equals(Config.IBEACON_UUID)) {
                    // On envoie la requete pour récupérer les infos du beacon
                    GetIBeaconInfos getIBeaconInfos = new GetIBeaconInfos(this, iBeacon.getMajorMinor(), new APIRequest.APIRequestListener<IBeaconInfos>() {
                        @Override
                        public void APIRequestCallback(APIRequest.Result<IBeaconInfos> result) {

                            // Failed requests, null data and TYPE_NOTHING show nothing.
                            if (result.success && result.data != null && result.data.type != IBeaconInfos.TYPE_NOTHING) {

                                // Vérification si il faut incrémenter la lifetime du beacon
                                if (result.data.increment) {
                                    // increment_timing counts hours. For example, 2 sets the
                                    // lifetime to now + 7,200,000 ms.
                                    iBeacon.setLifetime(System.currentTimeMillis() + result.data.increment_timing * DateUtils.HOUR_IN_MILLIS);
                                }

                                // Construction de l'intent
                                int notificationId = GcmIntentService.getNewNotificationId();
                                JsonObject payload = new JsonObject();
                                payload.addProperty("commerce_id", result.data.id_commerce);
                                // Each type adds one key next to commerce_id; an unknown type
                                // sends only commerce_id.
                                switch (result.data.type) {
                                    case IBeaconInfos.TYPE_URL:
                                        payload.addProperty("url", result.data.url);
                                        break;
                                    case IBeaconInfos.TYPE_PRODUCT:
                                        payload.addProperty("product_id", result.data.id_action);
                                        break;
                                    case IBeaconInfos.TYPE_OFFER:
                                        payload.addProperty("offre_id", result.data.id_action);
                                        break;
                                    case IBeaconInfos.TYPE_NEWS:
                                        payload.addProperty("news_id", result.data.id_action);
                                        break;
                                }
                                Intent notificationIntent = new Intent(IBeaconService.this, MainActivity.class);
                                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                notificationIntent.putExtra("pushData", payload.toString());
                                // FLAG_UPDATE_CURRENT puts this payload in place of any older
                                // extras, and FLAG_ONE_SHOT lets the intent fire once.
                                PendingIntent contentIntent = PendingIntent.getActivity(IBeaconService.this, notificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                                // Envoie de la notification
                                String titleNotifMax = result.data.title;
                                // A 50-character title shows as its first 40 characters plus "..."
                                // (43 in all) when collapsed. BigTextStyle still shows the full
                                // title when expanded.
                                if (titleNotifMax.length() > 40) {
                                    titleNotifMax = titleNotifMax.substring(0, 40) + "...";
                                }
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(IBeaconService.this)
                                        .setSmallIcon(R.drawable.ic_stat_notification)
                                        .setContentTitle(getString(R.string.app_name))
                                        .setStyle(new NotificationCompat.BigTextStyle().bigText(result.data.title))
                                        .setContentText(titleNotifMax)
                                        .setAutoCancel(true);
                                notificationBuilder.setContentIntent(contentIntent);
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.notify(notificationId, notificationBuilder.build());
                            }
                        }
                    });
                    // The callback above runs later, once the request answers; onAddIBeacon
                    // returns at once.
                    getIBeaconInfos.execute();
                }
            }
        }
    }

    /**
     * Removes by key, so nothing happens if the beacon is absent.
     */
    private void onRemoveIBeacon(IBeacon iBeacon) {

            synchronized (sIBeacons) {
                // Suppression du beacon de la liste
                sIBeacons.remove(iBeacon.getKey());
            }
    }


    @Override
    public void onIBeaconFinderScanStart() {

    }

    @Override
    public void onIBeaconFinderScanStop() {

    }

    @Override
    public void onIBeaconFinderError(int code) {
        // A finder error ends the whole cycle, including any pending alarm, until start is called
        // again.
        stop(this);
    }

    @Override
    public void onIBeaconFinderAddBeacon(IBeacon iBeacon) {
        // Finder callbacks go straight to the shared map handling.
        onAddIBeacon(iBeacon);
    }

    @Override
    public void onIBeaconFinderRemoveBeacon(IBeacon iBeacon) {
        onRemoveIBeacon(iBeacon);
    }

    private class AutoStopSelfRunnable implements Runnable {
        @Override
        public void run() {
            // Clears its own reference before stopSelf so onDestroy has nothing left to remove; a
            // different pending timer is cancelled as well.
            if (mCurrentAutoStopSelfRunnable == this) {
                mCurrentAutoStopSelfRunnable = null;
            } else if (mCurrentAutoStopSelfRunnable != null) {
                mHandler.removeCallbacks(mCurrentAutoStopSelfRunnable);
                mCurrentAutoStopSelfRunnable = null;
            }
            stopSelf();
        }
    }

    /**
     * Starts scanning on any broadcast it receives; start's own checks decide whether anything
     * runs.
     */
    public static class IBeaconServiceLauncher extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            IBeaconService.start(context);
        }
    }
}
