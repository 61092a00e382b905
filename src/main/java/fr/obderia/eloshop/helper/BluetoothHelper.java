/*
 * Wraps a Context to answer Bluetooth questions: whether the adapter is on, whether the device
 * declares Bluetooth LE support, and whether LE advertising is available. It can also ask the
 * system to turn Bluetooth on. Each check branches on the Android API level, because the
 * BluetoothManager and LE advertiser APIs exist only from certain releases. The checks are
 * independent and can be called in any order.
 */
package fr.obderia.eloshop.helper;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Helper class to check compatibility
 * of BluetoothLE devices
 */
public class BluetoothHelper {

	public static final String TAG = "BluetoothHelper";
			
	private Context mContext;
	
	/**
	 * The context is used for system services, the package manager and starting the enable
	 * request.
	 */
	public BluetoothHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Check if Bluetooth is enabled or not
	 */
	@SuppressLint("ServiceCast")
	public boolean isEnabled() {
		// Starts as true and is cleared by any missing piece, so the result is true only when the
		// service, the adapter and the enabled state all check out.
		boolean rtn = true;
    	
    	// From API 18 the adapter is reached through BluetoothManager. A null manager, a null
    	// adapter or an adapter that is turned off each give false.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final BluetoothManager btManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			
			if ((btManager == null) || (btManager.getAdapter() == null) || (!btManager.getAdapter().isEnabled())) {
				rtn = false;
			}
		} else {
			// Below API 18 the object returned for BLUETOOTH_SERVICE is cast straight to
			// BluetoothAdapter, and a null service counts as disabled.
			final BluetoothAdapter bltAdapter = (BluetoothAdapter)mContext.getSystemService(Context.BLUETOOTH_SERVICE);
						
            if ((bltAdapter == null) || (!bltAdapter.isEnabled())) {
            	rtn = false;
            }
		}
		
    	return rtn;
	}
	
	/**
	 * Check if system support bluetooth LE
	 */
	public boolean supportBle() {		
		// Reflects only the feature declared by the system, not whether Bluetooth is currently on.
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	
	/**
	 * Check if system supports bluetooth LE advertising
	 */
	@SuppressLint("ServiceCast")
	public boolean supportBleAdvertising() {
		boolean rtn = false;
		
		// Advertising is checked only on API 21 and later; on older releases this always returns
		// false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	final BluetoothManager btManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        	// getBluetoothLeAdvertiser returns null when the adapter cannot advertise, and also
        	// while Bluetooth is off, so a device that does support advertising can report false
        	// here while Bluetooth is off.
        	if( btManager != null && btManager.getAdapter() != null && btManager.getAdapter().getBluetoothLeAdvertiser() != null ) {
        		rtn = true;
        	}
        }
		return rtn;
	}
		
	/**
	 * Shows the system prompt that asks the user to turn Bluetooth on. It is started with
	 * startActivity, so this class never sees whether the user accepted.
	 */
	public void enable() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		mContext.startActivity(enableBtIntent);
	}
}
