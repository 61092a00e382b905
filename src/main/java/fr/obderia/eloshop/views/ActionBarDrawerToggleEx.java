/*
 * Extends the support drawer toggle with two additions. A second DrawerListener receives every
 * drawer event after the toggle has handled it, and the burger/arrow icon can be recoloured and
 * reset. The constructor records the icon's starting colour, which setColor(null) restores. Each
 * onDrawer* override calls super first, then forwards the event to the extra listener if one is
 * set.
 */
package fr.obderia.eloshop.views;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Drawer toggle that hands every drawer event on to one more listener, since DrawerLayout keeps a
 * single listener, and that can tint its burger/arrow.
 */
public class ActionBarDrawerToggleEx extends ActionBarDrawerToggle {

    /**
     * The extra listener. While it is null, events stop at the toggle; setDrawerListener replaces
     * any earlier one.
     */
    private DrawerLayout.DrawerListener mDrawerListener;
    private final int mDefaultColor;

    public ActionBarDrawerToggleEx(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        // Read right after super and before any setColor call, so it holds the toggle's initial
        // colour.
        mDefaultColor = getDrawerArrowDrawable().getColor();
    }

    public void setDrawerListener(DrawerLayout.DrawerListener drawerListener) {
        mDrawerListener = drawerListener;
    }

    /**
     * A null color gives back the toggle's own color.
     */
    public void setColor(Integer color) {
        getDrawerArrowDrawable().setColor(color != null ? color : mDefaultColor);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // super runs first, so the arrow's progress is already updated when the extra listener
        // sees the slide.
        super.onDrawerSlide(drawerView, slideOffset);
        if (mDrawerListener != null) mDrawerListener.onDrawerSlide(drawerView, slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (mDrawerListener != null) mDrawerListener.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        if (mDrawerListener != null) mDrawerListener.onDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        if (mDrawerListener != null) mDrawerListener.onDrawerStateChanged(newState);
    }
}
