/*
 * Drives the shop detail's map through the test base. One test taps the detail pin, expects
 * exactly one labelled marker in the map container, then checks that the navigate button starts a
 * view intent whose destination is the shop's latitude and longitude. The other rotates while the
 * map is open and then backs out twice until the shop list is found again.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.R;

public class DetailMapJobTest extends AppTestCase {

    @Test
    public void singlePinAndNavigateButton() {
        launch(false);
        openShopFromList("Le Bistrot du Port");
        find(R.id.detailPin).performClick();
        waitFor("the pin", () -> texts(find(R.id.viewMapContainer)).size() == 1);
        assertEquals("[Le Bistrot du Port]", texts(find(R.id.viewMapContainer)).get(0));
        find(R.id.fabNavigate).performClick();
        // The navigate button is expected to leave the app, so the started intent is read from the
        // shadow activity instead of from the screen.
        Intent navigate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        assertEquals("http://maps.google.com/maps?daddr=46.1561,-1.1521", navigate.getDataString());
    }

    @Test
    public void rotationWithTheMapOpen() {
        launch(false);
        openShopFromList("Le Bistrot du Port");
        find(R.id.detailPin).performClick();
        idle();
        rotate();
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        waitFor("the list", () -> find(R.id.listList) != null);
    }
}
