/*
 * Static helpers that find denied permissions, either by querying the current grant state through
 * ContextCompat or by pairing the arrays a permission-result callback delivers.
 */
package com.lantalio.atom.meglive.facelib.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission queries.
 */
public class PermissionTools {

    /**
     * True only when none is denied; an empty array counts as all granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        return getDeniedPermissions(context, permissions).length == 0;
    }

    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        // Keeps input order; a permission listed twice appears twice in the result.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    public static List<String> getDeniedPermissionsOnResult(String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        // Stops at the shorter array, so mismatched lengths never index past either end; an empty
        // grantResults gives an empty list.
        for (int i = 0; i < grantResults.length && i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        return denied;
    }
}
