/*
 * Describes one entry shown in the image browser: title texts, thumbnail and large image URLs,
 * group placement, an optional original-image mirror with its byte size, and optional video or
 * panorama data. It converts to and from JSONObject and Android Parcel and implements
 * Serializable. The JSON form carries the text, group and original-image fields; the Parcel form
 * carries those plus the thumbnail position and user information. Video, panorama, media size,
 * ipInfo and bottom page URL are in neither form and come back at their defaults after a round
 * trip. isVideo and isLive split video entries by the player model's live flag.
 */
package ctrip.base.ui.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.base.ui.videoplayer.widget.gallery.GalleryUserInformation;
import ctrip.business.plugin.model.CTVideoPlayerPagerParams;
import ctrip.common.view.gallery.ThumbImgPosition;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用于定义图片Item数据结构，展示至图片浏览器中
 */
public class ImageItem implements Parcelable, Serializable {

    public String ipInfo;

    public GalleryUserInformation userInformation;

    public String bottomWebViewUrl;

    public int mediaWidth;

    public int mediaHeight;

    /**
     * 标题
     */
    public String name;

    /**
     * 标题图标远程url
     */
    public String titleIconUrl;
    /**
     * 缩略图片远程url
     */
    public String smallUrl;
    /**
     * 大图远程Url
     */
    public String largeUrl;

    /**
     * 描述
     */
    public String description;

    /**
     * 标签
     */
    public String category;

    /**
     * 标题跳转链接
     */
    public String titleJumpUrl;

    /**
     * 分组id
     */
    public int groupId;

    /**
     * group内部的序号
     */
    public int itemIdInGroup;

    /**
     * group大小
     */
    public int groupCount;

    /**
     * 缩略图位置信息
     */
    public ThumbImgPosition thumbImgPosition;


    /**
     * 点击缩图查看原图，原图镜像的地址
     */
    public String originUrl;


    /**
     * 原图大小 单位：Byte
     */
    public long originImageSize;

    public CTVideoPlayerModel videoPlayerModel;

    public CTVideoPlayerPagerParams videoPlayerModelParams;

    /**
     * Leaves every field at its default; CREATOR uses it and then fills the parcelled fields one
     * by one.
     */
    public ImageItem() {
    }

    /**
     * Fills fields through fromJson; a null jsonObject throws inside fromJson's try, is caught
     * there, and leaves the defaults in place.
     */
    public ImageItem(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    /**
     * Lists the same fields that toJSon writes, one per line, for logging.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("name=").append(name).append("\n");
        builder.append("titleIconUrl=").append(titleIconUrl).append("\n");
        builder.append("smallUrl=").append(smallUrl).append("\n");
        builder.append("largeUrl=").append(largeUrl).append("\n");
        builder.append("description=").append(description).append("\n");
        builder.append("category=").append(category).append("\n");
        builder.append("titleJumpUrl=").append(titleJumpUrl).append("\n");
        builder.append("groupId=").append(groupId).append("\n");
        builder.append("itemIdInGroup=").append(itemIdInGroup).append("\n");
        builder.append("groupCount=").append(groupCount).append("\n");
        builder.append("originUrl=").append(originUrl).append("\n");
        builder.append("originImageSize=").append(originImageSize).append("\n");
        return builder.toString();
    }

    /**
     * Keys are literals and values are strings, ints or a long, so the catch only guards the
     * checked exception. A null string field passed to put removes that key, so it is absent from
     * the output rather than stored as null.
     */
    public JSONObject toJSon() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("titleIconUrl", titleIconUrl);
            jsonObject.put("smallUrl", smallUrl);
            jsonObject.put("largeUrl", largeUrl);
            jsonObject.put("description", description);
            jsonObject.put("category", category);
            jsonObject.put("titleJumpUrl", titleJumpUrl);
            jsonObject.put("groupId", groupId);
            jsonObject.put("itemIdInGroup", itemIdInGroup);
            jsonObject.put("groupCount", groupCount);
            jsonObject.put("originUrl", originUrl);
            jsonObject.put("originImageSize", originImageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Missing keys become empty strings and zeros rather than keeping the field's earlier value,
     * so calling this on a filled item overwrites it. Returns this for chaining.
     */
    public ImageItem fromJson(JSONObject jsonObject) {
        try {
            name = jsonObject.optString("name");
            titleIconUrl = jsonObject.optString("titleIconUrl");
            smallUrl = jsonObject.optString("smallUrl");
            largeUrl = jsonObject.optString("largeUrl");
            description = jsonObject.optString("description");
            category = jsonObject.optString("category");
            titleJumpUrl = jsonObject.optString("titleJumpUrl");
            groupId = jsonObject.optInt("groupId");
            itemIdInGroup = jsonObject.optInt("itemIdInGroup");
            groupCount = jsonObject.optInt("groupCount");
            originUrl = jsonObject.optString("originUrl");
            originImageSize = jsonObject.optLong("originImageSize");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * No file descriptors are written, so 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match createFromParcel exactly, since a Parcel has no field names; a new
     * field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(titleIconUrl);
        dest.writeString(smallUrl);
        dest.writeString(largeUrl);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(titleJumpUrl);
        dest.writeInt(groupId);
        dest.writeInt(itemIdInGroup);
        dest.writeInt(groupCount);
        // Nested parcelables may be null; writeParcelable records a null marker that
        // readParcelable turns back into null.
        dest.writeParcelable(thumbImgPosition, flags);
        dest.writeParcelable(userInformation, flags);
        dest.writeString(originUrl);
        dest.writeLong(originImageSize);
    }

    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }

        @Override
        public ImageItem createFromParcel(Parcel source) {
            ImageItem imageItem = new ImageItem();
            imageItem.name = source.readString();
            imageItem.titleIconUrl = source.readString();
            imageItem.smallUrl = source.readString();
            imageItem.largeUrl = source.readString();
            imageItem.description = source.readString();
            imageItem.category = source.readString();
            imageItem.titleJumpUrl = source.readString();
            imageItem.groupId = source.readInt();
            imageItem.itemIdInGroup = source.readInt();
            imageItem.groupCount = source.readInt();
            // Each nested type's own class loader is passed so the Parcel can resolve that type's
            // creator when reading.
            imageItem.thumbImgPosition = (ThumbImgPosition) source.readParcelable(ThumbImgPosition.class.getClassLoader());
            imageItem.userInformation = (GalleryUserInformation) source.readParcelable(GalleryUserInformation.class.getClassLoader());
            imageItem.originUrl = source.readString();
            imageItem.originImageSize = source.readLong();
            return imageItem;
        }
    };

    /**
     * A video entry has a player model that is not live; an entry with no model returns false from
     * both checks and is treated as an image.
     */
    public boolean isVideo() {
        return videoPlayerModel != null && !videoPlayerModel.getIsLive();
    }

    public boolean isLive() {
        return videoPlayerModel != null && videoPlayerModel.getIsLive();
    }

    public ThumbImgPosition getThumbImgPosition() {
        return thumbImgPosition;
    }

    /**
     * Optional panorama settings; not included in JSON, Parcel or toString output.
     */
    public PanoramaConfig panoramaConfig;
}
