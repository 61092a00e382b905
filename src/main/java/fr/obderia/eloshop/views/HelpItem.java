/*
 * Row of the help list. It inflates help_item into itself and fills an icon, a title and a
 * subtitle from a HelpRow, finding the icon as a drawable resource by name.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.data.HelpRow;

public class HelpItem extends LinearLayout {

    private ImageView mImage;
    private CustomTextView mTitle;
    private CustomTextView mDescription;

    public HelpItem(Context context) {
        super(context);
        init();
    }

    public HelpItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HelpItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.help_item, this, true);
        mImage = (ImageView) this.findViewById(R.id.help_itemLogo);
        mTitle = (CustomTextView) this.findViewById(R.id.help_itemTitle);
        mDescription = (CustomTextView) this.findViewById(R.id.help_itemDescription);
    }

    public void setUpView(HelpRow helpRow) {
        // An empty logo, or one starting with '.', leaves the icon as it was. Otherwise dashes
        // become underscores to match resource naming; for example, "icon-help" is looked up as
        // drawable icon_help.
        if (!helpRow.logo.equals("") && (helpRow.logo.charAt(0) != '.')) {
            mImage.setImageResource(getImageId(helpRow.logo.replaceAll("-", "_")));
        }
        mTitle.setText(helpRow.title);
        mDescription.setText(helpRow.subtitle);
    }

    /**
     * Looks up the resource id by name in this app's package; Resources.getIdentifier returns 0
     * when no such drawable exists.
     */
    private int getImageId(String drawableName) {
        Resources resources = getContext().getResources();
        return resources.getIdentifier(drawableName, "drawable",
                getContext().getPackageName());
    }
}
