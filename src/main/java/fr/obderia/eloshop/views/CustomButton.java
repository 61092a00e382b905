/*
 * A Button that applies its font through CustomFont.set in every constructor, right after the
 * superclass constructor. It passes the layout attributes and, in the three-argument form, the
 * default style attribute.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import fr.obderia.eloshop.helper.CustomFont;

/**
 * Button whose font comes from the customFont attribute (see {@link CustomFont}).
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        // A button built in code has no attributes, so null is passed.
        CustomFont.set(this, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFont.set(this, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomFont.set(this, attrs, defStyleAttr, 0);
    }
}
