package com.belvenor.grantor;

import androidx.annotation.NonNull;

/**
 * FileName: PermissionListener
 * Profile: 权限监听器
 */
public interface PermissionListener {
    /**
     * 允许权限
     *
     * @param grantedPermission 权限
     */
    void permissionGranted(@NonNull String[] grantedPermission);

    /**
     * 拒绝权限
     *
     * @param deniedPermission 权限
     */
    void permissionDenied(@NonNull String[] deniedPermission);
}
