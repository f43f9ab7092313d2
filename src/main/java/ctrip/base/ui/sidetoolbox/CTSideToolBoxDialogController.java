/*
 * Loads the user's browsing history and favorites through CTSideToolBoxDataSource and tells the
 * dialog which tabs and which list to show, then handles item deletion. start fetches both lists
 * once and picks the tab layout, getDataByTab fetches again and shows one list, and onDeleteClick
 * deletes through the data source. mCurrentTabKey is the state they share: it records which list
 * is on screen, so a delete result removes a row only when that row's list is still shown. destroy
 * asks the data source to cancel all its requests.
 */
package ctrip.base.ui.sidetoolbox;

import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxCallback;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxDataSource;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxDeleteFavoritesManager;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxDeleteHistoryManager;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductModel;
import ctrip.base.ui.sidetoolbox.widget.CTSideToolBoxTabLayout;
import ctrip.common.R;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CTSideToolBoxDialogController {

    private static final String TAG = "CTSideToolBoxDialogController";
    private CTSideToolBoxDialog mView;
    private CTSideToolBoxDataSource mDataSource;
    /**
     * Holds "history" or "favorite" once start's callback has run; delete callbacks compare it
     * with the item's tab before removing a row by index.
     */
    private String mCurrentTabKey;

    public CTSideToolBoxDialogController(CTSideToolBoxDialog dialog) {
        mView = dialog;
        mDataSource = new CTSideToolBoxDataSource();
    }

    public void start(final String tab) {
        mCurrentTabKey = tab;
        mView.showProductsLoadingView();
        mDataSource.getHistoryAndCollectData(new CTSideToolBoxDataSource.Callback() {
            @Override
            public void onResult(List<CTSideToolBoxProductModel> historyList, List<CTSideToolBoxProductModel> collectList) {
                // Results can arrive after the dialog is dismissed, and the view is left untouched
                // in that case.
                if (!mView.isShowing()) {
                    return;
                }
                // With both lists null or empty there is nothing to tab, so the whole products
                // area is hidden.
                if (!CTSideToolBoxUtils.isNotEmpty(historyList) && !CTSideToolBoxUtils.isNotEmpty(collectList)) {
                    mView.hideProductsView();
                    return;
                }

                List<CTSideToolBoxTabLayout.Model> tabList = new ArrayList<>();
                if (CTSideToolBoxUtils.isNotEmpty(historyList)) {
                    String historyTitle = mView.getContext().getResources().getString(R.string.side_tool_box_tab_history);
                    tabList.add(new CTSideToolBoxTabLayout.Model(historyTitle, "history"));
                }
                if (CTSideToolBoxUtils.isNotEmpty(collectList)) {
                    String collectTitle = mView.getContext().getResources().getString(R.string.side_tool_box_tab_collect);
                    tabList.add(new CTSideToolBoxTabLayout.Model(collectTitle, "favorite"));
                }

                if (tabList.size() == 1) {
                    // only one non-empty list: show it under a single tab and remember that tab
                    mView.showTab(tabList.get(0));
                    List<CTSideToolBoxProductModel> list = CTSideToolBoxUtils.isNotEmpty(historyList) ? historyList : collectList;
                    mView.showList(list);
                    // Stored under the side_tool_box_tab preference key, which getDefaultTab reads
                    // back.
                    CTSideToolBoxUtils.setDefaultTab(tabList.get(0).key);
                    mCurrentTabKey = tabList.get(0).key;
                } else {
                    // Both lists are non-empty, and tabList holds history at index 0 and favorite
                    // at index 1 in that order. For example, tab "favorite" selects index 1 and
                    // shows collectList, while any other value, null included, selects index 0 and
                    // shows historyList.
                    int defaultIndex = 0;
                    List<CTSideToolBoxProductModel> defaultList;
                    if ("favorite".equals(tab)) {
                        List<CTSideToolBoxProductModel> tmp = collectList;
                        defaultList = tmp;
                        if (tabList.size() > 1)
                            defaultIndex = 1;
                        else
                            defaultIndex = 0;
                    } else {
                        defaultList = historyList;
                        // In the favorite branch mCurrentTabKey already holds "favorite" from the
                        // start of start. Here any other requested key is set to "history" so
                        // later delete checks match.
                        mCurrentTabKey = "history";
                        defaultIndex = 0;
                    }
                    // show tab layout and list view
                    mView.showTabs(tabList, defaultIndex);
                    mView.showList(defaultList);
                }
            }
        });
    }

    /**
     * Fetches both lists again and passes only the one for the requested tab to showList, whatever
     * its size.
     */
    public void getDataByTab(final String tab) {
        // Set before the fetch, so a delete that finishes in the meantime is checked against the
        // newly chosen tab.
        mCurrentTabKey = tab;
        mDataSource.getHistoryAndCollectData(new CTSideToolBoxDataSource.Callback() {
            @Override
            public void onResult(List<CTSideToolBoxProductModel> historyList, List<CTSideToolBoxProductModel> collectList) {
                if ("favorite".equals(tab)) {
                    mView.showList(collectList);
                } else {
                    mView.showList(historyList);
                }
            }
        });
    }

    /**
     * item.tab picks which delete request runs, and index is the row handed back to
     * removeItemFromList on success. Items whose tab is neither key trigger no request.
     */
    public void onDeleteClick(CTSideToolBoxProductModel item, int index) {
        LogUtil.d(TAG, "delete position: " + index);
        if (item.tab.equals("favorite")) {
            mDataSource.deleteCollect(item, new CTSideToolBoxCallback<CTSideToolBoxDeleteFavoritesManager.Response>() {
                @Override
                public void onSuccess(CTSideToolBoxDeleteFavoritesManager.Response response) {
                    if (!mView.isShowing()) {
                        return;
                    }
                    // The user may have switched tabs while the request ran. The index points into
                    // the favorites list, so the row is removed only while that list is shown.
                    if ("favorite".equals(mCurrentTabKey)) {
                        mView.removeItemFromList(index);
                    }
                }

                @Override
                public void onFail() {
                    mView.deleteFailed();
                }
            });
        } else if (item.tab.equals("history")) {
            mDataSource.deleteHistory(item, new CTSideToolBoxCallback<CTSideToolBoxDeleteHistoryManager.Response>() {
                @Override
                public void onSuccess(CTSideToolBoxDeleteHistoryManager.Response response) {
                    if (!mView.isShowing()) {
                        return;
                    }
                    // Same guard for history rows, so an index is never applied to the favorites
                    // list.
                    if ("history".equals(mCurrentTabKey)) {
                        mView.removeItemFromList(index);
                    }
                }

                @Override
                public void onFail() {
                    mView.deleteFailed();
                }
            });
        }
    }

    /**
     * Meant to be called when the dialog goes away, so pending callbacks do not reach a closed
     * view.
     */
    public void destroy() {
        mDataSource.cancelAll();
    }

}
