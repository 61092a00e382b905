/*
 * Displays one tutorial page: a header, a description and, on an account page, a button. The text
 * and the flag come from the arguments bundle written by createInstance. The click listener is
 * held in a field and applied either when the view is built or at once if the view already exists.
 */
package fr.obderia.eloshop.submainfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.views.CustomTextView;

public class TutorialContent extends Fragment {

    /**
     * Keys for the arguments bundle written by createInstance and read in onCreateView and
     * setOnClickListener.
     */
    private static final String HEADER = "header";
    private static final String DESCRIPTION = "description";
    private static final String ACCOUNT = "account";

    /**
     * Cached so the page's view is built once and reused.
     */
    private View mRootView;

    /**
     * Stored until the view exists; it is not kept in the arguments bundle.
     */
    private View.OnClickListener mListener;

    public TutorialContent() {
        super();
    }

    /**
     * The text and flag go in the arguments bundle. The click listener is not stored there, so it
     * is set with setOnClickListener, also on a page restored from saved state.
     */
    public static TutorialContent createInstance(TutorialContentFragmentParams params) {
        Bundle bundle = new Bundle();
        bundle.putString(HEADER, params.header);
        bundle.putString(DESCRIPTION, params.description);
        bundle.putBoolean(ACCOUNT, params.account);
        TutorialContent fragment = new TutorialContent();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.tutorial_content_fragment, container, false);
            Bundle args = getArguments();
            ((CustomTextView)mRootView.findViewById(R.id.tutorial_contentHeader)).setText(args.getString(HEADER));
            ((CustomTextView)mRootView.findViewById(R.id.tutorial_contentDescription)).setText(args.getString(DESCRIPTION));
            // A page without the account flag leaves the button as the layout defines it and does
            // not wire it.
            if (args.getBoolean(ACCOUNT)) {
                mRootView.findViewById(R.id.tutorial_contentCompte).setVisibility(View.VISIBLE);
                // setOnClickListener also wires the button of a view already built.
                mRootView.findViewById(R.id.tutorial_contentCompte).setOnClickListener(mListener);
            }
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // The stored listener is used if the view is built later; when the view already exists and
        // this is an account page, it is applied to the button at once.
        mListener = listener;
        if (mRootView != null && getArguments().getBoolean(ACCOUNT)) mRootView.findViewById(R.id.tutorial_contentCompte).setOnClickListener(listener);
    }

    /**
     * Holds the values createInstance copies into the arguments bundle.
     */
    public static class TutorialContentFragmentParams {
        public String header;
        public String description;
        public boolean account;

        public TutorialContentFragmentParams(String head, String descr, boolean acc) {
            header = head;
            description = descr;
            account = acc;
        }
    }
}
