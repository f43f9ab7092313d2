/*
 * One gallery image with its URLs, text, group placement and thumbnail position. It converts to
 * and from JSON and Parcel. JSON covers the nine text and number fields but not thumbImgPosition,
 * while the Parcel form also carries the thumbnail position, so only parcelled items keep their
 * transition origin.
 */
package ctrip.common.view.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageItem implements Parcelable, Serializable {
	public String name;
	public String smallUrl;
	public String largeUrl;
	public String description;
	public String category;
	public String titleJumpUrl;
	public int groupId;// 分组ID
	public int itemIdInGroup;// 在当前分组ID里的位置
	public int groupCount;//同一个类别(相同groupId)图片的数量
	public ThumbImgPosition thumbImgPosition;

	/**
	 * Prints every field except thumbImgPosition, one per line.
	 */
	public String toString(){
		StringBuilder strBuilder= new StringBuilder();
		strBuilder.append("name=").append(name).append("\n");
		strBuilder.append("smallUrl=").append(smallUrl).append("\n");
		strBuilder.append("largeUrl=").append(largeUrl).append("\n");
		strBuilder.append("description=").append(description).append("\n");
		strBuilder.append("category=").append(category).append("\n");
		strBuilder.append("titleJumpUrl=").append(titleJumpUrl).append("\n");
		strBuilder.append("groupId=").append(groupId).append("\n");
		strBuilder.append("itemIdInGroup=").append(itemIdInGroup).append("\n");
		strBuilder.append("groupCount=").append(groupCount).append("\n");
		return strBuilder.toString();
	}
	
	public ImageItem() {
		super();
	}

	/**
	 * Fills the fields through fromJson, so missing keys become empty strings or 0.
	 */
	public ImageItem(JSONObject item) {
		super();
		fromJson(item);
	}

	/**
	 * To json.
	 * 
	 * @return the jSON object
	 */
	public JSONObject toJSon() {
		// A put failure is only printed, so the object returned may be partly filled.
		JSONObject item = new JSONObject();
		try {
			item.put("name", name);
			item.put("smallUrl", smallUrl);
			item.put("largeUrl", largeUrl);
			item.put("description", description);
			item.put("category", category);
			item.put("titleJumpUrl", titleJumpUrl);
			item.put("groupId", groupId);
			item.put("itemIdInGroup", itemIdInGroup);
			item.put("groupCount", groupCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}
	
	/**
	 * To object.
	 * 
	 * @param item
	 *            json object
	 * @return this item
	 */
	public ImageItem fromJson(JSONObject item) {
		try {
			// optString gives "" and optInt gives 0 for missing keys, so no field is left null by
			// this method.
			name = item.optString("name");
			smallUrl = item.optString("smallUrl");
			largeUrl = item.optString("largeUrl");
			description = item.optString("description");
			category = item.optString("category");
			titleJumpUrl = item.optString("titleJumpUrl");
			groupId = item.optInt("groupId");
			itemIdInGroup = item.optInt("itemIdInGroup");
			groupCount = item.optInt("groupCount");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(smallUrl);
		dest.writeString(largeUrl);
		dest.writeString(description);
		dest.writeString(category);
		dest.writeString(titleJumpUrl);
		dest.writeInt(groupId);
		dest.writeInt(itemIdInGroup);
		dest.writeInt(groupCount);
		// createFromParcel must read the fields in exactly this order and type, ending with the
		// thumbnail position.
		dest.writeParcelable(thumbImgPosition, flags);
	}

	public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>(){

		@Override
		public ImageItem createFromParcel(Parcel source) {
			ImageItem item = new ImageItem();
			item.name = source.readString();
			item.smallUrl = source.readString();
			item.largeUrl = source.readString();
			item.description = source.readString();
			item.category = source.readString();
			item.titleJumpUrl = source.readString();
			item.groupId = source.readInt();
			item.itemIdInGroup = source.readInt();
			item.groupCount = source.readInt();
			// ThumbImgPosition's own class loader is passed so the nested Parcelable can be
			// rebuilt.
			item.thumbImgPosition = source.readParcelable(ThumbImgPosition.class.getClassLoader());
			return item;
		}

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}};
		
	public ThumbImgPosition getThumbImgPosition() {
		return thumbImgPosition;
	}

}
