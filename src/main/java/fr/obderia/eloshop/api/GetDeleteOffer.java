/*
 * POST request that sends a delete action for one offer to mobile.php. The client, shop and action
 * ids go in the body, and the reply's data member is decoded as a String.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.HashMap;

public class GetDeleteOffer extends APIRequest<String> {

    GetDeleteOfferParams mParams;

    public GetDeleteOffer(Context context, GetDeleteOfferParams params, APIRequestListener<String> APIResultListener) {
        super(context, String.class, APIResultListener);

        mParams = params;
    }

    @Override
    public int getMethod() {
        return AQuery.METHOD_POST;
    }

    @Override
    public String getURL() {
        return "mobile.php";
    }

    @Override
    public HashMap<String, Object> getPostParams() {
        HashMap<String, Object> map = super.getPostParams();

        map.put("action", mParams.action);
        map.put("id_client", mParams.id_client);
        map.put("id_commerce", mParams.id_commerce);
        map.put("id_action", mParams.id_action);
        return map;
    }

    public static class GetDeleteOfferParams {

        /**
         * Fixed action name sent with every delete. The other fields are always replaced by the
         * constructor.
         */
        public String action = "delete_action";
        public String id_client = "";
        public String id_commerce = "";
        public String id_action = "";

        public GetDeleteOfferParams(String id_client, String id_commerce, String id_action) {
            this.id_client = id_client;
            this.id_commerce = id_commerce;
            this.id_action = id_action;
        }
    }
}
