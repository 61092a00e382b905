/*
 * Shows an action's HTML through DetailHTMLContent and reports each view to the server.
 * createInstance stores the HTML under "ARG_HTML" for the parent, along with the action and its
 * origin.
 */
package fr.obderia.eloshop.subdetailfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.obderia.eloshop.api.PostTrackAction;
import fr.obderia.eloshop.api.data.ShopDetail;

public class DetailAction extends DetailHTMLContent {

    public static DetailAction createInstance(ShopDetail.ShopDetailAction shopDetailAction, int from) {
        DetailAction fragment = new DetailAction();
        Bundle args = new Bundle();
        args.putString("ARG_HTML", shopDetailAction.contenu_html);
        args.putSerializable("action", shopDetailAction);
        args.putSerializable("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every onCreateView, so each time the view is recreated the view is tracked
        // again. The action comes from the serialized argument.
        PostTrackAction postTrackAction = new PostTrackAction(inflater.getContext(), getAction().id_action, getArguments().getInt("from"));
        postTrackAction.execute();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public ShopDetail.ShopDetailAction getAction() {
        return (ShopDetail.ShopDetailAction) getArguments().getSerializable("action");
    }
}
