/*
 * Checks the server for a newer app version and, when the user asks, downloads it and opens the
 * package installer. getNewVersion reads version JSON and shows a popup when the version is marked
 * valid and its name differs from the installed one; the popup's update button starts download.
 * The download runs on a worker thread and posts progress, then the dialog dismissal and the
 * install step, back through the handler. On Android 8 and later, installing needs the
 * install-unknown-apps grant; without it the handler gets code 90 instead.
 */
package com.torbelor.shypark.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.smtt.sdk.WebView;
import com.torbelor.shypark.model.VersionModel;
import com.torbelor.shypark.util.GsonUtil;
import com.torbelor.shypark.util.HttpRequest;
import com.torbelor.shypark.view.VersionPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 检查新版本，下载并安装
 */
public class VersionRequest {
    private Context context;
    private View view;
    private Handler handler;

    public VersionRequest(Context context, View view, WebView webView, Handler handler) {
        this.context = context;
        this.view = view;
        this.handler = handler;
    }

    public void getNewVersion() {
        HttpRequest.get("http://www.parkservice.example/ShYdPark/Webapi/Version/Version/GetNewVersion", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A failed request or an empty body ends the check silently, as onFailure does.
                if (responseInfo == null || TextUtils.isEmpty(responseInfo.result)) {
                    return;
                }
                VersionModel version = GsonUtil.fromJson(responseInfo.result, VersionModel.class);
                // Any difference counts, not only a higher version: installed "1.2" with server
                // "1.3" or "1.1" both show the popup. If the installed name cannot be read, the
                // fallback "" differs from any non-empty server value.
                if (version != null && version.IsValid && !TextUtils.equals(version.Version, getVersionName())) {
                    showVersion(version.Version);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    private String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private void showVersion(String version) {
        VersionPopupWindow popupWindow = new VersionPopupWindow(context);
        popupWindow.setVersion(version);
        popupWindow.setOnUpdateClickListener(new VersionPopupWindow.OnUpdateClickListener() {
            @Override
            public void onUpdateClick() {
                download();
            }
        });
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 下载新版本安装包，显示进度
     */
    private void download() {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在下载新版本");
        dialog.setCancelable(false);
        dialog.show();
        // The name is fixed, so each download overwrites the previous file.
        final File file = new File(context.getExternalFilesDir(null), "shypark.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL("http://www.parkservice.example/ShYdPark/Webapi/Version/Version/DownloadApk").openConnection();
                    // getContentLength gives -1 when the server sends no length, and the progress
                    // below then stays at 0.
                    final int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int length = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        length += n;
                        // Example: with total 200000, after a first read of 8192 bytes progress is
                        // 819200 / 200000 = 4 percent.
                        final int progress = total > 0 ? length * 100 / total : 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.setProgress(progress);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    // done turns true only after both streams close, so an exception anywhere in
                    // the copy leads to the failure toast.
                    done = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // done is reassigned above, so the posted anonymous class needs this final copy to
                // capture.
                final boolean success = done;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (success) {
                            install(file);
                        } else {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 打开安装界面；Android 8 起未允许安装未知应用时先去设置
     */
    private void install(File file) {
        // On API 26 and later without the install-unknown-apps grant, install sends code 90 and
        // returns; the downloaded file stays in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            handler.sendEmptyMessage(90);
            return;
        }
        // The authority is the package name plus ".fileprovider"; it must match a FileProvider
        // declared in the manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
