/*
 * Shows a remote bitmap sized to the view, with a centered spinner while it downloads and a
 * default drawable when there is nothing to show. Subclasses supply the address through getUrl,
 * from the resolved width, height and crop flag. After every measure pass, loadImage is posted. It
 * turns the layout params into a size and starts an AQuery request only when the address differs
 * from both the pending one and the last loaded one. The pending callback and the addresses in
 * mUrl and mUrlLoaded are shared state that lets repeated measures and view reuse skip or cancel
 * work, and replaced requests are aborted on an AsyncTask.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import fr.obderia.eloshop.R;

public abstract class AbsDistantImageView extends FrameLayout {

    public static final String TAG = "AbsDistantImageView";

    protected ImageView mImageView;
    protected ProgressBar mProgressBar;
    private AQuery mAQuery;
    protected boolean mDebug = false;
    private boolean mCrop = false;
    /**
     * Address of the current or latest request; each new address is compared with it so a repeated
     * measure does not restart the same download.
     */
    private String mUrl;
    /**
     * Address whose result was last delivered; a new request for the same address is skipped and
     * the shown image stays.
     */
    private String mUrlLoaded;
    /**
     * Drawable shown when the address is empty or the download yields no bitmap; 0 hides the image
     * instead.
     */
    private int mDefaultImageResId = R.drawable.noimage;
    /**
     * Non-null only while a download is pending; it is cleared on delivery, on abort and in
     * setImage.
     */
    private AjaxCallback<Bitmap> mBitmapAjaxCallback;
    private long mExpireCache = DateUtils.DAY_IN_MILLIS;
    /**
     * Passed to AQuery as the cache age of each request, in milliseconds; defaults to one minute.
     */
    private long mFreshCache = DateUtils.MINUTE_IN_MILLIS;

    public AbsDistantImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AbsDistantImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AbsDistantImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void enableDebug(boolean debug) {
        mDebug = debug;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // In the layout editor nothing is created, so mImageView stays null and setLayoutParams
        // and onMeasure do nothing. The children are only built here; they are attached later in
        // setLayoutParams.
        if (mAQuery == null && !isInEditMode()) {
            mAQuery = new AQuery(this);

            mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
            mProgressBar.setIndeterminate(true);
            FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            progressLayoutParams.gravity = Gravity.CENTER;
            mProgressBar.setLayoutParams(progressLayoutParams);

            mImageView = new ImageView(getContext());
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public void setCrop(boolean crop) {
        mCrop = crop;
    }

    public boolean isCrop() {
        return mCrop;
    }

    public long getExpireCache() {
        return mExpireCache;
    }

    public long getFreshCache() {
        return mFreshCache;
    }

    public void setExpireCache(long millis) {
        mExpireCache = millis;
    }

    public void setFreshCache(long millis) {
        mFreshCache = millis;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The image view takes the same params as this container. Both children are removed and
        // re-added so each appears once and in order, with the spinner below and the image on top.
        // Until params are set, the view has no children.
        if (mImageView != null) {
            mImageView.setLayoutParams(params);
            removeAllViews();
            addView(mProgressBar);
            addView(mImageView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mImageView != null) {
            // Loading is posted rather than run now so it sees the size from this pass. Because
            // loadImage skips an address that is already pending or loaded, repeated measures do
            // not restart the request.
            post(new Runnable() {
                @Override
                public void run() {
                    loadImage();
                }
            });
        }
    }

    private void debug(String text) {
        if (mDebug) {
            Log.d(TAG, text);
        }
    }

    /**
     * Resolves the size from the layout params: WRAP_CONTENT becomes unknown (null, sent as 0),
     * MATCH_PARENT takes the measured size, and a fixed value is used as is. For example, params
     * of 200 by WRAP_CONTENT with crop on give getUrl(200, 0, false), because crop needs both
     * sides. A resolved side of 0, as with MATCH_PARENT before layout, cancels the load until the
     * next measure.
     */
    protected void loadImage() {
        if (getLayoutParams() != null) {
            Integer width = getLayoutParams().width;
            Integer height = getLayoutParams().height;

            if (width == LayoutParams.WRAP_CONTENT) {
                debug("width WRAP_CONTENT");
                width = null;
            } else if (width == LayoutParams.MATCH_PARENT) {
                debug("width MATCH_PARENT");
                width = getWidth();
            }
            if (height == LayoutParams.WRAP_CONTENT) {
                debug("height WRAP_CONTENT");
                height = null;
            } else if (height == LayoutParams.MATCH_PARENT) {
                debug("height MATCH_PARENT");
                height = getHeight();
            }

            debug("loadImage width : " + width + " - height : " + height);
            if ((width != null && width == 0) || (height != null && height == 0)) {
                debug("Load canceled, no size -> width : " + width + " height : " + height);
            } else {
                String url = getUrl(width == null ? 0 : width, height == null ? 0 : height, mCrop
                        && width != null
                        && height != null);

                // If url is the same, and already on load, don't load !
                if (mUrl != null && mUrl.equals(url) && mBitmapAjaxCallback != null) {
                    debug("Load canceled, already on load -> " + mUrl);
                } else {
                    // The new address is stored before the old request is aborted, so a late
                    // callback for the old address fails the url check and is ignored.
                    mUrl = url;

                    // Always abort...
                    if (mBitmapAjaxCallback != null) {
                        // The abort runs on an AsyncTask, off the calling thread; the field is
                        // cleared at once so a new callback can take its place.
                        new AQueryAsyncAbort(mBitmapAjaxCallback).execute();
                        mBitmapAjaxCallback = null;
                    }

                    if (mUrl != null && !mUrl.equals("")) {
                        if (!mUrl.equals(mUrlLoaded)) {
                            // The spinner replaces the image for the whole download; setImage
                            // switches them back.
                            mImageView.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.VISIBLE);

                            mBitmapAjaxCallback = new AjaxCallback<Bitmap>() {
                                public void callback(final String url, Bitmap bm, AjaxStatus status) {
                                    super.callback(url, bm, status);

                                    // Check if address is always the same, because user can changed it (view reuse)
                                    if (url.equals(mUrl)) {
                                        mUrlLoaded = mUrl;

                                        if (bm == null) {
                                            status.invalidate();
                                        }

                                        // Cleared before setImage, otherwise setImage would abort
                                        // this callback that has just finished.
                                        mBitmapAjaxCallback = null;
                                        setImage(bm);
                                    }
                                }
                            };

                            debug("Load " + mUrl);
                            // An image younger than its fresh time is taken from the cache.
                            mAQuery.ajax(mUrl, Bitmap.class, mFreshCache, mBitmapAjaxCallback);
                        } else {
                            debug("Load canceled, mUrl == mUrlLoaded -> " + mUrl);
                        }
                    } else {
                        // For a null or empty address, the default drawable is shown at once and
                        // no request is made.
                        setImage(null);
                    }
                }
            }
        }
    }

    /**
     * Also used by the download callback. It aborts any pending request, hides the spinner and
     * shows the bitmap, or the default drawable when the bitmap is null. Calling it directly
     * leaves mUrl and mUrlLoaded as they were.
     */
    public void setImage(Bitmap bitmap) {
        if (mBitmapAjaxCallback != null) {
            new AQueryAsyncAbort(mBitmapAjaxCallback).execute();
            mBitmapAjaxCallback = null;
        }

        mProgressBar.setVisibility(View.GONE);

        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
            mImageView.setVisibility(View.VISIBLE);
        } else {
            if (mDefaultImageResId != 0) {
                mImageView.setImageResource(mDefaultImageResId);
                mImageView.setVisibility(View.VISIBLE);
            } else {
                mImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds one callback and calls abort on it in doInBackground; each instance is executed once.
     */
    public class AQueryAsyncAbort extends AsyncTask<Void, Void, Void> {

        private AjaxCallback<Bitmap> mAjaxCallback;

        public AQueryAsyncAbort(AjaxCallback<Bitmap> ajaxCallback) {
            mAjaxCallback = ajaxCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mAjaxCallback.abort();
            return null;
        }
    }

    /**
     * Builds the address for the resolved size. Width or height is 0 when unknown, and crop is
     * true only when both sides are known and crop is enabled. Null or an empty string means there
     * is nothing to load, and the default drawable is shown.
     */
    @Nullable
    protected abstract String getUrl(int width, int height, boolean crop);
}
