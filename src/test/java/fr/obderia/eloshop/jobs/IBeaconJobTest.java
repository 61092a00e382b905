/*
 * Runs the beacon scanning service under Robolectric, declaring the BLE feature and enabling the
 * adapter before each test. Helpers play the host. startService lets IBeaconService.start request
 * the service and builds it from the requested intent. seeBeacon feeds a canned advertisement to
 * the first registered scan callback, and field reads private state by reflection. Tests cover the
 * notification for a known beacon, a beacon kept because it is heard again before its pending
 * removal, the ten-second scan followed by a twenty-second alarm pause, start on boot, and an
 * adapter-off start that ends without an alarm.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.TimerTask;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.ibeacon.IBeacon;
import fr.obderia.eloshop.ibeacon.IBeaconFinder;
import fr.obderia.eloshop.services.IBeaconService;

public class IBeaconJobTest extends AppTestCase {

    /**
     * The application context used by every helper and test. It is read from RuntimeEnvironment
     * when each test instance is created.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so that the service meets an LE-capable, enabled adapter.
     * finderErrorStopsTheCycle switches the adapter back off afterwards.
     */
    @Before
    public void bluetoothLe() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
    }

    /**
     * Every test and helper reaches the adapter through BluetoothManager here, so shadow settings
     * apply to the adapter the service uses.
     */
    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The host's part: Android runs the service that IBeaconService.start asked for. */
    private ServiceController<IBeaconService> startService() {
        // Only requests the service; nothing of it runs until the controller below builds it.
        IBeaconService.start(app);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Checks that the requested intent names IBeaconService, so a start aimed at another
        // component fails here rather than later.
        assertEquals(IBeaconService.class.getName(), intent.getComponent().getClassName());
        // create() runs onCreate only, and no start command is delivered. seeBeacon needs the scan
        // callback to be registered by then.
        return Robolectric.buildService(IBeaconService.class, intent).create();
    }

    /** An advertisement of an iBeacon with the app's UUID, major 1 and minor 2 (id 258). */
    static byte[] record() {
        return new byte[]{0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                0x76, (byte) 0xB8, 0x49, (byte) 0xB6, 0x52, 0x6F, 0x42, 0x63, (byte) 0x9D, (byte) 0x8E, (byte) 0x9C, (byte) 0xE4, 0x29, (byte) 0xF2, 0x09, 0x54,
                0x00, 0x01, 0x00, 0x02, (byte) 0xC5};
    }

    /** The host's part: the scanner hears the beacon of record(). */
    private void seeBeacon() throws Exception {
        // Uses the first registered scan callback. iterator().next() throws NoSuchElementException
        // if the service never started a scan.
        ScanCallback callback = shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // parseFromBytes is reached by reflection because it is not part of the public SDK
        // surface.
        Method parse = ScanRecord.class.getMethod("parseFromBytes", byte[].class);
        // The cast to Object passes the byte array as the single argument instead of spreading it
        // as varargs. The device address, RSSI -60 and timestamp 0 are fixed test values.
        callback.onScanResult(ScanSettingsCallbackType.ALL, new ScanResult(adapter().getRemoteDevice("00:11:22:33:44:55"), (ScanRecord) parse.invoke(null, (Object) record()), -60, 0));
    }

    /**
     * Looks the field up only on the object's runtime class. Inherited fields are not searched,
     * and a wrong name throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void beaconOfTheAppIsLookedUpAndNotified() throws Exception {
        startService();
        seeBeacon();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so a second sighting or a duplicate post would
        // break the wait.
        waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Café offert au Bistrot du Port", shadowOf(notification).getContentText().toString());
        // The content intent carries the offer as pushData JSON, the same extra PushJobTest
        // delivers as a tap.
        assertEquals("{\"commerce_id\":12,\"offre_id\":5}", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("pushData"));
    }

    @Test
    public void beaconSeenAgainBeforeItsRemovalStays() throws Exception {
        ServiceController<IBeaconService> service = startService();
        seeBeacon();
        IBeaconFinder finder = (IBeaconFinder) field(service.get(), "mIBeaconFinder");
        // Setting mLastSignOfLife to 0 makes the first found beacon look silent for a long time,
        // so the next sweep treats it as dead.
        Field lastSeen = IBeacon.class.getDeclaredField("mLastSignOfLife");
        lastSeen.setAccessible(true);
        lastSeen.setLong(finder.getIBeacons()[0], 0L);
        // The sweep finds it dead and posts its removal; the beacon is heard again before that runs.
        ((TimerTask) field(finder, "mTimerTaskClearDeadsIBeacons")).run();
        seeBeacon();
        // Runs the removal that was posted earlier. The second sighting must have kept the beacon,
        // and a length of one also shows that it did not add a duplicate.
        idle();
        assertEquals(1, finder.getIBeacons().length);
    }

    @Test
    public void scansTenSecondsThenPausesTwentyByAlarm() {
        ServiceController<IBeaconService> service = startService();
        // Advances the main looper by 9900 ms, just short of ten seconds, so the service must not
        // have stopped itself yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertTrue(!shadowOf(service.get()).isStoppedBySelf());
        // Another 200 ms brings the total to 10100 ms, past the scan window, and the service must
        // have stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Taken just before destroy; the alarm must trigger about 20000 ms later. For example, a
        // trigger at destroyedAt plus 20300 passes because it is within the 1000 ms margin.
        long destroyedAt = System.currentTimeMillis();
        service.destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(Math.abs(alarm.getTriggerAtMs() - destroyedAt - 20000) < 1000);
        // The alarm's PendingIntent targets IBeaconService again, which is what restarts the scan
        // after the pause.
        assertEquals(IBeaconService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void startsOnBoot() {
        // setPackage limits the boot broadcast to the app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertEquals(IBeaconService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void finderErrorStopsTheCycle() {
        // Turning the adapter off overrides the @Before setup, so this start meets an error.
        shadowOf(adapter()).setEnabled(false);
        ServiceController<IBeaconService> service = startService();
        // The service has already stopped itself during create, with no time advanced.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        // No alarm is left after destroy, so the error ends the cycle instead of scheduling the
        // next scan.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    /**
     * Names the callback type that seeBeacon passes to onScanResult.
     */
    private static final class ScanSettingsCallbackType {
        static final int ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
