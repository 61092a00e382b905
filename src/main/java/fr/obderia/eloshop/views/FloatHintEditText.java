/*
 * Edit text that draws a small floating hint above its content, taken from the floatingHintText
 * attribute or, failing that, from the normal hint. The hint is drawn in onDraw with mHintPaint,
 * and its visibility is handled only through that paint's color: transparent while the field is
 * empty, the hint color once it holds text. A text watcher flips the color at the empty/non-empty
 * boundary. When the hint is set to always visible, the watcher is removed and the color stays
 * fixed.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.helper.UIHelper;

public class FloatHintEditText extends CustomEditText {

    private String mSmallHint = null;

    private UIHelper mUiHelper;

    private Paint mHintPaint;

    private int mFloatingHintColor;
    private boolean mAlwaysVisible = false;

    public FloatHintEditText(Context context) {
        super(context);
        initFloatingHint(context, null, 0);
    }

    public FloatHintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFloatingHint(context, attrs, 0);
    }

    public FloatHintEditText(Context context, AttributeSet attrs, int styleDef) {
        super(context, attrs, styleDef);
        initFloatingHint(context, attrs, styleDef);
    }

    private void initFloatingHint(Context context, AttributeSet attrs, int styleDef) {
        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.FloatingHintEditText, styleDef, 0);

            try {
                mSmallHint = array.getString(R.styleable.FloatingHintEditText_floatingHintText);
                mFloatingHintColor = array.getColor(R.styleable.FloatingHintEditText_floatingHintColor, context.getResources()
                                .getColor(R.color.floatingHintDefaultColor));
            } finally {
                array.recycle();
            }
        } else {
            mFloatingHintColor = context.getResources().getColor(
                    R.color.floatingHintDefaultColor);
        }

        mUiHelper = new UIHelper(context);

        // Top padding of 16dp leaves room for the hint, whose baseline is drawn at 12dp in onDraw.
        setPadding(getPaddingLeft(), mUiHelper.dpToPx(16), getPaddingRight(),
                mUiHelper.dpToPx(5));

        mHintPaint = new Paint();
        mHintPaint.setAntiAlias(true);
        mHintPaint.setTextSize(mUiHelper.dpToPx(10));
        // mAlwaysVisible is still false here, so the initial color depends only on whether the
        // field already has text.
        if (!mAlwaysVisible && TextUtils.isEmpty(getText())) {
            mHintPaint.setColor(Color.TRANSPARENT);
        } else {
            mHintPaint.setColor(mFloatingHintColor);
        }

        if (!mAlwaysVisible) {
            addTextChangedListener(mTextWatcher);
        }
    }

    /**
     * Falls back to the normal hint when no floating hint attribute was given; returns null when
     * neither exists, and then nothing is drawn.
     */
    public String getSmallHint() {
        return mSmallHint != null ? mSmallHint
                : getHint() != null ? getHint().toString() : null;
    }

    public void setHintAlwaysVisible(boolean alwaysVisible) {
        mAlwaysVisible = alwaysVisible;

        if (!mAlwaysVisible) {
            mHintPaint.setColor(TextUtils.isEmpty(getText()) ? Color.TRANSPARENT : mFloatingHintColor);
            addTextChangedListener(mTextWatcher);
        } else {
            removeTextChangedListener(mTextWatcher);
            mHintPaint.setColor(mFloatingHintColor);
        }
    }

    public void setFloatingHintColor(int color) {
        mFloatingHintColor = color;
        // While the hint is hidden, only the field changes; the watcher applies the new color when
        // text appears.
        if (mHintPaint.getColor() != Color.TRANSPARENT) {
            mHintPaint.setColor(mFloatingHintColor);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getSmallHint() != null) {
            canvas.drawText(getSmallHint(), getPaddingLeft(), mUiHelper.dpToPx(12), mHintPaint);
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // An empty field just before a change means the first character is arriving, so the
            // hint becomes visible.
            if (s.length() == 0) {
                mHintPaint.setColor(mFloatingHintColor);
                invalidate();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field after a change means the last character was removed, so the hint is
            // hidden by making the paint transparent.
            if (s.length() == 0) {
                mHintPaint.setColor(Color.TRANSPARENT);
                invalidate();
            }
        }
    };
}
