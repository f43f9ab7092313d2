/*
 * Renders an Android view hierarchy as indented JSON, and separately lists a view's chain of View
 * ancestors as text. convertViewToJson starts buildViewJson at depth zero, which recurses into
 * each child. Every node carries the view's toString, its depth, its resource entry name and its
 * visibility, and children are added only below the depth limit.
 */
package ctrip.android.reactnative.preloadv2;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewTreeToJson {
    public static String convertViewToJson(View rootView, int maxDepth) {
        try {
            JSONObject result = buildViewJson(rootView, 0, maxDepth);
            // toString(2) indents by two spaces; any failure while building or printing yields
            // "{}" instead of an exception.
            return result.toString(2);
        } catch (Exception e) {
            return "{}";
        }
    }

    private static JSONObject buildViewJson(View view, int currentDepth, int maxDepth) throws JSONException {
        JSONObject node = new JSONObject();
        // A null child still produces an empty object, so it keeps its slot in the parent's
        // children array.
        if (view == null) {
            return node;
        }
        node.put("class", view.toString());
        node.put("depth", currentDepth);
        node.put("id", getViewId(view));
        node.put("visibility", getVisibilityString(view));

        // With maxDepth 1 the root gets a children array of depth-1 nodes, but those nodes get no
        // children key even when they are groups; maxDepth 0 or below gives a single node.
        if (currentDepth < maxDepth && view instanceof ViewGroup) {
            JSONArray children = new JSONArray();
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                children.put(buildViewJson(childView, currentDepth + 1, maxDepth));
            }
            node.put("children", children);
        }

        return node;
    }

    private static String getViewId(View view) {
        try {
            if (view.getId() == View.NO_ID) {
                return "NO_ID";
            }
            // Ids that are not resources, such as generated ones, make this lookup throw
            // Resources.NotFoundException and are reported as INVALID_ID.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "INVALID_ID";
        }
    }

    private static String getVisibilityString(View view) {
        int visibility = view.getVisibility();
        switch (visibility) {
            case View.VISIBLE: return "VISIBLE";
            case View.INVISIBLE: return "INVISIBLE";
            case View.GONE: return "GONE";
            default: return "UNKNOWN";
        }
    }

    public static String recordViewParent(View mContainer) {
        View currentView = mContainer;
        // 顶层的父节点（如 ViewRootImpl）不是 View，遇到即停止
        ViewParent parent = currentView.getParent();
        StringBuilder relaView = new StringBuilder();
        // Parents are listed nearest first, each followed by " -> ", without the starting view; a
        // detached view gives an empty string, and a null view throws.
        while (parent instanceof View) {
            relaView.append(parent).append(" -> ");
            parent = parent.getParent();
        }
        return relaView.toString();
    }
}
