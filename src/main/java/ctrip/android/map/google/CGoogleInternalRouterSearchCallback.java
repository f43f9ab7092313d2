/*
 * Package-private callback that reports a route search's success, path and router.
 */
package ctrip.android.map.google;

import ctrip.android.map.model.PathInfo;

interface CGoogleInternalRouterSearchCallback {
    void onGoogleInternalRouterSearchResult(boolean isSuccess, PathInfo pathInfo, CGoogleRouter router);
}
