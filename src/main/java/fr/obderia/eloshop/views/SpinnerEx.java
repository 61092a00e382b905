/*
 * Spinner that keeps an array of values behind the labels it displays and draws the selected item
 * as a floating-hint edit text. init reads the floating hint color and the android:hint text from
 * XML attributes. setValues builds the adapter from the labels. setSelection records the position
 * and reports the matching value to the change listener. setValue looks up a value and selects it,
 * while getValue returns the value at the recorded position or an empty string.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.helper.UIHelper;

public class SpinnerEx extends Spinner {

	// private Listener
    private SpinnerExChangeListener mSpinnerExChangeListener;
    public interface SpinnerExChangeListener { public void onSpinnerExChange(String result); }

	// private attributs
	private UIHelper mUiHelper;
	/**
	 * Read from android:hint in init; it stays null when the view is created in code.
	 */
	private String mHint = null;
    /**
     * Both arrays start empty, so before setValues getValue returns "" and setValue finds nothing.
     */
    private String[] mValues = new String[0];
    private String[] mLabels = new String[0];
    /**
     * Set in setSelection and read by getValue to pick the entry from mValues.
     */
    private int mCurrentPosition = 0;
    private int mFloatingHintColor;
	
	public SpinnerEx(Context context) {
		super(context);
		init(context, null, 0, 0);
	}
	public SpinnerEx(Context context, AttributeSet attrs) {
		super(context, attrs);	
		init(context, attrs, 0, 0);
	}
	public SpinnerEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle, 0);
	}
	public SpinnerEx(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
		init(context, attrs, defStyle, mode);
	}
	
	// Init
	private void init(Context context, AttributeSet attrs, int defStyle, int mode) {
		// Keeps the set-up to one run per instance.
		if (mUiHelper == null) {
			mUiHelper = new UIHelper(context);
			
			// get attrs data
			if (attrs != null) {
				// get color from styleAttr
				TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FloatingHintEditText, defStyle, mode);
				try {
					// Uses the FloatingHintEditText styleable for floatingHintColor and falls back
					// to the floatingHintDefaultColor resource when the attribute is absent.
					mFloatingHintColor = a.getColor(R.styleable.FloatingHintEditText_floatingHintColor, context.getResources().getColor(R.color.floatingHintDefaultColor));
				}
				finally { a.recycle(); }
				
				// get text from attrs
                int[] editTextAttrSet = new int[]{android.R.attr.hint};
				// Second lookup reads only android:hint, found at index 0 of the one-element
				// array.
				a = context.obtainStyledAttributes(attrs, editTextAttrSet);
				try { mHint = a.getString(0); }
				finally { a.recycle(); }
			}
			else
				mFloatingHintColor = context.getResources().getColor(R.color.floatingHintDefaultColor);

            // Runs once, whether or not XML attributes were given.
            setPadding(0, 0, 0, 0);
		}
	}

    // Set the listener used to send event when spinner value changed
    public void setSpinnerExChangeListener(SpinnerExChangeListener spinnerExChangeListener) { mSpinnerExChangeListener = spinnerExChangeListener; }

	/***************************************
	 *              PUBLIC METHOD
	 ***************************************/
    // set values, the labels are the same that the values
    public void setValues(String[] values) { setValues(values, null); }

    // set the values Array, and set labels if specified
    public void setValues(String[] values, String[] labels) {
        mValues = values;
        // Labels are used only when they are given and have the same length as values. Otherwise
        // the values are shown, so three values with two labels display the values.
        mLabels = labels != null && labels.length == values.length ? labels : values;

        // Create the adapter
        SpinnerExAdapter adapter = new SpinnerExAdapter(getContext(), mLabels);
        // Replaces any earlier adapter; mCurrentPosition keeps its previous value.
        setAdapter(adapter);
    }

    // set selection
    @Override public void setSelection(int position) {
        // The parent updates first, then the listener is told; the listener fires even when the
        // position is unchanged.
        super.setSelection(position);
        mCurrentPosition = position;
        if (mSpinnerExChangeListener != null) mSpinnerExChangeListener.onSpinnerExChange(getValue());
    }

    /**
     * Get the current value for the spinner
     * @return
     */
    public String getValue() {
        // A position outside 0 to length-1 gives an empty string; for example, position 2 with two
        // values returns "".
        if (mCurrentPosition >= 0 && mCurrentPosition <= mValues.length -1)
        return mValues[mCurrentPosition];
        else
            return "";
    }

    /**
     * Set the current value for the spinner
     * @param value
     */
    public void setValue(String value) {
        int position = -1;
        // Linear search that stops at the first matching entry; a value that occurs twice selects
        // its lower position.
        for (int i = 0; i< mValues.length; i++) {
            if (mValues[i].equals(value)) {
                position = i;
                break;
            }
        }

        // A value that is not found leaves the selection unchanged and the listener is not called.
        if (position != -1) setSelection(position);
    }

    /**
     * Get the hint read from the attrs
     * @return hint
     */
    public String getHint() {
        return mHint;
    }

	/*****************************************************
	 * 
	 *          ADAPTER
	 * 
	 *****************************************************/
	private class SpinnerExAdapter extends ArrayAdapter<String> implements View.OnClickListener {
        private SpinnerExAdapter(Context context, String[] items) {
            // Dropdown rows use the platform spinner layouts; only the view for the closed spinner
            // is replaced in getView.
            super(context, android.R.layout.simple_spinner_item, items);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	FloatHintEditText fhet;
	    	
	    	// New views are configured once with the spinner's hint and color and are made
	    	// non-focusable. setOnClickListener runs after setClickable(false), so the view
	    	// becomes clickable again and taps reach onClick.
	    	if (convertView == null) {
	    		fhet = new FloatHintEditText(getContext());
                fhet.setHint(mHint);
                fhet.setFloatingHintColor(mFloatingHintColor);
                fhet.setClickable(false);
                fhet.setFocusable(false);
                fhet.setFocusableInTouchMode(false);
	    		fhet.setOnClickListener(this);
	    	}
	    	else 
	    		fhet = (FloatHintEditText) convertView;

            String item = getItem(position);

            if (item instanceof CharSequence)
                fhet.setText(item);
            else
                fhet.setText(item.toString());

	        return fhet;
	    }

		@Override
		public void onClick(View v) {
			// Forwards a tap on the edit text to the spinner's own performClick, so the tap opens
			// the dropdown as a tap on the spinner would.
			performClick();
		} 
	}
}
