/*
 * Checks manager and parameter rules without the UI: search-parameter radius, emptiness, equality
 * and cloning; the order of reservation validation; one game per shop per 24 hours, kept across a
 * restart; account updates with their unsaved-change flag and listener events; and favourites that
 * change locally only after the server accepts. Private fields are reached by reflection to age a
 * play and to drop a singleton.
 */
package fr.obderia.eloshop.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.PostReserve;
import fr.obderia.eloshop.api.data.AccountInfo;
import fr.obderia.eloshop.api.data.Commerce;
import fr.obderia.eloshop.api.data.Shop;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.FavoriteManager;
import fr.obderia.eloshop.manager.GameManager;
import fr.obderia.eloshop.manager.JsonPreferenceManager;
import fr.obderia.eloshop.manager.ShopManager;

public class ManagerRulesTest extends AppTestCase {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void searchParamsRadiusEqualityAndEmpty() {
        ShopManager.SearchParams params = new ShopManager.SearchParams();
        assertTrue(params.isEmpty());
        // Empty params are expected to equal null.
        assertTrue(params.equals(null));
        params.radius = 110;
        assertEquals(50, params.getRadiusPercent());
        // The percentage is clamped: above 100 gives RADIUS_MAX and a negative value gives
        // RADIUS_MIN.
        params.setRadiusPercent(150);
        assertEquals(ShopManager.RADIUS_MAX, params.radius);
        params.setRadiusPercent(-5);
        assertEquals(ShopManager.RADIUS_MIN, params.radius);
        params.groupLabel = "Les Halles";
        assertFalse(params.isEmpty());
        assertEquals(params, params.clone());
        ShopManager.SearchParams other = params.clone();
        other.aroundMe = true;
        // Changing only aroundMe is enough to make a clone unequal.
        assertNotEquals(params, other);
    }

    @Test
    public void reservationValidationOrder() {
        PostReserve.PostReserveParams params = new PostReserve.PostReserveParams();
        // Each pass checks the current error and then fills that field, so the next missing field
        // is reported, proving the order first name, last name, email, phone, count.
        String[] expected = {"firstnameIsRequired", "lastnameIsRequired", "emailIsRequired", "phoneIsRequired", "personCountIsRequired"};
        String[] values = {"Paul", "Martin", "pas-un-email", "0611223344", "02"};
        for (int i = 0; i < expected.length; i++) {
            // The expected message is looked up by resource name.
            assertEquals(mContext.getString(mContext.getResources().getIdentifier(expected[i], "string", mContext.getPackageName())), params.getValidationError(mContext));
            if (i == 0) params.prenom = values[0];
            if (i == 1) params.nom = values[1];
            if (i == 2) params.email = values[2];
            if (i == 3) params.telephone = values[3];
            if (i == 4) params.nb_personnes = values[4];
        }
        // With every field filled, the malformed email is reported before the count "02" is
        // checked.
        assertEquals(mContext.getString(R.string.emailIsInvalid), params.getValidationError(mContext));
        params.email = "paul@example.fr";
        // A count written "02" is rejected even with a valid email.
        assertEquals(mContext.getString(R.string.personCountIsInvalid), params.getValidationError(mContext));
        params.nb_personnes = "2";
        assertNull(params.getValidationError(mContext));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void gameOncePerTwentyFourHoursPerShop() throws Exception {
        GameManager games = GameManager.getSingleton(mContext);
        // The first check for a shop records a play and returns true; the next returns false, and
        // another shop is independent.
        assertTrue(games.isPlayable(12));
        assertFalse(games.isPlayable(12));
        assertTrue(games.isPlayable(13));
        Field data = JsonPreferenceManager.class.getDeclaredField("mData");
        data.setAccessible(true);
        ((Map<Integer, Long>) data.get(games)).put(12, System.currentTimeMillis() - 86400000L - 1000);
        assertTrue(games.isPlayable(12));
        // After a restart the plays are read back from the preferences.
        Field singleton = GameManager.class.getDeclaredField("sSingleton");
        singleton.setAccessible(true);
        // Clearing the singleton forces a reload, and the play just recorded keeps shop 12
        // blocked.
        singleton.set(null, null);
        assertFalse(GameManager.getSingleton(mContext).isPlayable(12));
    }

    private AccountManager accountOfClient1() {
        AccountManager account = AccountManager.getSingleton(mContext);
        // Sets the account's client id to 1 so server calls act for that client.
        account.getData().id_client = 1;
        return account;
    }

    @Test
    public void accountSetAllAndUnsavedChanges() {
        AccountManager account = accountOfClient1();
        AccountInfo info = new AccountInfo();
        info.id_client = 1;
        info.prenom = "Claire";
        info.contact = 1;
        Commerce commerce = new Commerce();
        commerce.id_commerce = 12;
        commerce.nom_commerce = "Le Bistrot du Port";
        info.commerce = new Commerce[]{commerce};
        List<String> events = new ArrayList<>();
        account.addListener(new AccountManager.AccountManagerListener() {
            public void onAccountChange() { events.add("change"); }
            public void onAccountReset() { events.add("reset"); }
        });
        // setAll fires a reset then a change, leaves no unsaved change, copies the first name into
        // p_prenom and registers each listed commerce as a favourite with an empty city.
        account.setAll(info);
        assertFalse(account.unSavedChange());
        assertEquals("Claire", account.getData().p_prenom);
        assertTrue(FavoriteManager.getSingleton(mContext).exist(12));
        assertEquals("", FavoriteManager.getSingleton(mContext).getFavorite(12).city);
        account.setFirstName("Clara");
        assertTrue(account.unSavedChange());
        account.setFirstName("Claire");
        // Setting the name back to the saved value clears the flag, so changes are compared
        // against the saved data.
        assertFalse(account.unSavedChange());
        account.setContact(false);
        assertTrue(account.unSavedChange());
        // Each of the three setter calls fires one change after the reset.
        assertEquals(List.of("reset", "change", "change", "change"), events);
    }

    @Test
    public void favoritesChangeLocallyOnlyAfterTheServer() {
        accountOfClient1();
        FavoriteManager favorites = FavoriteManager.getSingleton(mContext);
        List<String> results = new ArrayList<>();
        favorites.addListener(new FavoriteManager.FavoriteManagerListener() {
            public void onFavoriteManagerAddFavorite(int id, boolean ok) { results.add("add " + id + " " + ok); }
            public void onFavoriteManagerRemoveFavorite(int id, boolean ok) { results.add("remove " + id + " " + ok); }
        });
        Shop unknown = new Shop();
        unknown.id_commerce = 99;
        // The server refuses shop 99, so the listener reports false and nothing is stored locally.
        favorites.addFavorite(unknown);
        waitFor("refused add", () -> results.size() == 1);
        assertFalse(favorites.exist(99));
        Shop shop = new Shop();
        shop.id_commerce = 14;
        shop.nom = "Mode & Co";
        favorites.addFavorite(shop);
        waitFor("add", () -> results.size() == 2);
        assertTrue(favorites.exist(14));
        // The server stored the favourite with menu 0.
        assertTrue(server.data().state().toString().contains("{\"id_commerce\":14,\"menu\":0}"));
        // With a client id the server does not know, the removal is refused and the favourite
        // stays.
        AccountManager.getSingleton(mContext).getData().id_client = 42;
        favorites.removeFavorite(14);
        waitFor("refused remove", () -> results.size() == 3);
        assertTrue(favorites.exist(14));
        AccountManager.getSingleton(mContext).getData().id_client = 1;
        favorites.removeFavorite(14);
        waitFor("remove", () -> results.size() == 4);
        assertFalse(favorites.exist(14));
        assertEquals(List.of("add 99 false", "add 14 true", "remove 14 false", "remove 14 true"), results);
    }
}
