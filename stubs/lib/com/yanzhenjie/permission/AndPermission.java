// Stand-in for yanzhenjie's AndPermission library: checks the device's permission state and reports
// it to the listener; a rationale dialog lets the user check again or give up.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.lorvaria.permission.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /** A dialog (not yet shown) whose buttons call rationale.resume() and rationale.cancel(). */
    public static AlertDialog rationaleDialog(Context context, final Rationale rationale) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.permission_title_permission_rationale)
                .setMessage(R.string.permission_message_permission_rationale)
                .setPositiveButton(R.string.permission_resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.resume();
                    }
                })
                .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rationale.cancel();
                    }
                })
                .create();
    }

    public static class Request {

        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];
        private PermissionListener listener;
        private RationaleListener rationaleListener;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int code) {
            requestCode = code;
            return this;
        }

        public Request permission(String... names) {
            permissions = names;
            return this;
        }

        /**
         * Accepts only a PermissionListener; an object using annotated result methods, which
         * AndPermission also accepts, throws ClassCastException here.
         */
        public Request callback(Object permissionListener) {
            listener = (PermissionListener) permissionListener;
            return this;
        }

        public Request rationale(RationaleListener rationaleListener) {
            this.rationaleListener = rationaleListener;
            return this;
        }

        /**
         * Never asks the system for the denied permissions, unlike AndPermission, which shows the
         * system request dialog; this only reports the grants already in place.
         */
        public void start() {
            final List<String> denied = denied();
            if (denied.isEmpty()) {
                listener.onSucceed(requestCode, Arrays.asList(permissions));
                return;
            }
            if (rationaleListener != null) {
                for (String p : denied) {
                    if (activity.shouldShowRequestPermissionRationale(p)) {
                        rationaleListener.showRequestPermissionRationale(requestCode, new Rationale() {
                            @Override
                            public void resume() {
                                // Resuming re-checks the current grants instead of sending the
                                // request again, as the library does.
                                List<String> still = denied();
                                if (still.isEmpty()) {
                                    listener.onSucceed(requestCode, Arrays.asList(permissions));
                                } else {
                                    listener.onFailed(requestCode, still);
                                }
                            }

                            @Override
                            public void cancel() {
                                listener.onFailed(requestCode, denied);
                            }
                        });
                        return;
                    }
                }
            }
            listener.onFailed(requestCode, denied);
        }

        private List<String> denied() {
            List<String> list = new ArrayList<String>();
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    list.add(p);
                }
            }
            return list;
        }
    }
}
