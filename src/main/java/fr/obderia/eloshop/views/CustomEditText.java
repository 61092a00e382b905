/*
 * An EditText that applies its font through CustomFont.set in every constructor, right after the
 * superclass constructor. It passes the layout attributes and, in the three-argument form, the
 * default style attribute.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import fr.obderia.eloshop.helper.CustomFont;

/**
 * EditText whose font comes from the customFont attribute (see {@link CustomFont}).
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        // An EditText built in code has no attributes, so null is passed.
        CustomFont.set(this, null);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFont.set(this, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFont.set(this, attrs, defStyleAttr, 0);
    }
}
