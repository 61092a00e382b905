/*
 * Shows a shop's details: reads a ShopDetail from the arguments, fills the header and four action
 * buttons, and hosts sub-screens in the detailContent container. Sub-screens go through
 * openFragment, which places SubDetail instances in that container through the activity's fragment
 * manager and passes any other fragment up to the host. mCurrentFragment tracks the visible
 * sub-screen; onBackStackChanged resynchronises it, and the menu, star and reservation handlers
 * read it. News and meals load asynchronously with a waiter shown, and optional arguments can open
 * either automatically on first creation.
 */
package fr.obderia.eloshop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import fr.obderia.eloshop.api.APIRequest.APIRequestListener;
import fr.obderia.eloshop.api.APIRequest.Result;
import fr.obderia.eloshop.api.Analytics;
import fr.obderia.eloshop.api.GetNews;
import fr.obderia.eloshop.api.data.Meal;
import fr.obderia.eloshop.api.data.News;
import fr.obderia.eloshop.api.data.ShopDetail;
import fr.obderia.eloshop.api.getMeals;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.FavoriteManager;
import fr.obderia.eloshop.subdetailfragments.DetailAction;
import fr.obderia.eloshop.subdetailfragments.DetailGame;
import fr.obderia.eloshop.subdetailfragments.DetailMap;
import fr.obderia.eloshop.subdetailfragments.DetailMeals;
import fr.obderia.eloshop.subdetailfragments.DetailNews;
import fr.obderia.eloshop.subdetailfragments.DetailShop;
import fr.obderia.eloshop.subdetailfragments.SubDetail;
import fr.obderia.eloshop.submainfragments.Account;
import fr.obderia.eloshop.views.ShopHeaderView;

/**
 * Shop detail screen. The header buttons act on mDetailShop, and the mContent container swaps
 * SubDetail children. The main DetailShop child is never put on the back stack; every other child
 * is.
 */
public class DetailFragment extends AbstractGeneralFragment implements DetailShop.DetailShopStarListener
{
	public final static String TAG = "DetailFragment";

	/**
	 * Argument keys; the shop is always stored by createInstance, the others are optional ints.
	 */
	public final static String ARG_DETAIL_SHOP = "shop";
	public final static String ARG_DETAIL_ACTION = "action";
	public final static String ARG_DETAIL_NEWS = "news";
	public final static String ARG_DETAIL_PRODUCT = "product";
	public static final String ARG_DETAIL_FROM = "from";
	/**
	 * Container view id, set in onCreateView and used as the target of every sub-screen
	 * transaction.
	 */
	private int mContent;
	/**
	 * Kept across view recreation so onCreateView can reuse the built hierarchy instead of
	 * inflating again.
	 */
	private View mRootView;
	private SubDetail mCurrentFragment;

	/**
	 * Counter behind the unique transaction tags from getNewFragmentName.
	 */
	private int mIncrFragmentName = 0;
	/**
	 * 0 means nothing to auto-open; the first news or meals callback reads its id and resets it to
	 * 0, so only the first load opens an item automatically.
	 */
	private int mAutoLoadNewsId = 0;
	private int mAutoLoadProductId = 0;
	private ShopHeaderView mShopHeaderView;
	private ImageButton mPhone;
	private ImageButton mStar;
	private ImageButton mPin;
	private ImageButton mShare;
	/**
	 * ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
	 */
	OnClickListener mPhoneClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + mDetailShop.telephone));
			startActivity(intent);
		}
	};
	/**
	 * Mirrors the star icon; setStar sets it from the manager and changeStar flips it.
	 */
	private boolean isStarFull;
	/**
	 * The pin toggles the map: it opens the map when another screen is shown and goes back one
	 * step when the map is already current.
	 */
	OnClickListener mMapClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!(mCurrentFragment instanceof DetailMap))
			{
                Analytics.trackScreen(getActivity(), "Carte : " + mDetailShop.nom);
				openFragment(DetailMap.createInstance(mDetailShop));
			}
			else askBack(false);
		}
	};
	private ShopDetail mDetailShop;
	/**
	 * Favorites need a signed-in account, meaning a non-zero id. An existing favorite is removed
	 * and any other shop is added; the icon flips only in the success callback.
	 */
	OnClickListener mStarClick = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			if (AccountManager.getSingleton(mContext).getId() != 0)
			{
				if (mManager.exist(mDetailShop.id_commerce)) mManager.removeFavorite(mDetailShop.id_commerce, new FavoriteManager.FavoriteManagerListener()
                {
                    @Override
                    public void onFavoriteManagerAddFavorite(int id, boolean success)
                    {
                    }

                    @Override
                    public void onFavoriteManagerRemoveFavorite(int id, boolean success)
                    {
                        mManager.save();

                        if (success)
                        {
                            changeStar();
                        }
                    }
                });
				else
				{
					// 0 when no action is shown; when a DetailAction is current, its action id is
					// stored with the favorite.
					int idAction = 0;
					if ((mCurrentFragment != null) && (mCurrentFragment instanceof DetailAction)) // Ajoute aux favoris l'action en cours
					{
						DetailAction actionFragment = (DetailAction)mCurrentFragment;
						idAction = actionFragment.getAction().id_action;
					}

					mManager.addFavorite(mDetailShop, idAction, new FavoriteManager.FavoriteManagerListener()
					{
						@Override
						public void onFavoriteManagerAddFavorite(int id, boolean success)
						{
							mManager.save();

							if (success) changeStar();
						}

						@Override
						public void onFavoriteManagerRemoveFavorite(int id, boolean success)
						{
						}
					});
				}

				// Saves as soon as the request is issued; the callbacks save again once the
				// outcome is known.
				mManager.save();
			}
			else
			{
				// Without an account, alert and open the Account screen; openFragment routes it by
				// its type.
				mUIHelper.alert(getResources().getString(R.string.no_account_for_fav));
				openFragment(new Account());
			}
		}
	};
	private FavoriteManager mManager;
	private Context mContext;
	private DetailShop mMainFragment;
	/**
	 * Reservation carries the current action id, or 0 when no DetailAction is shown, just like the
	 * star handler.
	 */
	OnClickListener mReserveClick = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			int idAction = 0;
			if ((mCurrentFragment != null) && (mCurrentFragment instanceof DetailAction))
			{
				DetailAction actionFragment = (DetailAction)mCurrentFragment;
				idAction = actionFragment.getAction().id_action;
			}

			openFragment(ReservationFragment.createInstance(mDetailShop, idAction));
		}
	};
	OnClickListener mShareClick = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Shares the shop's prepared texteSms as plain text; the system lets the user pick the
			// receiving app.
			sendIntent.putExtra(Intent.EXTRA_TEXT, mDetailShop.texteSms);
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}
	};

	/**
	 * Each public factory builds a Bundle of optional ids and delegates to the private
	 * createInstance, which adds the shop.
	 */
	public static DetailFragment createInstance(ShopDetail data)
	{
		return createInstance(data, new Bundle());
	}

    public static DetailFragment createInstance(ShopDetail data, int from)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_DETAIL_FROM, from);
        return createInstance(data, args);
    }

	public static DetailFragment createInstanceWithAction(ShopDetail data, int id_action, int from)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_DETAIL_ACTION, id_action);
        args.putInt(ARG_DETAIL_FROM, from);

		return createInstance(data, args);
	}

	public static DetailFragment createInstanceWithNews(ShopDetail data, int id_shop_news)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_DETAIL_NEWS, id_shop_news);

		return createInstance(data, args);
	}

	public static DetailFragment createInstanceWithProduct(ShopDetail data, int id_product)
	{
		Bundle args = new Bundle();
		args.putInt(ARG_DETAIL_PRODUCT, id_product);

		return createInstance(data, args);
	}

	private static DetailFragment createInstance(ShopDetail data, Bundle args)
	{
		DetailFragment fragment = new DetailFragment();
		args.putSerializable(ARG_DETAIL_SHOP, data);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Overrides the base gray with the app's toolbar color resource.
	 */
	@Override
	public int getToolbarColor()
	{
		return getResources().getColor(R.color.toolbarColor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Only the first call builds the view. Later calls detach the cached view from its
		// previous parent, since a view can have only one parent.
		if (mRootView == null)
		{
			mContext = inflater.getContext();

			mRootView = inflater.inflate(R.layout.detail, container, false);

			mShopHeaderView = (ShopHeaderView) mRootView.findViewById(R.id.shopHeaderView);
			mContent = R.id.detailContent;
			mPhone = (ImageButton)mRootView.findViewById(R.id.detailPhone);
			mStar = (ImageButton)mRootView.findViewById(R.id.detailStar);
			mPin = (ImageButton)mRootView.findViewById(R.id.detailPin);
			mShare = (ImageButton)mRootView.findViewById(R.id.detailShare);
			mPhone.setOnClickListener(mPhoneClick);
			mStar.setOnClickListener(mStarClick);
			mPin.setOnClickListener(mMapClick);
			mShare.setOnClickListener(mShareClick);
			final Bundle args = getArguments();
			// The arguments come from a createInstance factory, which always stores the shop under
			// ARG_DETAIL_SHOP.
			mDetailShop = (ShopDetail)args.getSerializable(ARG_DETAIL_SHOP);

			mShopHeaderView.setShopDetail(mDetailShop);
			mShopHeaderView.setReserveButtonVisibility(mDetailShop.hasReserve());
			mShopHeaderView.setOnReserveButtonClickListener(mReserveClick);

			mManager = FavoriteManager.getSingleton(mContext);
			mMainFragment = new DetailShop();
			// Runs before any sub-screen exists, so it only sets the icon and skips the DetailShop
			// menu refresh.
			setStar();


			// DetailShop receives the shop plus the action and origin ids; news and product ids
			// stay here to drive the auto-open below.
			Bundle bundle = new Bundle();
			bundle.putSerializable(ARG_DETAIL_SHOP, mDetailShop);

			if (args.containsKey(ARG_DETAIL_ACTION)) bundle.putInt(ARG_DETAIL_ACTION, args.getInt(ARG_DETAIL_ACTION));
            if (args.containsKey(ARG_DETAIL_FROM)) bundle.putInt(ARG_DETAIL_FROM, args.getInt(ARG_DETAIL_FROM));
			if (args.containsKey(ARG_DETAIL_NEWS)) mAutoLoadNewsId = args.getInt(ARG_DETAIL_NEWS);
			if (args.containsKey(ARG_DETAIL_PRODUCT)) mAutoLoadProductId = args.getInt(ARG_DETAIL_PRODUCT);


			// Set ahead of openFragment so mCurrentFragment is never null while the first
			// transaction is prepared.
			mCurrentFragment = mMainFragment;
			mMainFragment.setArguments(bundle);
			openFragment(mMainFragment);

			// Both loads can start; whichever callback arrives last opens the screen that stays on
			// top.
			if (mAutoLoadNewsId != 0) showNews();

			if (mAutoLoadProductId != 0) showMeals();

			Analytics.trackScreen(getActivity(), "Détail : " + mDetailShop.nom);
		} else if (mRootView.getParent() != null)
		{
			((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}

		return mRootView;
	}

	@Override
	public int getMenuResource(){return R.menu.menu_detail;}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// The first menu item is shown only on the main screen and only when the shop has news, a
		// game or meals.
		if ((mDetailShop != null) && (mCurrentFragment == mMainFragment) && (mDetailShop.hasNews() || mDetailShop.hasGame() || mDetailShop.hasMeals()))
		{
			menu.getItem(0).setVisible(true);

			SubMenu submenu = menu.getItem(0).getSubMenu();
			MenuItem actionNews = submenu.findItem(R.id.actionNews);
			MenuItem actionGame = submenu.findItem(R.id.actionGame);
			MenuItem actionMeals = submenu.findItem(R.id.actionShowMeals);

			if (mDetailShop.hasNews())
			{
				actionNews.setVisible(true);
				// Example: nb_unread_news of 3 gives the alert icon and a title made of the news
				// string followed by " (3)".
				if (mDetailShop.nb_unread_news > 0)
				{
					menu.getItem(0).setIcon(R.drawable.icon_menu_top_hey);
					actionNews.setTitle(getString(R.string.news) + " (" + mDetailShop.nb_unread_news + ")");
				}
				else
				{
					menu.getItem(0).setIcon(R.drawable.icon_menu_top);
					actionNews.setTitle(R.string.news);
				}
			}
			else
			{
				menu.getItem(0).setIcon(R.drawable.icon_menu_top);
				actionNews.setVisible(false);
			}

			actionGame.setVisible(mDetailShop.hasGame());

			if (mDetailShop.hasMeals())
			{
				// Shops with id_type 3 get the products wording instead of the menu wording.
				actionMeals.setTitle(mDetailShop.id_type == 3 ? R.string.showProducts : R.string.showMenu);
				actionMeals.setVisible(true);
			}
			else actionMeals.setVisible(false);
		}
		else menu.getItem(0).setVisible(false);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.actionNews: showNews(); break;
			case R.id.actionGame: showGame(); break;
			case R.id.actionShowMeals: showMeals(); break;
		}

		// The handled items still fall through to the framework's default handling.
		return super.onOptionsItemSelected(item);
	}




	/**
	 * The waiter is hidden before the isAdded check, so it is cleared even when the fragment has
	 * left in the meantime.
	 */
	private void showNews()
	{
		mUIHelper.showWaiter();

		new GetNews(getActivity(), mDetailShop.id_commerce, new APIRequestListener<News.NewsList>()
		{
			@Override
			public void APIRequestCallback(Result<News.NewsList> result)
			{
				mUIHelper.hideWaiter();
				if (!isAdded()) return;
				int autoLoadNewsId = mAutoLoadNewsId;
				mAutoLoadNewsId = 0;

				if ((result.success) && (result.data != null))
				{
					// A successful but empty list shows the no-news alert instead of opening an
					// empty screen.
					if (result.data.size() > 0)
					{
						Analytics.trackScreen(getActivity(), "Actualités : " + mDetailShop.nom);
						openFragment(DetailNews.createInstance(result.data, autoLoadNewsId));
					}
					else mUIHelper.alert(R.string.noNews);
				}
				else mUIHelper.alert(result.getError(getActivity()));
			}
		}).execute();
	}

	private void showGame()
	{
		Analytics.trackScreen(getActivity(), "Jeu : " + mDetailShop.nom);
		openFragment(DetailGame.createInstance(mDetailShop.id_commerce));
	}

	/**
	 * Mirrors showNews: the waiter is hidden first, the product id is consumed, and the map is
	 * flattened with toMealList for DetailMeals.
	 */
	private void showMeals()
	{
		mUIHelper.showWaiter();

		new getMeals(getActivity(), mDetailShop.id_commerce, new APIRequestListener<Meal.MealHashMap>()
		{
			@Override
			public void APIRequestCallback(Result<Meal.MealHashMap> result)
			{
				mUIHelper.hideWaiter();
				if (!isAdded()) return;
				int autoLoadProductId = mAutoLoadProductId;
				mAutoLoadProductId = 0;

				if ((result.success) && (result.data != null))
				{
					if (result.data.size() > 0)
					{
						Analytics.trackScreen(getActivity(), "Menu : " + mDetailShop.nom);
						openFragment(DetailMeals.createInstance(result.data.toMealList(), autoLoadProductId));
					}
					else mUIHelper.alert(mDetailShop.id_type == 3 ? R.string.noProducts : R.string.noMeals);
				}
				else mUIHelper.alert(result.getError(getActivity()));
			}
		}).execute();
	}


	/**
	 * Example: the first call returns "detailSubFragment_1". When the counter reaches
	 * Integer.MAX_VALUE it restarts at 0, giving "detailSubFragment_0".
	 */
	private String getNewFragmentName()
	{
		mIncrFragmentName++;
		if (mIncrFragmentName == Integer.MAX_VALUE) mIncrFragmentName = 0;

		return "detailSubFragment_" + mIncrFragmentName;
	}

	/**
	 * Only SubDetail fragments are placed inside this screen; any other fragment goes to the host
	 * through askOpenFragment.
	 */
	public void openFragment(Fragment fragment)
	{
		if (fragment instanceof SubDetail)
		{
			// Each DetailShop instance is wired back to this fragment so it can ask for the star
			// to be refreshed.
			if (fragment instanceof DetailShop) ((DetailShop)fragment).setStarListener(this);

			// When the container is missing from the view, the request is dropped and
			// mCurrentFragment stays unchanged.
			if (mRootView.findViewById(mContent) != null)
			{
				String fragmentName = getNewFragmentName();

				// The activity's fragment manager is used, so these entries share the host's back
				// stack and onBackStackChanged can find them by tag there.
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(mContent, fragment, fragmentName);

				mCurrentFragment = (SubDetail) fragment;
				mCurrentFragment.setParentFragment(this);

				// A DetailShop replaces the content without a back-stack entry and becomes the new
				// main fragment.
				if (mCurrentFragment instanceof DetailShop) mMainFragment = (DetailShop) mCurrentFragment;
				else
				{
					transaction.addToBackStack(fragmentName);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				}

				transaction.commit();
			}
		}
		else askOpenFragment(fragment);
	}

	@Override
	public void onBackStackChanged()
	{
		// The top entry's name is the tag given in openFragment, so it finds the shown fragment.
		// DetailShop, this fragment itself or an empty stack map to the main screen; another
		// SubDetail becomes current.
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			String fragmentName = getActivity().getSupportFragmentManager().getBackStackEntryAt(getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
			Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(fragmentName);

			if ((fragment instanceof DetailShop) || (fragment instanceof DetailFragment)) mCurrentFragment = mMainFragment;
			else if (fragment instanceof SubDetail) mCurrentFragment = (SubDetail) fragment;
		}
		else mCurrentFragment = mMainFragment;
	}


	// === DETAIL SHOP STAR LISTENER ===

	@Override
	public void setStar()
	{
		// Reads favorite state from the manager. It is called from onCreateView and from
		// DetailShop through the star listener, and it refreshes the DetailShop menu when that
		// screen is current.
		if (mManager.exist(mDetailShop.id_commerce))
		{
			mStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_bar_star_full));
			isStarFull = true;
		}
		else
		{
			mStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_bar_star));
			isStarFull = false;
		}

		if (mCurrentFragment instanceof DetailShop) ((DetailShop)mCurrentFragment).putMenu();
	}

	/**
	 * Flips the icon without asking the manager; the favorite callbacks call it only after a
	 * successful add or remove.
	 */
	public void changeStar()
	{
		if (isStarFull) mStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_bar_star));
		else mStar.setImageDrawable(getResources().getDrawable(R.drawable.icon_bar_star_full));

		isStarFull = !isStarFull;

		if (mCurrentFragment instanceof DetailShop) ((DetailShop)mCurrentFragment).putMenu();
	}
}
