/*
 * Models one order as shown in the order list and its detail view: a status resolved from a
 * numeric code, display fields with placeholder defaults, and image URLs assembled from the
 * session's base image URL and the photo id. OrdersManager fills these objects from JSON, and the
 * photo id must be set before the edited and original URLs are built, because those builders read
 * it back through getPhotoid().
 */
package com.ralteno.krome.android.entities;

import android.graphics.Color;
import android.util.Base64;

import com.ralteno.krome.android.MyApplication;
import com.ralteno.krome.android.R;

/**
 * Define a simple order object
 */
public class Order {

	public static final int CREATED = 0;
	public static final int IN_PROGRESS = 2;
	public static final int COMPLETED = 3;
	public static final int PENDING_TO_PAY = 4;
	public static final int REEDIT = 5;
	public static final int QUESTION = 14;
	public static final int WARNING = 15;

    public static final int MESSAGESTATUS_PENDING = 0;
    public static final int MESSAGESTATUS_READ = 1;

    public static final int MESSAGETYPE_REGULAR = 0;
    public static final int MESSAGETYPE_WARNING = 1;
    public static final int MESSAGETYPE_QUESTION = 2;

    /**
     * Pairs each status code with a string resource and a display color; Created and In_Progress
     * share the same label. The Completed color is read from application resources when the enum
     * class is initialized, so that lookup runs once rather than on each use.
     */
    public enum Status {
        Created(CREATED, R.string.orders_in_progress, Color.GRAY),
        In_Progress(IN_PROGRESS, R.string.orders_in_progress, Color.GRAY),
        Completed(COMPLETED, R.string.orders_complete, MyApplication.getContext().getResources().getColor(R.color.krometheme_pastel_blue)),
        Payment_Pending(PENDING_TO_PAY, R.string.orders_payment_pending, Color.RED),
        ReEdit_In_Progress(REEDIT, R.string.orders_reedit_in_progress, Color.GRAY),
        Question_Pending(QUESTION, R.string.empty_string, Color.GRAY),
        Warning_Message(WARNING, R.string.empty_string, Color.GRAY);

        public int val;
        public int res;
        public int color;

        Status(int val, int res, int color) {
            this.val = val;
            this.res = res;
            this.color = color;
        }
    }

	/**
	 * Placeholder defaults that a new Order shows until the setters overwrite them; status starts
	 * as In_Progress.
	 */
	int id = 12345;
	Status status = Status.In_Progress;
	String date = "12-12-2014";
	String title = "Order 01";
	String thumbnailUrl = "https://images.example/profile/default-thumb.jpg";
	boolean watermark = false;
	boolean warnings = false;
	int folderid;
	int photoid;
	String editedUrl;
	String originalUrl;
	String message;
    /**
     * Hold MESSAGETYPE_* and MESSAGESTATUS_* codes; the setters store any int without checking it.
     */
    int messageType;
    int messageStatus;
	int remainingFreeReedits = 0;
	double reeditPrice = 0;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public void setStatus(int statusCode){
		switch (statusCode) {
		case CREATED:
			this.status = Status.Created;
			break;
		case IN_PROGRESS:
			this.status = Status.In_Progress;
			break;
		case COMPLETED:
			this.status = Status.Completed;
			break;
		case PENDING_TO_PAY:
			this.status = Status.Payment_Pending;
			break;
		case REEDIT:
			this.status = Status.ReEdit_In_Progress;
			break;
		case QUESTION:
            this.status = Status.Question_Pending;
            break;
        case WARNING:
            this.status = Status.Warning_Message;
            break;
		// Any code without its own constant, such as 1 or 6, falls back to In_Progress.
		default:
			this.status = Status.In_Progress;
			break;
		}
		
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getThumbnailUrl() {
		// Appends the current time in milliseconds as a "?t=" query parameter, so two calls a
		// millisecond apart return different strings.
		return thumbnailUrl+"?t="+System.currentTimeMillis();
	}
	public void setThumbnailUrl(String thumbnailUrl) {
        // Null or empty input is ignored, keeping the previous URL (initially the default
        // thumbnail).
        if(thumbnailUrl!=null && thumbnailUrl.length()>0) {
            this.thumbnailUrl = thumbnailUrl;
        }
	}
    public void setThumbnailUrlEncoded(String thumbnailUrl) {
        // The argument is Base64 text decoded with the platform default charset; an empty decode
        // result keeps the previous URL, and invalid Base64 makes Base64.decode throw
        // IllegalArgumentException.
        String decoded = new String(Base64.decode(thumbnailUrl, Base64.DEFAULT));
        if(decoded!=null && decoded.length()>0) {
            this.thumbnailUrl = decoded;
        }
    }
	public boolean isWatermark() {
		return watermark;
	}
	public void setWatermark(boolean watermark) {
		this.watermark = watermark;
	}
	public boolean isWarnings() {
		return warnings;
	}
	public void setWarnings(boolean warnings) {
		this.warnings = warnings;
	}
	public int getFolderId() {
		return folderid;
	}
	public void setFolderId(int folderid) {
		this.folderid = folderid;
	}
	public int getPhotoid() {
		return photoid;
	}
	public void setPhotoid(int photoid) {
		this.photoid = photoid;
	}
	public String getEditedUrl() {
		return editedUrl+"?t="+System.currentTimeMillis();
	}
	public void upgradeEditedUrl() {
		this.editedUrl = ""+this.editedUrl;
	}
	public void setEditedUrl(int photoId) {
		// Built from getPhotoid(), e.g. base URL B and photo 42 give "B/42/edit/preview"; the
		// timestamp is added only when read through getEditedUrl.
		this.editedUrl = Session.getInstance().getBaseImageUrl()+"/"+getPhotoid()+"/edit/preview";
	}
	public String getOriginalUrl() {
		return originalUrl+"?t="+System.currentTimeMillis();
	}
	public void setOriginalUrl(int photoId) {
		this.originalUrl = Session.getInstance().getBaseImageUrl()+"/"+getPhotoid()+"/original/preview";
	}
	public String getFullResUrl() {
		// Rebuilt from the session on every call and, unlike the preview getters, carries no
		// timestamp suffix.
		return Session.getInstance().getBaseImageUrl()+"/"+getPhotoid()+"/edit/full";
	}
    public String getShareUrl() { return Session.getInstance().getBaseImageUrl()+"/"+getPhotoid()+"/edit/share";}
	public String getMessage(){
		return this.message;
	}
	public void setMessage(String message){
		this.message=message;
	}
    public int getMessageType() {
        return messageType;
    }
    public void setMessageType(int messagetype) {
        this.messageType = messagetype;
    }

    public int getMessageStatus() {
        return messageStatus;
    }
    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

	public int getRemainingFreeReedits() {
		return remainingFreeReedits;
	}
	public void setRemainingFreeReedits(int freeReedits) {
		this.remainingFreeReedits = freeReedits;
	}
	public double getReeditPrice(){
		return this.reeditPrice;
	}
	public void setReeditPrice(double reeditPrice){
		this.reeditPrice=reeditPrice;
	}
    public Order() {

	}
}
