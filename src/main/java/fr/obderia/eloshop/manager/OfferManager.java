/*
 * Holds one offer counter as an int under "OfferCounterPreference", reached through a lazily
 * created singleton. Each setCounter persists the value and passes it to every registered
 * listener.
 */
package fr.obderia.eloshop.manager;

import android.content.Context;

import java.util.ArrayList;

public class OfferManager extends JsonPreferenceManager<Integer> {
	private ArrayList<OfferManagerListener> mListeners = new ArrayList<OfferManagerListener>();

	public static OfferManager sSingleton = null;
	public static OfferManager getSingleton(Context context) {
		if (sSingleton == null) {
			sSingleton = new OfferManager(context);
		}

		return sSingleton;
	}

	private OfferManager(Context context) {
		super(context, "OfferCounterPreference", Integer.class);
	}

	public void setCounter(String counter) {
		// Any parse failure, such as "abc" or null, leaves the counter unchanged and notifies
		// nobody, while "7" sets it to 7.
		try {
            setCounter(Integer.parseInt(counter));
        } catch (Exception e) {

        }
	}
	public void setCounter(int counter) {
		mData = counter;
        save();
		onOfferCounterChange();
	}
	public int getCounter() {
		// Reports 0 when no value is held.
		return (mData == null ? 0 : mData);
	}

	/**
	 * Duplicate registrations are ignored, so each listener gets one call per change.
	 */
	public void addListener(OfferManagerListener listener) {
		synchronized (mListeners) {
			if (! mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void removeListener(OfferManagerListener listener) {
		synchronized (mListeners) {
			if (mListeners.contains(listener)) {
				mListeners.remove(listener);
			}
		}
	}
	private void onOfferCounterChange() {
		synchronized (mListeners) {
			for (OfferManagerListener listener : mListeners) {
				listener.onOfferCounterChange(getCounter());
			}
		}
	}

	public interface OfferManagerListener {
		public void onOfferCounterChange(int counter);
	}
}
