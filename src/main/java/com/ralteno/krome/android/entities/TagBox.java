/*
 * Holds one pin's state and round-trips it through a JSONObject, with each field written under its
 * own name. fromJsonObject requires the four geometry keys and "number" and throws JSONException
 * when any of them is missing. The message, both indexes and the image path fall back to "", -1
 * and null. Geometry is fixed at construction, while the number, message, indexes and image can
 * change later.
 */
package com.ralteno.krome.android.entities;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One numbered request pin on the photo: its box in view pixels, the chosen option as group and
 * child positions (-1 while none is chosen), the user's message and an optional reference photo.
 */
public class TagBox {

    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Unlike the box coordinates, the number has a setter, so a pin can be renumbered after it is
     * created.
     */
    private int number;
    private String message = "";
    /**
     * These are positions, not ids, so they point to a different option if the option list changes
     * order; -1 in either one means no option is chosen.
     */
    private int groupIndex = -1;
    private int childIndex = -1;
    private Uri imagePath;

    public TagBox() {
    }

    public TagBox(int x, int y, int width, int height, int number) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.number = number;
    }

    public static TagBox fromJsonObject(JSONObject json) throws JSONException {
        TagBox tag = new TagBox(json.getInt("x"), json.getInt("y"), json.getInt("width"), json.getInt("height"),
                json.getInt("number"));
        tag.setMessage(json.optString("message"));
        tag.setGroupIndex(json.optInt("groupIndex", -1));
        tag.setChildIndex(json.optInt("childIndex", -1));
        // A null fallback makes an absent key give null, which becomes a null Uri instead of
        // Uri.parse of an empty string.
        String path = json.optString("imagePath", null);
        tag.setImagePath(path == null ? null : Uri.parse(path));
        return tag;
    }

    /**
     * The image path is left out when there is none.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        // If any put throws, the exception is printed and the partly filled object is still
        // returned.
        try {
            json.put("x", x);
            json.put("y", y);
            json.put("width", width);
            json.put("height", height);
            json.put("number", number);
            json.put("message", message);
            json.put("groupIndex", groupIndex);
            json.put("childIndex", childIndex);
            if (imagePath != null) {
                // Stored as the Uri's string form, which fromJsonObject turns back into a Uri with
                // Uri.parse.
                json.put("imagePath", imagePath.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A null message is kept as "".
     */
    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public Uri getImagePath() {
        return imagePath;
    }

    public void setImagePath(Uri imagePath) {
        this.imagePath = imagePath;
    }
}
