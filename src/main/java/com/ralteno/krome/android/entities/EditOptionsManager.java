/*
 * Singleton holding edit option categories parsed from a JSON payload, which it caches in
 * preferences and reloads when the instance is first created. Each parse refills the raw and addon
 * category lists, may pick the first extra option as the second-tap option, and derives the shown
 * categories by dropping those made only of lookbook options. Choosing a home menu item clears the
 * addon and sets express mode, which changes how getEditOption resolves positions. Home menu
 * requests pass through an inner listener that caches the menu before forwarding it.
 */
package com.ralteno.krome.android.entities;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.utils.HomeMenu;
import com.ralteno.krome.android.utils.HomeMenuFactory;
import com.ralteno.krome.android.utils.HomeMenuItem;
import com.ralteno.krome.android.utils.SystemPreferencesHelper;
import com.ralteno.krome.android.webservices.GetEditOptionService;
import com.ralteno.krome.android.webservices.VolleyServiceListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditOptionsManager {
    private static final String CATEGORY_JSON = "CATEGORY_JSON";
    public static final int MENU_CODE_FIRST = 0;
    public static final int MENU_CODE_SECOND = 1;

    private static EditOptionsManager instance;
    private HomeMenu homeMenu;

    /**
     * First option of the first non-empty extra options category; a later payload without usable
     * extra options leaves the previous value in place.
     */
    private EditRequestOption orderSecondTap = null;
    /**
     * Listener from the latest getHomeMenu call; a newer call replaces it, so any later callback
     * from an earlier request reaches the newer listener.
     */
    private HomeMenuFactory.HomeMenuFactoryListener homeMenuListener = null;

    private HomeMenuItem selectedHomeMenuItem = null;
    private EditRequestOption selectedAddonItem = null;

    private boolean isExpress;

    public HomeMenuItem getSelectedHomeMenuItem() {
        return selectedHomeMenuItem;
    }

    public EditRequestOption getOrderSecondTap() {
        return orderSecondTap;
    }

    /**
     * The addon is cleared after the new item is stored, so every home menu change starts with no
     * addon; a null item turns express mode off.
     */
    public void setSelectedHomeMenuItem(HomeMenuItem selectedHomeMenuItem) {
        if (selectedHomeMenuItem == null) {
            Crashlytics.log("homeMenuItem set to null");
        } else {
            Crashlytics.log("homeMenuItem set to " + selectedHomeMenuItem.getId());
        }
        this.selectedHomeMenuItem = selectedHomeMenuItem;
        isExpress = (selectedHomeMenuItem != null && selectedHomeMenuItem.isExpressOrder());
        setSelectedAddonItem(null);
    }

    public EditRequestOption getSelectedAddonItem() {
        return selectedAddonItem;
    }

    public void setSelectedAddonItem(EditRequestOption selectedAddonItem) {
        if (selectedAddonItem == null) {
            Crashlytics.log("homeMenuItem set to null");
        } else {
            Crashlytics.log("homeMenuItem set to " + selectedAddonItem.getId());
        }
        this.selectedAddonItem = selectedAddonItem;
    }

    public static final int MAX_GET_EDIT_OPTIONS_RETRIES = 2;

    /**
     * Caches the menu in homeMenu before forwarding it, which getLookbooksHomeMenuItem depends on;
     * errors are forwarded without touching the cache.
     */
    HomeMenuFactory.HomeMenuFactoryListener homeMenuFactoryListener = new HomeMenuFactory.HomeMenuFactoryListener() {
        @Override
        public void onMenuUpdated(HomeMenu menu) {
            homeMenu = menu;
            homeMenuListener.onMenuUpdated(homeMenu);
        }

        @Override
        public void onMenuError(Error error) {
            homeMenuListener.onMenuError(error);
        }
    };

    private EditOptionsManager() {

    }

    private ArrayList<EditCategory> editCategories = new ArrayList<>();
    private ArrayList<EditCategory> rawEditCategories = new ArrayList<>();
    private ArrayList<EditCategory> addonEditCategories = new ArrayList<>();

    /**
     * The first call builds the instance and restores the cached payload from preferences, under
     * the class lock so only one instance is created.
     */
    public synchronized static EditOptionsManager getInstance() {
        if (instance == null) {
            instance = new EditOptionsManager();
            instance.loadFromPreferences();
        }

        return instance;
    }

    /**
     * Needs an existing instance; the replacement skips reading preferences, so its lists start
     * empty until the next load.
     */
    public synchronized static void clearInstance() {
        instance.clearPreferences();
        instance = new EditOptionsManager();
    }

    public ArrayList<EditCategory> getRawEditCategories() {
        return rawEditCategories;
    }

    /**
     * Keeps a category when at least one option is not a lookbook: two lookbook options drop it, a
     * lookbook plus any other type keeps it, and no options drop it.
     */
    private static ArrayList<EditCategory> filter(ArrayList<EditCategory> editCategories) {
        ArrayList<EditCategory> ans = new ArrayList<>();
        for (EditCategory cat : editCategories) {
            boolean pass = false;
            for (EditRequestOption option : cat.getRequestOptions()) {
                if (option.getType() != EditRequestOption.ORDER_TYPE_LOOKBOOK) {
                    pass = true;
                    break;
                }
            }
            if (pass) {
                ans.add(cat);
            }
        }
        return ans;
    }

    public ArrayList<EditCategory> getEditCategories() {
        return editCategories;
    }

    public void setEditCategories(ArrayList<EditCategory> editCategories) {
        this.editCategories = editCategories;
    }

    public ArrayList<EditCategory> getAddonEditCategories() {
        return addonEditCategories;
    }

    /**
     * Text that is not valid JSON only prints the stack trace and changes nothing.
     */
    public void loadFromJson(String editOptionsJson) {
        try {
            JSONObject json = new JSONObject(editOptionsJson);
            loadFromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both lists are cleared and the payload saved before parsing, so a payload that fails partway
     * still replaces the cache and leaves only what parsed.
     */
    private void loadFromJson(JSONObject json) {
        rawEditCategories.clear();
        addonEditCategories.clear();

        saveToPreferences(json.toString());

        JSONArray options = null;
        JSONArray addons = null;
        JSONArray secondTaps = null;

        try {
            // "options" is required: if it is missing, getJSONArray throws before addons and extra
            // options are read, so all three stay null and editCategories ends up empty.
            options = json.getJSONArray("options");
            addons = json.optJSONArray("addons");
            secondTaps = json.optJSONArray("extraoptions");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (options != null) {
            try {

                // A bad entry at index i stops the loop and keeps the categories before i; only
                // categories with at least one option are added.
                for (int i = 0; i < options.length(); i++) {
                    EditCategory category = new EditCategory();
                    category.loadFromJson(options.getJSONObject(i));

                    if (category.getRequestOptions() != null && category.getRequestOptions().size() > 0)
                        rawEditCategories.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (addons != null) {
            try {

                for (int i = 0; i < addons.length(); i++) {
                    EditCategory category = new EditCategory();
                    category.loadFromJson(addons.getJSONObject(i));

                    if (category.getRequestOptions() != null && category.getRequestOptions().size() > 0)
                        addonEditCategories.add(category);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (secondTaps != null) {
            ArrayList<EditCategory> secondTapCats = new ArrayList<>();
            try {
                for (int i = 0; i < secondTaps.length(); i++) {
                    EditCategory category = new EditCategory();
                    category.loadFromJson(secondTaps.getJSONObject(i));

                    if (category.getRequestOptions() != null && category.getRequestOptions().size() > 0) {
                        secondTapCats.add(category);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (secondTapCats.size() > 0 && secondTapCats.get(0).getRequestOptions() != null && secondTapCats.get(0).getRequestOptions().size() > 0) {
                orderSecondTap = secondTapCats.get(0).getRequestOptions().get(0);
            }
        }

        // Rebuilt from the raw list on every parse, replacing anything set through
        // setEditCategories.
        editCategories = filter(rawEditCategories);
    }

    private void saveToPreferences(String json) {
        SystemPreferencesHelper.savePreference(MyApplication.getContext(), CATEGORY_JSON, json);
    }

    private void loadFromPreferences() {
        String json = SystemPreferencesHelper.getPreference(MyApplication.getContext(), CATEGORY_JSON);

        loadFromJson(json);
    }

    private void clearPreferences() {
        SystemPreferencesHelper.removePreference(MyApplication.getContext(), CATEGORY_JSON);
    }

    /**
     * In express mode positions are not indexes: a groupPosition below -1, such as -2, returns the
     * addon, and any other value the home menu item. Otherwise they index the filtered categories,
     * and any lookup failure, such as an out of range position, returns null.
     */
    public EditRequestOption getEditOption(int groupPosition, int childPosition) {
        EditRequestOption option;
        if (isExpress) {
            option = groupPosition < -1 ? selectedAddonItem : selectedHomeMenuItem;
        } else {
            try {
                option = getEditCategories()
                        .get(groupPosition)
                        .getRequestOptions()
                        .get(childPosition);
            } catch (Exception ex) {
                ex.printStackTrace();
                option = null;
            }
        }
        return option;

    }

    /**
     * The listener is stored before the request starts so the inner listener has a target when the
     * menu arrives.
     */
    public void getHomeMenu(Context context, int menuCode, final HomeMenuFactory.HomeMenuFactoryListener listener) {
        homeMenuListener = listener;
        HomeMenuFactory.getMenu(context, menuCode, homeMenuFactoryListener);
    }

    /**
     * The session's first-time user state is passed on as the request's boolean flag.
     */
    public void requestEditOptions(final VolleyServiceListener listener) {
        if (Session.getInstance().isFirstTimeUser()) {
            GetEditOptionService.executeRequest(listener, true);
        } else {
            GetEditOptionService.executeRequest(listener, false);
        }
    }

    public void requestReeditEditOptions(final VolleyServiceListener listener) {
        GetEditOptionService.executeReeditRequest(listener);
    }

    /**
     * Searches the unfiltered categories so lookbook options are found; returns the first option
     * whose data equals the design's parent code, or null.
     */
    public EditRequestOption getEditOptionForDesign(Lookbook.LookbookDesign design) {
        if (rawEditCategories != null)
            for (EditCategory category : rawEditCategories) {
                for (EditRequestOption option : category.getRequestOptions()) {
                    if (option.getData().equals(design.getParent().getCode())) return option;
                }
            }
        else return null;
        return null;
    }

    /**
     * Returns the first lookbook-type item of the cached menu, or null; a menu must have arrived
     * through getHomeMenu first, since homeMenu is iterated directly.
     */
    public HomeMenuItem getLookbooksHomeMenuItem() {
        HomeMenuItem ans = null;
        for (HomeMenuItem item : homeMenu) {
            if (item.getType() == EditRequestOption.ORDER_TYPE_LOOKBOOK) {
                ans = item;
                break;
            }
        }
        return ans;
    }
}
