/*
 * Returns the host package's versionName, or an empty string when the lookup fails.
 */
package net.wequick.small;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 替身(stand-in): Small 的插件 bundle。插件的类随应用打包, 所以版本号就是应用的版本号。
 */
public class Bundle {

    private final Context mContext;

    Bundle(Context context) {
        mContext = context;
    }

    public String getVersionName() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
