/*
 * A plain data holder for one author line that can travel both as a Parcelable and as a
 * Serializable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: eight strings, then the praise int, then priseCount. Adding, removing or moving a field
 * means changing both methods in step. Otherwise every later field is read into the wrong slot,
 * and the int is read where a string was written.
 */
package ctrip.base.ui.videoplayer.widget.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ctrip.foundation.ProguardKeep;

/**
 * The author line of a gallery item: name, avatar (and its link), verified-flag icon, text with its
 * colours, the follow button title, and the like state (0 none, 1 not liked, 2 liked) with its count.
 */
@ProguardKeep
public class GalleryUserInformation implements Parcelable, Serializable {
    private String name;
    private String avatarUrl;
    /**
     * The link opened from the avatar, kept apart from the image url.
     */
    private String avatarJumpUrl;
    private String vFlagUrl;
    private String content;
    /**
     * Colour values are kept as the strings given and are not parsed here.
     */
    private String contentColor;
    private String contentBgColor;
    private String attentionTitle;
    /**
     * The setter stores any int as given, without checking it against the three known states.
     */
    private int praise;
    /**
     * The count is kept as text and shown as given, so it is never parsed or counted here.
     */
    private String priseCount;

    /**
     * Leaves every string null and praise at 0 until the setters fill them.
     */
    public GalleryUserInformation() {
    }

    /**
     * Must read in the same order that writeToParcel writes.
     */
    protected GalleryUserInformation(Parcel in) {
        name = in.readString();
        avatarUrl = in.readString();
        avatarJumpUrl = in.readString();
        vFlagUrl = in.readString();
        content = in.readString();
        contentColor = in.readString();
        contentBgColor = in.readString();
        attentionTitle = in.readString();
        praise = in.readInt();
        priseCount = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarJumpUrl() {
        return avatarJumpUrl;
    }

    public void setAvatarJumpUrl(String avatarJumpUrl) {
        this.avatarJumpUrl = avatarJumpUrl;
    }

    public String getVFlagUrl() {
        return vFlagUrl;
    }

    public void setVFlagUrl(String vFlagUrl) {
        this.vFlagUrl = vFlagUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentColor() {
        return contentColor;
    }

    public void setContentColor(String contentColor) {
        this.contentColor = contentColor;
    }

    public String getContentBgColor() {
        return contentBgColor;
    }

    public void setContentBgColor(String contentBgColor) {
        this.contentBgColor = contentBgColor;
    }

    public String getAttentionTitle() {
        return attentionTitle;
    }

    public void setAttentionTitle(String attentionTitle) {
        this.attentionTitle = attentionTitle;
    }

    public int getPraise() {
        return praise;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public String getPriseCount() {
        return priseCount;
    }

    public void setPriseCount(String priseCount) {
        this.priseCount = priseCount;
    }

    /**
     * The field order here is the contract with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(avatarUrl);
        dest.writeString(avatarJumpUrl);
        dest.writeString(vFlagUrl);
        dest.writeString(content);
        dest.writeString(contentColor);
        dest.writeString(contentBgColor);
        dest.writeString(attentionTitle);
        dest.writeInt(praise);
        dest.writeString(priseCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Parcelable readers find this field by its name to rebuild the object from a Parcel.
     */
    public static final Creator<GalleryUserInformation> CREATOR = new Creator<GalleryUserInformation>() {
        @Override
        public GalleryUserInformation createFromParcel(Parcel in) {
            // Delegates to the protected constructor, which reads the fields in write order.
            return new GalleryUserInformation(in);
        }

        @Override
        public GalleryUserInformation[] newArray(int size) {
            // Returns an array of the given size with every slot null, for reading arrays of this
            // type.
            return new GalleryUserInformation[size];
        }
    };
}
