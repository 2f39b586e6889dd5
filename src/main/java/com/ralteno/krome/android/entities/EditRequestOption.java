package com.ralteno.krome.android.entities;

import org.json.JSONObject;

/**
 * One orderable edit option. Its id is the product code sent to the server.
 */
public class EditRequestOption {

    /**
     * Values of type. Any other type (0 by default) is a plain edit request.
     */
    public static final int ORDER_TYPE_REFERENCEPHOTO = 1;
    public static final int ORDER_TYPE_LOOKBOOK = 2;

    private String id;
    private String name;
    private double price;
    private String hint;
    private boolean requiresComment;
    private int type;
    /**
     * For lookbook options, the code of the lookbook. "" otherwise.
     */
    private String data = "";

    public EditRequestOption() {
    }

    /**
     * Reads {"id", "name", "price", "hint", "requiresComment", "type", "data"}; missing keys give
     * "", 0 or false.
     */
    public void loadFromJson(JSONObject json) {
        setId(json.optString("id"));
        setName(json.optString("name"));
        setPrice(json.optDouble("price", 0));
        setHint(json.optString("hint"));
        setRequiresComment(json.optBoolean("requiresComment"));
        setType(json.optInt("type", 0));
        data = json.optString("data");
    }

    public String getId() {
        return id;
    }

    /**
     * Ids are interned, so options with the same code share one String and can be compared with
     * ==.
     */
    public void setId(String id) {
        this.id = id == null ? null : id.intern();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean requiresComment() {
        return requiresComment;
    }

    public void setRequiresComment(boolean requiresComment) {
        this.requiresComment = requiresComment;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }
}
