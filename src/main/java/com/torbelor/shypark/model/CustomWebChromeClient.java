/*
 * Passes the web view's file-picker requests to a callback owner. The single-URI openFileChooser
 * form passes its accept type along, and the onShowFileChooser form passes only the multi-URI
 * callback.
 */
package com.torbelor.shypark.model;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页选择文件时交给回调处理
 */
public class CustomWebChromeClient extends WebChromeClient {
    private OpenFileChooserCallBack callBack;

    public CustomWebChromeClient(Context context, OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        callBack.openFileChooserCallBack(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        callBack.showFileChooserCallBack(filePathCallback);
        // Returning true tells the web view that the callback will be answered, so the owner must
        // eventually call onReceiveValue, even with null, for later pickers to open.
        return true;
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);

        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback);
    }
}
