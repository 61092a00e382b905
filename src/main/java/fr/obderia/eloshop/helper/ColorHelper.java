/*
 * Static bitmap and colour utilities: one recolours the grey pixels of a bitmap, and the other
 * darkens a colour through HSV.
 */
package fr.obderia.eloshop.helper;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorHelper {
	/**
	 * Returns a new bitmap in which each pixel whose red, green and blue are equal (white, black
	 * or any grey) takes changedColor's RGB while keeping its own alpha. For example, 0x80FFFFFF
	 * with changedColor 0xFF2196F3 becomes 0x802196F3. Coloured pixels are left as they are, and a
	 * null bitmap gives null.
	 */
	public static Bitmap greyToColor(int changedColor, Bitmap bitmap) {
    	Bitmap rBitmap = null;
    	int red, green, blue;

    	if( bitmap != null ) {
    		// Copying to a mutable bitmap leaves the caller's bitmap untouched and makes setPixels
    		// allowed.
    		rBitmap = bitmap.copy(bitmap.getConfig(), true);
    		
    		// Reads all pixels at once into one array with row stride equal to the width, then
    		// writes them back in a single call, instead of making one call per pixel.
    		final int[] allpixels = new int[ rBitmap.getHeight() * rBitmap.getWidth() ];
    		rBitmap.getPixels(allpixels, 0, rBitmap.getWidth(), 0, 0, rBitmap.getWidth(), rBitmap.getHeight());

    		for(int i = 0; i < rBitmap.getHeight() * rBitmap.getWidth(); i++)
    		{
    		    red = Color.red(allpixels[i]);
    		    green = Color.green(allpixels[i]);
    		    blue = Color.blue(allpixels[i]);

    		    if( red == green && green == blue ) {
    		    	allpixels[i] = Color.argb(Color.alpha(allpixels[i]), Color.red(changedColor), Color.green(changedColor), Color.blue(changedColor));
    		    }
    		}	
    		rBitmap.setPixels(allpixels, 0, rBitmap.getWidth(), 0, 0, rBitmap.getWidth(), rBitmap.getHeight());		
    	}
    	
		return rBitmap;
    }

    /**
     * Clamps percent to 0..1, then scales the HSV value (brightness) by 1 - percent. For example,
     * percent 0.25 turns a value of 0.8 into 0.6, and percent 1.5 clamps to 1 and gives black.
     * HSVToColor returns a fully opaque colour, so the input's alpha is not kept.
     */
    public static int darker(final int color, final float percent) {
        final float f = Math.min(1.0f, Math.max(0.0f, percent)); // clamp
        final float[] hsv = new float[3]; // hue, saturation, value
        Color.colorToHSV(color, hsv);
        hsv[2] *= 1 - f;
        return Color.HSVToColor(hsv);
    }
}
