/*
 * Request for one shop's details from commerce_json.php. The caller chooses the Gson type, but the
 * listener still receives a ShopDetail. Although the method is POST, every parameter goes in the
 * query string, and the body stays empty.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.ShopDetail;

import java.lang.reflect.Type;
import java.util.HashMap;

public class GetDetail extends APIRequest<ShopDetail> {

    public static final String FILE = "commerce_json.php";

    GetDetailParams mParams;

    public GetDetail(Context context, GetDetailParams params, Type dataClass, APIRequestListener<ShopDetail> APIResultListener) {
        super(context, dataClass, APIResultListener);

        mParams = params;
    }

    @Override
    public int getMethod() {
        return AQuery.METHOD_POST;
    }

    /**
     * Null fields are left out. Example: shop 12, client null, longitude 2.5 gives id=12 and
     * longitude=2.5, with the order following HashMap iteration.
     */
    @Override
    public HashMap<String, String> getGetParams() {
        HashMap<String, String> map = super.getGetParams();

        if(mParams.id_shop != null) map.put("id", "" + mParams.id_shop);
        if(mParams.id_client != null) map.put("id_client", "" + mParams.id_client);

        if(mParams.longitude != null) map.put("longitude", "" + mParams.longitude);
        if(mParams.latitude != null) map.put("latitude", "" + mParams.latitude);
        return map;
    }

    @Override
    public String getURL() {
        return FILE;
    }

    public static class GetDetailParams {

        public Float longitude = null;
        public Float latitude = null;
        public Integer id_client = null;
        public Integer id_shop;

        public GetDetailParams(Float longitude, Float latitude, Integer id_client, Integer id_shop) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.id_client = id_client;
            this.id_shop = id_shop;
        }
    }
}
