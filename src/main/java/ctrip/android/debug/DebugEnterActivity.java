/*
 * Shows a debug menu as a vertical list of titled rows, each backed by a model. An activity model
 * carries a class name that the adapter resolves by reflection and starts. A listener model
 * carries its own click handler, which the adapter calls. onCreate installs the adapter and hands
 * it a fixed list: five entries that open debug screens by class name and two that run inline
 * handlers.
 */
package ctrip.android.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;

import java.util.Arrays;
import java.util.List;

public class DebugEnterActivity extends CtripBaseActivity {

    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity_enter);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        DebugAdapter debugAdapter = new DebugAdapter();
        recyclerView.setAdapter(debugAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Arrays.asList gives a fixed-size list, so no entries can be added to it later. The order
        // here is the on-screen order.
        debugAdapter.setModels(Arrays.asList(new DebugEnterActivityModel("环境切换", "ctrip.android.debug.DebugEnvActivity"),
                new DebugEnterActivityModel("CRN测试", "ctrip.android.debug.DebugCRNActivity"),
                new DebugEnterActivityModel("一键登录测试", "ctrip.android.debug.DebugTestActivity"),
                new DebugEnterActivityModel("支付测试页", "ctrip.android.debug.DebugPayActivity"),
                new DebugEnterClickListenerModel("App基本信息", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog shows the values AppInfoConfig reports at click time. It is
                        // not cancelable, so only the neutral button closes it; with a null
                        // listener that button just dismisses the dialog.
                        new AlertDialog.Builder(DebugEnterActivity.this)
                                .setMessage("AppID: " + AppInfoConfig.getAppId()
                                        + "\nClientId: " + AppInfoConfig.getClientId()
                                        + "\nVersionName: " + AppInfoConfig.getAppVersionName()
                                        + "\nInnerVersion: " + AppInfoConfig.getAppInnerVersionCode()
                                        + "\nUserId: " + AppInfoConfig.getUserId()
                                        + "\nSystemCode: " + AppInfoConfig.getSystemCode())
                                .setCancelable(false)
                                .setNeutralButton("知道了", null)
                                .show();
                    }
                }),
                new DebugEnterClickListenerModel("获取AndroidId", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read through the privacy firewall hook rather than Settings.Secure directly
                        CommonUtil.showToast("AndroidID:" + DebugEnterActivity$2$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_provider_SettingsHook_getString(FoundationContextHolder.getContext().getContentResolver(), "android_id"));
                    }
                }),

                new DebugEnterActivityModel("Hybrid测试", "ctrip.android.debug.DebugHybridActivity")
        ));
    }

    /**
     * Base row model holding only the title text. The adapter branches on the concrete subclass to
     * choose the click action.
     */
    public static class DebugEnterModel {
        public DebugEnterModel(String title) {
            this.title = title;
        }

        public String title;
    }

    public static class DebugEnterClickListenerModel extends DebugEnterModel {
        public DebugEnterClickListenerModel(String title, View.OnClickListener onClickListener) {
            super(title);
            this.onClickListener = onClickListener;
        }

        public View.OnClickListener onClickListener;
    }

    /**
     * The class name must be a fully qualified activity class. It is looked up with Class.forName
     * only when the row is tapped.
     */
    public static class DebugEnterActivityModel extends DebugEnterModel {
        public DebugEnterActivityModel(String title, String className) {
            super(title);
            this.className = className;
        }

        public String className;

    }

    class DebugAdapter extends RecyclerView.Adapter<VH> {

        List<DebugEnterModel> models;

        /**
         * Replaces the whole list and redraws every row. The adapter keeps the caller's list
         * object itself, not a copy.
         */
        public void setModels(List<DebugEnterModel> models) {
            this.models = models;
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated with a null parent, so the layout parameters of the item's root
            // are not resolved against the list.
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.debug_enter_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull VH vh, int position) {
            DebugEnterModel model = models.get(position);
            vh.title.setText(model.title);
            // A new listener is set on every bind, so a recycled holder always acts on the model
            // at its current position.
            vh.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain DebugEnterModel is neither subclass, so tapping it does nothing.
                    if (model instanceof DebugEnterActivityModel) {
                        try {
                            Intent intent = new Intent(v.getContext(), Class.forName(((DebugEnterActivityModel) model).className));
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (model instanceof DebugEnterClickListenerModel) {
                        ((DebugEnterClickListenerModel) model).onClickListener.onClick(v);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setModels has been called.
            return models == null ? 0 : models.size();
        }
    }


    /**
     * Finds the title TextView once, when the holder is created, so binding does not search the
     * view tree again.
     */
    private static class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
        }

        public TextView title;
    }
}
