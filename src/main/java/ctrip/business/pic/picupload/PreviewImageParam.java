package ctrip.business.pic.picupload;

import java.util.ArrayList;

/**
 * A page's request to make preview addresses of uploaded images: the remote addresses and the
 * custom tail the uploader appends to an address (as an upload option's urlSuffix).
 */
public class PreviewImageParam {
    public ArrayList<String> urls;
    public String urlSuffix;
}
