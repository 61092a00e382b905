/*
 * Fetches all meals of one shop from carte_json.php, with a Meal.MealHashMap as the result type;
 * the only differences from the getMeal request are the id_commerce key in place of id_plat and
 * the result type.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.Meal;

import java.util.HashMap;

public class getMeals extends APIRequest<Meal.MealHashMap>
{
	private int mCommerceId;

	public getMeals(Context inContext, int inCommerceId, APIRequestListener<Meal.MealHashMap> inAPIResultListener)
	{
		super(inContext, Meal.MealHashMap.class, inAPIResultListener);
		mCommerceId = inCommerceId;
	}

	@Override
	public int getMethod()
	{
		return AQuery.METHOD_GET;
	}

	@Override
	public HashMap<String, String> getGetParams()
	{
		HashMap<String, String> rtn = super.getGetParams();

		rtn.put("id_commerce", "" + mCommerceId);

		return rtn;
	}

	@Override
	public String getURL()
	{
		return "carte_json.php";
	}

}
