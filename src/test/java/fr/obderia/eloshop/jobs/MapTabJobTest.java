/*
 * Opens the list's map tab once all four shops are listed and checks the pins. Only the three
 * shops with coordinates get a labelled pin. Clicking a pin found by its position in the map's
 * view tree opens that shop's detail.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.R;

public class MapTabJobTest extends AppTestCase {

    @Test
    public void aPinPerShopAndItsInfoWindowOpensTheShop() {
        launch(false);
        waitFor("shops", () -> ((ListView) activity.findViewById(R.id.listList)).getCount() == 4);
        activity.findViewById(R.id.listButtonMap).performClick();
        ViewGroup map = (ViewGroup) activity.findViewById(R.id.viewMapContainer);
        // Three pins out of four listed shops is the expected count once the shop without
        // coordinates is left out.
        waitFor("pins", () -> texts(map).size() == 3);
        assertTrue(texts(map).contains("Mode & Co"));
        // The shop without coordinates gets no pin.
        assertTrue(!texts(map).contains("Épicerie Fine Océane"));
        // Walks the map container's first child, then that child's first child, then takes index
        // 2. The title check below expects this view to be the pin for that shop.
        View pin = ((ViewGroup) ((ViewGroup) ((ViewGroup) map.getChildAt(0)).getChildAt(0))).getChildAt(2);
        pin.performClick();
        waitFor("detail", () -> top() instanceof DetailFragment);
        assertEquals("Mode & Co", ((android.widget.TextView) activity.findViewById(R.id.detailTitle)).getText().toString());
    }
}
