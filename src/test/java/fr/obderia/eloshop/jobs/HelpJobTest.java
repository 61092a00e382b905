/*
 * Opens the help section without an account, waits for the three rows fetched from the server, and
 * taps the row at position 1. The HelpContent screen must then show that entry's title and its
 * HTML body as text. The body is trimmed before it is compared.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.MainFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.submainfragments.HelpContent;

public class HelpJobTest extends AppTestCase {

    @Test
    public void faqFromTheServerOpensItsHtml() {
        launch(false);
        openSection(MainFragment.HELP);
        ListView faq = sectionList();
        // The rows come from the server, so both an adapter and the full count of three are
        // awaited before the texts are read.
        waitFor("help rows", () -> faq.getAdapter() != null && faq.getCount() == 3);
        assertTrue(texts(faq).contains("Les offres"));
        shadowOf(faq).performItemClick(1);
        idle();
        assertTrue(top() instanceof HelpContent);
        assertEquals("Les offres", text(R.id.help_contentTitle));
        assertEquals("Les offres reçues apparaissent dans Mes offres.", text(R.id.help_contentText).trim());
    }
}
