/*
 * A TextView that applies its font through CustomFont.set in every constructor, right after the
 * superclass constructor. It passes the layout attributes and, in the three-argument form, the
 * default style attribute.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.obderia.eloshop.helper.CustomFont;

/**
 * TextView whose font comes from the customFont attribute (see {@link CustomFont}).
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        // A text view built in code has no attributes, so null is passed.
        CustomFont.set(this, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFont.set(this, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFont.set(this, attrs, defStyleAttr, 0);
    }
}
