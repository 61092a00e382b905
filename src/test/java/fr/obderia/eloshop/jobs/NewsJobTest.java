/*
 * Covers a shop's news. The toolbar submenu entry shows a count, the news list holds two rows, and
 * tapping the row at position 1 opens its HTML page in the detail content. A second test leaves
 * the detail before the news answer arrives and expects the main screen to stay on top.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.MainFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.subdetailfragments.DetailHTMLContent;
import fr.obderia.eloshop.subdetailfragments.DetailNews;

public class NewsJobTest extends AppTestCase {

    @Test
    public void newsListOpensEachHtml() {
        launch(false);
        openShopFromList("Le Bistrot du Port");
        idle();
        Toolbar toolbar = (Toolbar) find(R.id.toolbar);
        // The news entry sits in the submenu of the first toolbar item, and its title carries a
        // count in parentheses.
        assertEquals("Actualités (1)", toolbar.getMenu().getItem(0).getSubMenu().findItem(R.id.actionNews).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.actionNews);
        waitFor("news", () -> activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailNews);
        ListView news = (ListView) find(R.id.listView);
        assertEquals(2, news.getCount());
        shadowOf(news).performItemClick(1);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailHTMLContent);
        assertTrue(screen().contains("Un concert de jazz chaque vendredi soir."));
    }

    @Test
    public void newsArrivingAfterTheDetailIsLeftAreDropped() {
        launch(false);
        openShopFromList("Le Bistrot du Port");
        shadowOf(activity).clickMenuItem(R.id.actionNews);
        // Back is pressed at once, before the requested news can arrive. After the waiter hides,
        // the main fragment must still be on top, so the late answer must not open a news screen.
        activity.onBackPressed();
        waitFor("news answer", () -> !waiterShown());
        assertTrue(top() instanceof MainFragment);
    }
}
