/*
 * Holds the numbered tag boxes the user places on a photo in one process-wide instance, and turns
 * them into order, invoice and pricing data. Each tag points to an edit option by group and child
 * index, which is looked up through EditOptionsManager. That manager's second-tap option picks the
 * mode: when it is absent, each tag is priced and invoiced by its own option; otherwise the first
 * tag uses its own option and every later tag uses the second-tap option. A separate pool of tags
 * that carry reference images is built by resetReferenceIndex and walked with a cursor while those
 * images are uploaded.
 */
package com.ralteno.krome.android.entities;

import android.net.Uri;

import com.ralteno.krome.android.utils.HomeMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsManager {
    /**
     * Created on first getInstance call; clearInstance swaps in a fresh object, so callers must
     * re-fetch rather than keep a reference.
     */
    private static TagsManager instance;

    //this list is used as the current pool of reference photos yet to be uploaded to server
    private ArrayList<TagBox> referencePhotoTags = null;
    /**
     * Cursor into referencePhotoTags; it only grows through moveToNextReferencePhoto until
     * resetReferenceIndex sets it back to zero.
     */
    private int currentReferenceIndex = 0;

    private ArrayList<TagBox> tagBoxes = new ArrayList<TagBox>();
    /**
     * Number to use for the next tag: one more than the tags already saved, kept in step by
     * saveTag and recalculateNumbers.
     */
    private int boxNumber = 1;

    private TagsManager() {

    }

    public synchronized static TagsManager getInstance() {
        if (instance == null)
            instance = new TagsManager();
        return instance;
    }

    /**
     * Replaces the instance instead of nulling it, so tags, numbering and reference-photo state
     * all start empty while getInstance still never has to rebuild.
     */
    public synchronized static void clearInstance() {
        instance = new TagsManager();
    }

    /**
     * An index past the end yields a new empty TagBox that is not added to the list, so callers
     * always get an object back.
     */
    public TagBox getTag(int index) {
        return index < tagBoxes.size() ? tagBoxes.get(index) : new TagBox();
    }

    /**
     * The tag's own number is not set here; callers are expected to have numbered it from
     * getBoxNumber before saving.
     */
    public void saveTag(TagBox tag) {
        tagBoxes.add(tag);
        boxNumber++;
    }

    /**
     * Removes the first tag with that number and renumbers the rest; returns false when no tag
     * matches, leaving the list untouched.
     */
    public boolean deleteTag(int number) {
        boolean ans = false;
        for (TagBox box : tagBoxes) {
            if (box.getNumber() == number) {
                tagBoxes.remove(box);
                recalculateNumbers();
                ans = true;
                // Leaving the loop right after removing stops the for-each iterator from stepping
                // over a list it just changed.
                break;
            }
        }
        return ans;
    }

    public boolean deleteTag(TagBox tag) {
        boolean ans = tagBoxes.remove(tag);

        if (ans)
            recalculateNumbers();
        return ans;
    }

    /**
     * Renumbers tags 1..n in list order and sets boxNumber to n + 1; deleting tag 2 of [1, 2, 3]
     * leaves [1, 2] and boxNumber 3.
     */
    private void recalculateNumbers() {
        int number = 1;
        for (TagBox tag : tagBoxes) {
            tag.setNumber(number);
            number++;
        }
        boxNumber = number;
    }

    public ArrayList<TagBox> getTagBoxes() {
        return tagBoxes;
    }

    /**
     * Replaces the list as given, without renumbering or updating boxNumber; a null list is
     * tolerated only by getFirst.
     */
    public void setTagBoxes(ArrayList<TagBox> tagBoxes) {
        this.tagBoxes = tagBoxes;
    }

    public int getBoxNumber() {
        return boxNumber;
    }

    public void setBoxNumber(int boxNumber) {
        this.boxNumber = boxNumber;
    }

    public TagBox getFirst() {
        return tagBoxes != null && tagBoxes.size() > 0 ? tagBoxes.get(0) : null;
    }

    /**
     * A group and child index of -1 marks the tag as having no option; getSubtotal then skips it,
     * except for the first tag in second-tap mode.
     */
    public void clearTag(int number) {
        for (TagBox tag : tagBoxes) {
            if (tag.getNumber() == number) {
                tag.setChildIndex(-1);
                tag.setGroupIndex(-1);
            }
        }
    }

    /**
     * Builds an HTML fragment with one line per tag, such as "<b>1- Name</b>: note<br />", leaving
     * out the colon part when the tag's message is empty.
     */
    public String getEditsMessage() {
        String ans = "";
        for (TagBox tag : tagBoxes) {
            EditRequestOption option = EditOptionsManager.getInstance().getEditOption(tag.getGroupIndex(), tag.getChildIndex());
            ans += "<b>" + tag.getNumber() + "- " + option.getName() + "</b>" + (tag.getMessage().isEmpty() ? "" : ": " + tag.getMessage()) + "<br />";
        }
        return ans;
    }

    /**
     * Calculate subtotal, applying the promo discount when one is given
     */
    public double getSubtotal(int promoType, double promoValue) {
        double ans = 0;
        // Per-option mode: every tag with a chosen group adds its own option price.
        if (EditOptionsManager.getInstance().getOrderSecondTap() == null) {
            for (TagBox tag : tagBoxes) {
                if (tag.getGroupIndex() < 0)
                    continue;
                EditRequestOption option = EditOptionsManager.getInstance().getEditOption(tag.getGroupIndex(), tag.getChildIndex());
                ans += option.getPrice();
            }
        } else {
            // Second-tap mode: only the first tag is priced by its own option, guarded against a
            // missing option.
            if (tagBoxes.size() > 0) {
                TagBox tag = getFirst();
                EditRequestOption option = EditOptionsManager.getInstance().getEditOption(tag.getGroupIndex(), tag.getChildIndex());
                if (option != null) {
                    ans += option.getPrice();
                }
            }
            // Each later tag with a chosen group adds the second-tap price; with prices 20 and 5
            // and three assigned tags, the subtotal is 20 + 5 + 5 = 30.
            if (tagBoxes.size() > 1) {
                EditRequestOption option = EditOptionsManager.getInstance().getOrderSecondTap();
                for (int i = 1; i < tagBoxes.size(); i++) {
                    TagBox tag = tagBoxes.get(i);
                    if (tag.getGroupIndex() < 0)
                        continue;
                    ans += option.getPrice();
                }
            }
        }

        // A dollar promo subtracts the value itself and a percentage promo subtracts that share of
        // the subtotal; 10 percent of 30 gives 27. Any other positive type leaves the discount at
        // zero.
        if (promoType > 0 && promoValue > 0) {
            double discount = 0;
            if (promoType == LoyaltyPromotion.DOLLAR_DISCOUNT) {
                discount = promoValue;
            } else if (promoType == LoyaltyPromotion.PERCENTAGE_DISCOUNT) {
                discount = (ans * promoValue) / 100.0;
            }
            ans -= discount;
        }
        // Clamps at zero, so a 40 dollar promo on a 30 subtotal yields 0, not -10.
        return Math.max(ans, 0);
    }

    public double getSubtotal() {
        return getSubtotal(0, 0);
    }

    /**
     * Builds one order line per tag with its option code, comment and number; a tag whose JSON
     * fails is logged and left out of the array.
     */
    public JSONArray getCreateOrderJSONArray() {
        JSONArray arr = new JSONArray();

        for (TagBox tag : tagBoxes) {
            EditRequestOption option = EditOptionsManager.getInstance().getEditOption(tag.getGroupIndex(), tag.getChildIndex());
            JSONObject json = new JSONObject();
            try {
                json.put("code", option.getId());
                String comment = tag.getMessage();
                // A tag with a reference image gets the last path segment appended to its comment,
                // so a path ending in "/42" produces "note - reference 42".
                if (tag.getImagePath() != null) {
                    String path = tag.getImagePath().toString();
                    String photoId = path.substring(path.lastIndexOf("/") + 1);
                    comment = String.format(Locale.getDefault(), "%s - reference %s", comment, photoId);
                }
                json.put("comment", comment);
                json.put("index", tag.getNumber());

                // Lookbook data is added only when the option is a home menu item wrapping a
                // design whose parent and hashtag are both present.
                if(option instanceof HomeMenuItem) {
                    Object extra = ((HomeMenuItem) option).getExtra();
                    if (extra instanceof Lookbook.LookbookDesign) {
                        Lookbook.LookbookDesign design = (Lookbook.LookbookDesign)extra;
                        if(design.getParent() != null) {
                            String lookbookCode = design.getParent().getCode();
                            String hashtag = design.getHashtag();
                            if (lookbookCode != null && hashtag != null) {
                                json.put("lookbook", lookbookCode);
                                json.put("hashtag", hashtag);
                            }
                        }
                    }
                }
                arr.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    /**
     * With no second-tap option, this delegates to the older express builder, which uses the
     * selected add-on's own code. Otherwise the add-on line carries the second-tap option's code,
     * and it is added only while an add-on is selected.
     */
    public JSONArray getInvoiceExpressJSONArray() {
        JSONArray arr;
        if (EditOptionsManager.getInstance().getOrderSecondTap() == null) {
            arr = getInvoiceExpressJSONArrayOLD();
        } else {
            arr = new JSONArray();
            EditRequestOption option = EditOptionsManager.getInstance().getSelectedHomeMenuItem();
            JSONObject json = new JSONObject();
            try {
                json.put("code", option.getId());
                json.put("count", 1);
                arr.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (EditOptionsManager.getInstance().getSelectedAddonItem() != null) {
                option = EditOptionsManager.getInstance().getOrderSecondTap();
                try {
                    JSONObject addOnJson = new JSONObject();
                    addOnJson.put("code", option.getId());
                    addOnJson.put("count", 1);
                    arr.put(addOnJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arr;
    }

    /**
     * Picks one of three invoice shapes: express lines when a home menu item with a non-empty id
     * is selected, per-option grouped counts when there is no second-tap option, and otherwise a
     * two-line split.
     */
    public JSONArray getInvoiceJSONArray() {
        JSONArray arr = new JSONArray();
        if (EditOptionsManager.getInstance().getSelectedHomeMenuItem() != null && EditOptionsManager.getInstance().getSelectedHomeMenuItem().getId() != null && EditOptionsManager.getInstance().getSelectedHomeMenuItem().getId().length() > 0) {
            //express products
            arr = getInvoiceExpressJSONArray();
        } else if (EditOptionsManager.getInstance().getOrderSecondTap() == null) {
            arr = getInvoiceJSONArrayOLD();
        } else {
            // The split bills the first tag's option once, then the second-tap option with a count
            // of every remaining tag, so four tags give counts 1 and 3.
            if (tagBoxes.size() > 0) {
                TagBox tag = tagBoxes.get(0);
                EditRequestOption option = EditOptionsManager.getInstance().getEditOption(tag.getGroupIndex(), tag.getChildIndex());

                arr.put(JSONObjectForTag(option.getId(), 1));
            }

            if (tagBoxes.size() > 1) {
                EditRequestOption editRequestOption = EditOptionsManager.getInstance().getOrderSecondTap();
                arr.put(JSONObjectForTag(editRequestOption.getId(), tagBoxes.size() - 1));
            }
        }
        return arr;
    }

    /**
     * Builds a single invoice line with a code and count; a JSON failure is logged and returns the
     * object as filled so far.
     */
    private JSONObject JSONObjectForTag(String id, int count) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", id);
            json.put("count", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Always emits the selected home menu item with count 1, plus the selected add-on with count 1
     * when one exists.
     */
    public JSONArray getInvoiceExpressJSONArrayOLD() {
        JSONArray arr = new JSONArray();
        EditRequestOption option = EditOptionsManager.getInstance().getSelectedHomeMenuItem();
        JSONObject json = new JSONObject();
        try {
            json.put("code", option.getId());
            json.put("count", 1);
            arr.put(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (EditOptionsManager.getInstance().getSelectedAddonItem() != null) {
            option = EditOptionsManager.getInstance().getSelectedAddonItem();
            try {
                JSONObject addOnJson = new JSONObject();
                addOnJson.put("code", option.getId());
                addOnJson.put("count", 1);
                arr.put(addOnJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    public JSONArray getInvoiceJSONArrayOLD() {
        JSONArray arr = new JSONArray();
        // A copy-on-write copy lets matched tags be removed while loops are still iterating over
        // it.
        List<TagBox> list = new CopyOnWriteArrayList<TagBox>(tagBoxes);
        if (EditOptionsManager.getInstance().getSelectedHomeMenuItem() != null && EditOptionsManager.getInstance().getSelectedHomeMenuItem().getId() != null && EditOptionsManager.getInstance().getSelectedHomeMenuItem().getId().length() > 0) {
            //express products
            arr = getInvoiceExpressJSONArray();
        } else {
            // The outer loop walks the original snapshot, so it still visits tags already grouped;
            // the inner loop sees the trimmed list, finds nothing, and counter stays 0.
            for (TagBox tag : list) {
                int counter = 0;
                EditRequestOption option = EditOptionsManager.getInstance().getEditOption(tag.getGroupIndex(), tag.getChildIndex());
                // Counts and removes every tag whose option id matches the current one; tags
                // sharing an option collapse into one line, e.g. three such tags produce count 3.
                for (TagBox pivotTag : list) {
                    EditRequestOption optionPivot = EditOptionsManager.getInstance().getEditOption(pivotTag.getGroupIndex(), pivotTag.getChildIndex());
                    if (option.getId() == optionPivot.getId()) {
                        counter++;
                        list.remove(pivotTag);
                    }
                }
                if (counter > 0) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", option.getId());
                        json.put("count", counter);
                        arr.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return arr;
    }

    /**
     * Must run before getNextReferencePhoto, getPendingReferencePhotos or
     * getCurrentReferencePhotoMessage, which all read the pool this method builds from tags that
     * have an image path.
     */
    public void resetReferenceIndex() {
        currentReferenceIndex = 0;
        referencePhotoTags = new ArrayList<>();
        for (TagBox t : tagBoxes) {
            Uri imagePath = t.getImagePath();
            if (imagePath != null) {
                referencePhotoTags.add(t);
            }
        }
    }

    /**
     * Returns null once the cursor has passed the last photo in the pool, which marks the end of
     * the uploads.
     */
    public TagBox getNextReferencePhoto() {
        return currentReferenceIndex < referencePhotoTags.size() ? referencePhotoTags.get(currentReferenceIndex) : null;
    }

    /**
     * Uses the pool size once it exists; before resetReferenceIndex has run, it counts the tags
     * with images directly.
     */
    public int getReferencePhotoCount() {
        int ans = 0;
        if (referencePhotoTags != null) {
            ans = referencePhotoTags.size();
        } else {
            for (TagBox t : tagBoxes) {
                Uri imagePath = t.getImagePath();
                if (imagePath != null) {
                    ans++;
                }
            }
        }

        return ans;
    }

    public void moveToNextReferencePhoto() {
        currentReferenceIndex++;
    }

    /**
     * Copies the photos from the cursor to the end, i.e. those not yet uploaded; after one of
     * three uploads, it returns the last two.
     */
    public ArrayList<TagBox> getPendingReferencePhotos() {
        ArrayList<TagBox> ans = new ArrayList<>();
        for (int p = currentReferenceIndex; p < referencePhotoTags.size(); p++) {
            ans.add(referencePhotoTags.get(p));
        }
        return ans;
    }

    /**
     * The cursor is zero-based, so index 0 in a pool of 3 reads "Uploading reference 1 of 3".
     */
    public String getCurrentReferencePhotoMessage() {
        return String.format(Locale.getDefault(), "Uploading reference %d of %d", currentReferenceIndex + 1, referencePhotoTags.size());
    }
}
