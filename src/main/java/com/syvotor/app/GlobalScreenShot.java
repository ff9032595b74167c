/*
 * Captures the whole window that holds a given view into an ARGB_8888 bitmap and writes it as a
 * PNG into the app's external Pictures folder. It then shows the saved path in a toast. The
 * caller's finisher runs after the write attempt, whether saving succeeded or failed.
 */
package com.syvotor.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截屏: 把 view 所在的整个屏幕画成图片, 存到应用的图片目录
 */
public class GlobalScreenShot {

    static final String TAG = "GlobalScreenShot";

    private final Context mContext;

    public GlobalScreenShot(Context context) {
        mContext = context;
    }

    /**
     * @param view             屏幕上的任一 view, 取它的根 view 截图
     * @param finisher         截图完成后执行
     * @param statusBarVisible 状态栏是否可见
     * @param navBarVisible    导航栏是否可见
     */
    public void takeScreenshot(View view, Runnable finisher, boolean statusBarVisible, boolean navBarVisible) {
        View root = view.getRootView();
        // The root must already be laid out: a zero width or height makes createBitmap throw, and
        // that happens before the try block and before the finisher.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "Screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(mContext, "截图已保存: " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.e(TAG, "截图保存失败:" + e);
        }
        // Also runs after a logged write failure, so the caller hears that the attempt ended.
        finisher.run();
    }
}
