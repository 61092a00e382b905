/*
 * Covers the QR scanner. Before each test an activity is registered for the scan intent. The scan
 * helper taps the drawer's scan button, checks the intent that was started, and hands a result
 * back as if the scanner had answered. Scanned contents whose hash holds a shop id and an offer id
 * open the shop on its offer. A shop id alone opens only the shop, and an empty offer part opens
 * nothing. A launch from the app's qrcode deep link starts the scanner for a result.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.MainActivity;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.subdetailfragments.DetailAction;

public class QrCodeJobTest extends AppTestCase {

    /** The host's part: a scanner app is installed. */
    @Before
    public void installScanner() {
        // Registered for the SCAN action with the default category, so the scan intent resolves to
        // this installed activity.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
    }

    @Test
    public void scanButtonThenResultOpensShopOnOffer() {
        launch(false);
        // The part after the hash holds a shop id and an offer id joined by an underscore, and the
        // result must open that shop on its offer.
        scan("http://shop.example/qr#12_5");
        waitFor("shop on its offer", () -> top() instanceof DetailFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailAction);
        assertEquals("Le Bistrot du Port", text(R.id.detailTitle));
        assertTrue(screen().contains("Café offert"));
    }

    /** Taps the drawer's scan button, then the scanner app answers with these contents. */
    private void scan(String contents) {
        // The scan button is taken as the first child of the drawer's first row.
        ListView drawer = (ListView) find(R.id.left_drawer);
        ((ViewGroup) drawer.getChildAt(0)).getChildAt(0).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // Returns the contents in the SCAN_RESULT extra with RESULT_OK, as the scanner app would
        // answer the started intent.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test
    public void hashWithShopOnlyOrBrokenOffer() {
        launch(false);
        waitFor("shops", () -> ((ListView) find(R.id.listList)).getCount() > 0);
        // An underscore with nothing after it opens no detail.
        scan("http://shop.example/qr#12_");
        idle();
        assertTrue(!(top() instanceof DetailFragment));
        // A shop id without an underscore opens the shop but not an offer page.
        scan("http://shop.example/qr#14");
        waitFor("shop", () -> top() instanceof DetailFragment);
        assertEquals("Mode & Co", text(R.id.detailTitle));
        assertTrue(!(activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailAction));
    }

    @Test
    public void linkStartsTheScanner() {
        // Builds a fresh activity from a view intent for the app's qrcode deep link, replacing the
        // one the test base holds.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("eloshop://qrcode"))).setup();
        activity = controller.get();
        // The scanner must be started for a result with the integrator's request code, so that its
        // answer comes back to the activity.
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
