/*
 * Keeps one shared set of shop search parameters and runs shop searches, getting a device location
 * first when aroundMe is set. refresh tells listeners a refresh has started, then either asks the
 * enabled network and GPS providers for updates or starts a GetShops request directly. A fix with
 * accuracy of 500 or less, or a fallback posted for 10 seconds later, stops the updates and starts
 * the request. The request's callback stores the result and passes it to each registered listener.
 * mOnFindLocation and mCurrentGetShops mark the two pending phases that isOnRefresh reports.
 */
package fr.obderia.eloshop.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetShops;
import fr.obderia.eloshop.api.data.Shop;

import java.util.ArrayList;

public class ShopManager implements LocationListener, APIRequest.APIRequestListener<Shop.ShopList> {

	protected static final String TAG = "ShopManager";
	
	public static final int RADIUS_MIN = 20;
	public static final int RADIUS_MAX = 200;
	
	private static ShopManager sSingleton = null;
	
	private Context mContext;
	private SearchParams mSearchParams = new SearchParams();
	private LocationManager mLocationManager;
	private ArrayList<ShopManagerListener> mShopManagerListeners = new ArrayList<ShopManagerListener>();
	/**
	 * Set from the start of a location search until a fix is accepted, the search is cancelled, or
	 * no provider is enabled; refreshLocation does nothing while it is set.
	 */
	private boolean mOnFindLocation = false;
	/**
	 * The pending 10-second fallback; it is removed from the handler whenever updates stop, so it
	 * cannot accept a fix after another one was already accepted.
	 */
	private AcceptBadLocationRunnable mCurrentAcceptBadLocationRunnable;
	private Handler mHandler = new Handler();
	private GetShops mCurrentGetShops = null;
	private Location mLocation;
	/**
	 * Latest fix rejected as too imprecise; the fallback accepts it and may pass null if no fix
	 * arrived.
	 */
	private Location mBadLocation;

	private APIRequest.Result<Shop.ShopList> mShopListResult = null;

	
	/**
	 * Not synchronized; the first call creates the instance with its Context, and later calls
	 * return it whatever context they pass.
	 */
	public static ShopManager getSingleton(Context context) {
		if (sSingleton == null) {
			sSingleton = new ShopManager(context);
		}
		return sSingleton;
	}

	private ShopManager(){}
	private ShopManager(Context context) { 
		mContext = context;
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	
	
	public interface ShopManagerListener {
		public void onShopManagerReceiveStartRefresh();
		public void onShopManagerReceiveResult(APIRequest.Result<Shop.ShopList> result);
	}
	
	/**
	 * Guarded by the list's monitor, the same one held while notifying; adding a listener that is
	 * already registered does nothing.
	 */
	public void addListener(ShopManagerListener listener) {
		synchronized (mShopManagerListeners) {
			if (!mShopManagerListeners.contains(listener)) {
				mShopManagerListeners.add(listener);
			}
		}
	}
	
	public void removeListener(ShopManagerListener listener) {
		synchronized (mShopManagerListeners) {
			if (mShopManagerListeners.contains(listener)) {
				mShopManagerListeners.remove(listener);
			}
		}
	}

	
	public SearchParams getSearchParams() {
		return mSearchParams;
	}
	
	/**
	 * Compares before replacing. equals treats null as default params, so setSearchParams(null)
	 * refreshes only if the current params were not default. The given object is kept itself, not
	 * copied. If aroundMe is now off while a location search runs, the fallback and updates are
	 * cancelled before any refresh.
	 */
	public void setSearchParams(SearchParams searchParams) {
		boolean hasChange = false;
		// Now force refresh data or findLocation
		if (!mSearchParams.equals(searchParams)) {
			hasChange = true;
		}
		if (searchParams == null) {
			mSearchParams = new SearchParams();
		} else {
			mSearchParams = searchParams;		
		}
		if (!mSearchParams.aroundMe && mOnFindLocation) {
			if (mCurrentAcceptBadLocationRunnable != null) {
				mHandler.removeCallbacks(mCurrentAcceptBadLocationRunnable);
				mCurrentAcceptBadLocationRunnable = null;
			}
			mLocationManager.removeUpdates(this);
			mOnFindLocation = false;
		}
		if (hasChange) {
			refresh(false);
		}
	}
	
	public Location getLocation() {
		return mLocation;
	}
	
	public boolean gpsIsOff() {
		return !(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
	}
	
	/**
	 * Listeners hear of the start before any work begins. force reaches the request only when
	 * aroundMe is off; the location path always ends in refreshData(false).
	 */
	public void refresh(boolean force) {
		onShopManagerReceiveStartRefresh();
		if (mSearchParams.aroundMe) {
			refreshLocation();
		} else {
			refreshData(force);
		}
	}
	
	public boolean isOnRefresh() {
		return mOnFindLocation || mCurrentGetShops != null;
	}
	
	/**
	 * With both providers off, aroundMe is cleared in the shared params and shops are fetched
	 * without a location. Otherwise the fallback is posted before updates are requested, so it
	 * runs even if no provider ever reports.
	 */
	private void refreshLocation() {
		if (!mOnFindLocation) {
			mOnFindLocation = true;	
			if (gpsIsOff()) {
				mOnFindLocation = false;
				mSearchParams.aroundMe = false;
				refreshData(false);
			}
			else {
				// Searching...
				if (mCurrentAcceptBadLocationRunnable != null) {
					mHandler.removeCallbacks(mCurrentAcceptBadLocationRunnable);
					mCurrentAcceptBadLocationRunnable = null;
				}
				mCurrentAcceptBadLocationRunnable = new AcceptBadLocationRunnable();
				// 10000 ms: if no fix with accuracy 500 or better arrives within 10 seconds,
				// AcceptBadLocationRunnable accepts the last imprecise one.
				mHandler.postDelayed(mCurrentAcceptBadLocationRunnable, 10000);
				if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
				}
				if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				}
			}
		}
	}
	
	
	/**
	 * Aborts any request still pending before starting a new one; force is passed to
	 * GetShops.execute unchanged.
	 */
	private void refreshData(boolean force) {
		// Instancie le Parseur et lance l'éxécution de la requête
		if (mCurrentGetShops != null) {
			mCurrentGetShops.abort();
		}
		mCurrentGetShops = new GetShops(mContext, this);
		mCurrentGetShops.execute(force);
	}
	
	public APIRequest.Result<Shop.ShopList> getShopListResult() {
		return mShopListResult;
	}

	@Override
	public void APIRequestCallback(APIRequest.Result<Shop.ShopList> result) {
		// Cleared first so isOnRefresh is already false when listeners receive the result.
		mCurrentGetShops = null;
		mShopListResult = result;
		onShopManagerReceiveResult();
	}
	
	


	@Override
	public void onLocationChanged(Location location) {
		onLocationChanged(location, false);
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	
	/**
	 * A fix with accuracy 500 is accepted (500 <= 500); one with 501 is only kept in mBadLocation
	 * while updates continue. Accepting removes updates and the fallback, keeps the previous
	 * mLocation when location is null, then fetches shops.
	 */
	public void onLocationChanged(Location location, boolean forceAccept) {
		// With no fix at all, a forced accept ends the search with the last known location.
		if (location != null || forceAccept) {
			if (forceAccept || location.getAccuracy()<=500) {
				mLocationManager.removeUpdates(this);
				if (mCurrentAcceptBadLocationRunnable != null) {
					mHandler.removeCallbacks(mCurrentAcceptBadLocationRunnable);
					mCurrentAcceptBadLocationRunnable = null;
				}
				if (location != null) mLocation = location;
				mOnFindLocation = false;
				refreshData(false);			
			}
			else {
				mBadLocation = location;
			}
		}
	}
	
	private class AcceptBadLocationRunnable implements Runnable {
		@Override
		public void run() {
			mHandler.removeCallbacks(this);
			onLocationChanged(mBadLocation, true);
		}
	}
	
	private void onShopManagerReceiveStartRefresh() {
		synchronized (mShopManagerListeners) {
			for (ShopManagerListener item : mShopManagerListeners) {
				item.onShopManagerReceiveStartRefresh();
			}
		}	
	}
	
	private void onShopManagerReceiveResult() {
		synchronized (mShopManagerListeners) {
			for (ShopManagerListener item : mShopManagerListeners) {
				item.onShopManagerReceiveResult(mShopListResult);
			}
		}	
	}
	
	
	public static class SearchParams implements Cloneable {
		public String fullTextSearch = "";
		public String category = "";
		public String group = "";
		public String groupLabel = "";
		public boolean aroundMe = false;
		public int radius = RADIUS_MIN;
		
		/**
		 * Maps radius onto 0 to 100 with truncation: radius 110 gives (90 / 180) * 100 = 50.
		 */
		public int getRadiusPercent() {
			// Exemple avec RADIUS_MIN = 20 et RADIUS_MAX = 200
			// Conversion dans un range  0 à 180
			// 10%: 18
			// 30%: 54
			// 50%: 90
			// 90%: 162
			return (int)((float)(radius-RADIUS_MIN)/(RADIUS_MAX-RADIUS_MIN)*100f);
		}
		/**
		 * Clamps the percent to 0..100, then maps it back: 50 gives 0.5 * 180 = 90, plus 20 is
		 * 110; 150 clamps to 100 and gives 200. Truncation can make the round trip lose one: 33
		 * gives 79, which reads back as 32.
		 */
		public void setRadiusPercent(int radiusPercent) {
			radius = (int)((Math.min(100, Math.max(0, radiusPercent)) / 100f) * (RADIUS_MAX-RADIUS_MIN)) + RADIUS_MIN;
		}
		
		@Override
		public SearchParams clone() {
			SearchParams o = new SearchParams();
			o.fullTextSearch = fullTextSearch;
			o.category = category;
			o.group = group;
			o.groupLabel = groupLabel;
			o.aroundMe = aroundMe;
			o.radius = radius;
			return o;
		}
		
		public boolean isEmpty() {
			return equals(new SearchParams());
		}
		@Override
		public boolean equals(Object object) {
			if (object == null) {
				object = new SearchParams();
			}
			boolean equals = (object instanceof SearchParams);
			if (equals) {
				SearchParams o = (SearchParams)object;
				equals = TextUtils.equals(fullTextSearch, o.fullTextSearch);
				if (equals) {
					equals = TextUtils.equals(category, o.category);
				}
				if (equals) {
					equals = TextUtils.equals(group, o.group);
				}
				if (equals) {
					equals = TextUtils.equals(groupLabel, o.groupLabel);
				}
				if (equals) {
					equals = aroundMe == o.aroundMe;
				}
				if (equals) {
					equals = radius == o.radius;
				}
			}
			return equals;
		}
	}

}
