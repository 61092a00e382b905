/*
 * Drives the reservation form end to end against the test server. The form is opened from a shop's
 * detail screen, its prefilled account fields are checked, a date and a time are picked through
 * the platform dialogs, and the form is submitted. Validation errors and server refusals show up
 * as the latest alert, and the form stays on top until a success alert brings the detail screen
 * back. Each test then reads the server's JSON state to confirm what was stored, or that nothing
 * was.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.ReservationFragment;

public class ReservationJobTest extends AppTestCase {

    @Test
    public void prefilledFormValidatedThenSent() {
        launchWithAccount();
        openShopFromList("Le Bistrot du Port");
        find(R.id.detailReserve).performClick();
        // The click only schedules a fragment transaction, so the main looper must run before
        // top() can see the new fragment.
        idle();
        assertTrue(top() instanceof ReservationFragment);
        assertEquals("Claire", text(R.id.editTextFirstname));
        assertEquals("claire@example.fr", text(R.id.editTextEmail));
        assertEquals("2", text(R.id.editTextQuantity));

        find(R.id.editTextDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePickerDialog months are zero-based, so 0 is January; the field then shows
        // day/month/year, 05/01/2027.
        date.updateDate(2027, 0, 5);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("05/01/2027", text(R.id.editTextDate));
        find(R.id.editTextTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(20, 15);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("20:15", text(R.id.editTextTime));

        // A count of zero is rejected locally, so no request is sent and the alert carries
        // personCountIsInvalid.
        type(R.id.editTextQuantity, "0");
        find(R.id.btnReserve).performClick();
        assertEquals(activity.getString(R.string.personCountIsInvalid), latestAlert());
        type(R.id.editTextQuantity, "4");
        find(R.id.btnReserve).performClick();
        // Submission answers asynchronously, so the success alert is polled rather than asserted
        // at once.
        waitFor("success", () -> activity.getString(R.string.reserveSuccess).equals(latestAlert()));
        assertTrue(top() instanceof DetailFragment);
        // The last name was never typed; it comes from the account prefill and reaches the first
        // stored reservation.
        JsonObject reservation = server.data().state().getAsJsonArray("reservations").get(0).getAsJsonObject();
        assertEquals("Dupont", reservation.get("nom").getAsString());
        assertEquals("05/01/2027", reservation.get("date").getAsString());
        assertEquals("4", reservation.get("nb_personnes").getAsString());
    }

    @Test
    public void withoutAccountOneIsMadeFromTheEmail() {
        // Unlike launchWithAccount, nothing is prefilled here, so the first submit stops on the
        // first missing field, the first name.
        launch(false);
        openShopFromList("Le Bistrot du Port");
        find(R.id.detailReserve).performClick();
        idle();
        find(R.id.btnReserve).performClick();
        assertEquals(activity.getString(R.string.firstnameIsRequired), latestAlert());
        type(R.id.editTextFirstname, "Paul");
        type(R.id.editTextLastname, "Martin");
        type(R.id.editTextEmail, "paul@example.fr");
        type(R.id.editTextPhone, "0611223344");
        find(R.id.btnReserve).performClick();
        waitFor("success", () -> activity.getString(R.string.reserveSuccess).equals(latestAlert()));
        JsonObject reservation = server.data().state().getAsJsonArray("reservations").get(0).getAsJsonObject();
        // The server creates a client from the typed email as the second entry of its clients
        // array, and the reservation points at that id, 2.
        assertEquals("2", reservation.get("id_client").getAsString());
        assertEquals("paul@example.fr", server.data().state().getAsJsonArray("clients").get(1).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void refusedByTheServerKeepsTheForm() {
        launchWithAccount();
        openShopFromList("Le Bistrot du Port");
        find(R.id.detailReserve).performClick();
        idle();
        // Dropping the first client record after the form has opened makes the server refuse the
        // submit with the error shown as api_error_1.
        server.data().state().getAsJsonArray("clients").remove(0);
        find(R.id.btnReserve).performClick();
        waitFor("refusal", () -> activity.getString(R.string.api_error_1).equals(latestAlert()));
        // A refusal leaves the form on top with its input and stores no reservation.
        assertTrue(top() instanceof ReservationFragment);
        assertEquals(0, server.data().state().getAsJsonArray("reservations").size());
    }
}
