/*
 * Covers push messaging. On launch with an account, the app must replace an old token stored on
 * external storage with a new registration: the server's channel 1 and its all list must hold the
 * new id, and the file must be rewritten. Notification taps are replayed as new intents carrying
 * pushData, whose keys decide what opens. A received message is passed from the broadcast to
 * GcmIntentService, run by hand, which posts a notification and sets the offer counter. Tapping
 * that notification opens the shop on its offer.
 */
package fr.obderia.eloshop.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import fr.obderia.eloshop.AppTestCase;
import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.MainActivity;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.manager.OfferManager;
import fr.obderia.eloshop.push.GcmIntentService;
import fr.obderia.eloshop.subdetailfragments.DetailAction;

public class PushJobTest extends AppTestCase {

    @Test
    public void registersOnResumeAndUnregistersTheOldId() throws Exception {
        // A token left on the storage by an earlier install, still registered on the server.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file sits under external storage, which is marked as mounted above. mkdirs creates
        // its missing folders before the write.
        File token = new File(Environment.getExternalStorageDirectory(), "data/fr.obderia.eloshop/push_token");
        token.getParentFile().mkdirs();
        Files.write(token.toPath(), "OLDPHONEID".getBytes());
        JsonArray channel = new JsonArray();
        channel.add("OLDPHONEID");
        // Channel 1 on the server starts with only the old id registered.
        server.data().state().getAsJsonObject("push").add("1", channel);

        launchWithAccount();
        // Passes only when the channel holds exactly one id and that id is not the old one, so the
        // old id must be removed and a new one added.
        waitFor("registration", () -> server.data().state().getAsJsonObject("push").getAsJsonArray("1").size() == 1
                && !server.data().state().getAsJsonObject("push").getAsJsonArray("1").get(0).getAsString().equals("OLDPHONEID"));
        String phoneId = server.data().state().getAsJsonObject("push").getAsJsonArray("1").get(0).getAsString();
        assertTrue(phoneId.startsWith("APA91"));
        // The new id must also appear in the server's all list.
        assertTrue(server.data().state().getAsJsonObject("push").getAsJsonArray("all").contains(new com.google.gson.JsonPrimitive(phoneId)));
        // The stored token file must now hold the new id.
        assertEquals(phoneId, new String(Files.readAllBytes(token.toPath())));
    }

    /**
     * Replays a notification tap as a new intent to the running activity, carrying only the
     * pushData extra.
     */
    private void tapNotification(String pushData) {
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("pushData", pushData));
    }

    @Test
    public void notificationDataKeyOrder() {
        launch(false);
        waitFor("shops", () -> ((android.widget.ListView) find(R.id.listList)).getCount() > 0);
        // With commerce_id 0, no detail must open, even though an offer id is present.
        tapNotification("{\"commerce_id\":0,\"offre_id\":5}");
        idle();
        assertTrue(!(top() instanceof DetailFragment));
        // With news_id and offre_id both present, the offer is opened: the detail content must be
        // the action page.
        tapNotification("{\"commerce_id\":12,\"news_id\":31,\"offre_id\":5}");
        waitFor("offer first", () -> activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailAction);
        activity.onBackPressed();
        // Two back presses return to the list before the next tap.
        activity.onBackPressed();
        idle();
        tapNotification("{\"commerce_id\":12,\"product_id\":43,\"url\":\"http://bistrot.example\"}");
        waitFor("product page", () -> screen().contains("Moules de bouchot, frites maison."));
        // The product page is shown inside the app; no outside activity is started for the url.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void messageShowsNotificationThatOpensTheShopOnItsOffer() {
        launch(false);
        waitFor("shops", () -> ((android.widget.ListView) find(R.id.listList)).getCount() > 0);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName())
                .putExtra("data.title", "EloShop")
                .putExtra("data.alert", "{\"loc-key\":\"push_new_offer\",\"loc-args\":[\"Le Bistrot du Port\"]}")
                .putExtra("data.badge", "2")
                .putExtra("data.data", "{\"commerce_id\":12,\"offre_id\":5}");
        // Sent as an ordered broadcast restricted to the app's package; the receiver is expected
        // to start GcmIntentService.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(message, null);
        idle();
        Intent toService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), toService.getComponent().getClassName());
        // The started service does not run by itself here, so the test builds it and handles the
        // captured intent synchronously.
        Robolectric.buildIntentService(GcmIntentService.class, toService).handleIntent();
        idle();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The text comes from the loc-key and loc-args in the alert JSON, with the shop name
        // filled in.
        assertEquals("Nouvelle offre chez Le Bistrot du Port !", shadowOf(notification).getContentText().toString());
        // The badge value of 2 in the message sets the offer counter.
        assertEquals(2, OfferManager.getSingleton(activity).getCounter());

        // Replays the notification's saved intent, as the system would on a tap.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        waitFor("shop on its offer", () -> top() instanceof DetailFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.detailContent) instanceof DetailAction);
        assertEquals("Le Bistrot du Port", text(R.id.detailTitle));
    }
}
