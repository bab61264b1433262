/*
 * Holds Android permission name strings as constants, so code can refer to these permissions by
 * field.
 */
package com.dranoro.rrdict;

public final class Manifest {
  public static final class permission {
    public static final String MOUNT_UNMOUNT_FILESYSTEMS =
        "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    public static final String WRITE_MEDIA_STORAGE = "android.permission.WRITE_MEDIA_STORAGE";
  }
}
