package com.belmera.afterdrivingdriver.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belmera.afterdrivingdriver.application.MyApplication;

import java.io.File;

public class DeviceUtils {

    /**
     * Starts the camera writing its picture to path, for result 110 (to the fragment when one is
     * given); -1 when no camera app answers the intent.
     */
    public static int takePicture(Activity activity, Fragment fragment, String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checked first, because starting an intent that no activity answers throws
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return -1;
        }
        // The camera writes the full picture to this file path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        if (fragment != null) {
            // The fragment receives request code 110 in its own onActivityResult; otherwise the
            // activity does.
            fragment.startActivityForResult(intent, 110);
        } else {
            activity.startActivityForResult(intent, 110);
        }
        return 0;
    }

    /** versionName of the installed app ("" when unknown). */
    public static String getVersionName() {
        try {
            return MyApplication.mContext.getPackageManager()
                    .getPackageInfo(MyApplication.mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
