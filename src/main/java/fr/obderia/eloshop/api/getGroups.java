/*
 * Fetches the group list with a GET whose action is fixed in the URL itself,
 * misc.php?action=getGroup, so there is no query map override.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.Group;

public class getGroups extends APIRequest<Group.Groups>
{
	public getGroups(Context inContext, APIRequestListener<Group.Groups> inAPIResultListener)
	{
		super(inContext, Group.Groups.class, inAPIResultListener);
	}

	@Override
	public int getMethod()
	{
		return AQuery.METHOD_GET;
	}

	@Override
	public String getURL()
	{
		return "misc.php?action=getGroup";
	}

}
