/*
 * Shows a bundled about page in a WebView and serves it through a "$android" script bridge. The
 * page pulls localized labels from onGetLang and the installed version name from onGetData, both
 * as JSON text, and calls back to close the screen or start a version check. The UpdateApp helper
 * is built in onCreate with a main-thread Handler, used by the version-check callback, and
 * released in onDestroy.
 */
package com.eldevan.eldevan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldevan.eldevan.R;
import com.eldevan.eldevan.update.UpdateApp;
import com.eldevan.eldevan.utils.ApplicationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity {
    private UpdateApp mUpdate;
    private WebView webview;

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread no matter which
     * thread posts it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUpdate = new UpdateApp(this, mHandler);
        onInitView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mUpdate is assigned only in onCreate; the null check keeps teardown from throwing if
        // that assignment never happened.
        if (mUpdate != null) {
            mUpdate.destroy();
        }
    }

    protected void onInitView() {
        setContentView(R.layout.activity_webview);

        webview = findViewById(R.id.web_view);
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl("file:///android_asset/about.html");
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("console", message);
            }
        });

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // Makes each @JavascriptInterface method of this activity callable from page scripts as
        // $android.methodName(); methods without the annotation stay hidden from the page.
        webview.addJavascriptInterface(AboutActivity.this, "$android");
    }

    @JavascriptInterface
    public String onGetLang() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("title",           getResources().getString(R.string.title_about));
        data.put("app_name",        getResources().getString(R.string.app_name));
        data.put("version_current", getResources().getString(R.string.version_current));
        data.put("version_check",   getResources().getString(R.string.version_check));

        return data.toString();
    }

    @JavascriptInterface
    public String onGetData() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("version", ApplicationUtil.getVersionName(this));

        JSONObject data = new JSONObject();
        data.put("info", info);

        return data.toString();
    }

    @JavascriptInterface
    public void onClickBack() {
        finish();
    }

    @JavascriptInterface
    public void onClickCheckVersion() {
        mUpdate.checkVersion();
    }
}
