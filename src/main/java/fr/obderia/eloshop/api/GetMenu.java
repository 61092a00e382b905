/*
 * Sends the alert_client action to mobile.php for one shop and client, with a flag saying whether
 * the client wants the menu. The method is POST, while all values go in the query map and the post
 * map is the base class's, unchanged.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.HashMap;

public class GetMenu extends APIRequest<Void>
{
	GetMenuParams mParams;

	public GetMenu(Context inContext, GetMenuParams params, APIRequestListener<Void> inAPIResultListener)
	{
		super(inContext, Void.class, inAPIResultListener);

		mParams = params;
	}

	@Override
	public int getMethod()
	{
		return AQuery.METHOD_POST;
	}

	@Override
	public String getURL()
	{
		return "mobile.php";
	}

	@Override
	public HashMap<String, Object> getPostParams()
	{
		HashMap<String, Object> map = super.getPostParams();

		return map;
	}

	@Override
	public HashMap<String, String> getGetParams()
	{
		HashMap<String, String> map = super.getGetParams();

		map.put("action", "alert_client");
		map.put("id_commerce", mParams.id_shop + "");
		map.put("id_client", mParams.id_client + "");
		map.put("send_ok", mParams.wantMenu ? "1" : "0");

		return map;
	}

	/**
	 * Read only when the query map is built, so changes made to the holder after construction
	 * still reach the request.
	 */
	public static class GetMenuParams
	{
		public int id_shop;
		public int id_client;
		public boolean wantMenu;

		public GetMenuParams(int id_shop, int id_client, boolean wantMenu)
		{
			this.id_shop = id_shop;
			this.id_client = id_client;
			this.wantMenu = wantMenu;
		}
	}
}
