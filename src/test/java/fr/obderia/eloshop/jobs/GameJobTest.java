/*
 * Plays the shop's game from the detail menu. The first test has an account and a fresh play
 * record: one tap disables the button, the server answer shows the losing text, and the play count
 * under key 12 becomes 1. A second tap then gets the already-played alert. The second test presets
 * that count and delays the answer past the spin, expecting a win text. The third shows that
 * playing without an account opens the Account screen.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.submainfragments.Account;

public class GameJobTest extends AppTestCase {

    @Test
    public void playOnceADayAndTheServerSaysLose() {
        launchWithAccount();
        openShopFromList("Le Bistrot du Port");
        shadowOf(activity).clickMenuItem(R.id.actionGame);
        idle();
        find(R.id.btnPlay).performClick();
        // The button is already disabled right after the tap, before any answer, so it cannot
        // start a second spin.
        assertTrue(!find(R.id.btnPlay).isEnabled());
        waitFor("end of the game", () -> find(R.id.textViewYouLose).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.youLose), text(R.id.textViewYouLose));
        // Reads the fake server's plays object directly to prove that exactly one play was
        // recorded for key 12.
        assertEquals(1, server.data().state().getAsJsonObject("plays").get("12").getAsInt());
        find(R.id.btnPlay).performClick();
        assertEquals(activity.getString(R.string.alreadyPlay), latestAlert());
    }

    @Test
    public void aWinAnsweredAfterTheSpinShowsAsAWin() throws InterruptedException {
        // The play record is set before launch, so the app starts against server state that
        // already holds a count for this shop.
        server.data().state().getAsJsonObject("plays").addProperty("12", 1);
        launchWithAccount();
        openShopFromList("Le Bistrot du Port");
        shadowOf(activity).clickMenuItem(R.id.actionGame);
        idle();
        // The tap and the 6500 ms sleep run while this thread holds the monitor of server.data(),
        // so any code that synchronizes on that object waits until the sleep ends.
        synchronized (server.data()) {
            find(R.id.btnPlay).performClick();
            // The server answers only once the six-second spin is over.
            Thread.sleep(6500);
        }
        waitFor("end of the game", () -> find(R.id.textViewYouLose).getVisibility() == View.VISIBLE);
        assertEquals("Gagné : un café offert !", text(R.id.textViewYouLose));
    }

    @Test
    public void needsAnAccount() {
        launch(false);
        openShopFromList("Le Bistrot du Port");
        shadowOf(activity).clickMenuItem(R.id.actionGame);
        idle();
        find(R.id.btnPlay).performClick();
        idle();
        assertEquals(activity.getString(R.string.no_account_for_play), latestAlert());
        // The fragment in placeholder_content is checked directly to confirm that the Account
        // screen replaced the game.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.placeholder_content) instanceof Account);
    }
}
