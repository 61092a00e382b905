/*
 * Fills a shop detail screen from the ShopDetail in the fragment arguments. onCreateView finds the
 * layout's views and then runs the put methods, each of which fills one section or hides it when
 * its data is missing. Social link rows and bottom info rows are built in code, and their bold
 * labels are later widened to one shared width so the value columns line up. Taps open images,
 * offers, links or the account screen through the parent DetailFragment, while the menu button and
 * the offer long press call the server and then refresh the view. onViewCreated can open one offer
 * at once when the arguments name it.
 */
package fr.obderia.eloshop.subdetailfragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.APIRequest.APIRequestListener;
import fr.obderia.eloshop.api.APIRequest.Result;
import fr.obderia.eloshop.api.GetDeleteOffer;
import fr.obderia.eloshop.api.GetDeleteOffer.GetDeleteOfferParams;
import fr.obderia.eloshop.api.GetMenu;
import fr.obderia.eloshop.api.GetMenu.GetMenuParams;
import fr.obderia.eloshop.api.PostTrackAction;
import fr.obderia.eloshop.api.data.ShopDetail;
import fr.obderia.eloshop.api.data.ShopDetail.ShopDetailAction;
import fr.obderia.eloshop.helper.CustomFont;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.FavoriteManager;
import fr.obderia.eloshop.manager.FavoriteManager.FavoriteManagerListener;
import fr.obderia.eloshop.submainfragments.Account;
import fr.obderia.eloshop.views.CustomTextView;
import fr.obderia.eloshop.views.DistantImageView;

public class DetailShop extends SubDetail
{
    public final static String TAG = "DetailShop";

    public static final String ARG_DETAIL_SHOP = "shop";
    /**
     * Optional id_action of an offer to open as soon as the view exists; it is read and then
     * removed in onCreateView.
     */
    public static final String ARG_DETAIL_ACTION = "action";
    /**
     * Optional source value passed on to DetailAction with that auto-opened offer; without it,
     * OPEN_BY_APP is used.
     */
    public static final String ARG_DETAIL_FROM = "from";

    private LinearLayout mImagesContainer;
    private LinearLayout mImages;

    private CustomTextView mOuverture;
    private CustomTextView mDescription;

    private CustomTextView mFidelity;
    private View mFidelityContainer;

    private LinearLayout mSocials;
    /**
     * Fixed slot count for the social rows: site goes in slot 0, blog in slot 1 and Facebook in
     * slot 2; a slot whose link is empty stays null.
     */
    private final int NB_SOCIAL = 3;
    private TextView mSocialsTvs[] = new TextView[NB_SOCIAL];
    /**
     * Widest social label width in pixels seen so far, shared by all the label runnables; it
     * starts at 0 and only grows.
     */
    private int mSocialMaxWidth;

    private LinearLayout mBottom;
    /**
     * One slot per bottom info row, in the order putBottoms fills them: service, cadre,
     * guideLabel, groupe, codeWifi, prixMoyen.
     */
    private final int NB_BOTTOM = 6;
    private TextView mBottomsTvs[] = new TextView[NB_BOTTOM];
    private int mBottomMaxWidth;

    private LinearLayout mOffers;
    private View mDescriptionSeparator, mMenuSeparator;
    private View mMenuContainer;
    private LinearLayout mMenu;
    private ImageView mMenuLogo;

    private ShopDetail mDetailShop;


    private UIHelper mUIHelper;
    private Context mContext;
    private View mRootView;

    private FavoriteManager mFavoriteManager;

    /**
     * Offer id to open once in onViewCreated; null when none was asked for or after it has been
     * handled.
     */
    private Integer mAutoShowAction = null;
    private int mAutoShowActionFrom = PostTrackAction.OPEN_BY_APP;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext = inflater.getContext();

        mFavoriteManager = FavoriteManager.getSingleton(mContext);
        mRootView = inflater.inflate(R.layout.detail_shop, container, false);
        mImagesContainer = (LinearLayout) mRootView.findViewById(R.id.detail_shopImagesContainer);
        mImages =  (LinearLayout) mRootView.findViewById(R.id.detail_shopImages);
        mOuverture = (CustomTextView) mRootView.findViewById(R.id.detail_shopOuverture);
        mDescription = (CustomTextView) mRootView.findViewById(R.id.detail_shopDescription);

        mSocials = (LinearLayout) mRootView.findViewById(R.id.detail_shopSocials);
        mMenu = (LinearLayout) mRootView.findViewById(R.id.detail_shopMenu);
        mOffers = (LinearLayout) mRootView.findViewById(R.id.detail_shopOffers);
        mBottom = (LinearLayout) mRootView.findViewById(R.id.detail_shopBottom);

        mDescriptionSeparator = mRootView.findViewById(R.id.detail_shopDescriptionSeparator);
        mMenuSeparator = mRootView.findViewById(R.id.detail_shopMenuSeparator);
        mMenuContainer = mRootView.findViewById(R.id.detail_shopMenuContainer);
        mMenuLogo = (ImageView) mRootView.findViewById(R.id.detail_shopMenuLogo);
        mFidelityContainer = mRootView.findViewById(R.id.detail_shopFidelityContainer);
        mFidelity = (CustomTextView) mRootView.findViewById(R.id.detail_shopFidelity);

        // The shop argument is required, since every put method below reads mDetailShop without a
        // null check.
        mDetailShop = (ShopDetail) getArguments().getSerializable(ARG_DETAIL_SHOP);
        mUIHelper = new UIHelper(mContext);

        // The action key is removed after reading, so if the view is built again from the same
        // arguments the offer is not opened a second time.
        if (getArguments().containsKey(ARG_DETAIL_ACTION))
        {
            mAutoShowAction = getArguments().getInt(ARG_DETAIL_ACTION);
            getArguments().remove(ARG_DETAIL_ACTION);
        }
        // The from key is kept, because it only has an effect together with the action key.
        if (getArguments().containsKey(ARG_DETAIL_FROM))
            mAutoShowActionFrom = getArguments().getInt(ARG_DETAIL_FROM);

        // Each put method writes only to its own container or views, so this order does not change
        // what any section shows.
        putImages();
        putOuverture();
        putSocials();
        putMenu();
        putOffers();
        putFidelity();
        putDescription();
        putBottoms();

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The field is cleared before use, so the auto-open happens at most once for this
        // instance.
        if (mAutoShowAction != null)
        {
            int idAction = mAutoShowAction;
            mAutoShowAction = null;

            ShopDetailAction detailAction = null;
            // Linear search for the first offer whose id_action matches; with a null offer list or
            // no match, an offer-not-found alert is shown instead.
            if (mDetailShop.action != null)
            {
                for (int i=0; i<mDetailShop.action.length; i++)
                {
                    if (mDetailShop.action[i].id_action == idAction)
                    {
                        detailAction = mDetailShop.action[i];
                        break;
                    }
                }
            }
            if (detailAction != null)
                openFragment(DetailAction.createInstance(detailAction, mAutoShowActionFrom));
            else
                mUIHelper.alert(R.string.offer_not_found);
        }
    }

    private void putImages() {
        // A non-null list shows the container and adds one cropped 80 by 80 dp remote image per
        // path, with 3 dp of padding left and right; an empty list shows the container with no
        // images.
        if (mDetailShop.images != null) {
            mImagesContainer.setVisibility(View.VISIBLE);
            for (String imagePath : mDetailShop.images) {
                DistantImageView image = new DistantImageView(mContext);
                image.setLayoutParams(new LinearLayout.LayoutParams(mUIHelper.dpToPx(80), mUIHelper.dpToPx(80)));
                image.setPadding(mUIHelper.dpToPx(3), mUIHelper.dpToPx(0), mUIHelper.dpToPx(3), mUIHelper.dpToPx(0));
                // Tapping an image opens DetailImage with that image's path.
                image.setOnClickListener(new ImageClick(imagePath));

                image.setCrop(true);
                mImages.addView(image);
                image.setImage(imagePath);
            }
        }
        else
            mImagesContainer.setVisibility(View.GONE);
    }
    private void putOuverture(){
        // Hidden for both null and empty text.
        if (mDetailShop.ouverture != null && !mDetailShop.ouverture.equals("")) {
            mOuverture.setVisibility(View.VISIBLE);
            mOuverture.setText(mDetailShop.ouverture);
        }
        else
            mOuverture.setVisibility(View.GONE);
    }

    private void putSocials() {
        // Each present link becomes one row in mSocials; the fixed pos argument gives each link
        // its own label slot, so the width alignment can reach every label.
        if (mDetailShop.site != null && !mDetailShop.site.equals(""))
            putSocial(getResources().getString(R.string.web_site), mDetailShop.site, getResources().getString(R.string.web_site_decription), 0);

        if (mDetailShop.blog != null && !mDetailShop.blog.equals(""))
            putSocial(getResources().getString(R.string.blog), mDetailShop.blog, getResources().getString(R.string.blog), 1);

        if (mDetailShop.facebook != null && !mDetailShop.facebook.equals(""))
            putSocial(getResources().getString(R.string.facebook), mDetailShop.facebook, getResources().getString(R.string.facebook_decription), 2);
    }

    /**
     * Adds one row: a bold black category label on the left, then clickable link-colored text that
     * takes the rest of the width and opens _url on tap.
     */
    private void putSocial(String _category, String _url, String _info, int pos) {
        // Category
        final TextView cat = new TextView(mContext);
        cat.setTextColor(getResources().getColor(R.color.black));
        cat.setGravity(Gravity.CENTER_VERTICAL);
        cat.setText(_category);
        cat.setPadding(0, 0, mUIHelper.dpToPx(10), 0);
        cat.setTypeface(cat.getTypeface(), Typeface.BOLD);
        mSocialsTvs[pos] = cat;
        // Widths are known only after layout, so the measurement is posted to the label. Each run
        // raises mSocialMaxWidth to this label's width if it is wider, then sets every filled slot
        // to the max. With labels 120, 90 and 150 px wide, the max goes 120, 120, 150 and all
        // three end at 150.
        cat.post(new Runnable() {
            @Override
            public void run() {
                if (mSocialMaxWidth < cat.getWidth())
                    mSocialMaxWidth = cat.getWidth();
                for (int i=0; i<NB_SOCIAL; i++) {
                    if (mSocialsTvs[i] != null)
                        mSocialsTvs[i].setWidth(mSocialMaxWidth);
                }
            }
        });

        // Info
        TextView info = new TextView(mContext);
        CustomFont.set(info, CustomFont.ARIAL);
        // Zero width with weight 1 makes the link fill whatever width the label leaves in the row.
        info.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        info.setGravity(Gravity.CENTER_VERTICAL);
        info.setTextColor(getResources().getColor(R.color.link));
        info.setText(_info);
        info.setClickable(true);
        info.setPadding(0, mUIHelper.dpToPx(5), 0, mUIHelper.dpToPx(5));
        info.setOnClickListener(new SocialClick(_url));

        // Linear
        LinearLayout linear = new LinearLayout(mContext);
        linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linear.setPadding(mUIHelper.dpToPx(10), 0, mUIHelper.dpToPx(10), 0);
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.addView(cat);
        linear.addView(info);

        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            info.setBackground(getResources().getDrawable(R.drawable.button_white));
        else
            info.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_white));

        mSocials.addView(linear);
    }

    private class SocialClick implements View.OnClickListener {

        private String url;
        public SocialClick(String _url) { url = _url; }

        public void onClick(View v)
        {
            // Opens the URL in whatever app handles ACTION_VIEW for it; with none, an error shows.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try { startActivity(i); }
            catch (ActivityNotFoundException e) { mUIHelper.alert(R.string.error); }
        }
    }

    public void putMenu() {
        // The menu section shows only when the shop offers the day's meal. The icon is enabled
        // only for a favorite whose menu flag is set. This method runs again after each menu
        // request to redraw the icon.
        if (mDetailShop.hasAskDayMeal())
        {
            mMenu.setVisibility(View.VISIBLE);
            mMenu.setOnClickListener(mMenuClick);
            mMenuSeparator.setVisibility(View.VISIBLE);
            mMenuContainer.setVisibility(View.VISIBLE);

            int idCommerce = mDetailShop.id_commerce;
            if (mFavoriteManager.exist(idCommerce))
            {
                if (mFavoriteManager.getFavorite(idCommerce).menu)
                    mMenuLogo.setImageResource(R.drawable.icon_menu_enabled);
                else
                    mMenuLogo.setImageResource(R.drawable.icon_menu_disabled);
            }
            else
                mMenuLogo.setImageResource(R.drawable.icon_menu_disabled);
        }
        else
        {
            mMenu.setVisibility(View.GONE);
            mMenuSeparator.setVisibility(View.GONE);
            mMenuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the day's-meal subscription for this shop. With no account (id 0), it alerts and
     * opens the Account screen. For a favorite, it sends GetMenu asking for the opposite of the
     * stored flag. Otherwise it first adds the shop to favorites and sends the request only if
     * that succeeds; wantMenu then stays false, so the request asks to enable the menu.
     */
    View.OnClickListener mMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int client_id = AccountManager.getSingleton(mContext).getId();

            boolean isFavorite = mFavoriteManager.exist(mDetailShop.id_commerce);
            boolean wantMenu = false;
            if (isFavorite)
                wantMenu = mFavoriteManager.getFavorite(mDetailShop.id_commerce).menu;
            final GetMenuParams params = new GetMenuParams(mDetailShop.id_commerce, client_id, !wantMenu);

            final APIRequestListener menuListener = new APIRequest.APIRequestListener() {

                // Hides the waiter and flips the stored menu flag only on success. It then saves
                // favorites and calls putMenu, so the icon matches the stored flag whether or not
                // the call worked.
                public void APIRequestCallback(Result result) {
                    mUIHelper.hideWaiter();
                    if (result.success)
                        mFavoriteManager.setMenu(mDetailShop.id_commerce, !mFavoriteManager.getFavorite(mDetailShop.id_commerce).menu);
                    mFavoriteManager.save();
                    putMenu();
                }
            };
            // Only the add callback is used. On success it also calls setStar on the listener
            // given to setStarListener, which must have been set by then.
            FavoriteManagerListener isFavoriteAdded = new FavoriteManagerListener() {
                @Override
                public void onFavoriteManagerAddFavorite(int id, boolean success) {
                    if (success) {
                        mUIHelper.showWaiter();
                        new GetMenu(mContext, params, menuListener).execute();
                        mListener.setStar();
                    }
                }

                @Override
                public void onFavoriteManagerRemoveFavorite(int id, boolean success) {

                }
            };

            if (client_id != 0) {
                if (isFavorite) {
                    mUIHelper.showWaiter();
                    new GetMenu(mContext, params, menuListener).execute();
                }
                else
                    mFavoriteManager.addFavorite(mDetailShop, isFavoriteAdded);
            }
            else {
                mUIHelper.alert(getResources().getString(R.string.no_account_for_menu));
                openFragment(new Account());
            }
        }
    };

    /**
     * Adds one blue row per offer, with its title and an arrow; a tap opens the offer and a long
     * press asks to delete it. A 1 px spacer View goes between rows but not after the last, so 3
     * offers give 5 children. With a null offer list, the whole container is hidden.
     */
    private void putOffers() {
        if (mDetailShop.action != null){
            for (int i = 0; i<mDetailShop.action.length; i++) {
                LinearLayout linear = new LinearLayout(mContext);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                linear.setClickable(true);

                // Both newer branches call setBackground, available from API 16; below that,
                // setBackgroundDrawable is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    linear.setBackground(getResources().getDrawable(R.drawable.button_blue));
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    linear.setBackground(getResources().getDrawable(R.drawable.button_blue));
                else
                    linear.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_blue));
                linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linear.setPadding(mUIHelper.dpToPx(10), mUIHelper.dpToPx(15), mUIHelper.dpToPx(5), mUIHelper.dpToPx(15));

                TextView title = new TextView(mContext);
                CustomFont.set(title, CustomFont.BEBASNEUE);
                title.setText(mDetailShop.action[i].titre);
                title.setTextColor(getResources().getColor(R.color.white));
                // Zero width with weight 1 lets the title take the row's width left of the arrow.
                title.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                ImageView img = new ImageView(mContext);
                img.setImageResource(R.drawable.icon_arrow_white);

                linear.addView(title);
                linear.addView(img);

                linear.setOnClickListener(new OfferClick(mDetailShop.action[i]));
                // The long press keeps the offer's index rather than the offer, and reads
                // mDetailShop.action again when the delete is confirmed.
                linear.setOnLongClickListener(new OfferLongClick(i));

                mOffers.addView(linear);

                if (i != mDetailShop.action.length-1) {
                    View v = new View(mContext);
                    v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    mOffers.addView(v);
                }
            }
        }
        else
            mOffers.setVisibility(View.GONE);
    }

    private class OfferLongClick implements View.OnLongClickListener {

        private int position_offer = 0;
        private OfferLongClick(int position) { position_offer = position; }

        /**
         * On confirm, sends the client id, shop id and offer id as strings to GetDeleteOffer. On
         * success the long-pressed row is hidden; otherwise the server's error is shown.
         */
        public boolean onLongClick(final View v) {
            mUIHelper.showQuestionAlert(mContext, R.string.deleteOfferConfirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mUIHelper.showWaiter();
                    int client_id = AccountManager.getSingleton(mContext).getId();
                    int id_commerce = mDetailShop.id_commerce;
                    GetDeleteOfferParams params = new GetDeleteOfferParams("" + client_id, "" + id_commerce, ""+mDetailShop.action[position_offer].id_action);
                    new GetDeleteOffer(mContext, params, new APIRequestListener<String>() {
                        @Override
                        public void APIRequestCallback(Result<String> result) {
                            mUIHelper.hideWaiter();
                            if (result.success)
                                v.setVisibility(View.GONE);
                            else
                                mUIHelper.alert(result.getError(mContext));
                        }
                    }).execute();
                }
            });
            // Returning true consumes the long press, so the row's click listener does not also
            // open the offer.
            return true;
        }
    }

    private class OfferClick implements View.OnClickListener {
        private ShopDetailAction action;
        public OfferClick(ShopDetailAction _action) { action = _action; }

        public void onClick(View v) {
            // An offer opened by tap is always tracked as opened by the app, unlike the auto-open,
            // which uses the from argument.
            openFragment(DetailAction.createInstance(action, PostTrackAction.OPEN_BY_APP));
        }
    }



    public void putFidelity(){
        // Loyalty shows only when the shop has it, its data is present and the total is above
        // zero; the text formats the client's points and the total, for example 3 and 10.
        if (mDetailShop.hasLoyalty() && mDetailShop.fidelite != null && mDetailShop.fidelite.totalite > 0) {
            mFidelityContainer.setVisibility(View.VISIBLE);
            mFidelity.setVisibility(View.VISIBLE);
            mFidelity.setText(getResources().getString(R.string.fidelity, mDetailShop.fidelite.point_clt, mDetailShop.fidelite.totalite));
        }
        else {
            mFidelityContainer.setVisibility(View.GONE);
            mFidelity.setVisibility(View.GONE);
        }
    }

    private void putDescription() {
        // The description and its separator are shown or hidden together.
        if (mDetailShop.description != null && !mDetailShop.description.equals("")) {
            mDescription.setVisibility(View.VISIBLE);
            mDescriptionSeparator.setVisibility(View.VISIBLE);
            mDescription.setText(mDetailShop.description);
        }
        else {
            mDescription.setVisibility(View.GONE);
            mDescriptionSeparator.setVisibility(View.GONE);
        }
    }


    private void putBottoms() {
        // Each non-empty field becomes a label and value row in mBottom, using a fixed slot from 0
        // to 5 for width alignment.
        if (mDetailShop.service != null && !mDetailShop.service.equals(""))
            putBottom(getResources().getString(R.string.service), mDetailShop.service, 0);

        if (mDetailShop.cadre != null && !mDetailShop.cadre.equals(""))
            putBottom(getResources().getString(R.string.cadre), mDetailShop.cadre, 1);

        if (mDetailShop.guideLabel != null && !mDetailShop.guideLabel.equals(""))
            putBottom(getResources().getString(R.string.guidelabel), mDetailShop.guideLabel, 2);

        if (mDetailShop.groupe != null && !mDetailShop.groupe.equals(""))
            putBottom(getResources().getString(R.string.group), mDetailShop.groupe, 3);

        if (mDetailShop.codeWifi != null && !mDetailShop.codeWifi.equals(""))
            putBottom(getResources().getString(R.string.wifi_code), mDetailShop.codeWifi, 4);

        if (mDetailShop.prixMoyen != null && !mDetailShop.prixMoyen.equals(""))
            putBottom(getResources().getString(R.string.middle_price), mDetailShop.prixMoyen, 5);
    }

    /**
     * Adds one row: a bold label with 20 dp of right padding, followed by the black value text
     * filling the rest of the row.
     */
    private void putBottom(String _title, String description, int pos) {
        // Category
        final TextView title = new TextView(mContext);
        CustomFont.set(title, CustomFont.ARIAL);
        title.setTextColor(getResources().getColor(R.color.black));
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setText(_title);
        title.setPadding(0, 0, mUIHelper.dpToPx(20), 0);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        mBottomsTvs[pos] = title;
        // Same alignment as the social labels, but the slots are updated only when this label is
        // wider than the max so far. With labels 100, 140 and 120 px wide, the first two runs
        // update every slot and all end at 140.
        title.post(new Runnable() {
            @Override
            public void run() {
                if (mBottomMaxWidth < title.getWidth()) {
                    mBottomMaxWidth = title.getWidth();
                    for (int i=0; i<NB_BOTTOM; i++) {
                        if (mBottomsTvs[i] != null)
                            mBottomsTvs[i].setWidth(mBottomMaxWidth);
                    }
                }
            }
        });

        // Info
        TextView desc = new TextView(mContext);
        CustomFont.set(desc, CustomFont.ARIAL);
        // Zero width with weight 1 lets the value fill the row beside its label.
        desc.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        desc.setGravity(Gravity.CENTER_VERTICAL);
        desc.setTextColor(getResources().getColor(R.color.black));
        desc.setText(description);
        desc.setClickable(true);

        // Linear
        LinearLayout linear = new LinearLayout(mContext);
        linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linear.setPadding(mUIHelper.dpToPx(10), mUIHelper.dpToPx(10), mUIHelper.dpToPx(10), mUIHelper.dpToPx(10));
        linear.setOrientation(LinearLayout.HORIZONTAL);
        linear.addView(title);
        linear.addView(desc);

        mBottom.addView(linear);
    }

    private class ImageClick implements View.OnClickListener {

        private String path;
        public ImageClick(String _path) { path = _path; }

        public void onClick(View v) {
            openFragment(DetailImage.createInstance(path));
        }
    }

    /**
     * Set by the host through setStarListener; it is used only after the menu button adds the shop
     * to favorites.
     */
    private DetailShopStarListener mListener;

    public void setStarListener(DetailShopStarListener listener) {
        mListener = listener;
    }

    /**
     * Lets the host mark the shop as starred when this screen adds it to favorites.
     */
    public interface DetailShopStarListener {
        void setStar();
    }
}
