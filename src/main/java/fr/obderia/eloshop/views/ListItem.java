/*
 * Row view that shows a shop, a favorite or an account offer with a remote logo, a title and a
 * place line. Only shop rows keep mCurrentShop. On those rows the right-hand icon is a favorite
 * star that toggles on click, and a badge shows the shop's hasPublic count when it is above zero.
 * Other rows get a plain arrow and no badge. While attached, the row listens to the
 * FavoriteManager singleton, so a favorite added or removed elsewhere redraws the star of the
 * matching shop.
 */
package fr.obderia.eloshop.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.data.AccountOffer;
import fr.obderia.eloshop.api.data.Favorite;
import fr.obderia.eloshop.api.data.Shop;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.FavoriteManager;

public class ListItem extends LinearLayout implements View.OnClickListener,
        FavoriteManager.FavoriteManagerListener {

    public interface ListItemListener {
        void onListItemAskAccount();
    }

    /**
     * Told when a shop row's star is clicked while there is no account, so the host can react.
     */
    private ListItemListener mListItemListener;

    private DistantImageView mLogo;
    private CustomTextView mTitle;
    private CustomTextView mAddress;
    private ImageView mArrow;
    private BadgeView mBadge;
    private FrameLayout mBadgeContainer;

    /**
     * Set only by setUpView(Shop) and cleared by the other setUpView overloads; it decides the
     * icon and whether clicks do anything.
     */
    private Shop mCurrentShop;

    private FavoriteManager mFavoriteManager;

    public ListItem(Context context) {
        super(context);
        init(context);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.list_item, this, true);

        this.setGravity(Gravity.CENTER_VERTICAL);

        mFavoriteManager = FavoriteManager.getSingleton(context);

        mLogo = (DistantImageView) findViewById(R.id.list_itemLogo);
        mTitle = (CustomTextView) findViewById(R.id.list_itemTitle);
        mAddress = (CustomTextView) findViewById(R.id.list_itemAddress);
        mArrow = (ImageView) findViewById(R.id.arrow);
        mBadgeContainer = (FrameLayout) findViewById(R.id.list_itemBadgeContainer);
        // The badge is anchored to the container from the layout and stays hidden until a shop
        // with hasPublic above zero is shown.
        mBadge = new BadgeView(getContext(), mBadgeContainer);
        mBadge.setBadgeBackgroundColor(getContext().getResources().getColor(R.color.blue));
        // Only the arrow or star reacts to clicks, and the row handles them itself in onClick.
        mArrow.setOnClickListener(this);
        mLogo.setCrop(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFavoriteManager.addListener(this);

        // Re-read on attach, because favorite changes made while detached were not heard.
        refreshArrow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mFavoriteManager.removeListener(this);
        super.onDetachedFromWindow();
    }

    public void setListItemListener(ListItemListener listItemListener) {
        mListItemListener = listItemListener;
    }

    public void setUpView(Shop shop) {
        mCurrentShop = shop;
        mLogo.setImage(shop.logo);
        mTitle.setText(shop.nom);
        mAddress.setText(shop.ville);
        // For example, hasPublic 3 shows a badge reading "3". Zero or less hides the badge, which
        // also clears one left from a previous shop when the row is reused.
        if (shop.hasPublic > 0) {
            mBadge.setText("" + shop.hasPublic);
            mBadge.show();
        } else {
            mBadge.hide();
        }
        refreshArrow();
    }

    public void setUpView(Favorite favorite) {
        mCurrentShop = null;
        mLogo.setImage(favorite.logo);
        mTitle.setText(favorite.title);
        mAddress.setText(favorite.city);
        mBadge.hide();
        refreshArrow();
    }

    public void setUpView(AccountOffer offer) {
        mCurrentShop = null;
        // A null offer changes no logo or text, so the row keeps what it showed before; only the
        // badge and arrow are reset.
        if (offer != null) {
            mLogo.setImage(offer.image);
            mTitle.setText(offer.titre);
            mAddress.setText(offer.nom_commerce + ", " + offer.ville_commerce);
        }
        mBadge.hide();
        refreshArrow();
    }

    /**
     * Shop rows show a full or outline star depending on whether id_commerce is a favorite; every
     * other row shows the arrow.
     */
    private void refreshArrow() {
        if (mCurrentShop != null) {
            mArrow.setImageResource(FavoriteManager.getSingleton(getContext()).exist(
                    mCurrentShop.id_commerce) ? R.drawable.icon_bar_star_full
                            : R.drawable.icon_bar_star_blue);
        } else {
            mArrow.setImageResource(R.drawable.icon_arrow);
        }
    }

    @Override
    public void onClick(View v) {
        if (mCurrentShop != null) {
            // An account id of 0 means no account. The favorite is not touched, and the listener,
            // if one is set, is asked to handle it.
            if (AccountManager.getSingleton(v.getContext()).getId() == 0) {
                if (mListItemListener != null) {
                    mListItemListener.onListItemAskAccount();
                }
            } else {
                if (FavoriteManager.getSingleton(v.getContext()).exist(
                        mCurrentShop.id_commerce)) {
                    // The icon switches before the manager call so the tap shows at once; the
                    // manager's callbacks later redraw it from the stored state.
                    mArrow.setImageResource(R.drawable.icon_bar_star_blue);
                    FavoriteManager.getSingleton(v.getContext()).removeFavorite(
                            mCurrentShop.id_commerce);
                } else {
                    mArrow.setImageResource(R.drawable.icon_bar_star_full);
                    FavoriteManager.getSingleton(v.getContext()).addFavorite(
                            mCurrentShop);
                }
            }
        }
    }

    @Override
    public void onFavoriteManagerAddFavorite(int id_commerce, boolean success) {
        // The success flag is not read. The star is simply redrawn from the manager's current
        // state, and only for the shop this row shows.
        if (mCurrentShop != null && mCurrentShop.id_commerce == id_commerce) {
            refreshArrow();
        }
    }

    @Override
    public void onFavoriteManagerRemoveFavorite(int id_commerce, boolean success) {
        if (mCurrentShop != null && mCurrentShop.id_commerce == id_commerce) {
            refreshArrow();
        }
    }
}
