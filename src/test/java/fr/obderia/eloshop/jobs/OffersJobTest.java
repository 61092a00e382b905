/*
 * Covers the offers section for an account holder. Opening it resets the offer counter, and
 * tapping an offer opens its shop on the offer's action page. A long press followed by
 * confirmation deletes the offer both on screen and on the fake server. If the server no longer
 * knows the offer, the refusal alert shows and both the list and the account's stored actions keep
 * their one entry.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonArray;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.MainFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.OfferManager;
import fr.obderia.eloshop.subdetailfragments.DetailAction;

public class OffersJobTest extends AppTestCase {

    @Test
    public void openingResetsTheCounterAndTapOpensTheShopOnTheOffer() {
        launchWithAccount();
        // Sets the counter to 3 so the section has something to reset. A value of 0 afterwards
        // shows that opening it cleared the counter.
        OfferManager.getSingleton(activity).setCounter(3);
        openSection(MainFragment.OFFERS);
        assertEquals(0, OfferManager.getSingleton(activity).getCounter());
        assertEquals(1, sectionList().getCount());
        assertTrue(texts(sectionList()).contains("Dessert fidélité"));
        shadowOf(sectionList()).performItemClick(0);
        waitFor("detail on the offer", () -> top() instanceof DetailFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailAction);
        assertTrue(screen().contains("Un dessert offert."));
    }

    @Test
    public void longPressDeletes() {
        launchWithAccount();
        openSection(MainFragment.OFFERS);
        // Calls the long-click listener directly with row 0's view, using 0 as both position and
        // id.
        sectionList().getOnItemLongClickListener().onItemLongClick(sectionList(), sectionList().getChildAt(0), 0, 0);
        // Confirms the delete prompt with its positive button.
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitFor("deleted", () -> activity.getString(R.string.deleteOfferComplete).equals(latestAlert()));
        assertEquals(0, sectionList().getCount());
        assertEquals(0, server.data().state().getAsJsonArray("clients").get(0).getAsJsonObject().getAsJsonArray("offers").size());
    }

    @Test
    public void offerStaysWhenTheServerRefusesTheDelete() {
        launchWithAccount();
        openSection(MainFragment.OFFERS);
        // Empties the first client's offers on the server after the list has loaded, so the app
        // still shows the offer but the server refuses to delete it.
        server.data().state().getAsJsonArray("clients").get(0).getAsJsonObject().add("offers", new JsonArray());
        sectionList().getOnItemLongClickListener().onItemLongClick(sectionList(), sectionList().getChildAt(0), 0, 0);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitFor("refused", () -> "Offre inconnue : 6".equals(latestAlert()));
        assertEquals(1, sectionList().getCount());
        // The account's action array still holds one entry, so a refused delete leaves local data
        // unchanged.
        assertEquals(1, AccountManager.getSingleton(activity).getData().action.length);
    }
}
