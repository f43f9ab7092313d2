/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.image;

import android.content.Context;
import android.net.Uri;

public interface CRNAssetResourceHandler {
  Uri resolveResource(Context context, Uri uri);
}
