/*
 * Builds the home menu from a JSON asset bundled with the app and reports it through a listener. A
 * menu code picks the asset file. The first object of the file's top-level array is parsed into an
 * edit category, and each of that category's request options is wrapped as a menu item. Delivery
 * is synchronous, so the listener is called before getMenu returns, with either the menu or an
 * error.
 */
package com.ralteno.krome.android.utils;

import android.content.Context;

import com.ralteno.krome.android.entities.EditCategory;
import com.ralteno.krome.android.entities.EditOptionsManager;
import com.ralteno.krome.android.entities.EditRequestOption;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A static class that loads the menu items from a local JSON asset and passes them to a listener.
 */
public class HomeMenuFactory {


    public interface HomeMenuFactoryListener {
        void onMenuUpdated(HomeMenu menu);

        void onMenuError(Error error);
    }

    /**
     * onMenuError is called when parsing yields no object. Otherwise onMenuUpdated is called, even
     * when the category has no options and the menu is empty.
     */
    public static void getMenu(Context context, int menuCode, final HomeMenuFactoryListener listener) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONArray(loadJSONFromAsset(menuCode, context)).getJSONObject(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObj == null) {
            listener.onMenuError(new Error("Couldn't load menu"));
        }
        else {

            EditCategory category = new EditCategory();
            category.loadFromJson(jsonObj, true);


            HomeMenu menu = new HomeMenu();

            for (EditRequestOption option : category.getRequestOptions()) {

                HomeMenuItem menuItem = new HomeMenuItem(option);
                menu.add(menuItem);
            }

            listener.onMenuUpdated(menu);
        }
    }

    private static String loadJSONFromAsset(int menuCode, Context context) {
        String json;
        String file = null;
        // Only the two known menu codes map to a file, and any other code yields null.
        switch (menuCode) {
            case EditOptionsManager.MENU_CODE_FIRST:
                //home_menu
                file = "LocalEditOptions.json";
                break;

            case EditOptionsManager.MENU_CODE_SECOND:
                //extended_menu
                file = "LocalEditOptionsExtended.json";
                break;
            default:
                file = null;
        }

        if (file != null) {
            try {
                InputStream is = context.getAssets().open(file);

                int size = is.available();

                byte[] buffer = new byte[size];

                is.read(buffer);

                is.close();

                // The bytes are decoded as UTF-8, and an open or read failure returns null.
                json = new String(buffer, "UTF-8");

            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
            return json;
        }
        return null;
    }

}
