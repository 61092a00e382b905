/*
 * Header for a shop detail screen. init inflates a horizontal layout holding a logo, name, rating,
 * address line, postal-code-and-city line and a reserve button. setShopDetail fills those views
 * from a ShopDetail. The caller sets the reserve button's visibility and click handler separately.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.data.ShopDetail;

public class ShopHeaderView extends LinearLayout {
	
	private DistantImageView mLogo;
	private CustomTextView mTitle;
	private CustomTextView mAdress;
	private CustomTextView mPostalCity;
    private CustomTextView mStars;
    private Button mReserve;

	private ShopDetail mShopDetail;

	public ShopHeaderView(Context context) {
		super(context);
		init(context, null);
	}
	
	public ShopHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public ShopHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	// Init view
	private void init(Context context, AttributeSet attrs) {
		// The null check on mLogo limits inflation to one run per instance.
		if (mLogo == null) {
			
			LayoutInflater.from(getContext()).inflate(R.layout.view_shop_header, this, true);

			setOrientation(LinearLayout.HORIZONTAL);
			
			mLogo = (DistantImageView) findViewById(R.id.detailLogo);

			mTitle = (CustomTextView) findViewById(R.id.detailTitle);
            mStars = (CustomTextView) findViewById(R.id.detailStars);

			mAdress = (CustomTextView) findViewById(R.id.detailAdress);
			mPostalCity = (CustomTextView) findViewById(R.id.detailPostalCity);
            mReserve = (Button) findViewById(R.id.detailReserve);

		}
	}

    public void setShopDetail(ShopDetail shopDetail) {
		mShopDetail = shopDetail;
		
		// Relies on init having found the views, which every constructor ensures.
		mLogo.setImage(mShopDetail.logo);
		mTitle.setText(mShopDetail.nom);
		mAdress.setText(mShopDetail.adresse);
		// The postal code and the city are joined with a comma and a space.
		mPostalCity.setText(mShopDetail.cp + ", " + mShopDetail.ville);

        // Builds the rating by repeating the star string note times, so a note of 3 gives three
        // stars. A note of 0, or a negative note, leaves the text empty.
        String stars = "";
        if (mShopDetail.note != 0)
        for (int i = 0; i< mShopDetail.note; i++)
            stars += getResources().getString(R.string.star);

        mStars.setText(stars);
	}

    public void setReserveButtonVisibility(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
        mReserve.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setOnReserveButtonClickListener(View.OnClickListener clickListener) {
        mReserve.setOnClickListener(clickListener);
    }
}
