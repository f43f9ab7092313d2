/* Stand-in for the VoIP call-kit SDK (a closed SDK no registry serves): only the members the app calls.
 * The widget is a plain list dialog here: the notice, then each module's rows (title, description
 * or number, mark) ordered by weight; tapping a row runs its click listener and closes the dialog.
 * showResult gets "show success", or "show fail" when there is no row or the activity is gone. */
package ctrip.voip.consultwidget.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ctrip.voip.consultwidget.bean.ConsultItemData;
import ctrip.voip.consultwidget.bean.ConsultModuleData;
import ctrip.voip.consultwidget.bean.ConsultWidgetData;
import ctrip.voip.consultwidget.bean.EmailConsultItemData;
import ctrip.voip.consultwidget.bean.PstnCallConsultItemData;

public class ConsultWidgetManager {

    public interface ConsultWidgetShowResult {
        void showResult(String resultCallback);
    }

    public static void showWidget(Activity activity, ConsultWidgetData data, ConsultWidgetShowResult result, Object extra) {
        final List<ConsultItemData> items = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (data != null && data.consultModuleDataList != null) {
            List<ConsultModuleData> modules = new ArrayList<>(data.consultModuleDataList);
            Collections.sort(modules, new Comparator<ConsultModuleData>() {
                @Override
                public int compare(ConsultModuleData a, ConsultModuleData b) {
                    return b.moduleWeight - a.moduleWeight;
                }
            });
            for (ConsultModuleData module : modules) {
                if (module.consultItemDataList == null) {
                    continue;
                }
                List<ConsultItemData> rows = new ArrayList<>(module.consultItemDataList);
                Collections.sort(rows, new Comparator<ConsultItemData>() {
                    @Override
                    public int compare(ConsultItemData a, ConsultItemData b) {
                        return b.itemWeight - a.itemWeight;
                    }
                });
                for (ConsultItemData item : rows) {
                    items.add(item);
                    labels.add(label(item));
                }
            }
        }
        if (items.isEmpty() || activity == null || activity.isFinishing()) {
            if (result != null) {
                result.showResult("show fail");
            }
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(data.widgetNotice == null || data.widgetNotice.isEmpty() ? data.widgetTitle : data.widgetTitle + "\n" + data.widgetNotice)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ConsultItemData item = items.get(which);
                        if (item.consultItemClickListener != null) {
                            item.consultItemClickListener.itemClick();
                        }
                    }
                })
                .show();
        if (result != null) {
            result.showResult("show success");
        }
    }

    private static String label(ConsultItemData item) {
        StringBuilder text = new StringBuilder(item.itemTitle == null ? "" : item.itemTitle);
        String detail = item instanceof PstnCallConsultItemData
                ? (((PstnCallConsultItemData) item).destinationNumberDisplay != null ? ((PstnCallConsultItemData) item).destinationNumberDisplay : ((PstnCallConsultItemData) item).destinationNumber)
                : item instanceof EmailConsultItemData ? ((EmailConsultItemData) item).emailAddress : item.itemDescription;
        if (detail != null && !detail.isEmpty()) {
            text.append(text.length() > 0 ? "  " : "").append(detail);
        }
        if (item.itemMark != null && !item.itemMark.isEmpty()) {
            text.append("  [").append(item.itemMark).append(']');
        }
        return text.toString();
    }
}
