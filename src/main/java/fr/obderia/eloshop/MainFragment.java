/*
 * Shows one child screen at a time inside the main_fragmentPlaceHolder container and switches
 * between them by the integer position codes declared below. Drawer clicks, child requests and the
 * back key all go through openFragment. openFragment reuses the child instances that were cached
 * when each child called onSubFragmentAttach, and it reports every switch to the host activity's
 * listener. The fragment also registers with the ShopManager singleton while attached, so that it
 * can refresh the options menu, where the search icon reflects whether search parameters are set.
 * The first view creation after install opens the tutorial instead of the list.
 */
package fr.obderia.eloshop;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.Analytics;
import fr.obderia.eloshop.api.data.Shop;
import fr.obderia.eloshop.manager.OfferManager;
import fr.obderia.eloshop.manager.ShopManager;
import fr.obderia.eloshop.submainfragments.Account;
import fr.obderia.eloshop.submainfragments.FavoriteFragment;
import fr.obderia.eloshop.submainfragments.Help;
import fr.obderia.eloshop.submainfragments.ListShop;
import fr.obderia.eloshop.submainfragments.OffersFragment;
import fr.obderia.eloshop.submainfragments.SubMain;
import fr.obderia.eloshop.submainfragments.Tutorial;
import fr.obderia.eloshop.views.NavigationListView;

public class MainFragment extends AbstractGeneralFragment implements NavigationListView.NavigationListener, SubMain.SubMainFragmentListener, ShopManager.ShopManagerListener {

    public final static String TAG = "MainFragment";

    /**
     * Preference key for the first-launch flag, which isFirstTime reads and then clears.
     */
    public static final String FIRST_TIME = "firstTime";

    /**
     * Position codes used by openFragment and sent to the listener through
     * onMainFragmentChildChange. mCurrentPosition starts at 0, which matches none of them, so the
     * first openFragment call for any of these codes is never skipped.
     */
    public static final int LIST = 1;
    public static final int ACCOUNT = 2;
    public static final int FAVORITE = 3;
    public static final int OFFERS = 4;
    public static final int HELP = 5;
    public static final int TUTORIAL = 6;

    /**
     * Kept across onCreateView calls so the view and its child fragment are built only once.
     */
    private View mRootView;
    private MainFragmentListener mListener;

    private ShopManager mShopManager;

    /**
     * The child currently shown, or null before openFragment has placed one. It decides which menu
     * getMenuResource returns and receives drawer and resume events.
     */
    private SubMain mCurrentFragment;
    /**
     * These per-type caches are filled only by onSubFragmentAttach. A child created in
     * openFragment is therefore reused only after it has attached and called back.
     */
    private ListShop mCurrentListShopFragment;
    private Account mCurrentAccountFragment;
    private FavoriteFragment mCurrentFavoritesFragment;
    private OffersFragment mCurrentOffersFragment;
    private Help mCurrentHelpFragment;
    private Tutorial mCurrentTutorialFragment;

    /**
     * mCurrentPosition is the last requested position, even one that matched no child.
     * mCurrentFragmentPosition is the last position actually shown; it drives the first view
     * creation and back handling.
     */
    private int mCurrentPosition = 0;
    private int mCurrentFragmentPosition = LIST;

    /*******************************************
     Fragment functions
     *******************************************/
    @Override
    public int getToolbarColor() {
        return getResources().getColor(R.color.toolbarColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates the layout and opens a child. Later calls detach the cached
        // view from its old parent, because a view with a parent cannot be added to another one.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.main_fragment, container, false);

            // isFirstTime also writes the flag back as false, so the tutorial is chosen on one
            // view creation only.
            if (isFirstTime()) {
                mCurrentFragmentPosition = TUTORIAL;
            }

            openFragment(mCurrentFragmentPosition);

        } else {
            if (mRootView.getParent() != null)
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }

        // Forces the menu to be rebuilt, so getMenuResource and onPrepareOptionsMenu run again for
        // the current child.
        getActivity().invalidateOptionsMenu();

        return mRootView;
    }

    @Override
    public int getMenuResource() {
        // With no child yet, or with the Account child, the parent's menu is used; every other
        // child gets the search menu.
        return mCurrentFragment == null || mCurrentFragment instanceof Account?super.getMenuResource():R.menu.menu_search;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // mShopManager is set in onAttach. Exactly one of the two search items is shown:
        // actionSearch when there are no search params, actionSearchSetted when there are some.
        boolean hasSearch = !mShopManager.getSearchParams().isEmpty();

        MenuItem searchMenuItem = menu.findItem(R.id.actionSearch);

        MenuItem searchSettedMenuItem = menu.findItem(R.id.actionSearchSetted);

        // Null checks cover menus that do not contain these items, such as the parent menu used
        // for Account.
        if (searchMenuItem != null)
            searchMenuItem.setVisible(!hasSearch);

        if (searchSettedMenuItem != null)
            searchSettedMenuItem.setVisible(hasSearch);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both search items open the same SearchFragment. The superclass result is still returned,
        // so the item is not reported as handled here.
        if (item.getItemId() == R.id.actionSearch || item.getItemId() == R.id.actionSearchSetted) {
            askOpenFragment(new SearchFragment());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is optional; every ask* helper below checks it for null before forwarding.
        if (activity instanceof MainFragmentListener) {
            mListener = (MainFragmentListener) activity;
        }

        // Registration is undone in onDetach, so the singleton stops calling back into a detached
        // fragment.
        mShopManager = ShopManager.getSingleton(activity);
        mShopManager.addListener(this);

    }

    @Override
    public void onDetach() {
        mShopManager.removeListener(this);
        mListener = null;
        super.onDetach();
    }

    /**
     * Does nothing when the position equals mCurrentPosition. For example, openFragment(OFFERS)
     * tracks the screen, resets the offer counter to 0, picks the cached OffersFragment or a new
     * one, puts it in the placeholder, stores position 4 and tells the listener 4. An unknown code
     * resolves no child but still updates mCurrentPosition and still notifies the listener.
     */
    public void openFragment(int position) {

        if (position != mCurrentPosition) {
            mCurrentPosition = position;

            SubMain fragment = null;

            switch (position) {
                case LIST:
                    Analytics.trackScreen(getActivity(), "Liste des commerçants");
                    if (mCurrentListShopFragment == null) {
                        fragment = new ListShop();
                    } else {
                        fragment = mCurrentListShopFragment;
                    }
                    break;
                case ACCOUNT:
                    Analytics.trackScreen(getActivity(), "Mon compte");
                    if (mCurrentAccountFragment == null) {
                        fragment = new Account();
                    } else {
                        fragment = mCurrentAccountFragment;
                    }
                    break;
                case FAVORITE:
                    Analytics.trackScreen(getActivity(), "Mes favoris");
                    if (mCurrentFavoritesFragment == null) {
                        fragment = new FavoriteFragment();
                    } else {
                        fragment = mCurrentFavoritesFragment;
                    }
                    break;
                case OFFERS:
                    Analytics.trackScreen(getActivity(), "Mes offres");
                    OfferManager.getSingleton(getActivity()).setCounter(0);
                    if (mCurrentOffersFragment == null) {
                        fragment = new OffersFragment();
                    } else {
                        fragment = mCurrentOffersFragment;
                    }
                    break;
                case HELP:
                    // HELP and TUTORIAL are opened without an analytics screen event.
                    if (mCurrentHelpFragment == null) {
                        fragment = new Help();
                    } else {
                        fragment = mCurrentHelpFragment;
                    }
                    break;
                case TUTORIAL:
                    if (mCurrentTutorialFragment == null) {
                        fragment = new Tutorial();
                    } else {
                        fragment = mCurrentTutorialFragment;
                    }
                    break;
                default:
                    break;
            }

            if (fragment != null) {

                // The replace is not added to the back stack, so the back key cannot undo it;
                // onBackPressed handles the return to the list instead.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragmentPlaceHolder, fragment);
                transaction.commit();

                mCurrentFragmentPosition = position;
                mCurrentFragment = fragment;
            }

            // Runs even when no child matched the position.
            onMainFragmentChildChange(position);
        }

    }

    /*******************************************
     Sub Fragment functions
     *******************************************/

    @Override
    public void onScanClick() {
        askScan();
    }

    /*******************************************
     Navigation functions
     *******************************************/
    @Override
    public void onItemClick(int clickPosition) {

        // Assumes the host is a MainActivity. Back stacks are removed and the drawer is closed
        // before the switch, so the chosen child ends up on top.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.removeBackstacks();
        mainActivity.closeDrawer();

        openFragment(clickPosition);
    }

    /*******************************************
     internal functions
     *******************************************/
    @Override
    public boolean onBackPressed() {

        boolean retour;
        // From any child other than the list, back returns to the list and is consumed; on the
        // list, the superclass decides.
        if (mCurrentFragmentPosition != LIST) {
            openFragment(LIST);
            retour = true;
        } else {
            retour = super.onBackPressed();
        }

        return retour;
    }

    @Override
    public void onDrawerOpen() {
        // instanceof is false for null, so this also covers the case where no child is shown yet.
        if (mCurrentFragment instanceof SubMain) {
            mCurrentFragment.onDrawerOpen();
        }
    }

    @Override
    public void onDrawerClose() {
        if (mCurrentFragment instanceof SubMain) {
            mCurrentFragment.onDrawerClose();
        }
    }

    /**
     * Returns true only on the first call ever, because it commits false synchronously before
     * returning; every later call returns false. Calling it just to check the flag therefore uses
     * it up.
     */
    public boolean isFirstTime() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean firstTime = preferences.getBoolean(FIRST_TIME, true);
        if (firstTime) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(FIRST_TIME, false);
            editor.commit();

        }

        return firstTime;

    }

    /*******************************************
     Listener functions
     *******************************************/
    @Override
    public void onSubFragmentAttach(SubMain subMainFragment) {

        // Caches the attaching child by its type; other types are ignored. The resume call below
        // goes to mCurrentFragment, which may not be the child that just attached.
        if (subMainFragment instanceof ListShop) {
            mCurrentListShopFragment = (ListShop) subMainFragment;
        } else if (subMainFragment instanceof Account) {
            mCurrentAccountFragment = (Account) subMainFragment;
        } else if (subMainFragment instanceof FavoriteFragment) {
            mCurrentFavoritesFragment = (FavoriteFragment) subMainFragment;
        } else if (subMainFragment instanceof OffersFragment) {
            mCurrentOffersFragment = (OffersFragment) subMainFragment;
        } else if (subMainFragment instanceof Help) {
            mCurrentHelpFragment = (Help) subMainFragment;
        } else if (subMainFragment instanceof Tutorial) {
            mCurrentTutorialFragment = (Tutorial) subMainFragment;
        }

        if (mCurrentFragment != null) {
            mCurrentFragment.onFragmentResume();
        }

        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        // The child is resumed only when nothing is stacked above this screen in the activity's
        // back stack.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0 && mCurrentFragment != null) {
            mCurrentFragment.onFragmentResume();
        }

    }

    /**
     * Caches are not cleared on detach, so openFragment can later reuse a detached instance.
     */
    @Override
    public void onSubFragmentDetach(SubMain subMainFragment) {
    }

    @Override
    public void onSubFragmentAskOpenSubFragment(int position) {
        openFragment(position);
    }

    @Override
    public void onSubFragmentAskOpenFragment(Fragment fragment) {
        askOpenFragment(fragment);
    }

    @Override
    public void onSubFragmentAskOpenDrawer() {
        askOpenDrawer();
    }

    @Override
    public void onSubFragmentAskCloseDrawer() {
        askCloseDrawer();
    }

    /*******************************************
     internal functions
     *******************************************/
    protected void askOpenDrawer() {
        // This and the three helpers below forward to the host listener and are dropped silently
        // when there is none.
        if (mListener != null) {
            mListener.askOpenDrawer();
        }
    }

    protected void askCloseDrawer() {
        if (mListener != null) {
            mListener.askCloseDrawer();
        }
    }

    protected void askScan() {
        if (mListener != null) {
            mListener.askScan();
        }
    }

    protected void onMainFragmentChildChange(int mainFragmentChild) {
        if (mListener != null) {
            mListener.onMainFragmentChildChange(mainFragmentChild);
        }
    }

    /*******************************************
     ShopManager listener functions
     *******************************************/
    @Override
    public void onShopManagerReceiveStartRefresh() {
        // getActivity is null outside the attached period, and this callback comes from the shared
        // manager.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onShopManagerReceiveResult(APIRequest.Result<Shop.ShopList> shopListResult) {

    }

    /*******************************************
     Listener definition
     *******************************************/
    public interface MainFragmentListener {
        /**
         * Implemented by the host activity, which onAttach picks up.
         */
        void askOpenDrawer();

        void askCloseDrawer();

        void askScan();

        void onMainFragmentChildChange(int mainFragmentChild);
    }

}
