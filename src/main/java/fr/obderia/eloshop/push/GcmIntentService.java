/*
 * Handles incoming GCM intents: a regular message with data.title, data.alert and data.data
 * becomes a status-bar notification, while one with only data.data goes to
 * processSilentNotification. The alert text may be a JSON payload naming a string resource, which
 * is looked up and formatted locally, and a data.badge value updates the OfferManager counter on
 * the main thread. Tapping the notification opens MainActivity with the raw data.data string as
 * the pushData extra. The wake lock is released after each intent, whatever its type.
 */
package fr.obderia.eloshop.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import fr.obderia.eloshop.MainActivity;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.manager.OfferManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	protected static final String TAG = "GcmIntentService";

    /**
     * Static, so the sequence is shared by all notifications this process posts;
     * getNewNotificationId is the only method here that advances it.
     */
    public static int NOTIFICATION_ID = 0;
    NotificationCompat.Builder builder;
    
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Only regular GCM messages are handled; other message types are ignored.
        if (!extras.isEmpty()  // has effect of unparcelling Bundle
                && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // The title must be present, non-empty and not "-": a missing title reads as "-" in
            // the first check, so it fails there. Both alert and data keys must also be present.
            if (!extras.getString("data.title", "-").equals("-") && !extras.getString("data.title", "").equals("")
                    && extras.containsKey("data.alert") && extras.containsKey("data.data")) {
                sendNotification(extras.getString("data.title"), extras.getString("data.alert"), extras.getString("data.badge"), extras.getString("data.data"));
            } else if (extras.containsKey("data.data")) {
                processSilentNotification(extras.getString("data.data", "{}"));
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Not synchronized. Yields 1, 2, ... and wraps back to 1 after 100000, so ids stay within
     * 1..100000.
     */
    public static int getNewNotificationId() {
        NOTIFICATION_ID++;
        if (NOTIFICATION_ID > 100000) {
            NOTIFICATION_ID = 1;
        }
        return NOTIFICATION_ID;
    }

    private void sendNotification(String title, String message, final String badge, String data) {
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        int id = getNewNotificationId();

        Intent activityIntent  = new Intent(this, MainActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityIntent.putExtra("pushData", data);

        
        // onHandleIntent runs on the IntentService worker thread, so the counter update is posted
        // to a Handler on the main looper; the direct call is used only when no main looper is
        // returned.
        if (badge != null) {
        	// Set Badge
        	if (getMainLooper() != null) {
	        	Handler mainHandler = new Handler(getMainLooper());
	        	mainHandler.post(new Runnable() {
					@Override
					public void run() {
						OfferManager.getSingleton(GcmIntentService.this).setCounter(badge);
					} 
				});
        	}
        	else {
        		OfferManager.getSingleton(this).setCounter(badge);
        	}
        }
        
        
        // Gestion des Push traduit avec clé de localisation
        try {
            // If message is not a JSON object, or loc-key names no string resource, message stays
            // as received. Example: {"loc-key":"k","loc-args":["a","b"]} formats resource k with
            // "a" and "b"; a loc-args that is not an array falls back to no arguments.
            JSONObject jsonBody = new JSONObject(message);
            if(jsonBody.has("loc-key")) {
                String locKey = jsonBody.getString("loc-key");
                int resId = getResources().getIdentifier(locKey, "string", getPackageName());
                if(resId != 0) {
	            	if(jsonBody.has("loc-args")) {
                        JSONArray jsonArray;
	            		try {
                            jsonArray = jsonBody.getJSONArray("loc-args");
	            		} catch (Exception e) {
                            jsonArray = new JSONArray();
                        }
	            		
	            		String[] args = new String[jsonArray.length()]; 
	            		if (args.length > 0) {
	            			for (int i=0; i<args.length; i++) {
	            				args[i] = jsonArray.getString(i);
	            			}
		                    message = getString(resId, (Object[])args);
	            		}
	            		else {
		                    message = getString(resId);
	            		}
	            	}
	            	else {
	                    message = getString(resId);
	            	}
                }
            }
        } catch (Exception e) {}
        
        
        // The notification id is also the request code, so each notification gets its own
        // PendingIntent and keeps its own pushData extra instead of replacing another's.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, id, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String contentText = message;
        // A 50-character message shows its first 40 characters plus "..." when collapsed; the full
        // text stays in the big-text style.
        if (contentText.length() > 40) {
        	contentText = contentText.substring(0, 40)+"...";
        }

        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(title)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
            .setContentText(contentText)
            .setAutoCancel(true);

        notificationBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(id, notificationBuilder.build());
    }


    private void processSilentNotification(String data) {
    }

}
