/*
 * Describes a purchasable plan, built either through the full constructor or from a compact JSON
 * object whose short keys loadFromJSON maps onto the fields; the String overload parses text and
 * hands the object to the same method.
 */
package com.ralteno.krome.android.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Models a user plan 
 *
 */
public class Plan{
	private String name;
	private String planKey;
	private String description;
	private int maxPhotos;
	private double price;
	private boolean enabled;
	
	/**
	 * freePictures is stored as maxPhotos.
	 */
	public Plan(String name, String planKey, String description, int freePictures, double price){
		this.name=name;
		this.planKey=planKey;
		this.description=description;
		this.maxPhotos=freePictures;
		this.price=price;
	}

    public Plan() {

    }

    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPlanKey() {
		return planKey;
	}
	public void setPlanKey(String planKey) {
		this.planKey = planKey;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getMaxPhotos() {
		return maxPhotos;
	}
	public void setMaxPhotos(int maxPhotos) {
		this.maxPhotos = maxPhotos;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

    public void loadFromJSON(JSONObject plan){
        // A null object leaves every field as it was.
        if(plan!=null){
            this.setName(plan.optString("pn"));
            // Enabled only when "st" is 0; a missing key defaults to 1, so a plan without it is
            // disabled, as is one with st=2.
            this.setEnabled(plan.optInt("st", 1)==0);
            this.setDescription(plan.optString("pd"));
            // A missing price yields NaN from optDouble.
            this.setPrice(plan.optDouble("pp"));
            this.setMaxPhotos(plan.optInt("mxo"));
            this.setPlanKey(plan.optString("pid"));
        }
    }

    public void loadFromJSON(String plan) {
        try {
            JSONObject obj = new JSONObject(plan);
            this.loadFromJSON(obj);
        } catch (JSONException e) {
            // Malformed text is logged and the plan keeps its previous values.
            e.printStackTrace();
        }
    }

}
