/*
 * Shows the user's favorite shops in a screen built in code: a title, a list of favorites and a
 * centered message shown in place of the list when there are none. Each time the fragment resumes,
 * the list is rebuilt from FavoriteManager, and the list or the message is shown depending on the
 * item count. A tap on a row shows a waiter, asks GetDetail for that shop using the current
 * account id, and opens a DetailFragment on success or an error alert on failure.
 */
package fr.obderia.eloshop.submainfragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.obderia.eloshop.DetailFragment;
import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetDetail;
import fr.obderia.eloshop.api.data.Favorite;
import fr.obderia.eloshop.api.data.ShopDetail;
import fr.obderia.eloshop.helper.CustomFont;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.FavoriteManager;
import fr.obderia.eloshop.views.ListItem;

public class FavoriteFragment extends SubMain implements AdapterView.OnItemClickListener {

    protected static final String TAG = "FavoriteFragment";

    private LinearLayout mRootView;
    private ListView mListView;
    private TextView mTextViewEmpty;
    private FavoriteFragmentAdapter mAdapter;
    private Context mContext;
    private UIHelper mUIHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Unlike Account, a new view tree is built on every call rather than being kept.
        mContext = inflater.getContext();

        if (mContext != null) {

            mUIHelper = new UIHelper(mContext);

            mRootView = new LinearLayout(mContext);
            mRootView.setOrientation(LinearLayout.VERTICAL);

            TextView textViewTitle = (TextView) inflater.inflate(R.layout.textview_title_template, null);
            textViewTitle.setText(R.string.favorite);

            mRootView.addView(textViewTitle);

            mListView = new ListView(inflater.getContext());
            mListView.setBackgroundColor(getResources().getColor(R.color.white));
            mRootView.addView(mListView);
            mListView.setOnItemClickListener(this);

            mTextViewEmpty = new TextView(mContext);
            mTextViewEmpty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // 10 dp converted to pixels gives the same padding on all screen densities.
            int dp10 = mUIHelper.dpToPx(10);
            mTextViewEmpty.setPadding(dp10, dp10, dp10, dp10);

            CustomFont.set(mTextViewEmpty, CustomFont.ROBOTO_REGULAR);

            mTextViewEmpty.setTextColor(mContext.getResources().getColor(R.color.grey_dark));
            mTextViewEmpty.setText(R.string.noFavorite);
            mTextViewEmpty.setGravity(Gravity.CENTER);
            // Starts hidden; onFragmentResume, called just below, decides whether the list or this
            // message is shown.
            mTextViewEmpty.setVisibility(View.GONE);

            mRootView.addView(mTextViewEmpty);

            onFragmentResume();

        } else {
            if (mRootView.getParent() != null) {
                ((ViewGroup)mRootView.getParent()).removeView(mRootView);
            }
        }

        return mRootView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The null check keeps a resume that happens before the view is built from doing anything.
        if (mListView != null) {

            FavoriteManager manager = FavoriteManager.getSingleton(mContext);
            // A new adapter over the manager's current data is set each time, so favorites added
            // or removed elsewhere show on return.
            mAdapter = new FavoriteFragmentAdapter(manager.getData());

            mListView.setAdapter(mAdapter);

            if (mAdapter.getCount() > 0) {
                mListView.setVisibility(View.VISIBLE);
                mTextViewEmpty.setVisibility(View.GONE);
            } else {
                mListView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        mUIHelper.showWaiter();

        // The tapped row's favorite id is looked up through the adapter position; the account id
        // comes from the shared AccountManager.
        GetDetail.GetDetailParams params = new GetDetail.GetDetailParams(null, null, AccountManager.getSingleton(mContext).getId(), mAdapter.getItem(position).id);
        GetDetail request = new GetDetail(mContext, params, ShopDetail.class, new APIRequest.APIRequestListener<ShopDetail>() {
            @Override
            public void APIRequestCallback(APIRequest.Result<ShopDetail> result) {
                mUIHelper.hideWaiter();

                if (result.success) {
                    openFragment(DetailFragment.createInstance(result.data));
                } else {
                    mUIHelper.alert(result.getError(mContext));
                }
            }
        });
        request.execute();
    }

    /**
     * Adapter over the favorite list whose row ids are simply positions; rows are ListItem views.
     */
    private class FavoriteFragmentAdapter extends BaseAdapter {

        Favorite.FavoriteList mDatas;

        public FavoriteFragmentAdapter(Favorite.FavoriteList infos) {
            mDatas = infos;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Favorite getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ListItem item;

            if (view != null) {
                // Recycled rows are always ListItem, because getView creates no other kind of row.
                item = (ListItem) view;
            } else {
                item = new ListItem(mContext);
            }

            item.setUpView(getItem(position));

            return item;
        }
    }
}
