/*
 * Activity whose whole UI is a WebView page that reads its labels and the link state from this
 * object through a JavaScript bridge. onCreate builds the view, and after that the page calls the
 * bridge methods whenever it wants. Each data call reads UsbmirrorManager's static state afresh,
 * so the answer reflects the moment of the call.
 */
package com.eldevan.eldevan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldevan.eldevan.R;
import com.eldevan.usbmirror.UsbmirrorManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that shows transmission.html: whether the USB link is open and mirroring runs.
 */
public class TransmissionActivity extends Activity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitView();
    }

    /**
     * Kept separate from onCreate, so a subclass can override it.
     */
    protected void onInitView() {
        setContentView(R.layout.activity_webview);

        webview = findViewById(R.id.web_view);
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        // Loads the bundled transmission.html asset; the settings below are applied right after on
        // the same WebView.
        webview.loadUrl("file:///android_asset/transmission.html");

        WebSettings webSettings = webview.getSettings();
        // The page's script is what calls the bridge, so without JavaScript no labels or state
        // would appear.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // Exposes this activity to the page as $android; only methods marked @JavascriptInterface
        // are callable from script.
        webview.addJavascriptInterface(TransmissionActivity.this, "$android");
    }

    @JavascriptInterface
    public String onGetLang() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("title",           getResources().getString(R.string.title_transmission));
        data.put("connected",       getResources().getString(R.string.tips_connected_device));
        data.put("disconnected",    getResources().getString(R.string.tips_disconnected_device));
        data.put("mirroring",       getResources().getString(R.string.tips_recording));
        data.put("stopped",         getResources().getString(R.string.stop));

        return data.toString();
    }

    @JavascriptInterface
    public String onGetData() throws JSONException {
        JSONObject state = new JSONObject();
        // True when either an accessory stream or a host-mode device connection is held.
        state.put("connected", UsbmirrorManager.isOpened());
        state.put("started", UsbmirrorManager.isStarted());

        JSONObject data = new JSONObject();
        // The flags are nested under "state" rather than placed at the top level.
        data.put("state", state);

        return data.toString();
    }

    @JavascriptInterface
    public void onClickBack() {
        // Called from the page's back control; closes this screen only.
        finish();
    }
}
