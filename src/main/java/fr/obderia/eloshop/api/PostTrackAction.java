/*
 * Reports to mobile.php, with the open_notif action, that an action was opened, along with the
 * action id and how it was opened (app, notification or QR code). The reply is ignored, since
 * every instance shares one static listener that does nothing.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.manager.AccountManager;

import java.util.HashMap;

public class PostTrackAction extends APIRequest<Void>
{
	public static final int OPEN_BY_APP = 1;
	public static final int OPEN_BY_NOTIFICATION = 2;
	public static final int OPEN_BY_QRCODE = 3;

	private static APIRequestListener<Void> sAPIRequestListener = new APIRequestListener<Void>()
	{
		@Override
		public void APIRequestCallback(Result<Void> result)
		{
		}
	};

	private int mIdAction;
	private int mOpenBy;

	public PostTrackAction(Context inContext, int inIdAction, int openBy)
	{
		super(inContext, Void.class, sAPIRequestListener);

		mIdAction = inIdAction;
		mOpenBy = openBy;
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
		HashMap<String, Object> rtn = super.getPostParams();

		rtn.put("action", "open_notif");
		// The client id is read when the post map is built and is sent even when it is 0.
		rtn.put("id_client", AccountManager.getSingleton(mContext).getId() + "");
		rtn.put("id_action", mIdAction + "");
		rtn.put("openby", mOpenBy + "");

		return rtn;
	}
}
