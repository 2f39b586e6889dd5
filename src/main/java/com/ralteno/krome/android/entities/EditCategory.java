package com.ralteno.krome.android.entities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named group of edit options, parsed from {"name": str, "options": [option, ...]}.
 */
public class EditCategory {

    private String name;
    private ArrayList<EditRequestOption> requestOptions = new ArrayList<EditRequestOption>();

    public EditCategory() {
    }

    /**
     * Throws when "options" is missing or holds something other than objects.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        name = json.optString("name");
        requestOptions = new ArrayList<EditRequestOption>();

        JSONArray options = json.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            EditRequestOption option = new EditRequestOption();
            option.loadFromJson(options.getJSONObject(i));
            requestOptions.add(option);
        }
    }

    /**
     * With lenient set, a malformed category is logged instead of thrown and keeps the options
     * read before the error. Used for the menus bundled with the app.
     */
    public void loadFromJson(JSONObject json, boolean lenient) {
        try {
            loadFromJson(json);
        } catch (JSONException e) {
            if (!lenient) {
                throw new IllegalArgumentException(e);
            }
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public ArrayList<EditRequestOption> getRequestOptions() {
        return requestOptions;
    }
}
