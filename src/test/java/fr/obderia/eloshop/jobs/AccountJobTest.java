/*
 * Robolectric scenarios for the account screen: editing and saving the profile, Facebook login,
 * and the iBeacon checkbox with its Bluetooth notice and service start. Each test launches
 * MainActivity past the tutorial and opens the account section from the drawer. It then checks
 * both the views and the JSON state held by the server. The simplefb.* system properties supply
 * the Facebook identity; the @After method clears them so the next test starts without one.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.MainFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.services.IBeaconService;

public class AccountJobTest extends AppTestCase {

    /**
     * Index 1 of the server's clients array. The app starts with no saved account, so the save is
     * expected to create this second client, and the test checks that getId() returns 2.
     */
    private JsonObject lastClient() {
        return server.data().state().getAsJsonArray("clients").get(1).getAsJsonObject();
    }

    @After
    public void forgetFacebookAccount() {
        System.clearProperty("simplefb.first_name");
        System.clearProperty("simplefb.last_name");
        System.clearProperty("simplefb.email");
    }

    @Test
    public void typedFieldsAreKeptMarkedUnsavedThenSaved() {
        launch(false);
        openSection(MainFragment.ACCOUNT);
        type(R.id.accountFirstName, "Jean");
        // Typing updates the manager's data at once, before any save, and makes the not-saved
        // notice visible.
        assertEquals("Jean", AccountManager.getSingleton(activity).getData().p_prenom);
        assertEquals(View.VISIBLE, find(R.id.textViewNotSaved).getVisibility());

        find(R.id.accountBirth).performClick();
        DatePickerDialog birth = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePickerDialog months are zero-based, so (1990, 2, 5) is shown as 05/03/1990.
        birth.updateDate(1990, 2, 5);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("05/03/1990", text(R.id.accountBirth));

        openSection(MainFragment.LIST);
        // After leaving the account screen with unsaved changes, the drawer arrow is tinted red.
        // The account row at adapter position 2 shows its error circle, which is child 2 of
        // NavigationItem (icon, title, circle, counter).
        DrawerArrowDrawable toggle = (DrawerArrowDrawable) ((Toolbar) find(R.id.toolbar)).getNavigationIcon();
        assertEquals(activity.getResources().getColor(R.color.red), toggle.getColor());
        ListView drawer = (ListView) find(R.id.left_drawer);
        View accountRow = drawer.getAdapter().getView(2, null, drawer);
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) accountRow).getChildAt(2).getVisibility());

        openSection(MainFragment.ACCOUNT);
        assertEquals("Jean", text(R.id.accountFirstName));
        // This first validate has no e-mail, so it is refused with the account_error alert.
        shadowOf(activity).clickMenuItem(R.id.actionValidate);
        assertEquals(activity.getString(R.string.account_error), latestAlert());

        type(R.id.accountMail, "jean@example.fr");
        shadowOf(activity).clickMenuItem(R.id.actionValidate);
        // The save goes through the server, so the test idles until the correct_info alert shows,
        // then checks the stored fields, the new id and the hidden notice.
        waitFor("saved", () -> activity.getString(R.string.correct_info).equals(latestAlert()));
        assertEquals("Jean", lastClient().get("prenom").getAsString());
        assertEquals("05/03/1990", lastClient().get("dateNaissance").getAsString());
        assertEquals(2, AccountManager.getSingleton(activity).getId());
        assertEquals(View.GONE, find(R.id.textViewNotSaved).getVisibility());

        // The drawer toggle hands the opening on: the account screen closes the keyboard.
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(find(R.id.accountCity), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        ((DrawerLayout) find(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        idle();
        assertTrue(!shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void facebookLoginFillsNameAndEmailThenSaves() {
        // These properties provide a Facebook identity for the login. The last name never appears
        // on the screen, so it is checked in the server state instead.
        System.setProperty("simplefb.first_name", "Léa");
        System.setProperty("simplefb.last_name", "Bernard");
        System.setProperty("simplefb.email", "lea@example.fr");
        launch(false);
        openSection(MainFragment.ACCOUNT);
        find(R.id.accountLoginWithFacebookBtn).performClick();
        assertEquals("Léa", text(R.id.accountFirstName));
        assertEquals("lea@example.fr", text(R.id.accountMail));
        // No validate tap follows: the test expects the login to save the account by itself.
        waitFor("saved", () -> activity.getString(R.string.correct_info).equals(latestAlert()));
        assertEquals("Bernard", lastClient().get("nom").getAsString());
    }

    @Test
    public void facebookLoginWithoutAccountShowsAlert() {
        // With no simplefb.* properties set, the login fails and the alert's text begins with the
        // French failure message.
        launch(false);
        openSection(MainFragment.ACCOUNT);
        find(R.id.accountLoginWithFacebookBtn).performClick();
        assertTrue(latestAlert().startsWith("Connexion Facebook impossible"));
    }

    @Test
    public void iBeaconSwitchWithBluetoothWarning() {
        // BLE is declared present. The test then expects the box checked and the Bluetooth notice
        // visible, and the notice to follow the box's state.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        launch(false);
        openSection(MainFragment.ACCOUNT);
        CheckBox iBeacon = (CheckBox) find(R.id.iBeaconCheckbox);
        assertTrue(iBeacon.isChecked());
        assertEquals(View.VISIBLE, find(R.id.textViewBluetoothDisabled).getVisibility());
        iBeacon.setChecked(false);
        assertEquals(View.GONE, find(R.id.textViewBluetoothDisabled).getVisibility());
        // The started-service queue is cleared first, so getNextStartedService returns the start
        // caused by re-checking the box and not one from launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        iBeacon.setChecked(true);
        assertEquals(View.VISIBLE, find(R.id.textViewBluetoothDisabled).getVisibility());
        assertEquals(IBeaconService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
