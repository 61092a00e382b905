/*
 * Fetches the help rows from faq_json.php with a plain GET that adds no query parameters, with a
 * HelpRow array as the result type.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.HelpRow;

public class GetHelp extends APIRequest<HelpRow[]>
{
	public GetHelp(Context inContext, APIRequestListener<HelpRow[]> inAPIResultListener)
	{
		super(inContext, HelpRow[].class, inAPIResultListener);
	}

	@Override
	public int getMethod()
	{
		return AQuery.METHOD_GET;
	}

	@Override
	public String getURL()
	{
		return "faq_json.php";
	}
}
