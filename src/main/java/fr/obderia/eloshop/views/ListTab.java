/*
 * Tab header with an icon and a label that switches between an active and an inactive look.
 * active() and unactive() swap the icon, background and text colors, and onDraw adds a white
 * triangle at the bottom centre only while active. Icons come from setIcons, so it must be called
 * before either state method; until then both icon ids are 0.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fr.obderia.eloshop.R;

public class ListTab extends FrameLayout {

    private Paint mPaint;

    private View mTriangle;

    private CustomTextView mTextView;
    private ImageView mIcon;
    private OnClickListener mOnClickListener;
    private boolean mActivate;
    private int mTextOff;
    private int mTextOn;
    private int mBackgroundColorOn;
    private int mBackgroundColorOff;
    private int mIconOn;
    private int mIconOff;

    public ListTab(Context context) {
        super(context);
        init();
    }

    public ListTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.list_tab, this, true);

        mTextView = (CustomTextView) this.findViewById(R.id.list_tabText);
        mIcon = (ImageView) this.findViewById(R.id.list_tabImage);

        // Lets the tab receive taps and show press states.
        this.setClickable(true);

        // White fill for the active triangle; the tab colors themselves come from resources below.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.white));

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);

        mBackgroundColorOn = getResources().getColor(R.color.activeTabBackground);
        mBackgroundColorOff = getResources().getColor(R.color.unactiveTabBackground);

        mTextOn = getResources().getColor(R.color.activeTabFont);
        mTextOff = getResources().getColor(R.color.unactiveTabFont);
    }

    public void setIcons(int ressOn, int ressOff) {
        mIconOn = ressOn;
        mIconOff = ressOff;
    }

    public void active() {
        mActivate = true;
        mIcon.setImageResource(mIconOn);
        setBackgroundColor(mBackgroundColorOn);
        mTextView.setTextColor(mTextOn);
    }

    public void unactive() {
        mActivate = false;
        mIcon.setImageResource(mIconOff);
        setBackgroundColor(mBackgroundColorOff);
        mTextView.setTextColor(mTextOff);
    }

    public void setText(String name) {
        mTextView.setText(name);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mActivate) {
            // Small triangle at the bottom center of the active tab
            float size = canvas.getHeight() * 0.20f;
            // Saving and restoring keeps the translation from affecting later drawing.
            canvas.save();

            // The origin moves to the bottom centre, one pixel below the edge. The base then runs
            // along y 0 and the apex points up by size. For example, a tab 50 px tall gives size
            // 10: a base 20 px wide and a triangle 10 px high.
            canvas.translate(canvas.getWidth() / 2, canvas.getHeight() + 1);
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(-size, 0);
            path.lineTo(size, 0);
            path.lineTo(0, -size);
            path.close();

            canvas.drawPath(path, mPaint);
            canvas.restore();
        }
    }

}
