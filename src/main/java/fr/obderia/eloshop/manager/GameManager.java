package fr.obderia.eloshop.manager;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;
import java.util.HashMap;

public class GameManager extends JsonPreferenceManager<GameManager.GamePlayed>{
    private static GameManager sSingleton;

    /**
     * Maps a game id to the time, in milliseconds, of its last allowed play.
     */
    // A map Gson reads back with Long values (a SparseArray came back with Doubles after a restart).
    protected static class GamePlayed extends HashMap<Integer, Long> {
    }

    public static GameManager getSingleton(Context context) {
        if (sSingleton == null) {
            sSingleton = new GameManager(context);
        }

        return sSingleton;
    }

    private GameManager(Context context) {
        super(context, "Game_preferences", GamePlayed.class);
    }

    /**
     * Checking also records a play. A true result stores the current time and saves, so a second
     * call within 86400000 ms (24 h) returns false. An unknown id defaults to 0, so it is
     * playable.
     */
    public boolean isPlayable(int id) {
        long timeStamp = mData.getOrDefault(id, 0L);
        long playTimeStamp = new Date().getTime();

        boolean playable = false;
        if (timeStamp + DateUtils.DAY_IN_MILLIS < playTimeStamp) {
            playable = true;

            mData.put(id, playTimeStamp);
            save();
        }

        return playable;
    }
}
