/*
 * Keeps the shared order list and the selected order: getInstance lazily creates one manager,
 * parseOrdersJson rebuilds the list from a summary response, and the two parseOrderDetailJson
 * overloads add detail fields to an order already in memory, by list position or via the selected
 * order. Detail parsing mutates existing Order objects in place, so callers holding them see the
 * changes.
 */
package com.ralteno.krome.android.entities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersManager {
	private static OrdersManager instance;
	private ArrayList<Order> orderList;
	private int selectedPos;
	private Order selectedOrder;
	
	public static synchronized OrdersManager getInstance() {
		 if(instance==null){
         instance = new OrdersManager();
		 }
		 return instance;
    }
	
	/**
	 * Drops the shared manager so the next getInstance call starts with an empty list and no
	 * selection.
	 */
	public static synchronized void clearInstance() {
       instance = null;
    }
	
	public OrdersManager(){
		this.setOrderList(new ArrayList<Order>());
	}
	
	/**
	 * Parses the "orders" array, replacing the contents of the orderList
	 *
	 * @param json the json to be parsed
	 */
	public void parseOrdersJson(JSONObject json) {
		JSONArray ordersjson = json.optJSONArray("orders");
		// The list is cleared only when an "orders" array is present; otherwise the previous
		// orders stay.
		if(ordersjson != null) {
			this.getOrderList().clear();
			for (int i = 0; i < ordersjson.length(); i++) {
				Order order = new Order();
				try {
					// A non-object entry makes getJSONObject throw before any field is set; it is
					// logged and that order is left out of the list.
					JSONObject object = ordersjson.getJSONObject(i);
					order.setId(object.optInt("id"));
					order.setStatus(object.optInt("status"));
					order.setDate(object.optString("createDate"));
					order.setTitle(object.optString("title"));
					order.setThumbnailUrlEncoded(object.optString("thumb"));
					order.setWarnings(object.optBoolean("warnMessage"));
					order.setWatermark(object.optBoolean("hasWatermark"));
                    order.setMessageType(object.optInt("messageType", Order.MESSAGETYPE_REGULAR));

					this.getOrderList().add(order);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public ArrayList<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<Order> orderList) {
		this.orderList = orderList;
	}
	
	public Order parseOrderDetailJson(JSONObject json, int selectedPosition){
		Order order=null;
		// Returns null when json is null or the position is at or past the list size, e.g.
		// position 3 in a list of 3.
		if(json!=null && selectedPosition < orderList.size()){
			order= orderList.get(selectedPosition);
			order.setMessage(json.optString("message"));
            order.setMessageType(json.optInt("messageType", Order.MESSAGETYPE_REGULAR));
            order.setMessageStatus(json.optInt("messageStatus", Order.MESSAGESTATUS_PENDING));
			try{
				// A missing "photos" array makes optJSONArray return null and this call throw; the
				// catch then leaves photo id, folder, URLs and re-edit values unchanged while the
				// message fields above are already set. The photo id is set first because
				// setEditedUrl and setOriginalUrl read it back.
				order.setPhotoid(json.optJSONArray("photos").optInt(0));
				order.setFolderId(json.optInt("folderId"));
				order.setEditedUrl(order.getPhotoid());
				order.setOriginalUrl(order.getPhotoid());
				order.setRemainingFreeReedits(json.optInt("remainingReedit",0));
				order.setReeditPrice(json.optDouble("reeditPrice",0));
			}
				catch(Exception ex){
					ex.printStackTrace();
				}
			
		}
		return order;
	}
	
	public void parseOrderDetailJson(JSONObject json){
		if(json!=null){
			// Unlike the positional overload, this one does not read messageType or messageStatus.
			Order order=this.getSelectedOrder();
			order.setMessage(json.optString("message"));
			try{
			order.setPhotoid(json.optJSONArray("photos").optInt(0));
			order.setFolderId(json.optInt("folderId"));
			
			order.setEditedUrl(order.getPhotoid());
			order.setOriginalUrl(order.getPhotoid());
			order.setRemainingFreeReedits(json.optInt("remainingReedit",0));
			order.setReeditPrice(json.optDouble("reeditPrice",0));
		}
			catch(Exception ex){
				ex.printStackTrace();
			}
			this.setSelectedOrder(order);
		}
	}
	
	public void setSelectedPos(int pos){
		this.selectedPos=pos;
	}
	public int getSelectedPos(){
		return this.selectedPos;
	}
	public void setSelectedOrder(Order o){
		this.selectedOrder=o;
	}
	public Order getSelectedOrder(){
		return this.selectedOrder;
	}

}
