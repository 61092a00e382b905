package fr.obderia.eloshop.helper;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import fr.obderia.eloshop.R;

public class CustomFont {
	public final static int ARIAL = 0;
	public final static int BEBASNEUE = 1;
	public final static int ROBOTO_MEDIUM = 2;
	public final static int ROBOTO_REGULAR = 3;

	/**
	 * Order must match the index constants above, since the constant is used as the array index.
	 */
	private static final String[] sFonts = {
		"Arial.ttf",
		"BebasNeue.otf",
		"Roboto_Medium.ttf",
		"Roboto_Regular.ttf",
	};

	/**
	 * Static cache keyed by font index, so each asset file is loaded once per process.
	 */
	private static final SparseArray<Typeface> sFontCache = new SparseArray<Typeface>();

	/**
	 * Set font on TextView from XML styleable attribute customFont attribute
	 */
	public static void set(TextView textView, AttributeSet attrs) {
		set(textView, attrs, 0, 0);
	}
	
	/**
	 * Set font on TextView from XML styleable attribute customFont attribute
	 */
	public static void set(TextView textView, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
		// Skipped in edit mode, where layout previews render the view.
		if( !textView.isInEditMode() ) {
			TypedArray typedArray = textView.getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont, defStyleAttr, defStyleRes);
			set(textView, typedArray.getInt(R.styleable.CustomFont_customFont, ARIAL));
			// Recycle only after reading the value.
			typedArray.recycle();
		}
	}

	/**
	 * Set font on TextView from a font constant
	 * @param font can be {@link #ARIAL}, {@link #BEBASNEUE}, {@link #ROBOTO_MEDIUM} or {@link #ROBOTO_REGULAR}
	 */
	public static void set(TextView textView, int font) {
		if( !textView.isInEditMode() ) {
			// enable subpixel text positioning
			textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

			// Out-of-range values fall back to ARIAL, index 0.
			if( font < 0 || font >= sFonts.length ) {
				font = ARIAL;
			}
			
			// If loading fails, only the stack trace is printed and the view keeps its current
			// typeface.
			try {
				Typeface tf = sFontCache.get(font);

				if (tf == null) {
					tf = Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/" + sFonts[font]);
					sFontCache.put(font, tf);
				}

				textView.setTypeface(tf, Typeface.NORMAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
