/*
 * Builds a lookbook from a JSON object: the constructor copies code, name and description, then
 * turns each object in the designs array into a LookbookDesign and adds its likes to the
 * lookbook's demand. Demand is derived once, at construction, so later changes to a design's likes
 * do not update it, and setDemand overwrites the sum.
 */
package com.ralteno.krome.android.entities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Defines a lookbook with its samples
 */
public class Lookbook {
	/**
	 * Non-static inner class, so each design keeps an implicit reference to the Lookbook whose
	 * constructor created it; parent and thumbURL stay null until their setters are called.
	 */
	public class LookbookDesign {
		private String hashtag;
		private int likes;
		private Lookbook parent = null;
		private String thumbURL = null;

		public LookbookDesign(JSONObject lookbookDesign) {
			this.setHashtag(lookbookDesign.optString(Lookbook.FIELD_HASHTAG));
			// Likes come from the "demand" key (FIELD_LIKES); a missing key gives 0.
			this.setLikes(lookbookDesign.optInt(Lookbook.FIELD_LIKES));
		}

		public String getHashtag() {
			return hashtag;
		}

		public void setHashtag(String hashtag) {
			this.hashtag = hashtag;
		}

		public int getLikes() {
			return likes;
		}

		public void setLikes(int likes) {
			this.likes = likes;
		}

		public Lookbook getParent() {
			return parent;
		}

		public void setParent(Lookbook parent) {
			this.parent = parent;
		}

		public String getThumbURL() {
			return thumbURL;
		}

		public void setThumbURL(String thumbURL) {
			this.thumbURL = thumbURL;
		}
	}

	public final static String FIELD_CODE = "code";
	public final static String FIELD_DESCRIPTION = "description";

	public final static String FIELD_DESIGNS = "lookbookDesigns";

	public final static String FIELD_HASHTAG = "hashtag";
	public final static String FIELD_LIKES = "demand";
	public final static String FIELD_NAME = "name";

	private String code;
	private ArrayList<LookbookDesign> designs;
	private String description;
	private int demand;

	private String name;

	public int getDemand() {
		return demand;
	}

	public void setDemand(int demand) {
		this.demand = demand;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<LookbookDesign> getDesigns() {
		return designs;
	}

	public Lookbook(JSONObject lookbook) {
		// load lookbook data
		this.setCode(lookbook.optString(Lookbook.FIELD_CODE));
		this.setName(lookbook.optString(Lookbook.FIELD_NAME));
		this.setDescription(lookbook.optString(Lookbook.FIELD_DESCRIPTION));
		// Demand starts at zero because the loop below adds to it; a lookbook with no designs
		// keeps 0.
		this.setDemand(0);

		// load lookbook designs
		this.designs = new ArrayList<LookbookDesign>();
		// A missing or non-array designs value leaves the list empty rather than null.
		JSONArray designs = lookbook.optJSONArray(Lookbook.FIELD_DESIGNS);
		if (designs != null) {
			for (int i = 0; i < designs.length(); i++) {
				// optJSONObject returns null for entries that are not objects, so those entries
				// are skipped.
				JSONObject design = designs.optJSONObject(i);
				if (design != null) {
					LookbookDesign d = new LookbookDesign(design);
					this.designs.add(d);
					// Example: designs with demand 3 and 5 give the lookbook a demand of 8.
					this.demand += d.likes;
				}
			}
		}
	}
}
