package fr.obderia.eloshop.manager;

import android.content.Context;
import android.util.SparseArray;

import java.util.Date;

public class GameManager extends JsonPreferenceManager<GameManager.GamePlayed>{
    private static GameManager sSingleton;

    /**
     * Maps a game id to the time, in milliseconds, of its last allowed play.
     */
    protected static class GamePlayed extends SparseArray<Long> {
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
        long timeStamp = mData.get(id, 0L);
        long playTimeStamp = new Date().getTime();

        boolean playable = false;
        if (timeStamp + 86400000L < playTimeStamp) {
            playable = true;

            mData.put(id, playTimeStamp);
            save();
        }

        return playable;
    }
}
