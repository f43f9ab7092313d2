/*
 * Shows a share sheet as a DialogFragment anchored to the bottom of the screen. All of its
 * configuration arrives through fragment arguments read in onCreate. onCreateView then builds
 * three regions from it: an optional promo banner, the list of share channels, and optional
 * IM-contact and template rows. The channel list is a five-column grid when there are neither IM
 * contacts nor templates, and a horizontal scrolling row otherwise. Taps on channels, contacts,
 * templates, the top-right entry and cancel are passed out through listeners stored by the three
 * setters. onStart styles the window as a full-width bottom panel.
 */
package ctrip.business.share;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.business.share.content.CTShareContentDataManager;
import ctrip.business.share.content.CTShareRVScrollLayout;
import ctrip.business.share.content.bean.CTShareIMUserItem;
import ctrip.business.share.content.bean.CTShareTemplateItem;
import ctrip.business.share.content.imlist.CTShareIMListAdapter;
import ctrip.business.share.content.imlist.CTShareIMListWidget;
import ctrip.business.share.content.template.CTShareTemplatesAdapter;
import ctrip.business.share.content.template.CTShareTemplatesWidget;
import ctrip.business.share.promo.CTSharePromoActivityManager;
import ctrip.business.share.util.CTUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CTShareDialog extends DialogFragment {

    /**
     * Argument key for the serialised share meta. The meta supplies the custom promo activity and
     * image and is also handed to the channel adapter.
     */
    public static final String CT_SHARE_META_KEY = "CT_Share_Meta_key";

    private RecyclerView recyclerHorizontal;
    private CTShareRVScrollLayout rvHorizontalscrolllayout;
    private RecyclerView recyclerGrid;

    private CTShare.ShareCancelButtonClickedListener cancelButtonListener;
    private CTShare.ShareItemButtonSelectedListener itemListener;
    private CTShare.CTShareTopRightClickListener topRightClickListener;

    private int shareTypes;
    private CTSharePromoModel promoModel;
    private CTTopRightModel topRightModel;
    private ArrayList<CTShareCustomItem> customItems;
    private ArrayList<CTShareTemplateItem> shareTemplateItems;
    private List<CTShareIMUserItem> shareIMUserItems;

    private CTShareMeta mCTShareMeta;

    /**
     * Column count used both by the grid layout manager and by the left-margin calculation, so the
     * two stay consistent.
     */
    private final int spanSize = 5;

    /**
     * Kept so a configuration change can refresh the IM list; it stays null when there are no IM
     * users.
     */
    private CTShareIMListWidget mImListWidget;

    /**
     * Every field is filled from the arguments, except the IM user list, which is looked up from
     * shareTypes through the content data manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shareTypes = getArguments().getInt("shareTypes");
            promoModel = (CTSharePromoModel) getArguments().getSerializable("promoModel");
            topRightModel = (CTTopRightModel) getArguments().getSerializable("topRightModel");
            customItems = (ArrayList<CTShareCustomItem>) getArguments().getSerializable("customItems");
            shareTemplateItems = (ArrayList<CTShareTemplateItem>) getArguments().getSerializable("shareTemplateItems");
            shareIMUserItems = CTShareContentDataManager.getIMUserListWithShareTypes(shareTypes);
            mCTShareMeta = (CTShareMeta) getArguments().getSerializable(CT_SHARE_META_KEY);
        }
        // A non-null saved state means the system recreated the fragment. The dialog dismisses
        // itself because the listeners set through the setters are plain fields and would be null
        // after recreation.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's own layout params do not size the dialog;
        // the window size is set later in onStart.
        View view = inflater.inflate(R.layout.alter_dialog_share_sdk_layout, null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Returning false for every key leaves the default handling in place, so the back key
        // still cancels the dialog and reaches onCancel.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        View cancelButton = view.findViewById(R.id.share_sdk_cancel_btn1);
        LinearLayout llShareTopRight = (LinearLayout) view.findViewById(R.id.llShareTopRight);

        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.share_sdk_content_container);

        rvHorizontalscrolllayout = (CTShareRVScrollLayout) view.findViewById(R.id.share_sdk_rvscrolllayout);
        recyclerHorizontal = (RecyclerView) view.findViewById(R.id.share_sdk_recycler_horizontal);

        recyclerGrid = (RecyclerView) view.findViewById(R.id.share_sdk_recycler_grid);

        //set custom activity display
        FrameLayout shareActivityContainer = (FrameLayout) view.findViewById(R.id.share_sdk_promo_container);
        // The promo area is built first, then the channel list, then the content rows.
        // setShareChannelListView reads the template and IM lists to choose between grid and
        // horizontal layout.
        initSharePromoActivity(shareActivityContainer);

        setShareChannelListView();

        addShareContentView(llContainer);

        llShareTopRight.setVisibility(View.GONE);
        // The top-right entry appears only when the model sets needShow to 1. A click dismisses
        // first, then passes the model as JSON to the listener.
        if (topRightModel != null && topRightModel.needShow == 1) {
            llShareTopRight.setVisibility(View.VISIBLE);
            llShareTopRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (topRightClickListener != null) {
                        topRightClickListener.doClick(JsonUtils.toJson(topRightModel));
                    }
                }
            });
        }

        if (cancelButton != null) {
            // Cancel dismisses and notifies the listener directly; dismiss() does not trigger
            // onCancel, so the listener fires once per click.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (cancelButtonListener != null) {
                        cancelButtonListener.onCancelButtonClicked();
                    }
                }
            });
        }

        return view;
    }

    /**
     * Passes the meta's custom activity and promo image, or null for both when there is no meta. A
     * jump from the promo closes the dialog.
     */
    private void initSharePromoActivity(final FrameLayout container) {
        CTSharePromoActivityManager sharePromoActivityManager = new CTSharePromoActivityManager(getActivity(), container,
                promoModel,
                mCTShareMeta != null ? mCTShareMeta.customActivity : null,
                mCTShareMeta != null ? mCTShareMeta.customPromoImage : null);
        sharePromoActivityManager.initDisplay(new CTSharePromoActivityManager.OnCustomPromoActivityJumpListener() {
            @Override
            public void onJump() {
                dismiss();
            }
        });
    }

    private void setShareChannelListView() {
        // The grid is used only when both lists are empty. For example, two templates and no IM
        // users gives the horizontal row.
        boolean justGridLayout = CTUtil.isEmptyCollection(shareTemplateItems) && CTUtil.isEmptyCollection(shareIMUserItems);
        CTShareRecyclerAdapter adapter = new CTShareRecyclerAdapter(getActivity(), shareTypes, 0, customItems, justGridLayout, mCTShareMeta);


        adapter.setOnItemClickListener(new CTShareRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // Channel taps pass the tapped view itself, whereas IM and template taps pass a
                // share type plus a parameter map.
                itemListener.onItemButtonSelected(view);
            }
        });

        if (justGridLayout) {
            rvHorizontalscrolllayout.setVisibility(View.GONE);
            recyclerGrid.setVisibility(View.VISIBLE);
            //重新计算GirdLayout的leftMargin
            calculateRecyclerGridLayoutParams(spanSize, recyclerGrid);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanSize, GridLayoutManager.VERTICAL, false);
            recyclerGrid.setLayoutManager(gridLayoutManager);
            // Passing true for includeEdge makes the decoration add row spacing and per-column
            // right offsets.
            recyclerGrid.addItemDecoration(new CTShareGridSpacingItemDecoration(spanSize, true));
            recyclerGrid.setHasFixedSize(true);
            recyclerGrid.setAdapter(adapter);
        } else {
            rvHorizontalscrolllayout.setVisibility(View.VISIBLE);
            recyclerGrid.setVisibility(View.GONE);
            LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerHorizontal.setLayoutManager(lm);
            recyclerHorizontal.addItemDecoration(new CTShareHorizontalSpacingItemDecoration());
            recyclerHorizontal.setAdapter(adapter);
        }


    }

    /**
     * Spreads the icons of a spanSize-column grid across the screen by setting the RecyclerView's
     * left margin. Each cell is counted as the icon plus half the unused item width (sum), and the
     * leftover screen width is split into spanSize + 1 gaps. Example: screen 1080, item 200, icon
     * 120 gives diff 80 and sum 160. leftMargin is then (1080 - 800) / 6 = 46, and the applied
     * margin is 46 - 40 = 6. The margin is applied only when the RecyclerView has LinearLayout
     * params.
     */
    static void calculateRecyclerGridLayoutParams(int spanSize, RecyclerView recyclerView) {
        if (recyclerView.getResources() == null) return;
        int itemWidth = recyclerView.getResources().getDimensionPixelOffset(R.dimen.share_sdk_item_content_width);
        int iconWidth = recyclerView.getResources().getDimensionPixelOffset(R.dimen.share_sdk_item_imageview_size);
        int diff = itemWidth - iconWidth;
        float sum = iconWidth + diff * 1.0f / 2;
        int leftMargin = (int) ((DeviceUtil.getScreenWidth() - sum * spanSize) / (spanSize + 1));

        if (recyclerView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            // Subtracting diff / 2 moves the grid left by half the item width that the icon does
            // not fill.
            lp.leftMargin = leftMargin - diff / 2;
            recyclerView.setLayoutParams(lp);
        }
    }

    private void addShareContentView(final LinearLayout llContainer) {
        // Clearing first means a repeated call cannot stack duplicate rows. The IM row is always
        // added above the template row.
        llContainer.removeAllViews();
        if (!CTUtil.isEmptyCollection(shareIMUserItems)) {
            CTShareIMListWidget mImWidget = new CTShareIMListWidget(llContainer.getContext());
            mImListWidget = mImWidget;
            llContainer.addView(mImWidget);
            mImWidget.setIMListData(shareIMUserItems, new CTShareIMListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CTShareIMUserItem item) {
                    if (itemListener != null) {
                        Map<String, Object> params = new HashMap<>();
                        // An IM tap reports CTShareTypeIMDetail with the contact's imID under the
                        // key imID.
                        params.put("imID", item.imID);
                        itemListener.onItemButtonSelected(CTShare.CTShareType.CTShareTypeIMDetail, params);
                    }
                }
            });
        }
        if (!CTUtil.isEmptyCollection(shareTemplateItems)) {
            CTShareTemplatesWidget mTemplatesWidget = new CTShareTemplatesWidget(llContainer.getContext());
            llContainer.addView(mTemplatesWidget);
            mTemplatesWidget.setTemplatesData(shareTemplateItems, new CTShareTemplatesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CTShareTemplateItem item) {
                    if (itemListener != null) {
                        Map<String, Object> params = new HashMap<>();
                        // A template tap reports CTShareTypeTemplate with the whole template item
                        // in the map.
                        params.put("CTShareTemplateItem", item);
                        itemListener.onItemButtonSelected(CTShare.CTShareType.CTShareTypeTemplate, params);
                    }
                }
            });
        }
    }

    /**
     * Returns the default dialog unchanged; title removal and window styling happen in
     * onCreateView and onStart.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    /**
     * Runs in onStart because the dialog's window exists by then. It sets a transparent
     * background, the dialogWindowAnim animation, and a full-width, wrap-content window pinned to
     * the bottom.
     */
    @Override
    public void onStart() {
        super.onStart();
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.share_sdk_transparent)));
        DisplayMetrics d = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.windowAnimations = R.style.dialogWindowAnim;
        p.gravity = Gravity.BOTTOM;
        p.width = LinearLayout.LayoutParams.MATCH_PARENT;
        p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    /**
     * Called when the dialog is cancelled, for example by the back key, but not by dismiss(). This
     * lets it share the cancel listener with the cancel button without calling it twice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelButtonListener != null) {
            cancelButtonListener.onCancelButtonClicked();
        }
    }

    /**
     * FragmentManager throws IllegalStateException when show is called after the host's state is
     * saved; here the error is printed and the dialog is simply not shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a configuration change such as rotation the screen width differs. So, on the UI
     * thread, the grid margin is recomputed and the horizontal and IM lists re-bind. Each step
     * runs only for the layout actually built, detected by a non-null adapter or widget.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recyclerGrid != null && recyclerGrid.getAdapter() != null) {
                    calculateRecyclerGridLayoutParams(spanSize, recyclerGrid);
                }
                if (recyclerHorizontal != null && recyclerHorizontal.getAdapter() != null) {
                    recyclerHorizontal.getAdapter().notifyDataSetChanged();
                }
                if (mImListWidget != null) {
                    mImListWidget.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Any exception thrown while dismissing is swallowed, so a dismissal after state save does not
     * crash the caller.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    public void setShareCancelButtonClickedListener(CTShare.ShareCancelButtonClickedListener listener) {
        this.cancelButtonListener = listener;
    }

    public void setShareItemButtonSelectedListener(CTShare.ShareItemButtonSelectedListener listener) {
        this.itemListener = listener;
    }

    public void setTopRightClickListener(CTShare.CTShareTopRightClickListener listener) {
        this.topRightClickListener = listener;
    }
}
