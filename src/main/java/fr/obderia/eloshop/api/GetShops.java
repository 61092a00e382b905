/*
 * Fetches the shop list from commerce_json.php, building its filters at query time from the
 * current account and the ShopManager search settings. Each filter is added only when it is set,
 * so an empty search sends just the base parameters.
 */
package fr.obderia.eloshop.api;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.Shop;
import fr.obderia.eloshop.manager.AccountManager;
import fr.obderia.eloshop.manager.ShopManager;

import java.util.HashMap;

public class GetShops extends APIRequest<Shop.ShopList>
{
	public GetShops(Context inContext, APIRequestListener<Shop.ShopList> inAPIResultListener)
	{
		super(inContext, Shop.ShopList.class, inAPIResultListener);

		mDebug = true;
	}

	@Override
	public int getMethod()
	{
		return AQuery.METHOD_GET;
	}

	@Override
	public String getURL()
	{
		return "commerce_json.php";
	}

	@Override
	public HashMap<String, String> getGetParams()
	{
		HashMap<String, String> map = super.getGetParams();

		int id_client = AccountManager.getSingleton(mContext).getId();
		// 0 means no signed-in client here, so no id_client is sent.
		if (id_client != 0)
		{
			map.put("id_client", String.valueOf(id_client));
		}

		ShopManager.SearchParams searchParams = ShopManager.getSingleton(mContext).getSearchParams();
		if (!TextUtils.isEmpty(searchParams.fullTextSearch))
		{
			map.put("search", searchParams.fullTextSearch);
		}

		// Coordinates and radius are sent together, and only when around-me search is on and a
		// location is known; with no location the request goes out without any distance filter.
		if (searchParams.aroundMe)
		{
			Location location = ShopManager.getSingleton(mContext).getLocation();
			if (location != null)
			{
				map.put("latitude", String.valueOf(location.getLatitude()));
				map.put("longitude", String.valueOf(location.getLongitude()));
				map.put("search_rayon", String.valueOf(searchParams.radius));
			}
		}

		if (!TextUtils.isEmpty(searchParams.category))
		{
			map.put("search_id_type", searchParams.category);
		}

		if (!TextUtils.isEmpty(searchParams.group))
		{
			map.put("list", searchParams.group);
		}

		return map;
	}
}
