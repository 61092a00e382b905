/*
 * Checks back navigation. The back key first closes an open drawer, then takes a section back to
 * the shop list, and then asks whether to quit. The toolbar arrow pops one screen at a time: first
 * the map inside a shop's detail, then the detail itself. section() reads the fragment in the main
 * placeholder, and top() the visible fragment in placeholder_content.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.MainFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.subdetailfragments.DetailMap;
import fr.obderia.eloshop.submainfragments.Account;
import fr.obderia.eloshop.submainfragments.ListShop;

public class BackJobTest extends AppTestCase {

    private Object section() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragmentPlaceHolder);
    }

    @Test
    public void drawerThenSectionThenQuitQuestion() {
        launch(false);
        idle();
        DrawerLayout drawer = (DrawerLayout) find(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open after one idle.
        drawer.openDrawer(Gravity.START, false);
        idle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        // The host draws the frames of the closing drawer.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each, about 960 ms, give the close animation time to end before the
        // drawer state is checked.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertTrue(!drawer.isDrawerOpen(Gravity.START));
        assertTrue(section() instanceof ListShop);

        openSection(MainFragment.ACCOUNT);
        assertTrue(section() instanceof Account);
        activity.onBackPressed();
        idle();
        assertTrue(section() instanceof ListShop);

        // At the list, with the drawer closed, back shows the quit_confirm question.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.quit_confirm), latestAlert());
    }

    @Test
    public void toolbarArrowPopsOneScreen() {
        launch(false);
        openShopFromList("Le Bistrot du Port");
        find(R.id.detailPin).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailMap);
        Toolbar toolbar = (Toolbar) find(R.id.toolbar);
        ImageButton arrow = null;
        // The arrow is the toolbar's ImageButton child; if there were several, the last one found
        // would be kept.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) arrow = (ImageButton) toolbar.getChildAt(i);
        }
        arrow.performClick();
        idle();
        assertTrue(top() instanceof DetailFragment);
        // The first tap removes only the map from detailContent; the shop detail stays on top.
        assertTrue(!(activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailMap));
        arrow.performClick();
        idle();
        // The second tap leaves the detail, and the shop list is visible again.
        assertTrue(section() instanceof ListShop);
        assertEquals(View.VISIBLE, find(R.id.listList).getVisibility());
    }
}
