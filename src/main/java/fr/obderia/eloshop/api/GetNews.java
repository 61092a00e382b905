/*
 * Fetches the news list for one shop with a GET to decouverte_json.php, with News.NewsList as the
 * result type; the shop id is the only parameter added to the base query map.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.News;

import java.util.HashMap;

public class GetNews extends APIRequest<News.NewsList>
{
	private int mCommerceId;

	public GetNews(Context inContext, int inCommerceId, APIRequestListener<News.NewsList> inAPIResultListener)
	{
		super(inContext, News.NewsList.class, inAPIResultListener);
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
		return "decouverte_json.php";
	}
}
