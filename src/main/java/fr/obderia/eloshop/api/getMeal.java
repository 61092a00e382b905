/*
 * Fetches one dish by id from carte_json.php, with a single Meal as the result type; getMeals uses
 * the same endpoint but sends id_commerce instead of id_plat.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.Meal;

import java.util.HashMap;

public class getMeal extends APIRequest<Meal>
{
	private int mPlatId;

	public getMeal(Context inContext, int inPlatId, APIRequestListener<Meal> inAPIResultListener)
	{
		super(inContext, Meal.class, inAPIResultListener);
		mPlatId = inPlatId;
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

		rtn.put("id_plat", "" + mPlatId);

		return rtn;
	}

	@Override
	public String getURL()
	{
		return "carte_json.php";
	}

}
