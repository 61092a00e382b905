/*
 * Builds one horizontal drawer row in code: a 24 dp icon, a title taking the remaining width, a
 * small red circle and a blue counter badge. The constructor only creates and lays out the four
 * children. setUpView fills them and decides whether the circle and the counter show. Since
 * setUpView sets every child's content and visibility, calling it again fully redraws the row for
 * new data.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.helper.UIHelper;

/**
 * One row of the drawer: icon, title, a red mark for an error and a counter when above 0.
 */
public class NavigationItem extends LinearLayout {

    private ImageView mIcon;
    private CustomTextView mTitle;
    private CircleView mError;
    private CustomTextView mCounter;

    public NavigationItem(Context context) {
        super(context);

        UIHelper uiHelper = new UIHelper(context);
        int p10 = uiHelper.dpToPx(10);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(p10, p10, p10, p10);

        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(uiHelper.dpToPx(24), uiHelper.dpToPx(24)));

        mTitle = new CustomTextView(context);
        mTitle.setPadding(p10, 0, p10, 0);
        mTitle.setTextColor(getResources().getColor(R.color.black));
        // Width 0 with weight 1 makes the title take all the free space, which pushes the circle
        // and the counter to the row's end.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mError = new CircleView(context);
        mError.setBackgroundColor(getResources().getColor(R.color.red));
        // A 10 dp square, so the circle's diameter is 10 dp.
        addView(mError, new LayoutParams(p10, p10));

        mCounter = new CustomTextView(context);
        mCounter.setBackgroundColor(getResources().getColor(R.color.blue));
        mCounter.setTextColor(getResources().getColor(R.color.white));
        mCounter.setPadding(uiHelper.dpToPx(6), 0, uiHelper.dpToPx(6), 0);
        addView(mCounter, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * iconName is the name of a drawable, as given by R.array.navigationIcons.
     */
    public void setUpView(String title, String iconName, boolean error, int counter) {
        mTitle.setText(title);
        // The drawable is looked up by name at run time; getIdentifier returns 0 for a name it
        // does not know.
        mIcon.setImageResource(getResources().getIdentifier(iconName, "drawable", getContext().getPackageName()));
        mError.setVisibility(error ? View.VISIBLE : View.GONE);
        mCounter.setText("" + counter);
        // The text is set for any count, but the badge shows only above 0. For example, counter 3
        // shows "3", while 0 or a negative count hides the badge.
        mCounter.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
    }
}
