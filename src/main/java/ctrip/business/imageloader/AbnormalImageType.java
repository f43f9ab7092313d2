package ctrip.business.imageloader;

/** How an image's pixel size departs from the view that shows it. */
public enum AbnormalImageType {
    none, small, big, smallWidth, bigWidth, smallHeight, bigHeight
}
