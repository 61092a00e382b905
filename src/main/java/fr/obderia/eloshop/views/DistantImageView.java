/*
 * Loads a server image from a relative path, letting GetImage build a resized address for the size
 * that the base view resolves.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import fr.obderia.eloshop.api.GetImage;

public class DistantImageView extends AbsDistantImageView {

    private String mPath;

    public DistantImageView(Context context) {
        super(context);
    }

    public DistantImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistantImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @Nullable
    protected String getUrl(int width, int height, boolean crop) {
        return mPath != null && !mPath.equals("") ? GetImage.getResizedUrlWithRelativePath(mPath,
                width, height, null, crop) : null;
    }

    /**
     * Stores the path and tries a load at once; if the size is not known yet, the load is skipped
     * and the next measure pass retries it.
     */
    public void setImage(String path) {
        mPath = path;
        loadImage();
    }
}
