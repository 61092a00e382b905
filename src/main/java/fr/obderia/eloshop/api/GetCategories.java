/*
 * GET request for the category list, decoded into Category.Categories.
 */
package fr.obderia.eloshop.api;

import android.content.Context;

import com.androidquery.AQuery;

import fr.obderia.eloshop.api.data.Category;

public class GetCategories extends APIRequest<Category.Categories> {

    public GetCategories(Context context, APIRequestListener<Category.Categories> APIResultListener) {
        super(context, Category.Categories.class, APIResultListener);
    }

    @Override
    public int getMethod() {
        return AQuery.METHOD_GET;
    }

    @Override
    public String getURL() {
        // The action is already in the path. Because getGetParams adds nothing, no second query
        // string is appended.
        return "misc.php?action=getCategorie";
    }

}
