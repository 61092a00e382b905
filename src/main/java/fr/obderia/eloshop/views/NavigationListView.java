/*
 * Navigation list with a scan button in a header above rows built from two string-array resources,
 * one for titles and one for icons. Clicks on rows and on the scan button go to a
 * NavigationListener, which must be set before the user clicks. While attached to a window, the
 * view listens to the AccountManager and OfferManager singletons and keeps an unsaved-account flag
 * and an offer counter. It refreshes the adapter only when one of those values changes. The
 * adapter shows the flag on adapter row 1 and the counter on adapter row 3.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.OfferManager;

public class NavigationListView extends ListView implements AdapterView.OnItemClickListener, AccountManager.AccountManagerListener, View.OnClickListener, OfferManager.OfferManagerListener {

    // Protected constants
    protected static final String TAG = "NavigationListView";

    // Listener
    public interface NavigationListener {
        public void onItemClick(int position);
        public void onScanClick();
    }

    private NavigationListener mListener;
    private NavigationAdapter mNavigationAdapter;
    /**
     * Mirrors AccountManager.unSavedChange(). It is compared on each account event so the list
     * redraws only when the value flips.
     */
    private boolean mAccountError = false;
    /**
     * Last count handed to adapter row 3; it starts at 0 and is re-read on every attach.
     */
    private int mOffersCounter = 0;
    private Handler mHandler = new Handler();

    public NavigationListView(Context context) {
        super(context);
        init();
    }

    public NavigationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NavigationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set Listener
     * @param listener
     */
    public void setListener(NavigationListener listener) { mListener = listener; }

    /************************************
     *            INIT
     ************************************/
    public void init() {
        UIHelper uiHelper = new UIHelper(getContext());

        // Five dp converted to pixels, used for all four margins of the scan button.
        int p5 = uiHelper.dpToPx(5);

        // Header
        LinearLayout headerView = new LinearLayout(getContext());
            headerView.setOrientation(LinearLayout.VERTICAL);

        // Header scan button
        CustomButton btnScan = new CustomButton(getContext());
            btnScan.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ((LinearLayout.LayoutParams)btnScan.getLayoutParams()).setMargins(p5, p5, p5, p5);
            btnScan.setText(R.string.scan);
            headerView.addView(btnScan);
            btnScan.setOnClickListener(this);
        // The header takes list position 0, so list positions run one ahead of adapter positions.
        addHeaderView(headerView);

        // The row count comes from the titles array; getIcon indexes the icons array with the same
        // positions.
        mNavigationAdapter = new NavigationAdapter(getContext().getResources().getStringArray(R.array.navigationTitles), getContext().getResources().getStringArray(R.array.navigationIcons));

        setAdapter(mNavigationAdapter);
        setOnItemClickListener(this);
        setChoiceMode(CHOICE_MODE_SINGLE);
        // List position 1 is the first adapter row, because the header sits at position 0.
        setItemChecked(1, true);
    }

    /***************************************
     *              WINDOW ATTACHMENT
     ***************************************/
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are registered only while attached and are removed in onDetachedFromWindow.
        AccountManager.getSingleton(getContext()).addListener(this);
        OfferManager.getSingleton(getContext()).addListener(this);
        // Pulls the current state right away, because changes made while detached were not
        // delivered to this view.
        onAccountChange();
        onOfferCounterChange(OfferManager.getSingleton(getContext()).getCounter());
    }

    @Override
    protected void onDetachedFromWindow() {
        AccountManager.getSingleton(getContext()).removeListener(this);
        OfferManager.getSingleton(getContext()).removeListener(this);
        super.onDetachedFromWindow();
    }

    /***************************************
     *              PUBLIC METHOD
     ***************************************/
    /**
     *  Notify Adapter dataSet Changed
     */
    public void notifyDataSetChanged() { mNavigationAdapter.notifyDataSetChanged(); }

    /************************************
     *         ON ITEM CLICK
     ************************************/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the header, so the first title arrives as 1.
        mListener.onItemClick(position);
    }

    /************************************
     *         ON ACCOUNT EVENT
     ************************************/
    @Override
    public void onAccountChange() {
        // For example, when this flips from false to true, the field is updated and adapter row 1
        // is redrawn with the flag set.
        boolean changed = AccountManager.getSingleton(getContext()).unSavedChange();
        if (changed != mAccountError) {
            mAccountError = changed;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAccountReset() {
        // A reset is handled like any other account change: the flag is re-read from the manager.
        onAccountChange();
    }

    @Override
    public void onClick(View v) { mListener.onScanClick(); }

    /************************************
     *         ON OFFER EVENT
     ************************************/
    @Override
    public void onOfferCounterChange(int counter) {
        // Skips the redraw when the count repeats, for example 3 followed by 3.
        if (mOffersCounter != counter) {
            mOffersCounter = counter;
            notifyDataSetChanged();
        }
    }

    /************************************
     *              ADAPTER
     *************************************/
    private class NavigationAdapter extends BaseAdapter {

        String[] mTitles;
        String[] mIcons;

        public NavigationAdapter(String[] titles, String[] icons)  {
            mTitles = titles;
            mIcons = icons;
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public String getItem(int position) {
            return mTitles[position];
        }

        public String getIcon(int position) {
            return mIcons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NavigationItem navigationItem;
            // Recycled views are cast back to NavigationItem, the only row type this adapter
            // creates.
            if (convertView != null)
                navigationItem = (NavigationItem)convertView;
            else
                navigationItem = new NavigationItem(getContext());

            // Only adapter row 1 receives the account flag and only row 3 receives the offer
            // count; every other row gets false and 0.
            navigationItem.setUpView(getItem(position), getIcon(position), (position == 1) ? mAccountError : false, (position ==3) ? mOffersCounter : 0 );

            return navigationItem;

        }
    }
}
