/*
 * Shows a four-page tutorial in a ViewPager, with a row of dots under it that marks the current
 * page. Selecting a page paints its dot white and the others in the tutorialPoint colour. The pass
 * button opens the LIST sub-page and the account button on the last page opens the ACCOUNT
 * sub-page, both through SubMain's listener. The pager adapter creates each page once and hands it
 * the account click listener, including pages restored from saved state.
 */
package fr.obderia.eloshop.submainfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.obderia.eloshop.MainFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.views.CircleView;

public class Tutorial extends SubMain implements ViewPager.OnPageChangeListener {

    public static final String TAG = "TutorialFragment";

    private View mRootView;
    private ViewPager mPager;
    private myPageAdapter mPagerAdapter;
    private LinearLayout mPoints;
    /**
     * Holds one dot per page. NB_PAGES is a compile-time constant, so it can size this array
     * before its own declaration.
     */
    private CircleView mCircle[] = new CircleView[NB_PAGES];
    private UIHelper mUIhelper;

    private static final int NB_PAGES = 4;

    View.OnClickListener mPassClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSubFragment(MainFragment.LIST);
        }
    };

    View.OnClickListener mAccountClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSubFragment(MainFragment.ACCOUNT);
        }
    };

    /**
     * The view is built once and cached; on a later call it is detached from its old parent so it
     * can be returned again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.tutorial, container, false);
            mRootView.findViewById(R.id.tutorialPass).setOnClickListener(mPassClick);
            mPager = (ViewPager)mRootView.findViewById(R.id.tutorialPager);
            mPoints = (LinearLayout)mRootView.findViewById(R.id.tutorialPoint);
            // Uses the activity's support FragmentManager, so this only works while the fragment
            // is attached.
            mPagerAdapter = new myPageAdapter(inflater.getContext(), getActivity().getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            mPager.setOnPageChangeListener(this);
            mUIhelper = new UIHelper(inflater.getContext());
            for (int i = 0 ; i < NB_PAGES ; i++) {
                mCircle[i] = new CircleView(inflater.getContext());

                // Each dot is a 10 dp square with a 5 dp margin on every side.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mUIhelper.dpToPx(10), mUIhelper.dpToPx(10));
                params.setMargins(mUIhelper.dpToPx(5), mUIhelper.dpToPx(5), mUIhelper.dpToPx(5), mUIhelper.dpToPx(5));

                mCircle[i].setLayoutParams(params);

                mCircle[i].setBackgroundColor(getResources().getColor(R.color.tutorialPoint));
                mPoints.addView(mCircle[i]);
            }
            // The pager starts on page 0 and onPageSelected is not called for that first page, so
            // the first dot is lit here.
            mCircle[0].setBackgroundColor(getResources().getColor(R.color.white));
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    /* *******************************************************************
	 * OnPageChangeListener
	 * *******************************************************************
	 */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Repaints every dot, so only the selected page's dot stays white however far the user
        // swiped.
        for(int i = 0 ; i < NB_PAGES ; i++) {
            if (i == position) {
                mCircle[i].setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                mCircle[i].setBackgroundColor(getResources().getColor(R.color.tutorialPoint));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pager Adapter
     */
    private class myPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Caches each page fragment, so getItem builds a given page only once for this adapter.
         */
        private TutorialContent[] contents = new TutorialContent[NB_PAGES];

        private String mTitles[];
        private String mDescriptions[];

        public myPageAdapter(Context context, FragmentManager fm) {
            super(fm);
            // Both arrays are indexed by page position, so each must have at least NB_PAGES
            // entries.
            mTitles = context.getResources().getStringArray(R.array.tutorialHeaders);
            mDescriptions = context.getResources().getStringArray(R.array.tutorialDescriptions);
        }


        @Override
        public Fragment getItem(int position) {
            // Only position 3, the last of the four pages, is flagged as the account page, so only
            // it shows the account button.
            if (contents[position] == null) {
                contents[position] = TutorialContent.createInstance(
                            new TutorialContent.TutorialContentFragmentParams(mTitles[position],
                                    mDescriptions[position], position == 3));
                contents[position].setOnClickListener(mAccountClick);
            }
            return contents[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored from saved state skips getItem, so it gets the listener here.
            TutorialContent content = (TutorialContent) super.instantiateItem(container, position);
            content.setOnClickListener(mAccountClick);
            return content;
        }

        @Override
        public int getCount() {
            return NB_PAGES;
        }
    }
}
