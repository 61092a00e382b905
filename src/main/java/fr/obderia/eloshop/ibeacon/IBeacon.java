/*
 * Models one beacon identity, a UUID string plus signed 16-bit major and minor, built either from
 * the bytes of a received scan record or from given values, and can advertise that identity from
 * this device. The scan-record constructor reads fixed offsets, and toAdvertiseData writes the
 * same fields back in a 23-byte manufacturer payload. startAdvertising first runs
 * supportAdvertising, then keeps the advertiser and callback in fields that stopAdvertising and
 * the failure callback clear, so each instance has at most one advertisement active. A timestamp
 * set on creation and by resuscitate drives isAlive, which decides when a scanner drops the
 * beacon.
 */
package fr.obderia.eloshop.ibeacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

public class IBeacon {

    /////////////////////////////////////////////////////////
    // Constants
    /////////////////////////////////////////////////////////

    protected static final String TAG = "IBeacon";

    // iBeacon advertising constants
    public static final int PREFIX_LENGTH = 9;
    /**
     * In a scan record the UUID occupies bytes 9 to 24, major bytes 25 and 26, and minor bytes 27
     * and 28, so the record must hold at least 29 bytes.
     */
    public static final int UUID_LENGTH = 16;

    /**
     * Milliseconds after the last sighting during which isAlive stays true; IBeaconFinder also
     * uses it as its sweep period.
     */
    public static final long BEACON_LIFETIME = 90000;
    private long mLastSignOfLife = 0;
    /**
     * Absolute time in milliseconds, compared with System.currentTimeMillis; until it passes, the
     * beacon counts as alive whatever its last sighting. The default 0 never keeps it alive.
     */
    private long mLifetime = 0;

    private String mUuid;
    private short mMajor;
    private short mMinor;
    private BluetoothDevice mDevice;
    /**
     * Non-null from startAdvertising until stopAdvertising or a start failure; while it is
     * non-null, a second start does nothing.
     */
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    private AdvertiseCallback mAdvertiseCallback;

    private IBeaconAdvertisingListener mCurrentIBeaconAdvertisingListener;

    /**
     * Codes passed to onIBeaconAdvertisingError; their values differ from IBeaconFinder's
     * constants of the same names.
     */
    public static final int ERROR_BT_DISABLED = 0;
    public static final int ERROR_BLE_NOT_SUPPORTED = 1;
    public static final int ERROR_ADVERTISING_NOT_SUPPORTED = 2;
    public static final int ERROR_ADVERTISING_ERROR = 3;

    public static boolean supportAdvertising(Context context) {
        return supportAdvertising(context, null);
    }
    /**
     * Checks in order the API level, the BLE feature, an adapter that exists and is enabled, and
     * an LE advertiser. Only the first failing check is reported, so the listener gets at most one
     * call. Below Lollipop it returns false without calling the listener.
     */
    public static boolean supportAdvertising(Context context, IBeaconAdvertisingListener listener) {
        boolean rtn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PackageManager packageManager = context.getPackageManager();
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                if (listener != null) listener.onIBeaconAdvertisingError(ERROR_BLE_NOT_SUPPORTED);
            }
            else {
                BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (btManager == null || btManager.getAdapter() == null || !btManager.getAdapter().isEnabled()) {
                    if (listener != null) listener.onIBeaconAdvertisingError(ERROR_BT_DISABLED);
                }
                else if (btManager.getAdapter().getBluetoothLeAdvertiser() == null) {
                    if (listener != null) listener.onIBeaconAdvertisingError(ERROR_ADVERTISING_NOT_SUPPORTED);
                }
                else rtn = true;
            }
        }
        return rtn;
    }

    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two uppercase hex digits, high nibble first: {0x3F, 0xA0} gives "3FA0",
     * and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Dashes follow bytes 3, 5, 7 and 9, so 16 bytes give the 8-4-4-4-12 hex groups that
     * UUID.fromString in toAdvertiseData accepts.
     */
    private static String BytesToUUID(byte[] bytes) {
        String rtn = "";
        for (int i = 0; i < bytes.length; i++) {
            rtn += String.format("%02X", bytes[i]);
            if (i < bytes.length - 1 && (  i == 3 || i == 5 || i == 7 || i == 9 ))
                rtn += "-";
        }
        return rtn;
    }

    /**
     * Copies the identity out of adv_data by position; a record shorter than 29 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public IBeacon(BluetoothDevice device, byte[] adv_data) {
        mDevice = device;
        mUuid = BytesToUUID(Arrays.copyOfRange(adv_data, PREFIX_LENGTH, PREFIX_LENGTH + UUID_LENGTH));
        // Big-endian: bytes 0x01, 0x2C give 0x012C = 300, while bytes 0xFF, 0xFF give 0xFFFF,
        // which the short cast turns into -1. Masking each byte keeps sign extension out of the
        // combined value.
        mMajor = (short) ((adv_data[PREFIX_LENGTH + UUID_LENGTH + 0] << 8) & 0xFF00 | (adv_data[PREFIX_LENGTH + UUID_LENGTH + 1]) & 0xFF);
        mMinor = (short) ((adv_data[PREFIX_LENGTH + UUID_LENGTH + 2] << 8) & 0xFF00 | (adv_data[PREFIX_LENGTH + UUID_LENGTH + 3]) & 0xFF);
        mLastSignOfLife = System.currentTimeMillis();
    }

    public IBeacon(String uuid, short major, short minor) {
        mUuid = uuid;
        mMajor = major;
        mMinor = minor;
        mLastSignOfLife = System.currentTimeMillis();
    }



    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startAdvertising(Context context, final IBeaconAdvertisingListener listener) {
        // A call while an advertiser is held does nothing and notifies nobody; when support is
        // missing, supportAdvertising has already reported the error.
        if (mBluetoothLeAdvertiser == null && supportAdvertising(context, listener)) {
            mCurrentIBeaconAdvertisingListener = listener;
            BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothLeAdvertiser = btManager.getAdapter().getBluetoothLeAdvertiser();
            // Both callbacks call listener without a null check, so a null listener passes
            // supportAdvertising but throws here once the system responds.
            mAdvertiseCallback = new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                    listener.onIBeaconAdvertisingStart();
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);
                    // Clears both fields so that a later startAdvertising can try again and
                    // stopAdvertising finds nothing to stop.
                    if (mBluetoothLeAdvertiser != null) {
                        try { mBluetoothLeAdvertiser.stopAdvertising(this); }
                        catch (Exception ex) {}
                        mBluetoothLeAdvertiser = null;
                    }
                    mAdvertiseCallback = null;
                    if (errorCode == AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED)
                        listener.onIBeaconAdvertisingError(ERROR_ADVERTISING_NOT_SUPPORTED);
                    else listener.onIBeaconAdvertisingError(ERROR_ADVERTISING_ERROR);
                }
            };
            // Low-latency mode at medium power, with timeout 0 so advertising has no time limit,
            // and no connections accepted.
            AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM).setTimeout(0).setConnectable(false).build();
            mBluetoothLeAdvertiser.startAdvertising(advertiseSettings, toAdvertiseData(), mAdvertiseCallback);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopAdvertising() {
        // Acts only after a started advertisement; the stop listener is called once and then
        // forgotten, so repeated calls do nothing.
        if (mBluetoothLeAdvertiser != null && mAdvertiseCallback != null) {
            try { mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback); }
            catch (Exception ex) {}
            mBluetoothLeAdvertiser = null;
            mAdvertiseCallback = null;

            if (mCurrentIBeaconAdvertisingListener != null) {
                mCurrentIBeaconAdvertisingListener.onIBeaconAdvertisingStop();
                mCurrentIBeaconAdvertisingListener = null;
            }
        }
    }



    public void setLifetime(long lifetime) { mLifetime = lifetime; }
    public long getLifetime() { return mLifetime; }
    /**
     * Major and minor print as signed shorts, so major 0xFFFF appears as -1 in the key.
     */
    public String getKey() { return mUuid + "-" + mMajor + "-" + mMinor; }
    public String getUUID() { return mUuid; }
    public short getMajor() { return mMajor; }
    public short getMinor() { return mMinor; }
    /**
     * Masks both to unsigned, then computes major * 256 + minor: major 1 and minor 2 give 258.
     */
    public int getMajorMinor() { return (getMajor() & 0xFFFF) * 256 + (getMinor() & 0xFFFF); }
    public void resuscitate() { mLastSignOfLife = System.currentTimeMillis(); }
    /**
     * True within 90000 ms of the last sighting or before mLifetime: a beacon seen at t is alive
     * at t+89999 ms and not at t+90000 ms unless mLifetime is later.
     */
    public boolean isAlive() { return mLastSignOfLife + BEACON_LIFETIME  > System.currentTimeMillis() || System.currentTimeMillis() < mLifetime; }


    @Override
    public String toString() { return "UUID : "+mUuid+"\nMajor : "+mMajor+"\nMinor : "+mMinor; }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdvertiseData toAdvertiseData() {
        // The 23 bytes hold two prefix bytes, 16 UUID bytes, major and minor as big-endian shorts,
        // and one trailing byte.
        byte[] customData = new byte[23];
        ByteBuffer bb = ByteBuffer.wrap(customData);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put((byte)0x02);
        bb.put((byte)0x15);
        // Throws IllegalArgumentException when mUuid is not in UUID string form, which the string
        // constructor does not check.
        UUID uuid = UUID.fromString(mUuid);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        bb.putShort(mMajor);
        bb.putShort(mMinor);
        bb.put((byte)0x99);
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        // The payload goes out as manufacturer-specific data under id 76.
        dataBuilder.addManufacturerData(76, customData);
        return dataBuilder.build();
    }

    /**
     * Start comes from the system advertise callback, errors come from it or from
     * supportAdvertising, and stop comes only from stopAdvertising.
     */
    public interface IBeaconAdvertisingListener {
        void onIBeaconAdvertisingStart();
        void onIBeaconAdvertisingStop();
        void onIBeaconAdvertisingError(int error);
    }
}
