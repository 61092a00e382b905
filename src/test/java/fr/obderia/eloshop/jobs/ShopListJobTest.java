/*
 * Covers the states of the main shop list: loading, list, error with retry, empty result with
 * clear-search, pull-to-refresh and rotation. Each test edits the server's JSON state to provoke a
 * state, then polls the visibility of the matching layout and the list count. The fixture serves
 * four shops.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.MainActivity;
import fr.obderia.eloshop.MainFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.manager.ShopManager;
import fr.obderia.eloshop.submainfragments.ListShop;

public class ShopListJobTest extends AppTestCase {

    /**
     * Looked up on each call because a rotation replaces the activity and all its views.
     */
    private ListView list() {
        return (ListView) activity.findViewById(R.id.listList);
    }

    /**
     * Throws if the id is missing from the current layout.
     */
    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheShopsWithTheirOfferBadges() {
        // The loader shows from the start until the first answer.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(MainFragment.FIRST_TIME, false).commit();
        // The activity is only created and started here, stopping before postCreate and resume, so
        // the loader can be seen before any answer. FIRST_TIME false means the list is shown
        // rather than the tutorial.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        assertTrue(shown(R.id.linearLayoutProgress));
        controller.postCreate(null).resume().visible();
        waitFor("shops", () -> list().getCount() == 4);
        assertTrue(shown(R.id.listSwipeRefreshLayout));
        // The first row is built from the adapter; "1" is the shop's offer badge.
        View row = list().getAdapter().getView(0, null, list());
        assertTrue(texts(row).contains("Le Bistrot du Port"));
        assertTrue(texts(row).contains("1"));
    }

    @Test
    public void errorThenRetry() {
        // Removing the shops array makes the list request fail; the array is kept so it can be put
        // back before the retry.
        JsonArray shops = server.data().state().remove("shops").getAsJsonArray();
        launch(false);
        waitFor("error", () -> shown(R.id.linearLayoutError));
        assertTrue(((TextView) activity.findViewById(R.id.textViewError)).getText().length() > 0);
        server.data().state().add("shops", shops);
        activity.findViewById(R.id.btnRetry).performClick();
        waitFor("shops after retry", () -> shown(R.id.listSwipeRefreshLayout) && list().getCount() == 4);
    }

    @Test
    public void emptyResultThenClearSearch() {
        launch(false);
        waitFor("shops", () -> list().getCount() == 4);
        // A text that matches no shop brings up the empty layout, whose clear button drops the
        // search and reloads all four shops.
        ShopManager.SearchParams params = new ShopManager.SearchParams();
        params.fullTextSearch = "introuvable";
        ShopManager.getSingleton(activity).setSearchParams(params);
        waitFor("empty result", () -> shown(R.id.linearLayoutEmpty));
        activity.findViewById(R.id.btnClearSearch).performClick();
        waitFor("shops again", () -> shown(R.id.listSwipeRefreshLayout) && list().getCount() == 4);
    }

    @Test
    public void pullToRefreshAsksTheServerAgain() {
        launch(false);
        waitFor("shops", () -> list().getCount() == 4);
        JsonObject shop = new JsonObject();
        // A fifth shop is added on the server only, so just a real new request can show five rows.
        shop.addProperty("id_commerce", 16);
        shop.addProperty("id_type", 2);
        shop.addProperty("nom", "Librairie du Marché");
        shop.addProperty("ville", "La Rochelle");
        shop.addProperty("latitude", 46.16);
        shop.addProperty("longitude", -1.15);
        server.data().state().getAsJsonArray("shops").add(shop);
        ListShop listShop = (ListShop) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragmentPlaceHolder);
        // Calls the swipe-refresh callback directly, as a pull would.
        listShop.onRefresh();
        waitFor("refreshed shops", () -> list().getCount() == 5);
    }

    @Test
    public void rotationKeepsTheList() {
        launch(false);
        waitFor("shops", () -> list().getCount() == 4);
        rotate();
        // list() can be null until the recreated activity has laid out its list.
        waitFor("shops after rotation", () -> list() != null && list().getCount() == 4);
        // A rotation on a shop's detail, the list being behind it.
        openShopFromList("Le Bistrot du Port");
        // The detail screen is rotated with the list behind it, and back must bring the list back
        // with its four shops.
        rotate();
        activity.onBackPressed();
        waitFor("shops after back", () -> list() != null && list().getCount() == 4);
    }
}
