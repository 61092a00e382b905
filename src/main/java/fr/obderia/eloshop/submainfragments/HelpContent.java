/*
 * Displays one help topic passed in by the caller: its title, its HTML body rendered as styled
 * text, and an optional logo looked up by name among the app's drawables. The HelpRow must be in
 * the arguments under HELP_ROW before the view is created.
 */
package fr.obderia.eloshop.submainfragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.data.HelpRow;
import fr.obderia.eloshop.views.CustomTextView;

/**
 * An fragment with help
 *
 */
public class HelpContent extends Fragment {
    public static final String HELP_ROW = "row";
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.help_content, container, false);

        CustomTextView title = (CustomTextView) mRootView.findViewById(R.id.help_contentTitle);
        CustomTextView text = (CustomTextView) mRootView.findViewById(R.id.help_contentText);
        ImageView logo = (ImageView) mRootView.findViewById(R.id.help_contentLogo);

        HelpRow row = (HelpRow) getArguments().getSerializable(HELP_ROW);

        title.setText(row.title);
        text.setText(Html.fromHtml(row.content_html));
        // The logo is skipped when it is empty or starts with a dot. Otherwise dashes become
        // underscores to form a drawable name, so 'help-icon' looks up 'help_icon'.
        if (!row.logo.equals("") && row.logo.charAt(0)!='.') {
            logo.setImageResource(getImageId(row.logo.replaceAll("-", "_")));
        }

        return mRootView;
    }


    // find images by name
    private int getImageId(String drawableName) {
        Resources resources = getActivity().getResources();
        return resources.getIdentifier(drawableName, "drawable", getActivity().getPackageName());
    }
}
