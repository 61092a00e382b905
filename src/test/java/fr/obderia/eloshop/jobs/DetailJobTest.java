/*
 * Checks a shop's detail screen opened from the list. It covers the fields filled from the shop's
 * server data and opening an image or an offer in the detailContent area. It also covers recording
 * the opening of an offer on the server, deleting an offer by long press, the phone and share
 * buttons, and a link that no app can open. detailChild() reads whatever fills detailContent.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.subdetailfragments.DetailAction;
import fr.obderia.eloshop.subdetailfragments.DetailImage;

public class DetailJobTest extends AppTestCase {

    private Object detailChild() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.detailContent);
    }

    @Test
    public void showsTheShop() {
        launchWithAccount();
        // launchWithAccount uses client 1, whose loyalty points appear in the fidelity line
        // checked below.
        openShopFromList("Le Bistrot du Port");
        assertEquals("4 quai Duperré", text(R.id.detailAdress));
        assertEquals("17000, La Rochelle", text(R.id.detailPostalCity));
        assertEquals("★★★★", text(R.id.detailStars));
        assertEquals(View.VISIBLE, find(R.id.detailReserve).getVisibility());
        assertEquals("Du mardi au dimanche, 12h-14h et 19h-22h30", text(R.id.detail_shopOuverture));
        // Counts of child views built from the shop's data: 3 social links here and 6 bottom
        // entries below.
        assertEquals(3, ((ViewGroup) find(R.id.detail_shopSocials)).getChildCount());
        assertEquals("Vos points fidélité : 3 / 10", text(R.id.detail_shopFidelity));
        assertEquals("Cuisine de la mer face au Vieux-Port.", text(R.id.detail_shopDescription));
        assertEquals(6, ((ViewGroup) find(R.id.detail_shopBottom)).getChildCount());
        assertTrue(texts(find(R.id.detail_shopOffers)).contains("Dessert fidélité"));
        ((ViewGroup) find(R.id.detail_shopImages)).getChildAt(0).performClick();
        idle();
        assertTrue(detailChild() instanceof DetailImage);
    }

    @Test
    public void offerOpensTrackedAndLongPressDeletes() {
        launchWithAccount();
        openShopFromList("Le Bistrot du Port");
        ViewGroup offers = (ViewGroup) find(R.id.detail_shopOffers);
        offers.getChildAt(0).performClick();
        idle();
        assertTrue(detailChild() instanceof DetailAction);
        assertTrue(screen().contains("Pour tout repas, sur présentation de l'application."));
        // The opening is sent in the background, so the test waits for exactly one entry in
        // openings. Its id_action of 5 belongs to the first offer row, the one tapped.
        waitFor("tracking", () -> server.data().state().getAsJsonArray("openings").size() == 1);
        assertEquals("5", server.data().state().getAsJsonArray("openings").get(0).getAsJsonObject().get("id_action").getAsString());

        activity.onBackPressed();
        idle();
        // The third offer row, index 2, is expected to hold id_action 6, which the server must no
        // longer list after the confirmed delete.
        View held = ((ViewGroup) find(R.id.detail_shopOffers)).getChildAt(2);
        held.performLongClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // The test waits until the row is set to GONE, then checks that no offer in client 0's
        // list still has id_action 6.
        waitFor("offer removed", () -> held.getVisibility() == View.GONE);
        for (JsonElement offer : server.data().state().getAsJsonArray("clients").get(0).getAsJsonObject().getAsJsonArray("offers")) {
            assertTrue(offer.getAsJsonObject().get("id_action").getAsInt() != 6);
        }
    }

    @Test
    public void toolbarPhoneAndShare() {
        launch(false);
        openShopFromList("Le Bistrot du Port");
        find(R.id.detailPhone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The shop's number becomes a tel: URI for ACTION_DIAL, which opens the dialer without
        // placing a call.
        assertEquals("tel:0546000012", dial.getDataString());
        find(R.id.detailShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linkThatNoAppOpensShowsAnError() {
        launch(false);
        openShopFromList("Le Bistrot du Port");
        // checkActivities(true) makes startActivity throw for an intent that no installed activity
        // handles. The test expects the app to show R.string.error instead of crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        ((ViewGroup) ((ViewGroup) find(R.id.detail_shopSocials)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.error), latestAlert());
    }
}
