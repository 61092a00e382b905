/*
 * Base fragment that exposes overridable hooks describing toolbar, menu, back handling and
 * rotation, and forwards navigation and toolbar requests to its host activity when the host
 * implements GeneralFragmentListener. The listener is captured in onAttach and cleared in
 * onDetach, so every ask* helper and getToolbarHeight quietly does nothing or returns 0 while the
 * fragment is detached. onAttach also keeps the host as an ActionBarActivity when it is one and
 * builds a UIHelper around it. onDetach hides that helper's waiter before dropping it, and busy
 * state set through setOnWork is mirrored to the listener.
 */
package fr.obderia.eloshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;

import fr.obderia.eloshop.helper.ColorHelper;
import fr.obderia.eloshop.helper.UIHelper;

abstract public class AbstractGeneralFragment extends Fragment
{
	protected static final String TAG = "AbstractGeneralFragment";
	/**
	 * Null unless the host is an ActionBarActivity; reset to null in onDetach.
	 */
	protected ActionBarActivity mCurrentActivity;
	protected UIHelper mUIHelper;

	/**
	 * Contract the host activity implements to receive this fragment's navigation, toolbar and
	 * lifecycle requests.
	 */
	public interface GeneralFragmentListener
	{
		void askOpenFragment(Fragment fragment);
		void askOpenOverlayFragment(Fragment fragment);
		void askCloseOverlayFragment();
		void askBack(boolean full);

		void refreshToolbar(AbstractGeneralFragment fragment);
		void onChangeToolbarTransparency(boolean isTransparent);

		void onFragmentWork(boolean isOnWork);
		void onFragmentAttach(AbstractGeneralFragment fragment);
		void onFragmentDetach(AbstractGeneralFragment fragment);

		int getToolbarHeight();
	}

	/**
	 * Null when the host does not implement the interface, which turns the forwarding helpers into
	 * no-ops.
	 */
	private GeneralFragmentListener mGeneralFragmentListener;
	private boolean mOnWork = false;


	/**
	 * Required so the framework calls onCreateOptionsMenu and onPrepareOptionsMenu for this
	 * fragment.
	 */
	public AbstractGeneralFragment()
	{
		setHasOptionsMenu(true);
	}

	protected int getTitleRes(){ return R.string.caps_app_name; }
	/**
	 * Subclasses change the title by overriding getTitleRes, not this method.
	 */
	public String getTitle(Context context){ return context.getString(getTitleRes()); }

	public boolean isOnWork(){ return mOnWork; }
	public boolean lockRotation(){ return true; }
	public boolean isAuthorizeBack(){ return true; }
	public boolean hasToolbar(){ return true; }
	public boolean hasOverlaidToolbar(){ return true; }
	public boolean hasTransparentToolbar(){ return false; }
	public int getToolbarColor(){ return Color.GRAY; }
	public int getMenuResource(){ return R.menu.menu_empty; }
	public boolean onBackPressed(){ return false; }
	public void onBackStackChanged(){}
	public boolean onToolbarBack(){ return false; }
	public void onFragmentResume(){}
	/**
	 * Follows any getToolbarColor override, darkened by a factor of 0.2 through ColorHelper.
	 */
	public int getStatusbarColor(){ return ColorHelper.darker(getToolbarColor(), 0.2f); }

	/**
	 * The flag is stored even while detached; only the listener notification depends on being
	 * attached.
	 */
	protected void setOnWork(boolean onWork)
	{
		this.mOnWork = onWork;

		if (mGeneralFragmentListener != null) mGeneralFragmentListener.onFragmentWork(onWork);
	}

	protected boolean hasDefaultOptionsMenu(){ return true; }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// With the defaults this inflates the empty menu; subclasses override getMenuResource, or
		// return false from hasDefaultOptionsMenu to inflate nothing.
		if (this.hasDefaultOptionsMenu()) inflater.inflate(getMenuResource(), menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Notify the host only after the reference is set, so the host can call back into this
		// fragment straight away.
		if (activity instanceof GeneralFragmentListener)
		{
			mGeneralFragmentListener = (GeneralFragmentListener) activity;

			mGeneralFragmentListener.onFragmentAttach(this);
		}
		else mGeneralFragmentListener = null;

		if (activity instanceof ActionBarActivity) mCurrentActivity = (ActionBarActivity) activity;

		// A new UIHelper is built on every attach, bound to the current activity.
		mUIHelper = new UIHelper(activity);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// Hide any waiter this fragment showed so it does not outlive the fragment.
		if (mUIHelper != null) mUIHelper.hideWaiter();
		if (mGeneralFragmentListener != null) mGeneralFragmentListener.onFragmentDetach(this);

		mCurrentActivity = null;
		mGeneralFragmentListener = null;
		mUIHelper = null;
	}




	protected void askOpenFragment(Fragment fragment)
	{
		if (mGeneralFragmentListener != null) mGeneralFragmentListener.askOpenFragment(fragment);
	}

	protected void askOpenOverlayFragment(Fragment fragment)
	{
		if (mGeneralFragmentListener != null) mGeneralFragmentListener.askOpenOverlayFragment(fragment);
	}

	protected void askCloseOverlayFragment()
	{
		if (mGeneralFragmentListener != null) mGeneralFragmentListener.askCloseOverlayFragment();
	}

	protected void askBack(boolean fullBack)
	{
		if (mGeneralFragmentListener != null) mGeneralFragmentListener.askBack(fullBack);
	}

	/**
	 * Sends the current hasTransparentToolbar value, so call this after whatever that override
	 * depends on has changed.
	 */
	protected void askRefreshTransparentToolbar()
    {
		if (mGeneralFragmentListener != null) mGeneralFragmentListener.onChangeToolbarTransparency(hasTransparentToolbar());
    }

	protected void askRefreshToolbar()
	{
		if (mGeneralFragmentListener != null) mGeneralFragmentListener.refreshToolbar(this);
	}

	protected void onSubFragmentChange(int subFragmentId){}

	public void onActivityResultEx(int requestCode, int resultCode, Intent data){}

	/**
	 * Returns 0 while detached or when the host does not implement the listener.
	 */
	protected int getToolbarHeight()
	{
		return mGeneralFragmentListener != null ? mGeneralFragmentListener.getToolbarHeight() : 0;
	}


	// ==== DRAWER LISTENER =====

	public void onDrawerOpen(){}

	public void onDrawerClose(){}
}
