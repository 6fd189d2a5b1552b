// Stand-in for yanzhenjie's AndPermission library: the user's answer to a rationale.
package com.yanzhenjie.permission;

public interface Rationale {

    void resume();

    void cancel();
}
