/*
 * Checks what a pause and resume of the activity triggers: the account is fetched again from the
 * server, and the navigation drawer's badge and mark views follow the managers' state.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.OfferManager;

public class ResumeJobTest extends AppTestCase {

    /**
     * A row is built fresh from the adapter so the check does not depend on which drawer children
     * are laid out.
     */
    private ViewGroup drawerRow(int position) {
        ListView drawer = (ListView) find(R.id.left_drawer);
        return (ViewGroup) drawer.getAdapter().getView(position, null, drawer);
    }

    @Test
    public void refreshesTheAccountAndTheDrawerMarks() {
        launchWithAccount();
        assertEquals("Claire", AccountManager.getSingleton(activity).getData().prenom);
        server.data().state().getAsJsonArray("clients").get(0).getAsJsonObject().addProperty("prenom", "Clara");
        OfferManager.getSingleton(activity).setCounter(2);
        // Pausing and resuming is what starts the account refresh; the server-side first name
        // changed beforehand is the signal polled for.
        controller.pause().resume();
        waitFor("account refreshed", () -> "Clara".equals(AccountManager.getSingleton(activity).getData().prenom));
        // Child 3 of row 4 is the counter badge, visible and showing the offer counter set just
        // before.
        assertEquals(View.VISIBLE, drawerRow(4).getChildAt(3).getVisibility());
        assertEquals("2", ((android.widget.TextView) drawerRow(4).getChildAt(3)).getText().toString());
        // Row 2's mark stays hidden while the local account matches the server copy; changing the
        // first name away from it makes the mark visible.
        assertEquals(View.GONE, drawerRow(2).getChildAt(2).getVisibility());
        AccountManager.getSingleton(activity).setFirstName("Claire");
        assertEquals(View.VISIBLE, drawerRow(2).getChildAt(2).getVisibility());
    }
}
