package com.a602.game602sdk.permission;

public interface PermissionsCallback {

    /**
     * @param granted true when every requested permission is granted
     */
    void onResult(boolean granted);
}
