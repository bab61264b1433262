/*
 * Checks a set of runtime permissions and either calls back at once when all are held or asks the
 * system for them.
 */
package com.dranoro.rrdict.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.LinkedList;
import java.util.List;

/**
 * 权限授权工具类
 */
public class PermissionUtil {
    /**
     * Below Android M, permissions are granted at install, so the callback runs directly. On M and
     * up, if any permission is missing, the whole array is requested (not only the missing ones)
     * and the callback is not called; the answer arrives in the Activity's
     * onRequestPermissionsResult with requestCode. An empty array counts as all granted.
     */
    public static void isPermissionGranted(Activity context, String[] permissions, int requestCode, PermissionCallback permissionCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> wait = new LinkedList<>();
            //找出尚未授予的权限
            for (int j = 0; j < permissions.length; j++) {
                if (context.checkSelfPermission(permissions[j]) != PackageManager.PERMISSION_GRANTED) {
                    wait.add(permissions[j]);

                }
            }
            if (wait.size() > 0) {
                ActivityCompat.requestPermissions(context, permissions, requestCode);//自定义的code
            } else {
                permissionCallback.permissionSuc();
            }
        } else {
            permissionCallback.permissionSuc();
        }
    }

    /**
     * Called only when every permission is already held; nothing here reports a refusal.
     */
    public interface PermissionCallback {
        void permissionSuc();
    }
}
