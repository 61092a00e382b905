/*
 * Wraps an HTML page in a fragment. createInstance stores the string in the arguments Bundle under
 * "ARG_HTML", and onCreateView reads it back to build a padded text view inside a scroll view.
 * Because the text lives in the arguments and not in a field, it is still there when the framework
 * recreates the fragment. A missing argument gives empty text.
 */
package fr.obderia.eloshop.subdetailfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.GetImage;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.views.CustomTextView;

/**
 * Shows the HTML text given under "ARG_HTML": the page of an offer, a news item or a meal.
 */
public class DetailHTMLContent extends SubDetail {

    public static DetailHTMLContent createInstance(String html) {
        DetailHTMLContent fragment = new DetailHTMLContent();
        Bundle args = new Bundle();
        args.putString("ARG_HTML", html);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The ScrollView lets a page longer than the screen be scrolled instead of cut off.
        ScrollView scrollView = new ScrollView(inflater.getContext());
        CustomTextView textView = new CustomTextView(inflater.getContext());
        int p10 = new UIHelper(inflater.getContext()).dpToPx(10);
        textView.setPadding(p10, p10, p10, p10);
        textView.setTextColor(getResources().getColor(R.color.black));
        // LinkMovementMethod makes the anchors produced by Html.fromHtml react to taps. Without
        // it, links are drawn but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The pictures of the HTML are fetched by GetImage's image getter.
        textView.setText(Html.fromHtml(getArguments().getString("ARG_HTML", ""), new GetImage.AsyncGetImage(textView, inflater.getContext()), null));
        scrollView.addView(textView);
        return scrollView;
    }
}
