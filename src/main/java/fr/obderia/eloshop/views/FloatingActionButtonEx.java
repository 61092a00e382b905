/*
 * Floating action button that takes one base color, from the fabColor attribute or from setColor.
 * It derives the pressed and ripple colors from that base with ColorHelper.darker at factors 0.2
 * and 0.4.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.melnykov.fab.FloatingActionButton;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.helper.ColorHelper;

/**
 * Extension of {@link com.melnykov.fab.FloatingActionButton} to support custom color.
 */
public class FloatingActionButtonEx extends FloatingActionButton {

    public FloatingActionButtonEx(Context context) {
        super(context);
        init(context, null);
    }

    public FloatingActionButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingActionButtonEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attr = context.obtainStyledAttributes(attributeSet,
                    R.styleable.FabEx,
                    0, 0);
            if (attr != null) {
                try {
                    int color = attr.getColor(R.styleable.FabEx_fabColor, 0);
                    // 0 is both the default and fully transparent black, so an unset attribute and
                    // a transparent color alike leave the library's colors unchanged.
                    if (color != 0) {
                        setColor(color);
                    }
                } finally {
                    attr.recycle();
                }
            }
        }
    }

    /**
     * Can be called at runtime after inflation; each call overwrites the normal, pressed and
     * ripple colors together.
     */
    public void setColor(int color) {
        setColorNormal(color);
        setColorPressed(ColorHelper.darker(color, 0.2f));
        setColorRipple(ColorHelper.darker(color, 0.4f));
    }
}
