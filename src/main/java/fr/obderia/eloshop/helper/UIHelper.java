/*
 * Holds a Context and builds UI feedback from it: one reusable blocking progress dialog, simple
 * alerts, and yes/no questions, along with dp/px conversion, density naming, screen size and
 * keyboard closing. A process-wide instance is created by init, read through getSingleton and
 * cleared by destroy, so getSingleton returns null before init and after destroy. showWaiter and
 * hideWaiter share pDialog: repeated showWaiter calls update one dialog rather than stacking new
 * ones, and after hideWaiter the next call builds a fresh dialog.
 */
package fr.obderia.eloshop.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import fr.obderia.eloshop.R;

public class UIHelper implements DialogInterface.OnClickListener {
	private Context context;
	
	/**
	 * Public and mutable, so it can also be assigned directly, bypassing init.
	 */
	public static UIHelper singleton;
	private ProgressDialog pDialog;
	
	/**
	 * Only the first call creates the instance; later calls keep the first context until destroy
	 * clears it.
	 */
	public static void init(Context context) {
		if (singleton == null) {
			singleton = new UIHelper(context);
		}
	}

	public static UIHelper getSingleton() {
		return UIHelper.singleton;
	}
	
	public static void destroy() {
		UIHelper.singleton = null;
	}
	
	public UIHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Dismisses the dialog and nulls it; calling this with no dialog shown does nothing.
	 */
	public void hideWaiter() {
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	
	public void showWaiter () {
	    this.showWaiter(R.string.please_wait);
	}
	
	/**
	 * Resolves a string resource with the stored context before delegating to the String overload.
	 */
	public void showWaiter (int textRes) {
	    this.showWaiter(context.getString(textRes));
	}
	
	/**
	 * The first call shows an indeterminate dialog that neither the back key nor a touch outside
	 * can dismiss, so it stays until hideWaiter runs. Later calls only replace its message.
	 */
	public void showWaiter (String text) {
		if (pDialog == null) {
			pDialog = new ProgressDialog(context);
			pDialog.setMessage(text);
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.setCancelable(false);			
			pDialog.setIndeterminate(true);
			pDialog.show();
		} else {
			pDialog.setMessage(text);
		}
	}
	
	public void alert(int strResId) {
		this.alert(context.getString(strResId));
	}
	
	/**
	 * Each call builds and shows a new dialog with a single OK button.
	 */
	public void alert(String message) {
		AlertDialog.Builder adb=new AlertDialog.Builder(context);
		adb.setMessage(message);
		// Passes this as the listener, and onClick does nothing, so the button only closes the
		// dialog.
		adb.setNeutralButton(context.getString(android.R.string.ok), this); 
		adb.show();
	}	

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
	/**
	 * Multiplies by the display density and rounds; at density 1.5, 10 dp gives 15 px.
	 */
	public int dpToPx(int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	/**
	 * The inverse conversion; at density 1.5, 15 px gives 10 dp, and rounding makes round trips
	 * inexact for some values.
	 */
	public int pxToDp(int px) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(px / density);
	}
	
	/**
	 * Checks thresholds from the highest down: density 3.0 still gives "xhdpi" and 0.75 gives
	 * "mdpi", so only three names are ever returned.
	 */
	public String getDensityName() {
	    float density = context.getResources().getDisplayMetrics().density;
	    if (density >= 2.0) {
	        return "xhdpi";
	    }
	    else if (density >= 1.5) {
	        return "hdpi";
	    }
	    else {
	        return "mdpi";
	    }
	}

	/**
	 * Reads the default display's width in pixels through WindowManager; the height getter below
	 * works the same way.
	 */
	public int getScreenWidth(){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
	
	public int getScreenHeight(){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
    	return display.getHeight();
	}
	
	/**
	 * Hides the soft keyboard using the window token of the activity's content root, so it works
	 * whichever view currently has focus.
	 */
	public void closeKeyboard(Activity activity){
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 

        inputManager.hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
	}
	
	/**
	 * Uses the yes and no string resources, and a refuse listener that does nothing, so the no
	 * button just closes the dialog.
	 */
	public void showQuestionAlert(Context context, int text, DialogInterface.OnClickListener accept) {
    	showQuestionAlert(context, text,  R.string.yes, R.string.no, accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing to do
			}
		});
    }
	
    /**
     * Builds the dialog from the context passed in, not the stored one; text, yes and no are
     * string resource ids, and each listener runs when its button is tapped.
     */
    public void showQuestionAlert(Context context, int text, int yes, int no,
    		DialogInterface.OnClickListener accept, DialogInterface.OnClickListener refuse) {
    	AlertDialog.Builder adb=new AlertDialog.Builder(context);
    	adb.setMessage(text);
    	adb.setPositiveButton(yes, accept);
    	adb.setNegativeButton(no, refuse);
    	adb.show();
    }

}
