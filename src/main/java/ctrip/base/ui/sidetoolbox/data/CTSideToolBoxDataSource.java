/*
 * Loads the history and favorites lists for the side toolbox by sending two requests at once. Each
 * response becomes a list of CTSideToolBoxProductModel items that ends with a "more" entry. A
 * single Callback receives both lists once both requests have finished, whether they succeeded or
 * failed. The results and done flags stay in fields, so a later call returns the cached lists
 * without a request. Each delete sends one item's id and removes that item from the cached list
 * only after the server confirms, using isRemoving to block repeat deletes of the same item.
 */
package ctrip.base.ui.sidetoolbox.data;

import ctrip.base.ui.sidetoolbox.CTSideToolBoxUtils;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CTSideToolBoxDataSource {
    private static final String TAG = "CTSideToolBoxDataSource";
    /**
     * Either list may be null when its request failed or returned no items.
     */
    public interface Callback {
        void onResult(List<CTSideToolBoxProductModel> history, List<CTSideToolBoxProductModel> collect);
    }

    private CTSideToolBoxGetHistoryManager mGetHistoryManager;
    private CTSideToolBoxGetMyFavoritesManager mGetMyFavoritesManager;
    private CTSideToolBoxDeleteFavoritesManager mDeleteFavoritesManager;
    private CTSideToolBoxDeleteHistoryManager mDeleteHistoryManager;

    /**
     * Set on success or failure and never reset here. Once both are true, every later
     * getHistoryAndCollectData call answers from the cached lists.
     */
    private boolean mHasHistoryResult = false;
    private boolean mHasFavoritesResult = false;
    /**
     * Null means nothing is loaded. Otherwise the list holds the converted items followed by one
     * more-entry.
     */
    private List<CTSideToolBoxProductModel> mHistoryProductList = null;
    private List<CTSideToolBoxProductModel> mCollectProductList = null;

    public void getHistoryAndCollectData(final Callback callback) {
        // Both results already loaded: deliver them without requesting again
        if (handleHistoryAndCollectResult(callback)) return;
        // Each manager is created once and reused. An in-flight request is cancelled before the
        // new one goes out. This happens when only one of the two loads had finished, since then
        // the early return above is skipped.
        if (mGetHistoryManager == null) {
            mGetHistoryManager = new CTSideToolBoxGetHistoryManager();
        } else {
            mGetHistoryManager.cancel();
        }
        mGetHistoryManager.sendRequest(new CTSideToolBoxCallback<CTSideToolBoxGetHistoryManager.Response>() {

            @Override
            public void onSuccess(CTSideToolBoxGetHistoryManager.Response value) {
                mHasHistoryResult = true;
                // A null response or an empty historyInfos leaves the list field unchanged, but
                // the flag above still counts it as a result.
                if (null == value || !CTSideToolBoxUtils.isNotEmpty(value.historyInfos)) {
                } else {
                    mHistoryProductList = new ArrayList<>();
                    for (CTSideToolBoxProductHistoryModel historyModel : value.historyInfos) {
                        CTSideToolBoxProductModel model = null;
                        // Entries whose pageType is exactly "List" become list items. Every other
                        // value, including null, becomes a detail item.
                        if ("List".equals(historyModel.pageType)) {
                            model = CTSideToolBoxUtils.historyToList(historyModel);
                        } else {
                            model = CTSideToolBoxUtils.historyToDetail(historyModel);
                        }
                        mHistoryProductList.add(model);
                    }
                    // The more-entry is always appended last, so three history items give a list
                    // of four entries.
                    CTSideToolBoxProductMoreModel moreModel = new CTSideToolBoxProductMoreModel();
                    moreModel.jmpUrl = "/rn_history/_crn_config?CRNModuleName=CtripApp&CRNType=1";
                    mHistoryProductList.add(moreModel);
                }
                // This runs after each load and fires the callback only for whichever request
                // finishes second. For example, if history arrives first while mHasFavoritesResult
                // is false, nothing happens; when favorites then arrives, both flags are true and
                // onResult fires once.
                handleHistoryAndCollectResult(callback);
                if (value != null)
                    LogUtil.d(TAG, value.toString());
            }

            @Override
            public void onFail() {
                // A failure still marks history as done, so the callback is not held back waiting
                // for it.
                mHasHistoryResult = true;
                handleHistoryAndCollectResult(callback);
            }
        });
        if (mGetMyFavoritesManager == null) {
            mGetMyFavoritesManager = new CTSideToolBoxGetMyFavoritesManager();
        } else {
            mGetMyFavoritesManager.cancel();
        }
        mGetMyFavoritesManager.sendRequest(new CTSideToolBoxCallback<CTSideToolBoxGetMyFavoritesManager.Response>() {

            @Override
            public void onSuccess(CTSideToolBoxGetMyFavoritesManager.Response value) {
                mHasFavoritesResult = true;
                // A null response or an empty ResultList leaves mCollectProductList unchanged.
                // ResultCode is not checked at this point.
                if (null == value || !CTSideToolBoxUtils.isNotEmpty(value.ResultList)) {
                } else {
                    mCollectProductList = new ArrayList<>();
                    for (CTSideToolBoxProductFavoriteModel favoriteModel : value.ResultList) {
                        CTSideToolBoxProductModel model = CTSideToolBoxUtils.favoriteToDetail(favoriteModel);
                        mCollectProductList.add(model);
                    }
                    // The favorites more-entry is appended after the converted items, just as in
                    // the history list.
                    CTSideToolBoxProductMoreModel moreModel = new CTSideToolBoxProductMoreModel();
                    moreModel.jmpUrl = "/favorite/index.html";
                    mCollectProductList.add(moreModel);
                }
                handleHistoryAndCollectResult(callback);
                if (value != null)
                    LogUtil.d(TAG, value.toString());
            }

            @Override
            public void onFail() {
                mHasFavoritesResult = true;
                handleHistoryAndCollectResult(callback);
            }
        });
    }

    /**
     * Returns true only after it has delivered both lists. It serves both as the cache shortcut on
     * entry and as the completion check after each response.
     */
    private boolean handleHistoryAndCollectResult(final Callback callback) {
        if (mHasHistoryResult && mHasFavoritesResult) {
            callback.onResult(mHistoryProductList, mCollectProductList);
            return true;
        }
        return false;
    }

    /**
     * Returns without calling the callback when favorites are not loaded or this item is already
     * being removed.
     */
    public void deleteCollect(final CTSideToolBoxProductModel productModel, final CTSideToolBoxCallback<CTSideToolBoxDeleteFavoritesManager.Response> callback) {
        if (mCollectProductList == null) {
            return;
        }
        if (productModel.isRemoving) {
            return;
        }
        // Set before sending and cleared on every failure path. On success it stays true while the
        // item leaves the list.
        productModel.isRemoving = true;
        if (mDeleteFavoritesManager == null) {
            mDeleteFavoritesManager = new CTSideToolBoxDeleteFavoritesManager();
        }
        // Exactly one id per request. The single delete manager is refilled each time, right
        // before sendRequest reads the params.
        mDeleteFavoritesManager.setParams(Collections.singletonList(productModel.id));
        mDeleteFavoritesManager.sendRequest(new CTSideToolBoxCallback<CTSideToolBoxDeleteFavoritesManager.Response>() {
            @Override
            public void onSuccess(CTSideToolBoxDeleteFavoritesManager.Response value) {
                // The base manager never passes a null value here. ResultCode 0 means deleted.
                // CTSideToolBoxProductModel does not override equals, so remove drops this exact
                // instance.
                if (value.ResultCode == 0) {
                    mCollectProductList.remove(productModel);
                    callback.onSuccess(value);
                } else {
                    productModel.isRemoving = false;
                    callback.onFail();
                }
            }

            @Override
            public void onFail() {
                productModel.isRemoving = false;
                callback.onFail();
            }
        });
    }

    /**
     * Returns without calling the callback when history is not loaded or the item is already being
     * removed.
     */
    public void deleteHistory(final CTSideToolBoxProductModel productModel, final CTSideToolBoxCallback<CTSideToolBoxDeleteHistoryManager.Response> callback) {
        if (mHistoryProductList == null) {
            return;
        }
        if (productModel.isRemoving) {
            return;
        }
        productModel.isRemoving = true;
        if (mDeleteHistoryManager == null) {
            mDeleteHistoryManager = new CTSideToolBoxDeleteHistoryManager();
        }
        mDeleteHistoryManager.setParams(Collections.singletonList(productModel.id));
        mDeleteHistoryManager.sendRequest(new CTSideToolBoxCallback<CTSideToolBoxDeleteHistoryManager.Response>() {
            @Override
            public void onSuccess(CTSideToolBoxDeleteHistoryManager.Response value) {
                // Success requires a non-null result whose resultCode is 0. Anything else rolls
                // back the removing flag.
                if (value.result == null || value.result.resultCode != 0) {
                    productModel.isRemoving = false;
                    callback.onFail();
                } else {
                    mHistoryProductList.remove(productModel);
                    callback.onSuccess(value);
                }
            }

            @Override
            public void onFail() {
                productModel.isRemoving = false;
                callback.onFail();
            }
        });
    }

    /**
     * Cancels only the two load requests and leaves the delete requests and the done flags
     * untouched.
     */
    public void cancelAll() {
        if (mGetMyFavoritesManager != null) {
            mGetMyFavoritesManager.cancel();
        }
        if (mGetHistoryManager != null) {
            mGetHistoryManager.cancel();
        }
    }
}
