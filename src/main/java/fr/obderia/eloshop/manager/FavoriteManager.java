/*
 * Keeps the user's favorite shops as a JSON list in the default shared preferences, in step with
 * the server. addFavorite and removeFavorite send a GetFavorite request with the client id from
 * the AccountManager singleton, and they change and save the local list only when the request
 * succeeds. Removing a favorite flagged with a menu first sends a GetMenu request and sends the
 * removal only if that succeeds. Results go to the per-call listener, if any, then to every
 * registered listener, and a per-call listener also turns on the waiter, success toasts and alert
 * dialogs.
 */
package fr.obderia.eloshop.manager;

import android.content.Context;
import android.widget.Toast;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.GetFavorite;
import fr.obderia.eloshop.api.GetMenu;
import fr.obderia.eloshop.api.data.Favorite;
import fr.obderia.eloshop.api.data.Shop;
import fr.obderia.eloshop.helper.UIHelper;

import java.util.ArrayList;

public class FavoriteManager extends JsonPreferenceManager<Favorite.FavoriteList> {
    public static final String TAG = "Favorite Manager";

	private ArrayList<FavoriteManagerListener> mListeners = new ArrayList<FavoriteManagerListener>();
	private UIHelper mUIHelper;
    private Context mContext;

    public static final String FAVORITE_PREFERENCE = "favorite_preferences";
    public static FavoriteManager singleton;

    /**
     * Each call replaces the stored context, so toasts and requests use the caller's most recent
     * context.
     */
    public static FavoriteManager getSingleton(Context context) {
        if (singleton == null) {
            singleton = new FavoriteManager(context);
        }

        singleton.setContext(context);

        return singleton;
    }
	public FavoriteManager(Context context) {
		// The true flag makes an empty store load as "[]", an empty list.
		super(context, FAVORITE_PREFERENCE, Favorite.FavoriteList.class, true);
		mUIHelper = new UIHelper(context);
		mContext = context;
	}
	
	public void addListener(FavoriteManagerListener listener) {
		synchronized (mListeners) {
			if (! mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void removeListener(FavoriteManagerListener listener) {
		synchronized (mListeners) {
			if (mListeners.contains(listener)) {
				mListeners.remove(listener);
			}
		}
	}

	/**
	 * Clears only memory, and the list is persisted on the next save.
	 */
	public void removeAll() {
		mData.clear();
	}

    public void setContext(Context context) {
        mContext = context;
    }

    public void addFavorite(Shop shop) {
        addFavorite(shop, 0, null);
    }
    public void addFavorite(Shop shop, int favoriteType) {
        addFavorite(shop, favoriteType, null);
    }
	public void addFavorite(Shop shop, FavoriteManagerListener listener) {
        addFavorite(shop, 0, listener);
	}
    /**
     * Wraps the shop's name, city, logo and id into a Favorite. The overloads above default the
     * type to 0 and the listener to null.
     */
    public void addFavorite(Shop shop, int favoriteType, FavoriteManagerListener listener) {
        addFavorite(new Favorite(shop.nom, shop.ville, shop.logo, shop.id_commerce), favoriteType, listener);
    }
	public void addFavorite(final Favorite favorite) {
        addFavorite(favorite, 0, null);
    }
	public void addFavorite(final Favorite favorite, int type) {
        addFavorite(favorite, type, null);
    }
	public void addFavorite(final Favorite favorite, int type, final FavoriteManagerListener listener) {

		// A shop already in the local list sends no request, and no callback fires.
		if (! exist(favorite.id)) {

			// With a per-call listener the user sees a waiter and, on failure, an alert. Without
			// one, failures show as a short toast.
			if (listener != null) {
				mUIHelper.showWaiter();
			}

			GetFavorite caller = new GetFavorite(mContext, new APIRequest.APIRequestListener() {
				@Override
				public void APIRequestCallback(APIRequest.Result result) {

					if (listener != null) {
						mUIHelper.hideWaiter();
					}

					if (result.success) {
						addFavoriteEx(favorite);

						if (listener != null) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.add_favorite), Toast.LENGTH_SHORT).show();
						}

						// Saved only after the server accepts, so the stored list never gains a
						// favorite whose request failed.
						save();
                        onFavoriteManagerAddFavorite(listener, favorite.id, true);
					} else {
						if (listener != null) {
							mUIHelper.alert(result.getError(mContext));
						} else {
                            Toast.makeText(mContext, result.getError(mContext), Toast.LENGTH_SHORT).show();
                        }

                        onFavoriteManagerAddFavorite(listener, favorite.id, false);
					}
				}
			});

			// The first argument is true here and false in removeFavorite.
			caller.setParams(new GetFavorite.GetFavoriteParams(true, favorite.id, AccountManager.getSingleton().getId(), type));
			caller.execute(true);
		}
	}

	/**
	 * Appends a copy built from title, city, logo and id, without checking for duplicates or
	 * saving. AccountManager.setAll calls it for each commerce and saves after each one.
	 */
	public void addFavoriteEx(Favorite f) {
		getData().add(new Favorite(f.title, f.city, f.logo, f.id));
	}

	/**
	 * Linear scan on the shop id. getFavorite below returns the first match, or null.
	 */
	public boolean exist(int id_shop) {
		for (Favorite fav : mData) {
			if (fav.id == id_shop) {
				return true;
			}
		}

		return false;
	}

	public Favorite getFavorite(int id_shop) {
		for (Favorite fav : mData) {
			if (fav.id == id_shop) {
				return fav;
			}
		}

		return null;
	}

	public void removeFavorite(final int id_shop) {
        removeFavorite(id_shop, null);
    }
	/**
	 * The request runs even when the shop is not in the local list. In that case favorite is null
	 * and the menu step is skipped.
	 */
	public void removeFavorite(final int id_shop, final FavoriteManagerListener listener) {

        if (listener != null) {
            mUIHelper.showWaiter();
        }

		final GetFavorite caller = new GetFavorite(mContext, new APIRequest.APIRequestListener() {
			@Override
			public void APIRequestCallback(APIRequest.Result result) {

                if (listener != null) {
                    mUIHelper.hideWaiter();
                }

				if (result.success) {

					removeFavoriteEx(id_shop);

					if (listener != null) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.remove_favorite), Toast.LENGTH_SHORT).show();
					}

					save();
                    onFavoriteManagerRemoveFavorite(listener, id_shop, true);
				} else {
					if (listener != null) {
						mUIHelper.alert(result.getError(mContext));
					} else {
                        Toast.makeText(mContext, result.getError(mContext), Toast.LENGTH_SHORT).show();
                    }

                    onFavoriteManagerRemoveFavorite(listener, id_shop, false);
				}
			}
		});
		caller.setParams(new GetFavorite.GetFavoriteParams(false, id_shop, AccountManager.getSingleton().getId(), 0));

		Favorite favorite = getFavorite(id_shop);

		// a favorite with a menu must have its menu removed before the favorite itself
		if (favorite != null && favorite.menu) {

			// The removal request is started from this callback, so it runs only after the menu
			// request succeeds. On failure the removal is never sent and listeners get false.
			GetMenu getMenu = new GetMenu(mContext, new GetMenu.GetMenuParams(favorite.id, AccountManager.getSingleton(mContext).getId(), false), new APIRequest.APIRequestListener<Void>() {
				@Override
				public void APIRequestCallback(APIRequest.Result<Void> result) {
					if (result.success) {
						caller.execute(true);
					} else {
                        if (listener != null) {
                            // Hidden here because the removal callback, which normally hides the
                            // waiter, will not run.
                            mUIHelper.hideWaiter();
                            mUIHelper.alert(result.getError(mContext));
                        } else {
                            Toast.makeText(mContext, result.getError(mContext), Toast.LENGTH_SHORT).show();
                        }
                        onFavoriteManagerRemoveFavorite(listener, id_shop, false);
					}
				}
			});
            getMenu.execute(true);
		} else {
		    caller.execute(true);
        }
    }

	private void removeFavoriteEx(int id_shop) {
		// Removes only the first entry with this id.
		for (int i = 0; i < mData.size(); i++) {
			if (mData.get(i).id == id_shop) {
				mData.remove(i);
				break;
			}
		}
	}

    /**
     * Updates every entry with the id, in memory only, so save must be called to persist it.
     */
    public void setMenu(int id_shop, boolean menu) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).id == id_shop) {
                mData.get(i).menu = menu;
            }
        }
    }

	@Override
	public void save() {
		super.save();
	}

    /**
     * The per-call listener is notified before the registered ones, with the same id and outcome.
     */
    private void onFavoriteManagerAddFavorite(FavoriteManagerListener listener, int id_shop, boolean result) {
        if (listener != null) {
            listener.onFavoriteManagerAddFavorite(id_shop, result);
        }

        synchronized (mListeners) {
            for (FavoriteManagerListener globalListener : mListeners) {
                globalListener.onFavoriteManagerAddFavorite(id_shop, result);
            }
        }
    }

    private void onFavoriteManagerRemoveFavorite(FavoriteManagerListener listener, int id_shop, boolean result) {
        if (listener != null) {
            listener.onFavoriteManagerRemoveFavorite(id_shop, result);
        }

        synchronized (mListeners) {
            for (FavoriteManagerListener globalListener : mListeners) {
                globalListener.onFavoriteManagerRemoveFavorite(id_shop, result);
            }
        }
    }


    public Favorite.FavoriteList getData() {
        return mData;
    }

    public interface FavoriteManagerListener {
		public void onFavoriteManagerAddFavorite(int id_shop, boolean result);
		public void onFavoriteManagerRemoveFavorite(int id_shop, boolean result);
	}
}
