/*
 * Starts and stops iBeacon advertising on an emulated LE adapter and inspects what was advertised.
 * A listener records each callback as a string. The test checks fixed bytes at the start of the
 * manufacturer data and at offsets 18 to 21. It also checks that the callbacks came in the exact
 * order start then stop, with no error.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.Config;
import fr.obderia.eloshop.ibeacon.IBeacon;

public class IBeaconAdvertisingJobTest extends AppTestCase {

    @Test
    public void startsThenStopsWithItsListener() {
        Context app = RuntimeEnvironment.getApplication();
        // Declares the BLE feature and enables the adapter, so that the beacon finds a usable
        // advertiser.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        List<String> events = new ArrayList<>();
        // Each callback appends a string, so an error callback would add an entry and break the
        // exact list compared at the end.
        IBeacon.IBeaconAdvertisingListener listener = new IBeacon.IBeaconAdvertisingListener() {
            public void onIBeaconAdvertisingStart() { events.add("start"); }
            public void onIBeaconAdvertisingStop() { events.add("stop"); }
            public void onIBeaconAdvertisingError(int error) { events.add("error " + error); }
        };
        IBeacon beacon = new IBeacon(Config.IBEACON_UUID, (short) 1, (short) 2);
        beacon.startAdvertising(app, listener);
        idle();
        // Takes the manufacturer-specific data stored under key 76 from the last data the shadow
        // advertiser was given.
        byte[] advertised = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getManufacturerSpecificData().get(76);
        assertArrayEquals(new byte[]{0x02, 0x15, 0x76, (byte) 0xB8}, Arrays.copyOf(advertised, 4));
        // Bytes 18 to 21 are compared as one block, so an encoding change to either value passed
        // to the constructor shows up here.
        assertArrayEquals(new byte[]{0x00, 0x01, 0x00, 0x02}, Arrays.copyOfRange(advertised, 18, 22));
        beacon.stopAdvertising();
        // An equality check on the whole list also fails if stop came first or if any extra event
        // was recorded.
        assertEquals(Arrays.asList("start", "stop"), events);
    }
}
