/*
 * Holds one photo's metadata, with both image URLs stored Base64-encoded as received; the Encoded
 * getters return the stored text and the Decoded getters decode it on every call using the
 * platform default charset.
 */
package com.ralteno.krome.android.entities;

import android.util.Base64;

public class Photo {
	/**
	 * Setters store values as given; no dimension or rating range is enforced here.
	 */
	private int id;
	private String name;
	private int originalHeight;
	private int originalWidht;
	private String originalUrl;
	private String editUrl;
	private int editHeight;
	private int editWidht;
	/**
	 * Which variant of the image this photo refers to; each ImageVersion carries a one-letter code
	 * in val.
	 */
	private ImageVersion imageVersion;
	private int rating;

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOriginalHeight() {
		return originalHeight;
	}

	public void setOriginalHeight(int originalHeight) {
		this.originalHeight = originalHeight;
	}

	public int getOriginalWidht() {
		return originalWidht;
	}

	public int getEditHeight() {
		return editHeight;
	}

	public void setEditHeight(int editHeight) {
		this.editHeight = editHeight;
	}

	public int getEditWidht() {
		return editWidht;
	}

	public void setEditWidht(int editWidht) {
		this.editWidht = editWidht;
	}

	public ImageVersion getImageVersion() {
		return imageVersion;
	}

	public void setImageVersion(ImageVersion imageVersion) {
		this.imageVersion = imageVersion;
	}

	public void setOriginalWidht(int originalWidht) {
		this.originalWidht = originalWidht;
	}

    public String getEditUrlEncoded() {
        return editUrl;
    }
    public String getEditUrlDecoded() {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException; nothing is cached, so
        // each call decodes again.
        return new String(Base64.decode(editUrl, Base64.DEFAULT));
    }
    public void setEditUrl(String s) {
        this.editUrl = s;
    }

    public String getOriginalUrlEncoded() {
        return originalUrl;
    }
    public String getOriginalUrlDecoded() {
        return new String(Base64.decode(originalUrl, Base64.DEFAULT));
    }
    public void setOriginalUrl(String s) {
        this.originalUrl = s;
    }

    public enum ImageVersion {
        Original("o"),
        Custom("c"),
        s_300x300("t");

        public String val;

        ImageVersion(String val) {
            this.val = val;
        }
    }
}
