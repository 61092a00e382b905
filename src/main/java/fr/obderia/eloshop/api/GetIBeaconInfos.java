/*
 * Looks up one beacon by id through a GET to capteur_json.php, with IBeaconInfos as the result
 * type; the signed-in account is read when the query map is built, not at construction.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.IBeaconInfos;
import fr.obderia.eloshop.manager.AccountManager;

import java.util.HashMap;

public class GetIBeaconInfos extends APIRequest<IBeaconInfos>
{
	private int mIBeaconId;

	public GetIBeaconInfos(Context inContext, int inIBeaconId, APIRequestListener<IBeaconInfos> inAPIResultListener)
	{
		super(inContext, IBeaconInfos.class, inAPIResultListener);
		mIBeaconId = inIBeaconId;
	}

	@Override
	public int getMethod()
	{
		return AQuery.METHOD_GET;
	}

	@Override
	public String getURL()
	{
		return "capteur_json.php";
	}

	@Override
	public HashMap<String, String> getGetParams()
	{
		HashMap<String, String> rtn = super.getGetParams();

		rtn.put("id", mIBeaconId + "");
		// An account id of 0 is treated as no client, so the id_client key is left out rather than
		// sent as 0.
		if (AccountManager.getSingleton(mContext).getId() != 0)
		{
			rtn.put("id_client", AccountManager.getSingleton(mContext).getId() + "");
		}

		return rtn;
	}
}
