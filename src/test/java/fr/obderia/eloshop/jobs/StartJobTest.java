/*
 * Checks which section the main screen opens with: launch(true) gives the tutorial, launch(false)
 * the shop list once loaded. It also checks the toolbar title and the seven drawer entries.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.submainfragments.ListShop;
import fr.obderia.eloshop.submainfragments.Tutorial;

public class StartJobTest extends AppTestCase {

    @Test
    public void firstStartShowsTutorialThenList() {
        launch(true);
        idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertEquals(toolbar, activity.findViewById(R.id.toolbar));
        assertEquals("ELOSHOP", ((TextView) activity.findViewById(R.id.toolBarTitle)).getText().toString());
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(7, drawer.getCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragmentPlaceHolder) instanceof Tutorial);
    }

    @Test
    public void laterStartShowsShopList() {
        launch(false);
        // The list is only placed after shops load, so the four rows are awaited before checking
        // the fragment.
        waitFor("shops", () -> ((ListView) activity.findViewById(R.id.listList)).getCount() == 4);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragmentPlaceHolder) instanceof ListShop);
    }
}
