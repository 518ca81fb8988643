/*
 * Shows the mirror settings page in a WebView and lets it read and change mirroring options
 * through the "$android" bridge. onGetData reports whether the mirror link is open, the
 * orientation and full-screen options held by UsbmirrorManager, and the custom resolution kept in
 * the "MirrorPrefs" preferences; the onChange methods write back to those same two stores. The
 * stored custom resolution is what StartAOAActivity.startService reads when it next starts the
 * mirroring service.
 */
package com.eldevan.eldevan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

public class SettingActivity extends Activity {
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
        webview.loadUrl("file:///android_asset/setting.html");

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webview.addJavascriptInterface(SettingActivity.this, "$android");
    }

    @JavascriptInterface
    public String onGetLang() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("title",           getResources().getString(R.string.title_setting));
        data.put("vertical_mode",   getResources().getString(R.string.vertical_mode));
        data.put("vertical_auto_revolve", getResources().getString(R.string.vertical_auto_revolve));
        data.put("full_mode",       getResources().getString(R.string.full_mode));
        data.put("mirror_resolution",
                                    getResources().getString(R.string.mirror_resolution));
        data.put("custom",          getResources().getString(R.string.custom));
        data.put("width",           getResources().getString(R.string.width));
        data.put("height",          getResources().getString(R.string.height));
        data.put("auto",            getResources().getString(R.string.auto));
        data.put("ok",              getResources().getString(R.string.ok));
        data.put("cancel",          getResources().getString(R.string.cancel));
        data.put("tips",            getResources().getString(R.string.tips));
        data.put("tips_connected_device",
                                    getResources().getString(R.string.tips_connected_device));
        data.put("tips_effect_restart",
                                    getResources().getString(R.string.tips_effect_restart));
        data.put("tips_custom_resolutions",
                                    getResources().getString(R.string.tips_custom_resolutions));

        return data.toString();
    }

    @JavascriptInterface
    public String onGetData() throws JSONException {
        JSONObject state = new JSONObject();
        // The connected flag is taken from UsbmirrorManager.isOpened at the moment the page asks.
        state.put("connected", UsbmirrorManager.isOpened());

        SharedPreferences preference = getSharedPreferences("MirrorPrefs", Context.MODE_PRIVATE);
        // Until a resolution is saved the page sees custom false with 720 by 1280, the same
        // defaults StartAOAActivity.startService uses for these keys.
        boolean mirrorResolutionCustom = preference.getBoolean("mirror_resolution_custom", false);
        int mirrorResolutionWidth = preference.getInt("mirror_resolution_width", 720);
        int mirrorResolutionHeight = preference.getInt("mirror_resolution_height", 1280);

        JSONObject enables = new JSONObject();
        // enable_mirror_resolution is fixed at false, whatever the stored settings are.
        enables.put("enable_mirror_resolution", false);

        JSONObject settings = new JSONObject();
        // Resolution, orientation, rotation and full-screen values come from UsbmirrorManager,
        // while the three mirror_resolution_* entries come from preferences.
        settings.put("resolution",      UsbmirrorManager.getMirrorResolution());
        settings.put("verticalMode",    UsbmirrorManager.getVerticalMode());
        settings.put("verticalAutoRevolve", UsbmirrorManager.getVerticalAutoRevolve());
        settings.put("fullMode",        UsbmirrorManager.getFullMode());
        settings.put("mirror_resolution_custom", mirrorResolutionCustom);
        settings.put("mirror_resolution_width", mirrorResolutionWidth);
        settings.put("mirror_resolution_height", mirrorResolutionHeight);

        JSONObject data = new JSONObject();
        data.put("state", state);
        data.put("enables", enables);
        data.put("settings", settings);

        return data.toString();
    }

    @JavascriptInterface
    public void onClickBack() {
        finish();
    }

    @JavascriptInterface
    public void onChangeVerticalMode(String mode) {
        // The page passes the mode as text; anything that is not a decimal integer makes parseInt
        // throw NumberFormatException before any mode is set.
        UsbmirrorManager.setVerticalMode(Integer.parseInt(mode));
    }

    @JavascriptInterface
    public void onChangeVerticalAutoMode(int value) {
        UsbmirrorManager.setVerticalAutoRevolve(value);
    }

    @JavascriptInterface
    public void onChangeFullMode(int value) {
        UsbmirrorManager.setFullMode(value);
    }

    @JavascriptInterface
    public void onChangeMirrorResolution(boolean custom, int width, int height) {
        // All three values are stored together with no range checks; width and height are saved
        // even when custom is false, but StartAOAActivity forwards them to the service only when
        // custom is true.
        SharedPreferences preference = getSharedPreferences("MirrorPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("mirror_resolution_custom", custom);
        editor.putInt("mirror_resolution_width", width);
        editor.putInt("mirror_resolution_height", height);
        editor.apply();
    }
}
