/*
 * Rewrites image URLs before loading: the host is first mapped through ImageHostMapUtil, then an
 * AVIF URL is preferred, then a WebP URL, then the mapped URL itself. When given a map, it records
 * the original and mapped URLs for the caller. getSuffixFromUrl separately extracts a lowercase
 * file extension.
 */
package ctrip.business.imageloader.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class ImageLoaderUrlTransUtil {

    public static String transCRNImageUrl(String url) {
        return transCRNImageUrl(url, null);
    }

    public static String transCRNImageUrl(String url, HashMap<String, String> map){
        // AVIF is gated by the CRN switch, WebP is always allowed and no biztype is passed.
        return transUrl(url, AVifSupportUtils.enableAvifCRN(), true, null, map);
    }

    public static String transUrl(String url, boolean enableAvif, boolean enableWebp, String biztype, HashMap<String, String> map) {
      // A null URL comes back as-is, skipping mapping and map entries.
      if (null == url) {
          return url;
      }
      String imageLoadUrl = ImageHostMapUtil.map(url, map);
      if (null != map) {
          map.put("__image_ostMap_origin", url);
          map.put("__image_ostMap_target", imageLoadUrl);
          // "1" only when host mapping actually changed the URL.
          map.put("__image_ostMap", Objects.equals(imageLoadUrl, url) ? "0" : "1");
          map.put("__image_ostMap_static_enable", ImageHostMapUtil.getImageRecoverEnable()+"");
          map.put("__origin_url",url);
          map.put("__final_url",imageLoadUrl);
      }
      String result = null;
      if (enableAvif && AVifSupportUtils.isSupportAvifWidthBiztype(biztype)) {
          result = AVifSupportUtils.getAvifUrlMaybeNull(imageLoadUrl);
      }
      // A null or empty AVIF result falls through to WebP; getWebpUrl returns its input unchanged
      // when ineligible, so the result is then the mapped URL.
      if (TextUtils.isEmpty(result) && enableWebp
      ) {
          result = WebpSupportUtils.getWebpUrl(imageLoadUrl);
      }
      if (TextUtils.isEmpty(result)) {
          result = imageLoadUrl;
      }
      return result;
  }


    public static String getSuffixFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "none";
        }
        String ext = "";
        try {
            String path = Uri.parse(url).getPath();
            String[] pathSegments = path.split("\\.");
            ext = pathSegments != null && pathSegments.length >= 2 ? pathSegments[pathSegments.length-1] : "";
            if (ext.contains("?")) {
                String[] extSegments = ext.split("\\?");
                if (extSegments != null && extSegments.length >= 1 ) {
                    ext = extSegments[0];
                }
            }
            if (ext.contains("/")) {
                ext = null;
            } else {
                ext = ext.toLowerCase(Locale.US);
            }

        } catch (Exception e) {
        }

        return !TextUtils.isEmpty(ext) ? ext : "none";
    }

}
