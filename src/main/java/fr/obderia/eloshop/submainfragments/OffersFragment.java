/*
 * Shows the account's saved offers as a list, with a centred message in place of the list when
 * there are none. A tap fetches the shop's detail and opens it with the offer's action. A long
 * press asks for confirmation, then asks the server to delete the offer and, only on success,
 * removes it from both the account data and the list. The adapter copies the account's action
 * array each time the fragment resumes, so the list is rebuilt from AccountManager rather than
 * edited in place, except for deletions.
 */
package fr.obderia.eloshop.submainfragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import fr.obderia.eloshop.api.GetDeleteOffer;
import fr.obderia.eloshop.api.GetDetail;
import fr.obderia.eloshop.api.PostTrackAction;
import fr.obderia.eloshop.api.data.AccountOffer;
import fr.obderia.eloshop.api.data.ShopDetail;
import fr.obderia.eloshop.helper.CustomFont;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.views.ListItem;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listens for its own list's taps and long presses. It relies on SubMain for openFragment and for
 * the onFragmentResume hook.
 */
public class OffersFragment extends SubMain implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "OffersFragment";

    private TextView mTextViewEmpty;

    private ListView mListView;
    private OffersFragmentAdapter mAdapter;
    private UIHelper mUIHelper;
    private Context mContext;

    /**
     * Built once and kept, so returning to this fragment reuses the same views instead of
     * inflating them again.
     */
    private LinearLayout mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The first call builds the title, list and empty message, then fills them through
        // onFragmentResume. A later call detaches the cached root from its old parent, because a
        // view with a parent cannot be added to a new container.
        if (mRootView == null) {
            mContext = inflater.getContext();
            mUIHelper = new UIHelper(mContext);
            mRootView = new LinearLayout(mContext);
            mRootView.setOrientation(LinearLayout.VERTICAL);

            TextView tw = (TextView)inflater.inflate(R.layout.textview_title_template, null);
            tw.setText(R.string.my_offers);
            mRootView.addView(tw);

            mListView = new ListView(inflater.getContext());
            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(this);
            mRootView.addView(mListView);

            mTextViewEmpty = new TextView(mContext);
            mTextViewEmpty.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int dp10 = mUIHelper.dpToPx(10);
            mTextViewEmpty.setPadding(dp10, dp10, dp10, dp10);
            CustomFont.set(mTextViewEmpty, CustomFont.ROBOTO_REGULAR);
            mTextViewEmpty.setTextColor(mContext.getResources().getColor(R.color.grey_dark));
            mTextViewEmpty.setGravity(Gravity.CENTER);
            mTextViewEmpty.setText(R.string.noOffer);
            // Hidden until onFragmentResume finds the adapter empty, so the list and this message
            // are never both visible.
            mTextViewEmpty.setVisibility(View.GONE);

            mRootView.addView(mTextViewEmpty);

            // Fills the list now, because the views did not exist when earlier resume calls ran.
            onFragmentResume();
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Before the first onCreateView there is no list to fill, so the call does nothing.
        if (mListView != null) {
            // A new adapter reads the current account data again, so offers added or removed
            // elsewhere show up on resume.
            mAdapter = new OffersFragmentAdapter();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Captured in a final local so the network callback still uses this offer once the request
        // returns.
        final AccountOffer item = mAdapter.getItem(position);

        mUIHelper.showWaiter();
        int idClient = AccountManager.getSingleton().getData().id_client;
        GetDetail.GetDetailParams params = new GetDetail.GetDetailParams(
                null,
                null,
                idClient == 0 ? null : idClient,
                item.id_commerce
        );

        GetDetail getDetail = new GetDetail(mContext, params, ShopDetail.class,
                new APIRequest.APIRequestListener<ShopDetail>() {
                    @Override
                    public void APIRequestCallback(APIRequest.Result<ShopDetail> result) {
                        // The waiter is hidden before either branch so it never stays on screen
                        // after a reply.
                        mUIHelper.hideWaiter();
                        if (result.success && result.data != null) {
                            // Opens the shop detail with the tapped offer's action id and marks it
                            // as opened from the app. A success without data goes to the error
                            // alert.
                            openFragment(DetailFragment.createInstanceWithAction(result.data, item.id_action, PostTrackAction.OPEN_BY_APP));
                        } else {
                            mUIHelper.alert(result.getError(mContext));
                        }
                    }
                });
        getDetail.execute();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final AccountOffer item = mAdapter.getItem(position);
        AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
        adb.setMessage(R.string.deleteOfferConfirm);
        adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mUIHelper.showWaiter();
                // Each id is turned into a String by concatenation with an empty string, since the
                // delete parameters take strings.
                GetDeleteOffer.GetDeleteOfferParams getDeleteOfferParams = new GetDeleteOffer.GetDeleteOfferParams(AccountManager.getSingleton().getId() + "", item.id_commerce + "", item.id_action + "");
                GetDeleteOffer request = new GetDeleteOffer(mContext, getDeleteOfferParams, new APIRequest.APIRequestListener<String>() {
                    @Override
                    public void APIRequestCallback(APIRequest.Result<String> result) {
                        mUIHelper.hideWaiter();
                        // Supprimer du manager, si le serveur l'a supprimée
                        if (result.success) AccountManager.getSingleton(mContext).removeAction(position);
                        // Supprimer de la liste dans l'adapter
                        if (result.success && mListView != null) {
                            // Removes the same position from the adapter's copy as from the
                            // account data, so both stay in step when the server confirms the
                            // deletion.
                            mAdapter.removeAction(position);
                            // Setting the adapter again makes the list redraw without the removed
                            // row.
                            mListView.setAdapter(mAdapter);
                            if (mAdapter.getCount() > 0) {
                                mListView.setVisibility(View.VISIBLE);
                                mTextViewEmpty.setVisibility(View.GONE);
                            } else {
                                mListView.setVisibility(View.GONE);
                                mTextViewEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                        // Afficher le résultat
                        if (result.success) {
                            mUIHelper.alert(R.string.deleteOfferComplete);
                        } else {
                            mUIHelper.alert(result.getError(mContext));
                        }
                    }
                });
                request.execute();
            }
        });
        // The no button has an empty handler; the dialog closes on its own after the click.
        adb.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        adb.show();
        // Returning true consumes the long press, so no tap is also sent for the same row.
        return true;
    }

    /**
     * Holds its own ArrayList copy of the account's offers, so rows can be removed one by one.
     */
    private class OffersFragmentAdapter extends BaseAdapter {

        private ArrayList<AccountOffer> mDatas = new ArrayList<>();

        public OffersFragmentAdapter() {
            super();
            // A null action array gives an empty list, which makes onFragmentResume show the empty
            // message.
            if (AccountManager.getSingleton(mContext).getData().action != null) {
                // Arrays.asList returns a fixed-size list whose remove throws, so it is wrapped in
                // an ArrayList to let removeAction work.
                mDatas = new ArrayList<>(
                        Arrays.asList(AccountManager.getSingleton(mContext).getData().action));
            } else {
                mDatas = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        public AccountOffer getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = null;
            // The cast holds because getView only ever creates ListItem rows, so any recycled view
            // is one.
            if (convertView != null) {
                item = (ListItem) convertView;
            } else {
                item = new ListItem(mContext);
            }
            item.setUpView(getItem(position));
            return item;
        }

        public void removeAction(int position) {
            // Later rows shift down by one: removing position 1 from [a, b, c] leaves [a, c].
            mDatas.remove(position);
        }
    }
}
