/* Stand-in for the React Native vendor fork's CRN hooks (no JS engine or native image pipeline): the hook types the app sets. */
package ctrip.crn.image;

import android.content.Context;

public interface CRNLocalSourceHandler {
  int resolveResourceId(Context context, String name);
}
