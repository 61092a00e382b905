package fr.obderia.eloshop.subdetailfragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.data.ShopDetail;
import fr.obderia.eloshop.views.MapFragmentEx;

public class DetailMap extends SubDetail implements MapFragmentEx.OnMapReadyListener, View.OnClickListener {

    private View mRootView;
    private FragmentManager mSupportFragmentManager;
    private ActionBarActivity mCurrentActivity;
    private MapFragmentEx mExMapFragment;
    private ShopDetail mShopDetail;

    public static DetailMap createInstance(ShopDetail shopDetail) {
        DetailMap fragment = new DetailMap();

        Bundle args = new Bundle();
        args.putSerializable("shopDetail", shopDetail);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The root view and map fragment are built once and reused across onCreateView calls.
        if (mRootView == null) {
            // On récupère le shopdetail pour raccrocher la map à ce shop
            mShopDetail = (ShopDetail) getArguments().getSerializable("shopDetail");

            // On inflate la vue principale
            mRootView = inflater.inflate(R.layout.detail_map, container, false);
            mRootView.findViewById(R.id.fabNavigate).setOnClickListener(this);

            // Stocke la map dans le fragment
            mExMapFragment = MapFragmentEx.newInstance();

            // On raccroche les events de la map au fragment
            mExMapFragment.setOnMapReadyListener(this);

            // On attache la map si il y a de quoi ; restaurée, elle a déjà la sienne
            if (savedInstanceState == null) attachMap();
        } else {
            // On s'assure simplement que la view n'est pas attachée
            if (mRootView.getParent() != null) ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Hosts that are not an ActionBarActivity never get the map attached.
        if (activity instanceof ActionBarActivity) mCurrentActivity = (ActionBarActivity) activity;

        // On attache la map si il y a de quoi
        attachMap();
    }

    @Override
    public void onDetach() {

        // On détache la map avant la destruction
        detachMap();

        super.onDetach();
    }

    private void attachMap() {
        // mSupportFragmentManager being non-null marks the map as already attached, so the
        // transaction is not repeated.
        if (mSupportFragmentManager == null && mExMapFragment != null && mCurrentActivity != null) {
            // On récupère le support fragment manager
            mSupportFragmentManager = mCurrentActivity.getSupportFragmentManager();

            // On raccroche la map au fragment manager
            FragmentTransaction fragmentTransaction = mSupportFragmentManager.beginTransaction();
            // Uses the activity's fragment manager and replaces whatever is in viewMapContainer.
            fragmentTransaction.replace(R.id.viewMapContainer, mExMapFragment).commit();
        }
    }

    private void detachMap() {
        // Si l'activité n'est pas en train de se terminer et qu'il y a un support fragment manager
        if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && mSupportFragmentManager != null && !mSupportFragmentManager.isDestroyed()) {
            // On détache le tout
            FragmentTransaction fragmentTransaction = mSupportFragmentManager.beginTransaction();
            fragmentTransaction.remove(mExMapFragment);
            fragmentTransaction.commit();
            mSupportFragmentManager = null;
        }
    }

    @Override
    public void onMapReady() {
        // On masque la toolbar d'action ouvrant Google Maps
        mExMapFragment.getMap().getUiSettings().setMapToolbarEnabled(false);

        // On place le pin unique sur la map
        mExMapFragment.setUniquePin(mShopDetail.createMarkerOptions(getActivity()));
    }

    @Override
    public void onClick(View v) {
        // On lance la navigation avec Google Maps
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + mShopDetail.latitude + "," + mShopDetail.longitude)));
    }
}
