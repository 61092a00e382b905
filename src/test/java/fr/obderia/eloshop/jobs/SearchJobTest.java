/*
 * Exercises the search screen opened from the toolbar: free text, category, group picker and the
 * around-me option driven through Robolectric's location shadow. Filters take effect when the
 * screen is left with back, after which the shop list is queried again and polled until its count
 * matches. The fixture list holds four shops, so every count below is relative to that.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.GroupsFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.SearchFragment;
import fr.obderia.eloshop.manager.ShopManager;
import fr.obderia.eloshop.views.FloatHintEditText;
import fr.obderia.eloshop.views.SpinnerEx;

public class SearchJobTest extends AppTestCase {

    private ListView list() {
        return (ListView) find(R.id.listList);
    }

    /**
     * Waits for all four shops before opening search, so the later counts compare against a loaded
     * list.
     */
    private void openSearch() {
        launch(false);
        waitFor("shops", () -> list().getCount() == 4);
        shadowOf(activity).clickMenuItem(R.id.actionSearch);
        idle();
        assertTrue(top() instanceof SearchFragment);
    }

    /**
     * Robolectric shadows this service, letting tests switch providers and push location fixes.
     */
    private LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void textAndCategoryAppliedOnLeavingAndMarkedInToolbar() {
        openSearch();
        ((FloatHintEditText) find(R.id.editTextSearch)).setText("rochelle");
        SpinnerEx categories = (SpinnerEx) find(R.id.spinnerExCategories);
        // Selecting before the categories arrive would index an empty adapter, so the four entries
        // are awaited first.
        waitFor("categories", () -> categories.getAdapter().getCount() == 4);
        categories.setSelection(1);
        // Leaving with back is what applies the filters; until then the list keeps its four shops.
        activity.onBackPressed();
        waitFor("filtered shops", () -> list().getCount() == 1);
        assertTrue(texts(list().getChildAt(0)).contains("Le Bistrot du Port"));
        Toolbar toolbar = (Toolbar) find(R.id.toolbar);
        // While a filter is set, the toolbar shows the actionSearchSetted item instead of the
        // plain search item.
        assertTrue(toolbar.getMenu().findItem(R.id.actionSearchSetted).isVisible());
        assertTrue(!toolbar.getMenu().findItem(R.id.actionSearch).isVisible());
    }

    @Test
    public void groupPicker() {
        openSearch();
        FloatHintEditText group = (FloatHintEditText) find(R.id.editTextGroup);
        // The group field stays disabled until the groups have loaded.
        waitFor("groups", () -> group.isEnabled());
        group.performClick();
        idle();
        assertTrue(top() instanceof GroupsFragment);
        // Picking the second group fills the field and returns to the search screen.
        shadowOf((ListView) find(R.id.listView)).performItemClick(1);
        idle();
        assertEquals("Les Halles du Port", ((FloatHintEditText) find(R.id.editTextGroup)).getText().toString());
        activity.onBackPressed();
        waitFor("shops of the group", () -> list().getCount() == 2);
    }

    @Test
    public void aroundMeAsksForLocationWhenOff() {
        // With location off, switching around-me on shows the enableLocation alert and turns the
        // switch back off.
        shadowOf(locations()).setLocationEnabled(false);
        openSearch();
        ((SwitchCompat) find(R.id.switchCompatAroundMe)).setChecked(true);
        assertEquals(activity.getString(R.string.enableLocation), latestAlert());
        assertTrue(!((SwitchCompat) find(R.id.switchCompatAroundMe)).isChecked());
    }

    @Test
    public void aroundMeWithNoFixEndsAfterTenSeconds() {
        // GPS is enabled but no fix is ever pushed, so the search waits on a location.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openSearch();
        ((SwitchCompat) find(R.id.switchCompatAroundMe)).setChecked(true);
        activity.onBackPressed();
        idle();
        // The shop manager stays in refresh while it waits for a fix.
        assertTrue(ShopManager.getSingleton(activity).isOnRefresh());
        // Advancing the main looper by ten seconds ends the wait, and the list falls back to all
        // four shops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("shops without a location", () -> !ShopManager.getSingleton(activity).isOnRefresh() && list().getCount() == 4);
    }

    @Test
    public void aroundMeWithRadius() {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openSearch();
        ((SwitchCompat) find(R.id.switchCompatAroundMe)).setChecked(true);
        assertEquals(View.VISIBLE, find(R.id.seekBarRadius).getVisibility());
        // Around-me shows the radius bar, which starts at 20 km.
        assertEquals("20 km", text(R.id.textViewRadiusValue));
        activity.onBackPressed();
        idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.1591);
        here.setLongitude(-1.1520);
        here.setAccuracy(10);
        // Only two fixture shops lie within 20 km of this simulated fix.
        shadowOf(locations()).simulateLocation(here);
        waitFor("shops within 20 km", () -> list().getCount() == 2);
    }
}
