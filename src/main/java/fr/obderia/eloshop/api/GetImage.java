/*
 * Loads remote images into views and into HTML text through AQuery, with both memory and file
 * caching on. Relative paths become a resize URL on a fixed upload endpoint, where width, height,
 * crop and background colour turn into query parameters, and every path ends in the single
 * GetImage call. AsyncGetImage serves Html image requests by returning an empty placeholder at
 * once, filling it when the bitmap arrives and invalidating the text view so it redraws.
 */
package fr.obderia.eloshop.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;

import java.net.HttpURLConnection;

public class GetImage
{
	public static final String TAG = GetImage.class.getSimpleName();
	/**
	 * Not final, so changing it changes the script named in every URL built afterwards.
	 */
	public static String FILE_PATH = "get_picture.php";

	public static void GetImage(Context inContext, ImageView inImageView, View inProgressView, String inUrl)
	{
		ImageOptions options = new ImageOptions();
		options.fileCache = true;
		options.memCache = true;

		new AQuery(inContext).id(inImageView).progress(inProgressView).image(inUrl, options);
	}

	public static void GetImageWithRelativePath(Context inContext, ImageView inImageView, View inProgressView, String inRelativePath)
	{
		// Passing zero width and height to the eight-argument overload adds no size parameters, so
		// the server gets only the file name.
		GetResizedImageWithRelativePath(inContext, inImageView, inProgressView, inRelativePath, 0, 0, null, false);
	}

	public static void GetResizedImageWithRelativePath(Context inContext, ImageView inImageView, View inProgressView, String
			inRelativePath, Integer inWidth, Integer inHeight, boolean inCrop)
	{
		GetResizedImageWithRelativePath(inContext, inImageView, inProgressView, inRelativePath, inWidth, inHeight, null, inCrop);
	}

	public static void GetResizedImageWithRelativePath(Context inContext, ImageView inImageView, View inProgressView, String inRelativePath, int inWidth, int inHeight, Integer inBackgroundColor, boolean inCrop)
	{
		String url = getResizedUrlWithRelativePath(inRelativePath, inWidth, inHeight, inBackgroundColor, inCrop);

		GetImage(inContext, inImageView, inProgressView, url);
	}

	public static String getResizedUrlWithRelativePath(String inRelativePath, int inWidth, int inHeight, @Nullable Integer inBackgroundColor, boolean inCrop)
	{
		String params = "";
		// Each dimension is sent only when non-zero; for example width 200, height 0, crop true
		// and colour 0xFFFF0000 give "&width=200&crop=1&color=#FF0000".
		if (inWidth != 0 && inHeight != 0)
			params += "&width=" + inWidth + "&height=" + inHeight;
		else if (inWidth != 0)
			params += "&width=" + inWidth;
		else if (inHeight != 0)
			params += "&height=" + inHeight;
		if (inCrop)
			params += "&crop=1";
		if (inBackgroundColor != null)
			params += "&color=" + String.format("#%06X", (0xFFFFFF & inBackgroundColor));

		return "http://www.shop-host.example/upload/" + FILE_PATH + "?file=" + inRelativePath + params;
	}

	public static class AsyncGetImage implements Html.ImageGetter
	{
		private Context mContext;
		private View mTextView;

		public AsyncGetImage(View inTextView, Context inContext)
		{
			super();
			mContext = inContext;
			mTextView = inTextView;
		}

		@SuppressWarnings("deprecation")
		public Drawable getDrawable(String source)
		{
			// Returned at once with empty bounds, so it takes no space and draws nothing until the
			// callback fills it.
			final URLDrawable urlDrawable = new URLDrawable();

			AQuery aq = new AQuery(mTextView);

			aq.ajax(source, Bitmap.class, new AjaxCallback<Bitmap>()
			{
				@Override
				public void callback(String url, Bitmap bitmap, AjaxStatus status)
				{
					// Any status other than 200 leaves the placeholder empty.
					if (status.getCode() == HttpURLConnection.HTTP_OK)
					{
						urlDrawable.drawable = new BitmapDrawable(mContext.getResources(), bitmap);

						// set the correct bounds according to the result from HTTP call
						urlDrawable.drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

						// size the wrapping drawable to the loaded bitmap
						urlDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());

						// redraw the image by invalidating the container
						mTextView.invalidate();
					}
				}
			});

			return urlDrawable;
		}

		private class URLDrawable extends BitmapDrawable
		{
			/**
			 * Null until a successful load; draw checks it so the placeholder stays blank until
			 * then.
			 */
			protected Drawable drawable;

			@Override
			public void draw(Canvas canvas)
			{
				if (drawable != null)
				{
					drawable.draw(canvas);
				}

			}
		}
	}
}
