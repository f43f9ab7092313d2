package ctrip.base.ui.gallery.util;

import android.app.Activity;
import android.graphics.Bitmap;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.base.ui.gallery.ImageItem;

import org.json.JSONObject;

/**
 * Helpers of the photo detail page: messages to the page's caller, the custom button image and the
 * QR code jump.
 */
public class GalleryUtil {

    /** Tells the caller (CRN or H5 through CtripEventCenter) which item was clicked. */
    public static void sendGalleryDetailClickMsg(String msgName, int index, ImageItem imageItem, String pageId) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("index", index);
            if (imageItem != null) {
                msg.put("imageItem", imageItem.toJSon());
            }
            msg.put("pageId", pageId);
            CtripEventCenter.getInstance().sendMessage(msgName, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendGalleryDetailCloseEventMsg(String msgName, String pageId) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("pageId", pageId);
            CtripEventCenter.getInstance().sendMessage(msgName, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap base64ToBitmap(String base64) {
        return CommonUtil.base64ToBitmap(base64);
    }

    /** Opens what a scanned QR code points at; other content throws IllegalArgumentException. */
    public static void jumpFromQRcode(Activity activity, String qrcode) {
        switch (UriUtis.obtainUriTypeFromQrcode(qrcode)) {
            case INNER:
                UriUtis.jump4SchemeCtrip(qrcode);
                break;
            case CRN:
                UriUtis.jump4CRN(activity, qrcode);
                break;
            case INNER_HTTP:
            case EXTERNAL_HTTP:
                UriUtis.jump4SchemeHTTP(activity, qrcode);
                break;
            default:
                throw new IllegalArgumentException("illegal qr content");
        }
    }
}
