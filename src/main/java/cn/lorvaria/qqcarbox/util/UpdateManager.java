/*
 * Checks for a newer app version through the shared Volley queue and offers to download it. The
 * JSON at the url must have versionCode; when that is higher than the installed one, versionName
 * and downloadUrl are also required. A dialog then lets the user start DownloadServices with a
 * GGData that names the download. Failures and the up-to-date case show a toast only when
 * isShowMsg is true.
 */
package cn.lorvaria.qqcarbox.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.lorvaria.qqcarbox.MainApplication;
import cn.lorvaria.qqcarbox.R;
import cn.lorvaria.qqcarbox.data.GGData;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本：服务器版本号大于已安装的版本号时提示下载
 */
public class UpdateManager {

    private static UpdateManager updateManager;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        return updateManager;
    }

    /**
     * @param isShowMsg 是否提示"已是最新版本"和检查失败
     */
    public void checkAppUpdate(final Context context, final boolean isShowMsg, String url) {
        // A null request body makes JsonObjectRequest send a GET.
        MainApplication.queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int versionCode = response.getInt("versionCode");
                    // The installed versionCode is read on each check, and a server value equal to
                    // it counts as up to date.
                    int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (versionCode > current) {
                        // A missing versionName or downloadUrl throws and goes to the failure
                        // branch; a missing updateLog only leaves the message empty.
                        showUpdateDialog(context, response.getString("versionName"),
                                response.getString("downloadUrl"), response.optString("updateLog"));
                    } else if (isShowMsg) {
                        ToastUtils.show(context, "已经是最新版本了");
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    // A malformed reply is handled the same way as a network error.
                    showFailed(context, isShowMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showFailed(context, isShowMsg);
            }
        }));
    }

    private static void showFailed(Context context, boolean isShowMsg) {
        if (isShowMsg) {
            ToastUtils.show(context, "检查更新失败");
        }
    }

    private void showUpdateDialog(final Context context, final String versionName, final String downloadUrl,
                                  String updateLog) {
        // The dialog needs a context that can host a window; the negative button has no listener,
        // so it just dismisses.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionName)
                .setMessage(updateLog)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GGData data = new GGData();
                        // The app name and version are joined without a space, for example the app
                        // name followed directly by "2.1".
                        data.setName(context.getString(R.string.app_name) + versionName);
                        data.setUrl(downloadUrl);
                        Intent intent = new Intent(context, DownloadServices.class);
                        // GGData travels under the key "addata", which the receiving service must
                        // read.
                        intent.putExtra("addata", data);
                        context.startService(intent);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
