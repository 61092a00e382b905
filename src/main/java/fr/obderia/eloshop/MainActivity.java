/*
 * Hosts a navigation drawer, a toolbar and two fragment containers: a content placeholder whose
 * fragments are swapped through the back stack, and an overlay placeholder filled by replace.
 * Fragments report back through the listener interfaces implemented here. The activity tracks the
 * visible fragment in mCurrentFragment, keeps the main fragment linked to the drawer list, and
 * restyles the toolbar, status bar and content top margin from that fragment's settings. A scanned
 * code, a push payload or the custom URI leads to a commerce being loaded from the API and a
 * detail fragment being pushed. Each resume that is not a return from the scanner refreshes push
 * registration, the account and the shop list.
 */
package fr.obderia.eloshop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.sromku.simple.fb.SimpleFacebook;

import fr.obderia.eloshop.api.APIPushRegister;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetAccount;
import fr.obderia.eloshop.api.GetDetail;
import fr.obderia.eloshop.api.PostTrackAction;
import fr.obderia.eloshop.api.data.AccountInfo;
import fr.obderia.eloshop.api.data.ShopDetail;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.ShopManager;
import fr.obderia.eloshop.push.GcmManager;
import fr.obderia.eloshop.services.IBeaconService;
import fr.obderia.eloshop.submainfragments.SubMain;
import fr.obderia.eloshop.views.ActionBarDrawerToggleEx;
import fr.obderia.eloshop.views.NavigationListView;

/**
 * One activity answers every fragment callback, so fragments never talk to each other directly;
 * the main fragment's children go through the SubMain methods, which relay to mMainFragment.
 */
public class MainActivity extends ActionBarActivity implements AbstractGeneralFragment.GeneralFragmentListener, FragmentManager.OnBackStackChangedListener, SubMain.SubMainFragmentListener, MainFragment.MainFragmentListener, GcmManager.GcmManagerListener {

    //ALERTING
    protected static final String TAG = "MainActivity";

    // TOOLBAR
    private TextView mToolBarTitle ;
    /**
     * Its visibility follows the current fragment's work state through onFragmentWork.
     */
    private ProgressBar mToolBarProgress ;
    private Toolbar mToolbar ;

    // DRAWER MENU
    private DrawerLayout mDrawerLayout ;
    private ActionBarDrawerToggleEx mDrawerToggle ;
    private NavigationListView mListView ;

    // MAIN LOOK
    private View mPlaceholderContent ;
    /**
     * Cached once so refreshToolbar can change topMargin in place and then only call
     * requestLayout.
     */
    private DrawerLayout.LayoutParams mPlaceholderContentLayoutParams ;

    // FRAGMENTS
    private MainFragment mMainFragment ;
    /**
     * Set by onFragmentAttach and by onBackStackChanged. It stays null until the first fragment
     * attaches, so callers check it or use instanceof, which is false on null.
     */
    private AbstractGeneralFragment mCurrentFragment = null ;
    /**
     * Counter behind getNewFragmentName; it only grows, so each shown fragment gets a distinct
     * tag.
     */
    private int mIncrFragmentName = 0 ;

    /**
     * Kept so askCloseOverlayFragment can remove exactly the fragment it added; null means no
     * overlay is shown.
     */
    private Fragment mCurrentOverlayFragment = null ;

    // PUSH
    private static final String PUSH_SENDER_ID = "YOUR_GCM_SENDER_ID" ;
    private GcmManager mGcmManager ;

    // BARCODE CONTROL
    private boolean mIgnoreNextResume = false ;

    // HELPER
    private UIHelper mUIHelper ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_navigation_drawer);

        // Only the side effect of getInstance is wanted; the returned instance is dropped.
        SimpleFacebook.getInstance(this) ;  // INITIALIZE FACEBOOK IF NEEDED

        // TOOLBAR SETUP
        mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        mPlaceholderContent = findViewById(R.id.placeholder_content) ;
        // The title goes into the custom mToolBarTitle view, so the toolbar's own title is blanked
        // to avoid showing it twice.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // Without the home-as-up option the action bar drops the back arrow that hideBurger sets.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBarTitle = (TextView) mToolbar.findViewById(R.id.toolBarTitle) ;
        mToolBarProgress = (ProgressBar)mToolbar.findViewById(R.id.toolBarProgress) ;

        // TOOLBAR LOOK
        mPlaceholderContentLayoutParams = (DrawerLayout.LayoutParams)mPlaceholderContent.getLayoutParams() ;

        // DRAWER/TOOLBAR TOGGLE
        mDrawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout) ;
        // The toggle drives the toolbar's navigation icon, which is either the drawer burger or
        // the back arrow set by hideBurger.
        mDrawerToggle = new ActionBarDrawerToggleEx(this, mDrawerLayout, mToolbar, R.string.caps_app_name, R.string.caps_app_name);
        // A tap on the navigation icon, when it is not acting as the burger, ends in
        // askBack(false).
        mDrawerToggle.setToolbarNavigationClickListener(backClickListener);
        // mDrawerListener goes to the toggle, because the layout's single drawer listener slot is
        // taken by the toggle on the next line.
        mDrawerToggle.setDrawerListener(mDrawerListener);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // LEFT LIST
        mListView = (NavigationListView)this.findViewById(R.id.left_drawer);
        // A main fragment restored in super.onCreate attached before the list existed.
        if(mMainFragment != null) mListView.setListener(mMainFragment);

        // BACK LISTENER
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // UNIQUE OR MAIN FRAGMENT
        if(savedInstanceState == null) {
            // First launch only: after a recreate, the fragment manager restores the fragments
            // itself, and adding another main fragment would stack a second one.
            MainFragment mainFragment = new MainFragment();
            // Linked to the list now because onFragmentAttach runs only later, when the
            // transaction commits.
            mListView.setListener(mainFragment);
            // Shown without a back stack entry, so an empty back stack always means the main
            // fragment is on screen.
            showFragment(mainFragment, false, false);
        }
        else if(mCurrentFragment != null) {
            // A restored fragment attached during super.onCreate while mToolbar was still null, so
            // onFragmentAttach skipped the toolbar styling that is applied here.
            refreshToolbar(mCurrentFragment) ;
        }

        mUIHelper = new UIHelper(this) ;

        // PUSH REGISTER
        mGcmManager = new GcmManager(this, PUSH_SENDER_ID, this) ;
        // A push tapped while the activity was not running arrives in the launch intent;
        // onNewIntent covers the running case.
        checkForNotificationData(getIntent()) ;

        // QRCODE INTENT ?
        if(getIntent().getData() != null) {
            checkIntentData(getIntent().getData()) ;
            getIntent().setData(null);   // AVOID REOPENING ON ACTIVITY RECREATE
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result ;
        switch(item.getItemId()) {
            // popBackStack is asynchronous and does nothing on an empty stack, so mCurrentFragment
            // below still names the fragment shown before the tap.
            case android.R.id.home:    // TOUCH ON BACK (TOOLBAR) : SAME AS BACK BUTTON
                getSupportFragmentManager().popBackStack();
                // Only on the main fragment may the toggle consume the tap to open or close the
                // drawer. Otherwise the case falls through to default on purpose.
                if(mCurrentFragment == mMainFragment && mDrawerToggle.onOptionsItemSelected(item)) {
                    result = true ;
                    break ;
                }
            default:
                result = super.onOptionsItemSelected(item) ;
                break ;
        }

        return result ;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the restored drawer state is known, so the burger icon matches whether the
        // drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can resize its icon for the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig); 
    }

    /**
     * The same string serves as fragment tag and back stack name. Starting from 0 the first call
     * returns "fragment_1". At Integer.MAX_VALUE the counter wraps to 0, so the following tag is
     * "fragment_0".
     */
    private String getNewFragmentName() {
        mIncrFragmentName++ ;
        if(mIncrFragmentName == Integer.MAX_VALUE) {
            mIncrFragmentName = 0 ;
        }

        return "fragment_" + mIncrFragmentName ;
    }

    @Override
    public void askOpenFragment(Fragment fragment) {
        // Fragments opened on request go on the back stack with the open animation, so back
        // returns to the previous one.
        showFragment(fragment, true, true);
    }

    /**
     * Using one name for the tag and the back stack entry is what lets onBackStackChanged find the
     * top fragment with findFragmentByTag; giving them different names would break that lookup.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        String fragmentName = getNewFragmentName();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.placeholder_content, fragment, fragmentName);
        if(addToBackStack) {
            fragmentTransaction.addToBackStack(fragmentName);
        }
        if(animate) {
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        // commit is asynchronous; the new fragment attaches, and becomes mCurrentFragment, only
        // when the transaction runs.
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() { // BACK BUTTON
        // An open drawer takes the back press first, and nothing else happens on that press.
        if(mDrawerLayout.isDrawerOpen(Gravity.START)){ // CLOSE DRAWER IF OPENED
            mDrawerLayout.closeDrawers();
        }
        else if(mCurrentFragment != null && !mCurrentFragment.isAuthorizeBack() || !mCurrentFragment.onBackPressed()) { // ELSE OTHER FRAGMENT (MUST BE BLOCKING)
            // Reached when the current fragment does not authorize back, or when its own
            // onBackPressed returns false; the second call is skipped when the first test already
            // holds.
            if(mCurrentFragment == mMainFragment) {    // IF MAIN : ASK THEN CLOSE
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setMessage(R.string.quit_confirm);
                // Yes runs the activity's default back through MainActivity.super, since a plain
                // super inside the anonymous listener would refer to the listener's own class.
                adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainActivity.super.onBackPressed();
                    }
                });
                // No does nothing beyond the dialog dismissing itself.
                adb.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                adb.show();
            }
            else {  // ELSE SUPER BEHAVIOUR
                // Any other fragment gets the default behaviour, which pops the back stack.
                super.onBackPressed();
            }
        }
    }

    @Override
    public void askOpenOverlayFragment(Fragment fragment) {
        // Replacing in placeholder_overlay under one fixed tag keeps the overlay to a single
        // fragment. It is not put on the back stack, so back does not close it.
        mCurrentOverlayFragment = fragment ;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.placeholder_overlay, mCurrentOverlayFragment, "overlayFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void askCloseOverlayFragment() {
        // Calling it with no overlay shown, or twice in a row, does nothing.
        if(mCurrentOverlayFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(mCurrentOverlayFragment);
            fragmentTransaction.commit();
            mCurrentOverlayFragment = null ;
        }
    }

    @Override
    public void askBack(boolean fullBack) {
        // The current fragment gets the first say through onToolbarBack; a null current fragment
        // fails instanceof and goes straight to the back stack handling.
        if(!(mCurrentFragment instanceof AbstractGeneralFragment) || !mCurrentFragment.onToolbarBack()) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                if(!fullBack) {
                    getSupportFragmentManager().popBackStack() ;
                }
                else {
                    // A full back pops every entry and returns to the main fragment.
                    removeBackstacks() ;
                }
            }
            else {
                // With an empty back stack the main fragment is showing, so back from the toolbar
                // closes the activity without the confirmation asked by onBackPressed.
                finish();
            }
        }
    }

    /**
     * Kept in a field so the toggle set up in onCreate can hold it.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            askBack(false);
        }
    };

    /*********************
     * FRAGMENT INTERFACE
     ********************/

    @Override
    public void onFragmentWork(boolean work) {
        mToolBarProgress.setVisibility(work ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFragmentAttach(AbstractGeneralFragment fragment) {
        // The most recently attached fragment becomes current, including ones added with no back
        // stack entry.
        mCurrentFragment = fragment ;

        // The drawer list's listener must always be the live main fragment, so a new or restored
        // main fragment relinks it.
        if(fragment instanceof MainFragment) { // MAIN MUST BE LINK TO LEFT LIST
            mMainFragment = (MainFragment)fragment ;
            if(mListView != null) mListView.setListener(mMainFragment) ;
            mMainFragment.onFragmentResume() ;
        }

        // mToolbar is null when this runs during super.onCreate on a restore; onCreate then
        // refreshes the toolbar itself.
        if(mToolbar != null) {
            refreshToolbar(mCurrentFragment) ;
        }
    }

    @Override
    public void onFragmentDetach(AbstractGeneralFragment fragment) {
        // Only the main fragment reference is cleared; mCurrentFragment keeps pointing at a
        // detached fragment until the next attach or back stack change.
        if(mMainFragment == fragment) {
            mMainFragment = null ;
        }
    }

    @Override
    public void onChangeToolbarTransparency(boolean isTransparent) {
        // The flag is not used; the current fragment's hasTransparentToolbar decides.
        onChangeToolbarTransparency(mCurrentFragment) ;
    }

    @Override
    public int getToolbarHeight() {
        // Returns 0 before the toolbar has been laid out.
        return mToolbar.getHeight() ;
    }

    @Override
    public void askOpenDrawer() {
        // Opens the left drawer, whereas closeDrawers closes every drawer.
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void askCloseDrawer() {
        mDrawerLayout.closeDrawers() ;
    }

    /********************
     * MAIN FRAG LISTENER
     *******************/

    @Override
    public void onMainFragmentChildChange(int mainFragmentChild) {
        // The child index is used directly as the list position to check, so the list order must
        // match the main fragment's child numbering.
        mListView.setItemChecked(mainFragmentChild, true) ;
        // The toggle is tinted red while the account has unsaved changes, except when the Account
        // section is shown. A null color resets the tint.
        mDrawerToggle.setColor(
            mainFragmentChild != MainFragment.ACCOUNT && AccountManager.getSingleton(this).unSavedChange() ?
                getResources().getColor(R.color.red) :
                null
            );
        // Redraws the rows so they reflect the new checked item and account state.
        mListView.notifyDataSetChanged();
    }

    @Override
    public void askScan() {
        // mIgnoreNextResume makes the onResume that follows the return from the scanner skip the
        // account, push and shop refresh.
        closeDrawer();
        mIgnoreNextResume = true ;
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan();
    }


    /**********************
     * INTERNAL STUFF
     *********************/

    public void onChangeToolbarTransparency(AbstractGeneralFragment abstractGeneralFragment) {
        // A transparent toolbar hides the title as well, leaving only the navigation icon over the
        // content.
        if(abstractGeneralFragment.hasTransparentToolbar()) {
            mToolBarTitle.setVisibility(View.GONE);
            mToolbar.setBackgroundColor(Color.TRANSPARENT);
        }
        else {
            mToolBarTitle.setVisibility(View.VISIBLE);
            mToolbar.setBackgroundColor(abstractGeneralFragment.getToolbarColor());
        }
    }

    @Override
    public void onBackStackChanged() {
        // DISPATCH FRAGMENT RESUME
        if(mCurrentFragment instanceof AbstractGeneralFragment) {
            mCurrentFragment.onBackStackChanged();
        }

        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Entry names equal fragment tags, as set by showFragment, so the top entry's name
            // finds its fragment.
            String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag) ;
            if(fragment instanceof AbstractGeneralFragment) {
                mCurrentFragment = (AbstractGeneralFragment) fragment;
                mCurrentFragment.onFragmentResume();
                refreshToolbar(mCurrentFragment);
            }
            // Any back stack entry turns the burger into a back arrow, even when the top fragment
            // is not an AbstractGeneralFragment.
            hideBurger() ;
        }
        else {
            // An empty stack means the main fragment is back on screen, so it becomes current
            // again and the burger returns.
            mCurrentFragment = mMainFragment ;
            mCurrentFragment.onFragmentResume();
            refreshToolbar(mMainFragment);
            showBurger() ;
        }
    }

    @Override
    public void refreshToolbar(AbstractGeneralFragment abstractGeneralFragment) {
        // A fragment without a toolbar gets a hidden toolbar, a black status bar and no top
        // margin.
        if(abstractGeneralFragment.hasToolbar()) {
            onChangeToolbarTransparency(abstractGeneralFragment);
            onFragmentWork(abstractGeneralFragment.isOnWork());
            mToolBarTitle.setText(abstractGeneralFragment.getTitle(this));
            mToolbar.setVisibility(View.VISIBLE);

            // Status bar color can only be set from API 21.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(abstractGeneralFragment.getStatusbarColor());
            }

            // An overlaid toolbar lets content start under it at 0; otherwise the margin equals
            // the toolbar height, e.g. a 168 px toolbar gives topMargin 168. Before layout the
            // height is 0.
            int topMargin = abstractGeneralFragment.hasOverlaidToolbar() ? 0 : mToolbar.getHeight() ;
            // Requesting layout only on a real change avoids a layout pass on every refresh.
            if(mPlaceholderContentLayoutParams.topMargin != topMargin) {
                mPlaceholderContentLayoutParams.topMargin = topMargin ;
                mPlaceholderContent.requestLayout();
            }
        }
        else {
            mToolbar.setVisibility(View.GONE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.BLACK);
            }

            if(mPlaceholderContentLayoutParams.topMargin != 0) {
                mPlaceholderContentLayoutParams.topMargin = 0 ;
                mPlaceholderContent.requestLayout();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook login and the current fragment see every result before the scan is examined.
        SimpleFacebook.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
        if(mCurrentFragment != null) {
            mCurrentFragment.onActivityResultEx(requestCode, resultCode, data);
        }

        // HANDLE QRCODE SCAN
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(scanResult != null) {
            String url = scanResult.getContents() ;
            // Only the text after the last '#' counts. "x#12_5" gives hash "12_5", commerce 12
            // with action 5; "x#12" gives commerce 12.
            if(!TextUtils.isEmpty(url) && url.contains("#")) {
                String[] urlElts = url.split("#");
                String hash = urlElts[urlElts.length - 1];

                if(hash.contains("_")) {    // COMMERCE WITH ACTION
                    try {
                        urlElts = hash.split("_");
                        int idCommerce = Integer.parseInt(urlElts[0]);
                        int idAction = Integer.parseInt(urlElts[1]);
                        openDetailWithAction(idCommerce, idAction, PostTrackAction.OPEN_BY_QRCODE);
                    }
                    catch (Exception e) {
                        // A part that is not a number, or "12_" with no second part, throws; the
                        // error is only printed and nothing opens.
                        e.printStackTrace();
                    }
                }
                else {  // SIMPLE COMMERCE
                    try {
                        int idCommerce = Integer.parseInt(hash);
                        openDetail(idCommerce, PostTrackAction.OPEN_BY_QRCODE);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void removeBackstacks() {
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Popping inclusively with a null name clears the whole stack; onBackStackChanged then
            // runs with an empty stack and resumes the main fragment.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE) ;
            // Set at once because the pop is asynchronous and callers may read mCurrentFragment
            // before it completes.
            mCurrentFragment = mMainFragment ;
        }
    }

    public void openDrawer() {
        // Opens and closes by the list view instead of by gravity.
        mDrawerLayout.openDrawer(mListView) ;
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mListView) ;
    }

    public void hideBurger() {
        // The indicator is turned off first; otherwise the toggle would keep drawing the burger
        // over the arrow.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    }

    public void showBurger() {
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Re-registers the toggle as the layout listener and resyncs it so the burger shows the
        // current drawer state.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    public void setToggleState(boolean isEnabled) {
        if(mDrawerLayout != null) {
            if(isEnabled) {
                // Unlocked lets the drawer be swiped open again; locked closed blocks swiping. The
                // toggle is told the drawer is idle in both cases.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
            }
            else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerToggle.onDrawerStateChanged(DrawerLayout.STATE_IDLE);
            }
            mDrawerToggle.syncState();
        }
    }

    /**
     * Forwards drawer open and close to the current fragment; slide and state changes are ignored.
     */
    DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            if(mCurrentFragment instanceof AbstractGeneralFragment) {
                mCurrentFragment.onDrawerOpen();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            if(mCurrentFragment instanceof AbstractGeneralFragment) {
                mCurrentFragment.onDrawerClose();
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // FACEBOOK RESUME IS LINK TO APP
        SimpleFacebook.getInstance(this) ;

        // START BEACON SERVICE
        IBeaconService.start(this);    // UPDATE BEACONS EVEN IF NONE

        // Skipped once after a scan. Then the flag is reset so the following resume refreshes
        // again.
        if(!mIgnoreNextResume) {
            mGcmManager.resume(); // RE REGISTER AGAIN APP IF NECESSARY

            final AccountManager manager = AccountManager.getSingleton(this) ;
            // An id of 0 means no account is signed in, so there is nothing to refresh.
            if(manager.getId() != 0) {    // REFRESH USERINFO FROM SERVER
                mUIHelper.showWaiter() ;
                new GetAccount(this, manager.getId(), new APIRequest.APIRequestListener<AccountInfo>() {
                    @Override
                    public void APIRequestCallback(APIRequest.Result<AccountInfo> result) {
                        // The waiter is hidden on both success and failure.
                        mUIHelper.hideWaiter() ;

                        if(result.success) {
                            manager.setAll(result.data);
                            // Server data replaces the local account, and the red unsaved tint on
                            // the toggle is cleared.
                            mDrawerToggle.setColor(null);
                            mListView.notifyDataSetChanged();
                        }
                        else {
                            mUIHelper.alert(result.getError(MainActivity.this));
                        }
                    }
                }).execute() ;
            }

            // REFRESH SHOPS
            ShopManager.getSingleton(this).refresh(false);
        }
        else {
            mIgnoreNextResume = false ;
        }
    }

    /***************
     * OPEN DETAILS
     **************/

    private interface LoadCommerceListener {
        /**
         * Called only after a successful load with non-null data.
         */
        void onCommerceLoaded(ShopDetail shopDetail) ;
    }

    private void loadCommerce(int idCommerce, final LoadCommerceListener listener) {
        mUIHelper.showWaiter() ;

        // A client id of 0 is sent as null; any other value is sent as is.
        int idClient = AccountManager.getSingleton().getData().id_client ;
        GetDetail.GetDetailParams params = new GetDetail.GetDetailParams(null, null, idClient == 0 ? null : idClient, idCommerce);
        new GetDetail(this, params, ShopDetail.class, new APIRequest.APIRequestListener<ShopDetail>() {
            @Override
            public void APIRequestCallback(APIRequest.Result<ShopDetail> result) {
                mUIHelper.hideWaiter() ;

                // A success without data counts as a failure and raises the error alert.
                if(result.success && result.data != null) {
                    listener.onCommerceLoaded(result.data);
                }
                else {
                    mUIHelper.alert(result.getError(MainActivity.this));
                }
            }
        }).execute();
    }

    /**
     * Each openDetail variant loads the commerce first and opens the fragment only once it has
     * loaded. A scan passes OPEN_BY_QRCODE as from, and a push OPEN_BY_NOTIFICATION.
     */
    private void openDetail(int idCommerce, final int from) {
        loadCommerce(idCommerce, new LoadCommerceListener() {
            @Override
            public void onCommerceLoaded(ShopDetail shopDetail) {
                askOpenFragment(DetailFragment.createInstance(shopDetail, from));
            }
        });
    }

    /**
     * idAction is boxed to match createInstanceWithAction; with the int from the QR code it is
     * never null.
     */
    private void openDetailWithAction(int idCommerce, final Integer idAction, final int from) {
        loadCommerce(idCommerce, new LoadCommerceListener() {
            @Override
            public void onCommerceLoaded(ShopDetail shopDetail) {
                askOpenFragment(DetailFragment.createInstanceWithAction(shopDetail, idAction, from)) ;
            }
        });
    }

    /**
     * Opens the detail on a news item; unlike the other variants no source constant is passed.
     */
    private void openDetailWithNews(int idCommerce, final int idNews) {
        loadCommerce(idCommerce, new LoadCommerceListener() {
            @Override
            public void onCommerceLoaded(ShopDetail shopDetail) {
                askOpenFragment(DetailFragment.createInstanceWithNews(shopDetail, idNews));
            }
        });
    }

    private void openDetailWithProduct(int idCommerce, final int idProduct) {
        loadCommerce(idCommerce, new LoadCommerceListener() {
            @Override
            public void onCommerceLoaded(ShopDetail shopDetail) {
                askOpenFragment(DetailFragment.createInstanceWithProduct(shopDetail, idProduct));
            }
        });
    }

    /********************
     * SUBMAIN INTERFACE
     *******************/

    @Override
    public void onSubFragmentAttach(SubMain subMainFragment) {
        // Calls from sub fragments are relayed to the main fragment and silently dropped while no
        // main fragment is attached.
        if(mMainFragment != null) {
            mMainFragment.onSubFragmentAttach(subMainFragment);
        }
    }

    @Override
    public void onSubFragmentDetach(SubMain subMainFragment) {
        if(mMainFragment != null) {
            mMainFragment.onSubFragmentDetach(subMainFragment);
        }
    }

    @Override
    public void onSubFragmentAskOpenSubFragment(int position) {
        if(mMainFragment != null) {
            mMainFragment.onSubFragmentAskOpenSubFragment(position);
        }
    }

    @Override
    public void onSubFragmentAskOpenFragment(Fragment fragment) {
        if(mMainFragment != null) {
            mMainFragment.onSubFragmentAskOpenFragment(fragment);
        }
    }

    @Override
    public void onSubFragmentAskOpenDrawer() {
        if(mMainFragment != null) {
            mMainFragment.onSubFragmentAskOpenDrawer();
        }
    }

    @Override
    public void onSubFragmentAskCloseDrawer() {
        if(mMainFragment != null) {
            mMainFragment.onSubFragmentAskCloseDrawer();
        }
    }

    /****************
     * PUSH INTERFACE
     **************/

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The same handling as in onCreate, for intents delivered to an activity that is already
        // running.
        checkForNotificationData(intent) ;
        if(intent.getData() != null) {
            checkIntentData(intent.getData());
            // Clearing the data keeps a later recreate from launching the scan again.
            intent.setData(null);
        }
    }

    private void checkForNotificationData(Intent intent) {
        // Keys are tried in order offre_id, news_id, product_id, url, and the first one present
        // wins. {"commerce_id":7,"news_id":3} opens commerce 7 on news 3. An id of 0, or a
        // commerce_id of 0, opens nothing.
        if(intent.hasExtra("pushData")) {
            String pushData = intent.getStringExtra("pushData") ;
            if(pushData != null) {
                try {
                    JsonParser parser = new JsonParser() ;
                    JsonObject json = parser.parse(pushData).getAsJsonObject() ;

                    // A missing or non-numeric commerce_id throws; the catch below only logs it.
                    int commerce_id = json.get("commerce_id").getAsInt() ;
                    if(commerce_id != 0) {
                        if(json.has("offre_id")) {
                            int offre_id = json.get("offre_id").getAsInt() ;
                            if(offre_id != 0) {    // NOTIFICATION
                                openDetailWithAction(commerce_id, offre_id, PostTrackAction.OPEN_BY_NOTIFICATION) ;
                            }
                        }
                        else if(json.has("news_id")) {  // NEWS
                            int news_id = json.get("news_id").getAsInt() ;
                            if(news_id != 0) {    // NOTIFICATION
                                openDetailWithNews(commerce_id, news_id) ;
                            }
                        }
                        else if(json.has("product_id")) {   // PRODUIT
                            int product_id = json.get("product_id").getAsInt() ;
                            if(product_id != 0) {    // NOTIFICATION
                                openDetailWithProduct(commerce_id, product_id) ;
                            }
                        }
                        else if(json.has("url")) {
                            String url = json.get("url").getAsString() ;

                            // Loading the detail is asynchronous, so the browser intent below
                            // starts before the detail fragment opens.
                            openDetail(commerce_id, PostTrackAction.OPEN_BY_NOTIFICATION);

                            if(!TextUtils.isEmpty(url)) {
                                // A url that no installed app can open throws, and the catch only
                                // logs it.
                                Intent i = new Intent(Intent.ACTION_VIEW) ;
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void checkIntentData(Uri data) {
        // Only this exact string starts a scan; any other URI is ignored.
        if(data.toString().equals("eloshop://qrcode")) {
            askScan() ;
        }
    }

    @Override
    public void onGcmManagerRegister(String phoneId, String oldPhoneId) {
        // The channel is the account id as text, or null when no account is signed in.
        String channel = null ;
        if(AccountManager.getSingleton(this).getId() != 0) {
            channel = "" + AccountManager.getSingleton(this).getId() ;
        }
        APIPushRegister.executeIfNecessary(this, phoneId, oldPhoneId, channel);
        // The sent id is recorded right after the register call is issued.
        mGcmManager.setSendedPhoneId(phoneId);
    }

}
