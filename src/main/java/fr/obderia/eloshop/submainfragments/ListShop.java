/*
 * Shows the shop results held by the ShopManager singleton, either as a swipe-refreshable list or
 * as map pins, and opens a shop's detail screen from a row or from a pin's info window. The
 * fragment registers with the manager in onAttach and unregisters in onDetach. Every manager event
 * calls refreshView, which picks one panel: loader, list, empty result or error. refreshView reads
 * mShopManager, so it relies on the lifecycle calling onAttach before onCreateView. The root view
 * is built once and reused, and the map fragment is placed into viewMapContainer by hand through
 * the activity's support fragment manager.
 */
package fr.obderia.eloshop.submainfragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetDetail;
import fr.obderia.eloshop.api.data.Shop;
import fr.obderia.eloshop.api.data.ShopDetail;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.ShopManager;
import fr.obderia.eloshop.views.ListItem;
import fr.obderia.eloshop.views.ListTab;
import fr.obderia.eloshop.views.MapFragmentEx;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An fragment with the list of shops
 *
 */
public class ListShop extends SubMain implements View.OnClickListener, AdapterView.OnItemClickListener, MapFragmentEx.OnMapReadyListener, GoogleMap.OnInfoWindowClickListener, SwipeRefreshLayout.OnRefreshListener, ShopManager.ShopManagerListener {
    protected static final String TAG = "ListShop";

    private ListTab mTabList;
    private ListTab mTabMap;
    private View mViewMapContainer;
    /**
     * Non-null while the map fragment is placed. attachMap only acts when this is null, and
     * detachMap resets it, so the two alternate across attach and detach.
     */
    private FragmentManager mSupportFragmentManager;
    private MapFragmentEx mExMapFragment;
    private ListView mListView;
    private ShopManager mShopManager;
    private ActionBarActivity mCurrentActivity;
    private Shop.ShopList mList;
    private View mRootView;
    /**
     * Maps each marker from the latest refreshMapPins pass to its shop's id_commerce, so an
     * info-window tap can find which shop to open. It is cleared together with the map on each
     * pass.
     */
    private HashMap<Marker, Integer> mPins = new HashMap<>();
    private Context mContext;
    private LinearLayout mLinearLayoutTabs;
    private LinearLayout mLinearLayoutProgress;
    private LinearLayout mLinearLayoutError;
    private LinearLayout mLinearLayoutEmpty;
    private TextView mTextViewError;
    private SwipeRefreshLayout mListSwipeRefreshLayout;
    private UIHelper mUIHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The root view and its wiring survive across view re-creations. On reuse, the view is
        // first removed from its old parent, because a view can have only one parent when it is
        // returned again.
        if (mRootView==null) {
            mContext = inflater.getContext();
            mUIHelper = new UIHelper(mContext);

            mRootView = inflater.inflate(R.layout.list, container, false);
            mLinearLayoutTabs = (LinearLayout) mRootView.findViewById(R.id.linearLayoutTabs);
            mLinearLayoutError = (LinearLayout) mRootView.findViewById(R.id.linearLayoutError);
            mTextViewError = (TextView) mRootView.findViewById(R.id.textViewError);
            mLinearLayoutEmpty = (LinearLayout) mRootView.findViewById(R.id.linearLayoutEmpty);
            mLinearLayoutProgress = (LinearLayout) mRootView.findViewById(R.id.linearLayoutProgress);
            mListSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.listSwipeRefreshLayout);
            mListView = (ListView) mRootView.findViewById(R.id.listList);
            mTabList = (ListTab) mRootView.findViewById(R.id.listButtonList);
            mTabMap = (ListTab) mRootView.findViewById(R.id.listButtonMap);

            mListSwipeRefreshLayout.setOnRefreshListener(this);
            mListSwipeRefreshLayout.setColorSchemeResources(R.color.blue_light, R.color.blue, R.color.blue_dark);

            mListView.setOnItemClickListener(this);

            mTabList.setIcons(R.drawable.icon_list_on, R.drawable.icon_list_off);
            mTabMap.setIcons(R.drawable.icon_map_on, R.drawable.icon_map_off);
            mTabList.setText(getResources().getString(R.string.list));
            mTabMap.setText(getResources().getString(R.string.map));
            mTabList.active();
            mTabMap.unactive();

            mTabMap.setOnClickListener(this);
            mTabList.setOnClickListener(this);

            mViewMapContainer = mRootView.findViewById(R.id.viewMapContainer);

            // The map fragment is created here, after the first onAttach. That first attach's
            // attachMap call therefore finds mExMapFragment null, and the map is first placed from
            // this method; later attaches find it already set.
            mExMapFragment = MapFragmentEx.newInstance();
            mExMapFragment.setOnMapReadyListener(this);
            // A list restored behind another screen has no container, and no place for its map.
            if (container != null) attachMap();

            mRootView.findViewById(R.id.btnRetry).setOnClickListener(this);
            mRootView.findViewById(R.id.btnClearSearch).setOnClickListener(this);

        } else if (mRootView.getParent() != null) {
            ((ViewGroup)mRootView.getParent()).removeView(mRootView);
        }

        // Runs on every call, fresh or reused, so the panels match the manager's current result.
        refreshView();
        return mRootView;
    }

    /**
     * Chooses the visible panel from the manager's last result. Null means still loading. Success
     * with a non-empty list installs a new adapter, re-pins the map and copies the manager's
     * refresh state onto the swipe spinner. Success with an empty list shows the empty panel.
     * Anything else, including success with null data, shows the result's error text. Because
     * showList runs on each non-empty result, every manager event brings the user back to the list
     * tab.
     */
    public void refreshView() {
        if (mShopManager.getShopListResult()==null) {
            showFullLoader();
        } else if (mShopManager.getShopListResult().success && mShopManager.getShopListResult().data!=null) {

            if (mShopManager.getShopListResult().data.size()>0) {
                // mList is the same list the adapter shows, so one list position indexes both;
                // onItemClick and refreshMapPins read it.
                mList = mShopManager.getShopListResult().data;
                mListView.setAdapter(new ListAdapter(getActivity(), mShopManager.getShopListResult().data));

                showList();
                refreshMapPins();

                if (mShopManager.isOnRefresh()) {
                    mListSwipeRefreshLayout.setRefreshing(true);
                } else {
                    mListSwipeRefreshLayout.setRefreshing(false);
                }
            } else {
                showEmptyResult();
            }

        } else {
            showError(mShopManager.getShopListResult().getError(getActivity()));
        }
    }

    /**
     * Each show method hides the other panels before showing its own, so only one of loader, list,
     * map, error or empty is visible at a time. List and map also keep the tabs visible and flip
     * which tab looks active.
     */
    private void showFullLoader() {
        mLinearLayoutTabs.setVisibility(View.GONE);
        mViewMapContainer.setVisibility(View.GONE);
        mListSwipeRefreshLayout.setVisibility(View.GONE);
        mLinearLayoutError.setVisibility(View.GONE);
        mLinearLayoutEmpty.setVisibility(View.GONE);
        mLinearLayoutProgress.setVisibility(View.VISIBLE);
    }

    private void showList() {
        mLinearLayoutError.setVisibility(View.GONE);
        mLinearLayoutProgress.setVisibility(View.GONE);
        mViewMapContainer.setVisibility(View.GONE);
        mLinearLayoutEmpty.setVisibility(View.GONE);
        mLinearLayoutTabs.setVisibility(View.VISIBLE);
        mListSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mTabList.active();
        mTabMap.unactive();
    }

    private void showMap() {
        mLinearLayoutError.setVisibility(View.GONE);
        mLinearLayoutProgress.setVisibility(View.GONE);
        mListSwipeRefreshLayout.setVisibility(View.GONE);
        mLinearLayoutEmpty.setVisibility(View.GONE);
        mLinearLayoutTabs.setVisibility(View.VISIBLE);
        mViewMapContainer.setVisibility(View.VISIBLE);
        mTabMap.active();
        mTabList.unactive();
    }

    private void showError(String error) {
        mTextViewError.setText(error);

        mLinearLayoutTabs.setVisibility(View.GONE);
        mViewMapContainer.setVisibility(View.GONE);
        mListSwipeRefreshLayout.setVisibility(View.GONE);
        mLinearLayoutError.setVisibility(View.GONE);
        mLinearLayoutProgress.setVisibility(View.GONE);
        mLinearLayoutEmpty.setVisibility(View.GONE);

        mLinearLayoutError.setVisibility(View.VISIBLE);
    }

    private void showEmptyResult() {
        mLinearLayoutTabs.setVisibility(View.GONE);
        mViewMapContainer.setVisibility(View.GONE);
        mListSwipeRefreshLayout.setVisibility(View.GONE);
        mLinearLayoutError.setVisibility(View.GONE);
        mLinearLayoutProgress.setVisibility(View.GONE);
        mLinearLayoutError.setVisibility(View.GONE);
        mLinearLayoutEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof ActionBarActivity) {
            mCurrentActivity = (ActionBarActivity) activity;
        }

        // Registration is undone in onDetach, so manager events reach this fragment only while it
        // is attached. The attachMap call re-adds the map on a later attachment, when
        // mExMapFragment already exists.
        mShopManager = ShopManager.getSingleton(activity);
        mShopManager.addListener(this);
        attachMap();
    }

    @Override
    public void onDetach() {
        mShopManager.removeListener(this);
        detachMap();
        super.onDetach();
    }

    // the map fragment is added to and removed from the activity's fragment manager by hand

    private void attachMap() {
        // Adds the map once per attachment. It needs the map fragment and an ActionBarActivity,
        // and a non-null manager means the map is already placed. replace swaps out whatever
        // fragment currently sits in viewMapContainer.
        if (mSupportFragmentManager==null && mExMapFragment!=null && mCurrentActivity!=null) {
            mSupportFragmentManager = mCurrentActivity.getSupportFragmentManager();
            mSupportFragmentManager.beginTransaction().replace(R.id.viewMapContainer, mExMapFragment).commit();
        }
    }

    private void detachMap() {
        // Removes the map only while the activity and its fragment manager can still run a
        // transaction. Clearing mSupportFragmentManager afterwards lets the next attachMap add the
        // map again; while the activity is finishing, the field is left as it is.
        if (mCurrentActivity!=null && !mCurrentActivity.isFinishing() && mSupportFragmentManager!=null && !mSupportFragmentManager.isDestroyed()) {
            FragmentTransaction fragmentTransaction = mSupportFragmentManager.beginTransaction();
            fragmentTransaction.remove(mExMapFragment);
            fragmentTransaction.commit();
            mSupportFragmentManager = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The tabs switch panels locally. Retry and clear-search only call the manager: retry
        // reloads, and clear-search installs a new default SearchParams. The panels themselves
        // change from the manager's listener callbacks.
        switch (v.getId()) {
            case R.id.listButtonList:
                showList();
                break;
            case R.id.listButtonMap:
                showMap();
                break;
            case R.id.btnRetry:
                mShopManager.refresh(false);
                break;
            case R.id.btnClearSearch:
                mShopManager.setSearchParams(new ShopManager.SearchParams());
                break;
        }
    }

    private void refreshMapPins() {

        // Pins are drawn only when both the shop list and an initialized map exist. It is called
        // from refreshView and from onMapReady because either may happen first.
        if (mList!=null && mExMapFragment!=null && mExMapFragment.getMap()!=null && mExMapFragment.isInitialized()) {
            mExMapFragment.getMap().clear();
            mPins.clear();

            LatLngBounds.Builder boundsBuilder = null;

            for (Shop shop : mList) {
                // Shops at exactly latitude 0 and longitude 0 get no pin; a shop with only one
                // coordinate at 0 still gets one.
                if (shop.latitude!=0 || shop.longitude!=0) {
                    MarkerOptions markerOptions = shop.createMarkerOptions(getActivity());
                    Marker marker = mExMapFragment.getMap().addMarker(markerOptions);
                    mPins.put(marker, shop.id_commerce);

                    // The bounds builder is created on the first pin only, so with no pinned shop
                    // the camera is not moved at all; LatLngBounds.Builder.build throws when no
                    // point was included.
                    if (boundsBuilder==null) boundsBuilder = new LatLngBounds.Builder();
                    boundsBuilder.include(marker.getPosition());
                }
            }

            if (boundsBuilder!=null) {
                LatLngBounds bounds = boundsBuilder.build();
                // Fits every pin in view with a 50dp margin converted to pixels.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, new UIHelper(getActivity()).dpToPx(50));
                mExMapFragment.getMap().moveCamera(cu);
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openDetails(mList.get(position).id_commerce);
    }

    private void openDetails(int shopId) {
        mUIHelper.showWaiter();

        // A client id of 0 is passed to the request as null rather than as 0.
        final int idClient = AccountManager.getSingleton().getData().id_client;

        GetDetail.GetDetailParams params = new GetDetail.GetDetailParams(
                null,
                null,
                idClient==0 ? null : idClient,
                shopId
        );

        // The waiter shown above is hidden in both branches of the callback. On success, the
        // detail fragment is built from the returned ShopDetail.
        new GetDetail(mContext, params, ShopDetail.class, new APIRequest.APIRequestListener<ShopDetail>() {
            @Override
            public void APIRequestCallback(APIRequest.Result<ShopDetail> result) {
                mUIHelper.hideWaiter();

                if(result.success) {
                    openFragment(DetailFragment.createInstance(result.data));
                } else {
                    mUIHelper.alert(result.getError(mContext));
                }

            }
        }).execute();
    }


    /**
     * Adapter over the manager's shop list, with a fresh one built on each refreshView. New rows
     * get this adapter as their listener, while recycled rows keep the adapter set when they were
     * created.
     */
    public class ListAdapter extends BaseAdapter implements ListItem.ListItemListener {
        Context mContext;
        ArrayList<Shop> mShops;

        public ListAdapter(Context context, ArrayList<Shop> shops) {
            super();
            mContext = context;
            mShops = shops;
        }

        @Override
        public int getCount() {
            return mShops.size();
        }

        @Override
        public Shop getItem(int position) {
            return mShops.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item;

            if (convertView!=null) {
                item = (ListItem)convertView;
            } else {
                item = new ListItem(mContext);
                item.setListItemListener(this);
            }

            item.setUpView(getItem(position));
            return item;
        }

        @Override
        public void onListItemAskAccount() {
            mUIHelper.alert(getResources().getString(R.string.no_account_for_fav));
            openFragment(new Account());
        }
    }


    @Override
    public void onMapReady() {
        // The info-window listener is set once the map exists, and pins are drawn now if the list
        // arrived first.
        mExMapFragment.getMap().setOnInfoWindowClickListener(this);
        refreshMapPins();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only markers from the latest pin pass are in mPins; a tap on any other marker is
        // ignored.
        if (mPins.containsKey(marker)) {
            openDetails(mPins.get(marker));

        }
    }

    @Override
    public void onRefresh() {
        // A swipe passes true to refresh, where the retry button passes false. The spinner state
        // is then taken from isOnRefresh in refreshView.
        mShopManager.refresh(true);
    }

    @Override
    public void onShopManagerReceiveStartRefresh() {
        refreshView();
    }

    @Override
    public void onShopManagerReceiveResult(APIRequest.Result<Shop.ShopList> shopListResult) {
        refreshView();
    }
}
