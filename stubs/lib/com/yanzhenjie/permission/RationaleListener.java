// Stand-in for yanzhenjie's AndPermission library: asked to explain why permissions are needed.
package com.yanzhenjie.permission;

public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
