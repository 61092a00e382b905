/*
 * Opens a shop's meals from the detail menu. The sticky-header list must hold three meals and show
 * a category header. The test finds the meal with id 42 by scanning the items, clicks it through
 * the wrapped list, and expects the meal's HTML page, fetched from the server, in the detail
 * content.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.subdetailfragments.DetailHTMLContent;
import fr.obderia.eloshop.subdetailfragments.DetailMeals;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MealsJobTest extends AppTestCase {

    @Test
    public void mealsGroupedByCategoryOpenTheirFetchedHtml() {
        launch(false);
        openShopFromList("Le Bistrot du Port");
        shadowOf(activity).clickMenuItem(R.id.actionShowMeals);
        waitFor("meals", () -> activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailMeals);
        StickyListHeadersListView meals = (StickyListHeadersListView) find(R.id.stickyListHeadersListView);
        assertEquals(3, meals.getCount());
        assertTrue(screen().contains("Entrées"));
        // Stays -1 if no meal has id 42. The last match wins if there are several.
        int soup = -1;
        // Scans the items for the meal id instead of using a fixed position, so the test does not
        // depend on row order.
        for (int i = 0; i < meals.getCount(); i++) {
            if (((fr.obderia.eloshop.api.data.Meal) meals.getItemAtPosition(i)).id_plat == 42) soup = i;
        }
        // Clicks through the ListView that the sticky-header view wraps, passing the found
        // position as both position and id.
        meals.getWrappedList().performItemClick(null, soup, soup);
        waitFor("meal page", () -> activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailHTMLContent);
        assertTrue(screen().contains("Servie avec sa rouille."));
    }
}
