/*
 * Builds a GET request to jeu_json.php for one shop and one client, with GameResult as the result
 * type and the given listener as its receiver.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.GameResult;

import java.util.HashMap;

public class GetGame extends APIRequest<GameResult>
{
	private int mCommerceId;
	private int mUserId;

	public GetGame(Context inContext, int inCommerceId, int inUserId, APIRequestListener<GameResult> inAPIResultListener)
	{
		super(inContext, GameResult.class, inAPIResultListener);
		mCommerceId = inCommerceId;
		mUserId = inUserId;
	}

	@Override
	public int getMethod()
	{
		return AQuery.METHOD_GET;
	}

	@Override
	public String getURL()
	{
		return "jeu_json.php";
	}

	@Override
	public HashMap<String, String> getGetParams()
	{
		// Adds to the base query map rather than replacing it; the ids are sent as decimal text,
		// so 42 and 7 give id_commerce=42 and id_client=7.
		HashMap<String, String> map = super.getGetParams();

		map.put("id_commerce", mCommerceId + "");
		map.put("id_client", mUserId + "");

		return map;
	}
}
