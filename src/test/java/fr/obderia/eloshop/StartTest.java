package fr.obderia.eloshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsToolbarAndDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertEquals(activity.findViewById(R.id.toolbar), activity.getSupportActionBar() == null ? null : activity.findViewById(R.id.toolbar));
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        assertEquals(7, drawer.getCount());
    }
}
