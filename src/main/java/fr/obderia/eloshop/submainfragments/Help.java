/*
 * Shows a titled list of help topics fetched from the GetHelp web service, and opens a HelpContent
 * screen for the tapped topic. onCreateView builds the layout, shows the waiter and starts the
 * request with this fragment as its listener. APIRequestCallback hides the waiter and then either
 * fills the list through HelpAdapter or shows an error. Item clicks read rows back from that
 * adapter, so clicks can only happen after a successful response has filled the list.
 */
package fr.obderia.eloshop.submainfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetHelp;
import fr.obderia.eloshop.api.data.HelpRow;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.views.HelpItem;

/**
 * An fragment with help options
 *
 */
public class Help extends SubMain implements APIRequest.APIRequestListener<HelpRow[]>, AdapterView.OnItemClickListener {
    private LinearLayout mRootView;
    private ListView mListView;
    private HelpAdapter mAdapter;
    private GetHelp mHelpWebservice;
    private UIHelper mUIHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mUIHelper = new UIHelper(inflater.getContext());
        mRootView = new LinearLayout(inflater.getContext());
        mRootView.setOrientation(LinearLayout.VERTICAL);

        // adding title
        TextView textViewTitle = (TextView) inflater.inflate(R.layout.textview_title_template, null);
        textViewTitle.setText(R.string.help);
        mRootView.addView(textViewTitle);

        // add list view
        mListView = new ListView(inflater.getContext());
        mListView.setOnItemClickListener(this);
        mListView.setBackgroundColor(getResources().getColor(R.color.white));
        mRootView.addView(mListView);

        // get rows
        mUIHelper.showWaiter();
        // The request starts only after mListView exists, because the callback writes into it. The
        // waiter shown just above stays up until APIRequestCallback hides it, whether the call
        // succeeds or fails.
        mHelpWebservice = new GetHelp(inflater.getContext(), this);
        mHelpWebservice.execute();

        return mRootView;
    }



    @Override
    public void APIRequestCallback(APIRequest.Result<HelpRow[]> result) {
        mUIHelper.hideWaiter();

        // Rows are shown only when the call succeeded and returned an array. Otherwise the
        // server's error text is shown, and the generic error string is used when that text is
        // null or empty.
        if (result.success && result.data!=null) {
            mAdapter = new HelpAdapter(result.data);
            mListView.setAdapter(mAdapter);
        } else if (result.error!=null && !result.error.equals("")) {
            mUIHelper.alert(result.error);
        } else {
            mUIHelper.alert(getResources().getString(R.string.error));
        }
    }

    /**
     * Adapter over the fixed array from one response. Each row's index is also its item id, so
     * position 2 maps to mRows[2] with id 2.
     */
    private class HelpAdapter extends BaseAdapter {
        HelpRow[] mRows;

        private HelpAdapter(HelpRow[] rows) {
            mRows = rows;
        }

        @Override
        public int getCount() {
            return mRows.length;
        }

        @Override
        public HelpRow getItem(int position) {
            return mRows[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HelpItem item;
            // The cast on reuse holds because getView only ever returns HelpItem views, so any
            // recycled view is one. The reused view is rebound to the new row every time.
            if (convertView==null) {
                item = new HelpItem(getActivity());
            } else {
                item = (HelpItem) convertView;
            }

            item.setUpView(getItem(position));

            return item;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped HelpRow travels to HelpContent as a Serializable argument under HELP_ROW, the
        // key HelpContent reads back in its own onCreateView.
        Bundle bundle = new Bundle();
        bundle.putSerializable(HelpContent.HELP_ROW, mAdapter.getItem(position));
        HelpContent fragment = new HelpContent();
        fragment.setArguments(bundle);
        openFragment(fragment);
    }
}
