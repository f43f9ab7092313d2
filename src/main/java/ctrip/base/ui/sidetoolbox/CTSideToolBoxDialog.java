/*
 * Shows a top-anchored, full-width side toolbox dialog: a grid of shortcut entries (home, message,
 * order, feedback, plus optional customer service and share) above a horizontally scrolling
 * product list grouped by tabs. onCreate sets up the window, builds the views, picks an owner
 * activity and starts a CTSideToolBoxDialogController with CTSideToolBoxUtils.getDefaultTab(). Tab
 * selections update that value through setDefaultTab. The controller then drives the public
 * loading, tab, list and delete methods. In parallel, a background task screenshots and blurs the
 * owner activity, and the blurred image is cropped to the content view's size both when the bitmap
 * arrives and whenever the view is resized.
 */
package ctrip.base.ui.sidetoolbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.basebusiness.utils.CtripStatusBarUtil;
import ctrip.base.ui.sidetoolbox.data.CTSideToolBoxProductModel;
import ctrip.base.ui.sidetoolbox.model.CTSideToolBoxCustomerServiceModel;
import ctrip.base.ui.sidetoolbox.model.CTSideToolBoxFeedbackModel;
import ctrip.base.ui.sidetoolbox.model.CTSideToolBoxShareModel;
import ctrip.base.ui.sidetoolbox.model.CommonFeedbackModel;
import ctrip.base.ui.sidetoolbox.widget.CTSideToolBoxSizeChangeLinearLayout;
import ctrip.base.ui.sidetoolbox.widget.CTSideToolBoxTabItem;
import ctrip.base.ui.sidetoolbox.widget.CTSideToolBoxTabLayout;
import ctrip.common.R;
import ctrip.common.hybrid.CtripH5Manager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTSideToolBoxDialog extends Dialog {

    private static final String TAG = "CTSideToolBoxDialog";

    /**
     * Close codes passed to close(): TRANSLATE comes from the close icon and the blank area, ALPHA
     * from entries or products that leave the dialog.
     */
    private static final int DISMISS_TRANSLATE = 0;
    private static final int DISMISS_ALPHA = 1;

    /**
     * Touching outside the dialog or pressing back cancels it; the config is kept for onCreate,
     * which reads the owner activity and the feedback, customer service and share models from it.
     */
    public CTSideToolBoxDialog(Context context, CTSideToolBoxConfig config) {
        super(context, 0);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.mConfig = config;
    }

    private CTSideToolBoxDialogController mController;
    private final CTSideToolBoxConfig mConfig;

    private ImageView mBackgroundIv;
    private CTSideToolBoxMainFuncAdapter mAdapter;
    private RecyclerView mProductRv;

    private View mProductsView;
    private View mProductsLoadingView;
    private View mProductsContentView;
    private LinearLayoutManager mProductLayoutManager;
    private CTSideToolBoxProductAdapter mProductAdapter;
    /**
     * Kept so setMessageStatus can change the message entry in place and refresh only that grid
     * cell.
     */
    private CTSideToolBoxMainFuncAdapter.MainEntranceItem mMessageItem;
    private CTSideToolBoxSizeChangeLinearLayout mContentView;
    /**
     * Written on a background thread in onCreate and read on the UI thread by both
     * setBlurBackground variants; it stays null until the blur finishes or if it fails.
     */
    private Bitmap mBlurBackgroundBitmap;
    /*埋点*/
    private CTSideToolBoxShareModel.Callback mRNShareCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // requestFeature has to run before setContentView below, or the platform rejects it.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        CtripStatusBarUtil.setTranslucentStatusForDialog(this);
        // On API 28 and above, sets the window's display cutout mode through reflection so the
        // dialog can lay out into the cutout area; any reflection failure is logged and the dialog
        // continues without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            Class clazz = lp.getClass();
            try {
                Field layoutInDisplayCutoutMode =
                        clazz.getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.set(lp, 1);
                getWindow().setAttributes(lp);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            }
        }

        setContentView(R.layout.common_side_tool_box_dialog);

        // Runs after setContentView so the window attributes apply to the inflated dialog.
        initWindow(window);

        initView();

        // Must run before the background task below, which screenshots getOwnerActivity().
        resolveOwnerActivity();

        // The controller is created only after initView has assigned the product views, because
        // the show and hide methods it calls dereference them.
        mController = new CTSideToolBoxDialogController(this);
        mController.start(CTSideToolBoxUtils.getDefaultTab());

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                int statusBarHeight = CtripStatusBarUtil.getStatusBarHeight(getContext());
                // Captures the owner activity below the status bar, up to 500dp tall, so the
                // blurred background matches the area the dialog covers.
                Bitmap bitmap =
                        CTSideToolBoxUtils.shotActivity(getOwnerActivity(), statusBarHeight,
                                DeviceUtil.getPixelFromDip(500));
                mBlurBackgroundBitmap = CTSideToolBoxUtils.blur(getContext(), bitmap, 25);
                if (mBlurBackgroundBitmap != null) {
                    // The view update is posted back to the UI thread; if the blur produced
                    // nothing, the background is left unset.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBlurBackground();
                        }
                    });
                }
            }
        });

        mBackgroundIv = findViewById(R.id.side_tool_box_background_view);
        mContentView =
                findViewById(R.id.side_tool_box_content_view);
        // Covers the case where layout happens after the bitmap arrives; each size change resizes
        // the background view and crops again.
        mContentView.setSizeChangeListener(new CTSideToolBoxSizeChangeLinearLayout.OnSizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                setBlurBackground(w, h);
            }
        });
    }

    /**
     * Used when the bitmap arrives; it crops only if the content view has already been laid out,
     * and otherwise leaves the work to the size-change listener.
     */
    private void setBlurBackground() {
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) mBackgroundIv.getLayoutParams();
        int w = mContentView.getWidth();
        int h = mContentView.getHeight();
        if (w > 0 && h > 0) {
            setBlurBackground(w, h);
        }
    }

    /**
     * Makes the background image view exactly the content view's size, then shows the top-left w
     * by h region of the blurred bitmap. For example, a 1080×1500 content view shows pixels (0,0)
     * to (1080,1500) of the blur. Before the bitmap exists, only the size is applied.
     */
    private void setBlurBackground(int w, int h) {
        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) mBackgroundIv.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mBackgroundIv.setLayoutParams(lp);

        if (mBlurBackgroundBitmap != null) {
            Bitmap bitmap = Bitmap.createBitmap(mBlurBackgroundBitmap, 0, 0, w, h);
            mBackgroundIv.setImageBitmap(bitmap);
        }
    }

    /**
     * Shows the product area with its loading indicator; showTabs or showTab later hides the
     * indicator and reveals the content.
     */
    public void showProductsLoadingView() {
        mProductsView.setVisibility(View.VISIBLE);
        mProductsLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideProductsView() {
        mProductsView.setVisibility(View.GONE);
    }

    /**
     * Multi-tab variant: fills the tab strip and selects selectedIndex. On a tap, the model's key
     * at that index is used to fetch data from the controller and is stored as the default tab,
     * then a tag click event is logged.
     */
    public void showTabs(final List<CTSideToolBoxTabLayout.Model> tabStrings, int selectedIndex) {
        mProductsLoadingView.setVisibility(View.GONE);
        mProductsContentView.setVisibility(View.VISIBLE);

        final CTSideToolBoxTabLayout tabLayout =
                findViewById(R.id.side_tool_box_product_tab_layout);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setTabItems(tabStrings);
        tabLayout.setCurrentIndex(selectedIndex);
        tabLayout.setOnTabSelectedListener(new CTSideToolBoxTabLayout.OnTabSelectedListener() {
            @Override
            public void tabSelected(CTSideToolBoxTabItem tabItem, int tabIndex) {
                String tabString = tabStrings.get(tabIndex).key;
                mController.getDataByTab(tabString);
                CTSideToolBoxUtils.setDefaultTab(tabString);

                /*埋点*/
                Map<String, Object> dic = new HashMap<>();
                dic.put("biztype", CTSideToolBoxUtils.sBizType);
                dic.put("tagname", tabString);
                LogUtil.logCode("c_platform_sider_tagname_click", dic);
            }
        });
    }

    /**
     * Single-tab variant: shows the one tab's title as plain text instead of a tab strip.
     */
    public void showTab(CTSideToolBoxTabLayout.Model model) {
        mProductsLoadingView.setVisibility(View.GONE);
        mProductsContentView.setVisibility(View.VISIBLE);

        TextView tabTv = findViewById(R.id.side_tool_box_product_single_tab_tv);
        tabTv.setVisibility(View.VISIBLE);
        tabTv.setText(model.title);
    }

    /**
     * The product RecyclerView, its horizontal layout manager, adapter, spacing and listeners are
     * set up lazily on the first call and reused afterwards. Delete taps go to the controller, and
     * item taps close the dialog with a fade.
     */
    public void showList(List<CTSideToolBoxProductModel> list) {
        if (mProductRv == null) {
            mProductRv = findViewById(R.id.side_tool_box_product_rv);
            mProductLayoutManager =
                    new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                            false);
            mProductRv.setLayoutManager(mProductLayoutManager);
            mProductAdapter = new CTSideToolBoxProductAdapter();
            mProductRv.setAdapter(mProductAdapter);
            mProductRv.addItemDecoration(new ProductItemDecoration());
            mProductAdapter.setOnDeleteClickListener(new CTSideToolBoxProductAdapter.OnDeleteClickListener() {
                @Override
                public void onClick(CTSideToolBoxProductModel item, int position) {
                    mController.onDeleteClick(item, position);
                }
            });

            mProductAdapter.setItemClickListener(new CTSideToolBoxProductAdapter.OnItemClickListener() {
                @Override
                public void onClick() {
                    close(DISMISS_ALPHA);
                }
            });
        }

        // 每次显示数据复原
        mProductRv.stopScroll();
        // Any fling is stopped and the list returns to its first item before the new data is
        // bound, so a tab switch never opens mid-list.
        mProductRv.scrollToPosition(0);

        mProductAdapter.setProductData(list);
    }

    /**
     * The controller's delete result may arrive after the dialog is dismissed, so the adapter
     * changes only while the dialog is showing.
     */
    public void removeItemFromList(int position) {
        if (isShowing()) {
            mProductAdapter.removeItem(position);
        }
    }

    /**
     * Shows the failure toast only while the dialog is visible, for the same reason as
     * removeItemFromList.
     */
    public void deleteFailed() {
        if (isShowing()) {
            CommonUtil.showToast(getContext().getResources().getString(R.string.side_tool_box_delete_fail));
        }
    }


    /**
     * Picks the owner activity in order of preference: the one in the config, then the dialog's
     * context if it is an Activity, then the current foreground activity from
     * FoundationContextHolder.
     */
    private void resolveOwnerActivity() {
        Activity ownerActivity = mConfig.getOwnerActivity();
        if (ownerActivity == null && getContext() instanceof Activity) {
            ownerActivity = (Activity) getContext();
        }
        if (ownerActivity == null) {
            ownerActivity = FoundationContextHolder.getCurrentActivity();
        }
        setOwnerActivity(ownerActivity);
    }

    private void initView() {
        View statusBarHolderView =
                findViewById(R.id.side_tool_box_status_bar_holder_view);
        LinearLayout.LayoutParams lp =
                (LinearLayout.LayoutParams) statusBarHolderView.getLayoutParams();
        // The status bar is translucent, so this spacer pushes the content below it by exactly the
        // status bar height.
        lp.height = CtripStatusBarUtil.getStatusBarHeight(getContext());
        statusBarHolderView.setLayoutParams(lp);

        View cancelView = findViewById(R.id.side_tool_box_cancel_view);
        // The blank area and the close icon both slide the dialog out; the logged way value
        // ("blank" or "icon") distinguishes them.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close(DISMISS_TRANSLATE);

                /*埋点*/
                Map<String, Object> dic = new HashMap<>();
                dic.put("biztype", CTSideToolBoxUtils.sBizType);
                dic.put("way", "blank");
                LogUtil.logCode("c_platform_sider_close", dic);
            }
        });

        View closeView = findViewById(R.id.side_tool_box_close_view);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close(DISMISS_TRANSLATE);

                /*埋点*/
                Map<String, Object> dic = new HashMap<>();
                dic.put("biztype", CTSideToolBoxUtils.sBizType);
                dic.put("way", "icon");
                LogUtil.logCode("c_platform_sider_close", dic);
            }
        });

        RecyclerView mainFuncRv =
                findViewById(R.id.side_tool_box_main_function_rv);
        // The span count equals CTSideToolBoxConstants.SCREEN_WIDTH, so each span acts as one unit
        // of screen width and the lookup below sets item widths directly in those units.
        GridLayoutManager manager = new GridLayoutManager(getContext(),
                CTSideToolBoxConstants.SCREEN_WIDTH);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // Each row holds four cells: the two outer cells get sideSpanSize, and the two inner
            // cells share what is left of each half. For example, with a width of 1080 and a side
            // size of 200, each inner cell is 540 − 200 = 340, and 200 + 340 + 340 + 200 = 1080
            // fills the row.
            int sideSpanSize =
                    CTSideToolBoxConstants.ITEM_HEIGHT + DeviceUtil.getPixelFromDip(20.5f);
            int middleSpanSize =
                    CTSideToolBoxConstants.SCREEN_WIDTH / 2 - sideSpanSize;

            @Override
            public int getSpanSize(int position) {
                int spanSize;
                // Columns 0 and 3 of every group of four are the outer cells.
                if (position % 4 == 0 || position % 4 == 3) {
                    spanSize = sideSpanSize;
                } else {
                    spanSize = middleSpanSize;
                }

                LogUtil.d(TAG, "spanSize: " + spanSize);
                return spanSize;
            }
        });
        mainFuncRv.setLayoutManager(manager);
        mainFuncRv.addItemDecoration(new MainItemDecoration());
        mAdapter = new CTSideToolBoxMainFuncAdapter();

        // Fixed order: home, message, order, feedback at positions 0 to 3, then customer service
        // and share only if configured. setMessageStatus depends on the message entry staying at
        // position 1.
        final List<CTSideToolBoxMainFuncAdapter.MainEntranceItem> items = new ArrayList<>();
        items.add(generateHomeItem());
        mMessageItem = generateMessageItem();
        items.add(mMessageItem);
        items.add(generateOrderItem());
        items.add(generateFeedbackItem(mConfig.getFeedbackModel()));
        // Lists the shown entries for the exposure event; the customer service entry adds "IM" and
        // the share entry adds "share".
        String tagname = "home,message,order,suggestion";
        if (mConfig.getCustomerServiceModel() != null) {
            items.add(generateCustomerServiceItem(mConfig.getCustomerServiceModel()));
            tagname = "home,message,order,suggestion,IM";
        }
        CTSideToolBoxShareModel shareModel = mConfig.getShareModel();
        if (shareModel != null) {
            // For a visible share model with no callback, installs one that forwards to
            // mRNShareCallback at tap time. The RN callback can therefore be set with
            // setRNShareCallback after the dialog is built; if it is still unset, only a metric is
            // logged.
            if (shareModel.isShow() && shareModel.getCallback() == null) {
                shareModel.setCallback(new CTSideToolBoxShareModel.Callback() {
                    @Override
                    public void onResult() {
                        /*埋点*/
                        if (mRNShareCallback != null) {
                            mRNShareCallback.onResult();
                            LogUtil.logMetrics("side_tool_box_rn_share_success", 1.0d, null);
                        } else {
                            LogUtil.logMetrics("side_tool_box_no_rn_share", 1.0d, null);
                        }

                    }
                });
            }
            // The share entry appears only when a callback exists after the step above, either
            // supplied by the caller or installed for a visible model. A hidden model with no
            // callback adds no entry.
            if (shareModel.getCallback() != null) {
                items.add(generateShareItem(shareModel));
                tagname += ",share";
            }
        }
        mAdapter.setMainEntranceItems(items);
        mainFuncRv.setAdapter(mAdapter);

        mProductsView = findViewById(R.id.side_tool_box_product_view);
        mProductsLoadingView =
                findViewById(R.id.side_tool_box_product_loading_view);
        mProductsContentView =
                findViewById(R.id.side_tool_box_product_content_view);

        /*埋点*/
        Map<String, Object> dic = new HashMap<>();
        dic.put("biztype", CTSideToolBoxUtils.sBizType);
        dic.put("tagname", tagname);
        // A "label" is added to the exposure event only when the feedback model has a non-empty
        // tag.
        if (mConfig.getFeedbackModel() != null && StringUtil.isNotEmpty(mConfig.getFeedbackModel().getFeedbackTag()))
        dic.put("label", mConfig.getFeedbackModel().getFeedbackTag());
        LogUtil.logCode("c_platform_sider_tagname_show", dic);
    }

    /**
     * Home entry: opens the app's home page, fades the dialog out and logs a home click.
     */
    private CTSideToolBoxMainFuncAdapter.MainEntranceItem generateHomeItem() {
        CTSideToolBoxMainFuncAdapter.MainEntranceItem item =
                new CTSideToolBoxMainFuncAdapter.MainEntranceItem();
        item.titleId = R.string.side_tool_box_home;
        item.iconId = CTSideToolBoxConstants.ICON_HOME;
        item.handler = new CTSideToolBoxMainFuncAdapter.MainEntranceHandler() {
            @Override
            public void handleJump() {
                CtripH5Manager.openUrl(getContext(), "ctrip://wireless", null);
                close(DISMISS_ALPHA);

                /*埋点*/
                Map<String, Object> dic = new HashMap<>();
                dic.put("biztype", CTSideToolBoxUtils.sBizType);
                dic.put("tagname", "home");
                LogUtil.logCode("c_platform_sider_tagname_click", dic);
            }
        };
        return item;
    }

    /**
     * Message entry: only its badge and tag are updated later through setMessageStatus.
     */
    private CTSideToolBoxMainFuncAdapter.MainEntranceItem generateMessageItem() {
        CTSideToolBoxMainFuncAdapter.MainEntranceItem item =
                new CTSideToolBoxMainFuncAdapter.MainEntranceItem();
        item.titleId = R.string.side_tool_box_message;
        item.iconId = CTSideToolBoxConstants.ICON_MESSAGE;
        item.handler = new CTSideToolBoxMainFuncAdapter.MainEntranceHandler() {
            @Override
            public void handleJump() {

            }
        };
        return item;
    }

    /**
     * Does nothing until initView has created the adapter. It updates the stored message item and
     * refreshes position 1 with the "message_status" payload, so the adapter can rebind just the
     * status rather than the whole cell.
     */
    public void setMessageStatus(boolean displayRedDot, String text) {
        if (mAdapter != null) {
            mMessageItem.showRedDot = displayRedDot;
            mMessageItem.tag = text;
            mAdapter.notifyItemChanged(1, "message_status");
        }
    }

    private CTSideToolBoxMainFuncAdapter.MainEntranceItem generateOrderItem() {
        CTSideToolBoxMainFuncAdapter.MainEntranceItem item =
                new CTSideToolBoxMainFuncAdapter.MainEntranceItem();
        item.titleId = R.string.side_tool_box_order;
        item.iconId = CTSideToolBoxConstants.ICON_ORDER;
        item.handler = new CTSideToolBoxMainFuncAdapter.MainEntranceHandler() {
            @Override
            public void handleJump() {
                CtripH5Manager.openUrl(getContext(),
                        "/myctrip/index.html#orders/allorders", null);
                close(DISMISS_ALPHA);

                /*埋点*/
                Map<String, Object> dic = new HashMap<>();
                dic.put("biztype", CTSideToolBoxUtils.sBizType);
                dic.put("tagname", "order");
                LogUtil.logCode("c_platform_sider_tagname_click", dic);
            }
        };
        return item;
    }

    /**
     * A null feedback model is replaced with an empty one, and a missing CommonFeedbackModel is
     * created and attached. When the config supplied the model, the caller's object is changed in
     * place, including its source field.
     */
    private CTSideToolBoxMainFuncAdapter.MainEntranceItem generateFeedbackItem(CTSideToolBoxFeedbackModel feedbackModel) {
        if (feedbackModel == null) {
            feedbackModel = new CTSideToolBoxFeedbackModel();
        }
        CommonFeedbackModel commonFeedbackModel = feedbackModel.getFeedbackModel();
        if (commonFeedbackModel == null) {
            commonFeedbackModel = new CommonFeedbackModel();
            feedbackModel.setFeedbackModel(commonFeedbackModel);
        }
        commonFeedbackModel.source = 20;
        CTSideToolBoxMainFuncAdapter.MainEntranceItem item =
                new CTSideToolBoxMainFuncAdapter.MainEntranceItem();
        item.titleId = R.string.side_tool_box_feedback;
        // The feedback tag is shown on the entry; for a freshly created model it is whatever the
        // model's default is.
        item.tag = feedbackModel.getFeedbackTag();
        item.iconId = CTSideToolBoxConstants.ICON_FEEDBACK;
        item.handler = new CTSideToolBoxMainFuncAdapter.MainEntranceHandler() {
            @Override
            public void handleJump() {
            }
        };
        return item;
    }

    /**
     * Customer service entry: opens the jump URL from the configured model, fades the dialog out
     * and logs an IM click. It is built only when initView has checked that the model is non-null.
     */
    private CTSideToolBoxMainFuncAdapter.MainEntranceItem generateCustomerServiceItem(final CTSideToolBoxCustomerServiceModel customerServiceModel) {
        CTSideToolBoxMainFuncAdapter.MainEntranceItem item =
                new CTSideToolBoxMainFuncAdapter.MainEntranceItem();
        item.titleId = R.string.side_tool_box_customer_service;
        item.iconId = CTSideToolBoxConstants.ICON_CUSTOMER_SERVICE;
        item.handler = new CTSideToolBoxMainFuncAdapter.MainEntranceHandler() {
            @Override
            public void handleJump() {
                CtripH5Manager.openUrl(getContext(), customerServiceModel.getJumpUrl(), null);
                close(DISMISS_ALPHA);

                /*埋点*/
                Map<String, Object> dic = new HashMap<>();
                dic.put("biztype", CTSideToolBoxUtils.sBizType);
                dic.put("tagname", "IM");
                LogUtil.logCode("c_platform_sider_tagname_click", dic);
            }
        };
        return item;
    }

    /**
     * Share entry: runs the share callback and fades the dialog out. The callback cannot be null
     * here, because initView adds this entry only after checking that.
     */
    private CTSideToolBoxMainFuncAdapter.MainEntranceItem generateShareItem(final CTSideToolBoxShareModel shareModel) {
        CTSideToolBoxMainFuncAdapter.MainEntranceItem item =
                new CTSideToolBoxMainFuncAdapter.MainEntranceItem();
        item.titleId = R.string.side_tool_box_share;
        item.iconId = CTSideToolBoxConstants.ICON_SHARE;
        item.handler = new CTSideToolBoxMainFuncAdapter.MainEntranceHandler() {
            @Override
            public void handleJump() {
                shareModel.getCallback().onResult();
                close(DISMISS_ALPHA);

                /*埋点*/
                Map<String, Object> dic = new HashMap<>();
                dic.put("biztype", CTSideToolBoxUtils.sBizType);
                dic.put("tagname", "share");
                LogUtil.logCode("c_platform_sider_tagname_click", dic);
            }
        };
        return item;
    }

    /**
     * The window is anchored to the top with no dimming and a transparent background so the
     * blurred image shows through. It spans the full width and the screen height minus the
     * navigation bar. For example, a 2340px window with a 126px bar gives a dialog height of
     * 2214px.
     */
    private void initWindow(Window window) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0;
            lp.gravity = Gravity.TOP;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = DeviceUtil.getWindowHeight() - getNavigationBarHeight();
            lp.windowAnimations = R.style.CTSideToolBoxDialogAnim;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.color.transparent);
        }
    }

    /**
     * Reads the platform's navigation_bar_height dimension in pixels from the system resources.
     */
    private int getNavigationBarHeight() {
        Resources resources = getContext().getResources();
        int resourceId =
                resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Every close path ends in dismiss(); the action code is what each caller passes to describe
     * how it closes.
     */
    private void close(int action) {
        dismiss();
    }

    /**
     * Adds 9dp below every grid cell to space the rows.
     */
    static class MainItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing = DeviceUtil.getPixelFromDip(9);

        @Override
        public void getItemOffsets (Rect outRect, View view, RecyclerView parent,
                                    RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

    /**
     * Product cards get a 16dp inset at both ends of the list and 9dp between cards. For example,
     * with three items: item 0 gets left 16 and right 9, item 1 gets right 9, and item 2 gets
     * right 16. A single item gets 16 on both sides.
     */
    static class ProductItemDecoration extends RecyclerView.ItemDecoration {

        private int m9dp = DeviceUtil.getPixelFromDip(9);
        private int m16dp = DeviceUtil.getPixelFromDip(16);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int count = parent.getAdapter().getItemCount();
            if (position == 0) {
                outRect.left = m16dp;
            }
            if (position == count - 1) {
                outRect.right = m16dp;
            } else {
                outRect.right = m9dp;
            }
        }
    }

    // 设置RN分享回调，分享时据此记录埋点
    public void setRNShareCallback(CTSideToolBoxShareModel.Callback callback){
        // Read when the installed share callback runs, so the RN callback can be replaced at any
        // time before the user taps share.
        mRNShareCallback = callback;
    }
}
