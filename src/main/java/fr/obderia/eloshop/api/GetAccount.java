/*
 * GET request for one client's account, decoded into AccountInfo from client_json.php?id=<userId>.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.AccountInfo;

import java.util.HashMap;

public class GetAccount extends APIRequest<AccountInfo> {

    int mUserId;

    public GetAccount(Context context, int userId, APIRequestListener<AccountInfo> APIResultListener) {
        super(context, AccountInfo.class, APIResultListener);

        mUserId = userId;
    }

    @Override
    protected long getFreshCache() {
        // invalidate cache
        return 1;
    }

    @Override
    public int getMethod() {
        return AQuery.METHOD_GET;
    }

    @Override
    public String getURL() {
        return "client_json.php";
    }

    @Override
    public HashMap<String, String> getGetParams() {
        HashMap<String, String> map = super.getGetParams();
        map.put("id", "" + mUserId);
        return map;
    }

}
