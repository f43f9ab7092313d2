/*
 * Keeps, per product name, the JSON of the last package model saved, in one private
 * SharedPreferences file; saving again for a product overwrites its entry, and reading parses the
 * JSON back with fastjson.
 */
package ctrip.android.pkg;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Map;

import ctrip.foundation.FoundationContextHolder;

/** History of downloaded packages, the last one per product. */
public class PackageDBUtil {
    private static SharedPreferences sp() {
        return FoundationContextHolder.getContext().getSharedPreferences("PackageDownloadHistory", Context.MODE_PRIVATE);
    }

    public static void saveDownloadedHybridPackageModel(PackageModel model) {
        if (model == null || model.productName == null) return;
        // The product name is the key, so a model without one cannot be stored; apply writes to
        // disk asynchronously.
        sp().edit().putString(model.productName, JSON.toJSONString(model)).apply();
    }

    public static PackageModel getLastDownloadPackageModelForProduct(String productName) {
        String json = productName == null ? null : sp().getString(productName, null);
        return json == null ? null : JSON.parseObject(json, PackageModel.class);
    }

    public static ArrayList<PackageModel> getAllDownloadedHistoryModelList() {
        ArrayList<PackageModel> list = new ArrayList<>();
        // Only String values are parsed and others are skipped; the list follows the map order of
        // getAll, not the order of saving.
        for (Map.Entry<String, ?> e : sp().getAll().entrySet()) {
            if (e.getValue() instanceof String) list.add(JSON.parseObject((String) e.getValue(), PackageModel.class));
        }
        return list;
    }
}
