/*
 * Shows the parameter page in a WebView and, through the "$android" bridge, gives it localized
 * labels and the phone's display size and refresh rate as JSON text. The page's back action
 * finishes the activity.
 */
package com.eldevan.eldevan.activity;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldevan.eldevan.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamActivity extends Activity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitView();
    }

    protected void onInitView() {
        setContentView(R.layout.activity_webview);

        webview = findViewById(R.id.web_view);
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl("file:///android_asset/param.html");

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webview.addJavascriptInterface(ParamActivity.this, "$android");
    }

    @JavascriptInterface
    public String onGetLang() throws JSONException {
        JSONObject data = new JSONObject();
        // Each label is read from string resources, so the page shows them in the current locale.
        data.put("title",           getResources().getString(R.string.title_parameter));
        data.put("screen_info",     getResources().getString(R.string.screen_info));
        data.put("screen_width",    getResources().getString(R.string.screen_width));
        data.put("screen_height",   getResources().getString(R.string.screen_height));
        data.put("screen_rate",     getResources().getString(R.string.screen_rate));

        return data.toString();
    }

    @JavascriptInterface
    public String onGetData() throws JSONException {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize reports the full display in pixels, including areas covered by system bars,
        // rather than the usable app area.
        getWindowManager().getDefaultDisplay().getRealSize(size);

        JSONObject screen = new JSONObject();
        screen.put("width", size.x);
        screen.put("height", size.y);
        // The rate is truncated to a whole number and sent as a string: 59.94 Hz becomes "59" and
        // 120.0 becomes "120", while width and height stay numbers.
        screen.put("rate", String.valueOf((int) display.getRefreshRate()));

        JSONObject data = new JSONObject();
        // For a 1080 by 2400 screen at 60 Hz the result is
        // {"phone":{"width":1080,"height":2400,"rate":"60"}}.
        data.put("phone", screen);

        return data.toString();
    }

    @JavascriptInterface
    public void onClickBack() {
        finish();
    }
}
