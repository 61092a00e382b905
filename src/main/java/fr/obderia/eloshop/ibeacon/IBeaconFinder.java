/*
 * Scans for BLE advertisements, turns each scan record into an IBeacon and keeps one per
 * uuid-major-minor key in a shared map that is locked on itself. Scan callbacks add new beacons or
 * refresh known ones and post add notices to a Handler, while a Timer task sweeps the map every 90
 * s and posts removals for beacons no longer alive. start chooses the Lollipop scanner or the
 * older adapter LE scan by API level, and both start and stop do nothing when the finder is
 * already in that state. Errors, start and stop go to the single listener given at construction.
 */
package fr.obderia.eloshop.ibeacon;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class IBeaconFinder {

    /////////////////////////////////////////////////////////
    // Constants
    /////////////////////////////////////////////////////////

    protected static final String TAG = "IBeaconFinder";
    private static final int LOLLIPOP_LATENCY = 2;

    /////////////////////////////////////////////////////////
    // Attributs
    /////////////////////////////////////////////////////////

    private Context mContext;
    private BluetoothManager mBtManager;
    private BluetoothAdapter mBtAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanCallbackLollipop mScanCallbackLollipop;
    private ScanCallbackJellybean mScanCallbackJellybean;
    private boolean mIsStarted = false;

    private ClearDeadsIBeacons mTimerTaskClearDeadsIBeacons;
    private Timer mTimer;
    /**
     * Created with the constructing thread's Looper, so the finder must be built on a thread that
     * has one; add and remove notices run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Touched by scan callbacks, the Timer thread and the Handler thread, so each access locks on
     * the map itself.
     */
    private HashMap<String, IBeacon> mIBeacons = new HashMap<String, IBeacon>();

    /**
     * These values differ from IBeacon's error constants of the same names, so codes from the two
     * listeners are not interchangeable.
     */
    public static final int ERROR_BT_DISABLED = 1;
    public static final int ERROR_BLE_NOT_SUPPORTED = 2;
    public static final int ERROR_ON_SCAN_FAILED = 3;

    public interface IBeaconFinderListener {
        void onIBeaconFinderScanStart();
        void onIBeaconFinderScanStop();

        /**
         *
         * @param error :
         *           ERROR_BT_DISABLED,
         *           ERROR_BLE_NOT_SUPPORTED,
         *           ERROR_ON_SCAN_FAILED
         *
         */
        void onIBeaconFinderError(int error);
        void onIBeaconFinderAddBeacon(IBeacon iBeacon);
        void onIBeaconFinderRemoveBeacon(IBeacon iBeacon);
    }

    private IBeaconFinderListener mListener;

    /**
     * The adapter may be null on a device without Bluetooth; start reports that case as
     * ERROR_BT_DISABLED.
     */
    @SuppressLint("ServiceCast")
    public IBeaconFinder(Context context, IBeaconFinderListener listener) {
        mContext = context;
        mListener = listener;
        mBtManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = mBtManager.getAdapter();
    }

    /**
     * A failed check only reports the error and leaves the finder stopped, so start can be called
     * again later.
     */
    public void start() {
        if (!mIsStarted) {
            PackageManager packageManager = mContext.getPackageManager();

            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                mListener.onIBeaconFinderError(ERROR_BLE_NOT_SUPPORTED);
            }
            else if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                mListener.onIBeaconFinderError(ERROR_BT_DISABLED);
            }
            else {
                // Set before scanning so that stop, called when no Lollipop scanner is available,
                // sees a started finder and reports the stop; the listener then gets start, error
                // and stop in that order.
                mIsStarted = true;
                mListener.onIBeaconFinderScanStart();

                // Lollipop and later use BluetoothLeScanner; older versions use
                // BluetoothAdapter.startLeScan.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startScanOnLollipop();
                }
                else startScanOnJellybean();
                // A cancelled TimerTask cannot be scheduled again, so a fresh one is made. Sweeps
                // run on the Timer's own thread every 90000 ms after a first 90000 ms delay. A
                // beacon last seen 89 s before a sweep survives it and goes at the next, about 179
                // s after its last sighting. A start that failed and stopped schedules nothing.
                if (mTimerTaskClearDeadsIBeacons != null) mTimerTaskClearDeadsIBeacons.cancel();
                if (!mIsStarted) return;
                mTimerTaskClearDeadsIBeacons = new ClearDeadsIBeacons();
                // stop() ends the Timer's thread, so each start has its own Timer.
                mTimer = new Timer();
                mTimer.schedule(mTimerTaskClearDeadsIBeacons, IBeacon.BEACON_LIFETIME, IBeacon.BEACON_LIFETIME);
            }
        }
    }

    /**
     * Cancels the sweep and its Timer thread, stops whichever scan start chose, then reports the
     * stop; the map keeps its beacons.
     */
    public void stop() {
        if (mIsStarted) {
            mIsStarted = false;
            if (mTimerTaskClearDeadsIBeacons != null) {
                mTimerTaskClearDeadsIBeacons.cancel();
                mTimer.cancel();
                mTimerTaskClearDeadsIBeacons = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stopScanOnLollipop();
            }
            else stopScanOnJellybean();
            mListener.onIBeaconFinderScanStop();
        }
    }

    /**
     * Removes every beacon without calling onIBeaconFinderRemoveBeacon for any of them.
     */
    public void clearIBeacons() {
        synchronized (mIBeacons) {
            mIBeacons.clear();
        }
    }

    /**
     * Returns a snapshot taken under the lock, in HashMap order, which is unspecified; an empty
     * map gives an empty array.
     */
    public IBeacon[] getIBeacons() {
        synchronized (mIBeacons) {
            String[] keys = mIBeacons.keySet().toArray(new String[0]);
            IBeacon[] rtn = new IBeacon[keys.length];
            int i = 0;
            for (String key : keys) rtn[i++] = mIBeacons.get(key);
            return rtn;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScanOnLollipop() {
        if (mScanCallbackLollipop == null)
            mScanCallbackLollipop = new ScanCallbackLollipop();

        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mBluetoothLeScanner = mBtAdapter.getBluetoothLeScanner();

        if (mBluetoothLeScanner != null) {
            // An empty filter list passes every advertisement through, whether or not it is a
            // beacon.
            mBluetoothLeScanner.startScan(new ArrayList<ScanFilter>(), scanSettings, mScanCallbackLollipop);
        }
        else {
            mListener.onIBeaconFinderError(ERROR_BT_DISABLED);
            stop();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScanOnJellybean() {
        if (mScanCallbackJellybean == null) mScanCallbackJellybean = new ScanCallbackJellybean();
        // The callback object is kept in a field so that stopLeScan can be given the same
        // instance.
        mBtAdapter.startLeScan(mScanCallbackJellybean);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopScanOnLollipop() {
        // Errors from stopping are swallowed so that stop still reaches onIBeaconFinderScanStop.
        if (mBluetoothLeScanner != null && mScanCallbackLollipop != null) {
            try { mBluetoothLeScanner.stopScan(mScanCallbackLollipop); }
            catch (Exception ex) {}
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScanOnJellybean() {
        if (mScanCallbackJellybean != null) {
            try {
                mBtAdapter.stopLeScan(mScanCallbackJellybean);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Called from the scan callbacks. Any record of 29 bytes or more yields a key from its fixed
     * offsets; shorter ones throw inside the IBeacon constructor and the catch drops them.
     */
    private void parseIBeacon(BluetoothDevice device, byte[] scanRecord) {
        try {
            synchronized (mIBeacons) {
                final IBeacon iBeacon = new IBeacon(device, scanRecord);

                if (!mIBeacons.containsKey(iBeacon.getKey())) {
                    mIBeacons.put(iBeacon.getKey(), iBeacon);
                    // The add notice runs later on the Handler thread, while the inserted beacon
                    // is already visible to getIBeacons.
                    mHandler.post(new Runnable() {
                        public void run() {
                            mListener.onIBeaconFinderAddBeacon(iBeacon);
                        }
                    });
                } else {
                    // A repeat sighting keeps the first IBeacon object, with its device, and only
                    // moves its timestamp forward; the newly built one is discarded.
                    mIBeacons.get(iBeacon.getKey()).resuscitate();
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Runs later on the handler thread, after the sweep's lock is released. Until then getIBeacons
     * still returns the beacon; a beacon seen again meanwhile stays.
     */
    private void removeIBeacon(final IBeacon iBeacon) {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (mIBeacons) {
                    if (iBeacon.isAlive()) return;
                    mIBeacons.remove(iBeacon.getKey());
                }
                mListener.onIBeaconFinderRemoveBeacon(iBeacon);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ScanCallbackLollipop extends ScanCallback {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Reports the failure and then stops, which also sends onIBeaconFinderScanStop.
            mListener.onIBeaconFinderError(ERROR_ON_SCAN_FAILED);
            stop();
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Results whose scan record or its bytes are null are skipped.
            if (result.getScanRecord() != null && result.getScanRecord().getBytes() != null)
                parseIBeacon(result.getDevice(), result.getScanRecord().getBytes());
        }
    }

    private class ScanCallbackJellybean implements BluetoothAdapter.LeScanCallback {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The RSSI is ignored; only the device and record reach parseIBeacon.
            if (scanRecord != null) parseIBeacon(device, scanRecord);
        }
    }

    /**
     * Runs on the Timer thread every 90 s. Keys are copied to an array before the walk, and dead
     * beacons are handed to removeIBeacon instead of being removed during it.
     */
    private class ClearDeadsIBeacons extends TimerTask {
        @Override
        public void run() {
            synchronized (mIBeacons) {
                String[] keys = mIBeacons.keySet().toArray(new String[0]);
                for (String key : keys) {
                    IBeacon iBeacon = mIBeacons.get(key);
                    // Unless setLifetime has pushed mLifetime past the current time, a beacon
                    // counts as dead once 90000 ms have passed since its last sighting.
                    if (!iBeacon.isAlive()) removeIBeacon(iBeacon);
                }
            }
        }
    }

}
