/*
 * Covers the favourite star from two entry points. Without an account, tapping a list row's arrow
 * shows the no-account alert and puts the Account screen on top. With an account, starring in the
 * shop detail must reach the fake server's first client. The favourites section must then list the
 * shop and open its detail when tapped.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.JsonArray;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.MainFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.submainfragments.Account;

public class FavoritesJobTest extends AppTestCase {

    @Test
    public void starWithoutAccountAsksForOne() {
        launch(false);
        ListView list = (ListView) find(R.id.listList);
        // Row 0's arrow can only be found once the list has its four child rows.
        waitFor("shops", () -> list.getChildCount() == 4);
        list.getChildAt(0).findViewById(R.id.arrow).performClick();
        idle();
        assertEquals(activity.getString(R.string.no_account_for_fav), latestAlert());
        assertTrue(top() instanceof Account);
    }

    @Test
    public void starInDetailThenFavoritesSectionOpensIt() {
        launchWithAccount();
        openShopFromList("Mode & Co");
        find(R.id.detailStar).performClick();
        // Holds the live server array, not a copy of its size, so the lambda below rereads its
        // size on each check and sees the entry the star adds. The expected count is two.
        JsonArray favorites = server.data().state().getAsJsonArray("clients").get(0).getAsJsonObject().getAsJsonArray("favorites");
        waitFor("favourite on the server", () -> favorites.size() == 2);
        activity.onBackPressed();
        idle();
        openSection(MainFragment.FAVORITE);
        ListView favoriteList = sectionList();
        assertEquals(2, favoriteList.getCount());
        assertTrue(texts(favoriteList).contains("Mode & Co"));
        // Position 1 is tapped because the title assertion below expects that row to be the
        // starred shop.
        shadowOf(favoriteList).performItemClick(1);
        waitFor("detail", () -> top() instanceof DetailFragment);
        assertEquals("Mode & Co", text(R.id.detailTitle));
    }
}
