/*
 * POST request to mobile.php that adds or removes a shop from a client's favorites. setParams must
 * be called before execute, because getPostParams reads the params to choose the action and fill
 * the numeric ids, which are sent as strings.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import java.util.HashMap;

public class GetFavorite extends APIRequest<Void> {

    public static final String FILE = "mobile.php";

    private GetFavoriteParams params;

    public GetFavorite(Context context, APIRequestListener<Void> APIResultListener) {
        super(context, Void.class, APIResultListener);
    }

    public void setParams(GetFavoriteParams params) {
        this.params = params;
    }

    /**
     * Adds nothing, so the request carries no query string.
     */
    @Override
    public HashMap<String, String> getGetParams() {
        HashMap<String, String> map = super.getGetParams();
        return map;
    }

    @Override
    public HashMap<String, Object> getPostParams() {
        HashMap<String, Object> map = super.getPostParams();

        // Only an add sends id_action. Example: add=false, shop 4, client 9 sends
        // action=remove_favorite, id_commerce=4, id_client=9.
        if (params.add) {
            map.put("action", "add_favorite");
            map.put("id_action", "" + params.id_action);
        } else {
            map.put("action", "remove_favorite");
        }

        map.put("id_commerce", "" + params.id_shop);
        map.put("id_client", "" + params.id_client);
        return map;
    }

    @Override
    public int getMethod() {
        return AQuery.METHOD_POST;
    }

    @Override
    public String getURL() {
        return FILE;
    }

    public static class GetFavoriteParams {
        public boolean add;
        public int id_shop;
        public int id_client;
        public int id_action;

        public GetFavoriteParams(boolean add, int id_shop, int id_client, int id_action) {
            this.add = add;
            this.id_shop = id_shop;
            this.id_client = id_client;
            this.id_action = id_action;
        }
    }
}
