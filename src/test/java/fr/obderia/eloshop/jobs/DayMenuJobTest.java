/*
 * Covers the day-menu alert on a shop's detail. When the client has no favourites, turning the
 * alert on first makes shop 12 a favourite with menu 1 on the server, and a second tap sets menu
 * back to 0. The second test empties the server's favourites after the app has loaded them, then
 * taps the star to remove the favourite. It checks that the refusal alert shows, that the progress
 * waiter is gone, and that the local favourite is kept.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.manager.FavoriteManager;

public class DayMenuJobTest extends AppTestCase {

    @Test
    public void menuAlertAddsTheShopToFavoritesFirst() {
        JsonObject client = server.data().state().getAsJsonArray("clients").get(0).getAsJsonObject();
        // Client 0 starts with an empty favourites array, so the first menu tap has to create the
        // favourite.
        client.add("favorites", new JsonArray());
        launchWithAccount();
        openShopFromList("Le Bistrot du Port");
        find(R.id.detail_shopMenu).performClick();
        // Both the favourite's creation and the menu flag go through the server, so the test waits
        // for the local favourite to exist with menu set.
        waitFor("menu alert on", () -> FavoriteManager.getSingleton(activity).exist(12) && FavoriteManager.getSingleton(activity).getFavorite(12).menu);
        JsonObject favorite = client.getAsJsonArray("favorites").get(0).getAsJsonObject();
        assertEquals(12, favorite.get("id_commerce").getAsInt());
        assertEquals(1, favorite.get("menu").getAsInt());

        find(R.id.detail_shopMenu).performClick();
        waitFor("menu alert off", () -> !FavoriteManager.getSingleton(activity).getFavorite(12).menu);
        assertEquals(0, client.getAsJsonArray("favorites").get(0).getAsJsonObject().get("menu").getAsInt());
    }

    @Test
    public void failedMenuRemovalHidesTheWaiter() {
        JsonObject client = server.data().state().getAsJsonArray("clients").get(0).getAsJsonObject();
        launchWithAccount();
        openShopFromList("Le Bistrot du Port");
        find(R.id.detail_shopMenu).performClick();
        waitFor("menu alert on", () -> FavoriteManager.getSingleton(activity).getFavorite(12).menu);
        // The server's list is emptied after the app holds shop 12 as a favourite, so the two
        // disagree and the removal request is refused.
        client.add("favorites", new JsonArray());
        find(R.id.detailStar).performClick();
        waitFor("refused", () -> "Ce commerce n'est pas dans vos favoris.".equals(latestAlert()));
        assertFalse(waiterShown());
        assertTrue(FavoriteManager.getSingleton(activity).exist(12));
    }
}
