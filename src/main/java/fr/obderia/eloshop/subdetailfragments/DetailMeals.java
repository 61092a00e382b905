/*
 * Shows a category-grouped list of meals passed in through the fragment arguments, and opens a
 * meal's HTML content either at once or after fetching it. createInstance stores the list and an
 * optional meal id. onCreateView builds the view once, wires MealsAdapter and, for a non-zero id,
 * opens that meal. openMeal opens DetailHTMLContent from HTML already held by the meal, or else
 * shows a waiter and starts getMeal; its result comes back through APIRequestCallback, which
 * stores the HTML in the adapter before opening it.
 */
package fr.obderia.eloshop.subdetailfragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.obderia.eloshop.R;
import fr.obderia.eloshop.api.APIRequest;
import fr.obderia.eloshop.api.data.Meal;
import fr.obderia.eloshop.api.getMeal;
import fr.obderia.eloshop.helper.CustomFont;
import fr.obderia.eloshop.helper.UIHelper;
import fr.obderia.eloshop.views.MealItem;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Display a list of Meals grouped by category
 */
public class DetailMeals extends SubDetail implements AdapterView.OnItemClickListener,
        APIRequest.APIRequestListener<Meal>{

	private MealsAdapter mMealsAdapter;
    /**
     * Kept across onCreateView calls so the inflated list and adapter are built only once per
     * fragment instance.
     */
    private View mRootView;
    private UIHelper mUIHelper;

	/**
	 * A mealId of 0 means no meal is opened on creation, since onCreateView reads it with 0 as the
	 * default.
	 */
	public static DetailMeals createInstance(Meal.MealList meals, int mealId) {
		DetailMeals rtn = new DetailMeals();
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("meals", meals);
        bundle.putInt("mealId", mealId);
		rtn.setArguments(bundle);
		
		return rtn;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            // Must be created before the adapter, because the adapter's constructor reads
            // mUIHelper for the header padding.
            mUIHelper = new UIHelper(inflater.getContext());
            mRootView = inflater.inflate(R.layout.meals_list, container, false);
            mMealsAdapter = new MealsAdapter(inflater.getContext(), (Meal.MealList) getArguments().getSerializable("meals"));
            StickyListHeadersListView  stickyList = (StickyListHeadersListView) mRootView.findViewById(R.id.stickyListHeadersListView);
            stickyList.setAdapter(mMealsAdapter);
            stickyList.setOnItemClickListener(this);
            // A non-zero id opens the matching meal at once: mealId 12 opens the meal whose
            // id_plat is 12, and an id not in the list is ignored.
            int mealId = getArguments().getInt("mealId", 0);
            if (mealId != 0) {
                Meal meal = mMealsAdapter.getItemById(mealId);
                if (meal != null) {
                    openMeal(meal);
                }
            }
        } else {
            // A View can have only one parent, so the reused root is detached from its previous
            // container before being returned again.
            if (mRootView.getParent() != null) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        }
		return mRootView;
	}
	
	/**
	 * Serves MealItem rows plus one TextView header per category to the sticky list.
	 */
	public class MealsAdapter extends BaseAdapter implements StickyListHeadersAdapter{

        private Context mContext;
        private Meal.MealList mMeals;
        private int mHeaderPadding;
        private int mHeaderBackgroundColor;

        public MealsAdapter(Context context, Meal.MealList meals) {
            super();
            mContext = context;
            mMeals = meals;
            // A null list becomes empty so getCount returns 0 instead of failing.
            if (mMeals == null) {
                mMeals = new Meal.MealList();
            }
            mHeaderPadding = mUIHelper.dpToPx(5);
            mHeaderBackgroundColor = context.getResources().getColor(R.color.blue_dark);
        }

        /**
         * Copies the fetched HTML into every entry with the same id_plat, so reopening that meal
         * skips the request.
         */
        public void updateHtmlContent(Meal meal) {
            for (Meal m:mMeals) {
                if (m.id_plat == meal.id_plat) {
                    m.content_html = meal.content_html;
                }
            }
        }

		@Override
		public int getCount() {
			return mMeals.size();
		}

		@Override
		public Meal getItem(int position) {
			return mMeals.get(position);
		}

        public Meal getItemById(int id_meal) {
            for (Meal meal:mMeals) {
                if (meal.id_plat == id_meal) {
                    return meal;
                }
            }
            return null;
        }

		@Override
		public long getItemId(int position) {
			// Returns the position, not id_plat; lookup by meal id goes through getItemById
			// instead.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MealItem item;
			// Recycled rows are cast to MealItem, the only row type this adapter creates.
			if (convertView != null) {
				item = (MealItem) convertView;
			} else {
				item= new MealItem(mContext);
			}
			item.setMeal(getItem(position));
			return item;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup viewGroup) {
			TextView textView;
            // Styling is applied only to newly created headers; recycled ones keep it and only
            // their text changes.
            if (convertView != null) {
                textView = (TextView) convertView;
            } else {
                textView = new TextView(mContext);
                textView.setPadding(mHeaderPadding, mHeaderPadding, mHeaderPadding, mHeaderPadding);
                textView.setBackgroundColor(mHeaderBackgroundColor);
                textView.setTextColor(Color.WHITE);
                CustomFont.set(textView, CustomFont.BEBASNEUE);
            }
            textView.setText(getItem(position).nom_categorie);
			return textView;
		}

		@Override
		public long getHeaderId(int position) {
			// The category id is the grouping key, so consecutive meals with the same id_categorie
			// appear under one header.
			return getItem(position).id_categorie;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Meal meal = mMealsAdapter.getItem(position);
        openMeal(meal);
    }

    private void openMeal(Meal meal) {
        // Empty or null HTML means the content has not been loaded yet; the request is given this
        // fragment as its listener, so the answer arrives in APIRequestCallback.
        if (TextUtils.isEmpty(meal.content_html)) {
            mUIHelper.showWaiter();
            new getMeal(getActivity(), meal.id_plat, this).execute();
        } else {
            openFragment(DetailHTMLContent.createInstance(meal.content_html));
        }
    }

    @Override
    public void APIRequestCallback(APIRequest.Result<Meal> result) {
        // The waiter is hidden on both the success and the failure path.
        mUIHelper.hideWaiter();
        // A success that carries no data is handled as an error and shown through alert.
        if (result.success && result.data != null) {
            mMealsAdapter.updateHtmlContent(result.data);
            openFragment(DetailHTMLContent.createInstance(result.data.content_html));
        } else {
            mUIHelper.alert(result.getError(getActivity()));
        }
    }
}
