package fr.obderia.eloshop.api;

import android.content.Context;

import fr.obderia.eloshop.api.data.Category;

public class GetCategories extends APIRequest<Category.Categories> {

    public GetCategories(Context context, APIRequestListener<Category.Categories> APIResultListener) {
        super(context, Category.Categories.class, APIResultListener);
    }

    @Override
    public int getMethod() {
        // GET
        return 0;
    }

    @Override
    public String getURL() {
        return "misc.php?action=getCategorie";
    }

}
