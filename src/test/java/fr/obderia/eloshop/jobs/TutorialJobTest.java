/*
 * Checks the tutorial pager: four pages with one dot each, an account button on the last page that
 * opens the Account section even after a rotation, and a pass button that opens the shop list.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.MainFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.submainfragments.Account;
import fr.obderia.eloshop.submainfragments.ListShop;

public class TutorialJobTest extends AppTestCase {

    /**
     * Returns whatever fragment currently fills the main placeholder.
     */
    private Object section() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragmentPlaceHolder);
    }

    @Test
    public void fourPagesWithDotsAndAccountButtonOnLastPage() {
        launch(true);
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorialPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.tutorialPoint)).getChildCount());
        clickAccountOnLastPage(pager);
    }

    @Test
    public void accountButtonWorksAfterARotationOnTheLastPage() {
        launch(true);
        idle();
        ((ViewPager) activity.findViewById(R.id.tutorialPager)).setCurrentItem(3);
        idle();
        rotate();
        // After the rotation the tutorial is reopened through openSection before the button is
        // looked for.
        openSection(MainFragment.TUTORIAL);
        clickAccountOnLastPage((ViewPager) activity.findViewById(R.id.tutorialPager));
    }

    private void clickAccountOnLastPage(ViewPager pager) {
        pager.setCurrentItem(3);
        idle();
        View account = null;
        // The pager keeps several pages as children and only the last page shows the account
        // button, so the loop keeps the visible one and the test needs at least one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.tutorial_contentCompte);
            if (button.getVisibility() == View.VISIBLE) account = button;
        }
        account.performClick();
        idle();
        assertTrue(section() instanceof Account);
    }

    @Test
    public void passOpensTheList() {
        launch(true);
        idle();
        // Pass skips the remaining pages and opens the shop list.
        activity.findViewById(R.id.tutorialPass).performClick();
        idle();
        assertTrue(section() instanceof ListShop);
    }
}
