package com.eldevan.eldevan.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationUtil {

    /**
     * The versionName of the manifest, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
