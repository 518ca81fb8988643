/*
 * Hosts the app's home page in a WebView and answers its calls through the "$android" bridge:
 * localized labels, feature flags, privacy-policy consent, navigation to the other screens, and
 * starting or stopping the mirroring service. On creation it also looks for an attached USB device
 * or accessory and, if UsbmirrorManager reports mirroring as not started, opens StartAOAActivity
 * to run the permission and capture sequence. Consent is kept as the string "true" in the
 * "UserData" preferences; refusing closes the task's activities and ends the process.
 */
package com.eldevan.eldevan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.eldevan.eldevan.R;
import com.eldevan.eldevan.utils.ServiceUtil;
import com.eldevan.usbmirror.UsbmirrorManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitView();

        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Auto-start needs both conditions: UsbmirrorManager reports not started, and a device or
        // an accessory is found; the accessory lookup runs only when the device lookup returns
        // null.
        if (!UsbmirrorManager.isStarted() && (UsbmirrorManager.getUsbDevice(manager) != null
                || UsbmirrorManager.getUsbAccessory(manager) != null)) {
            startActivity(new Intent(MainActivity.this, StartAOAActivity.class));
        }
    }

    protected void onInitView() {
        setContentView(R.layout.activity_webview);

        webview = findViewById(R.id.web_view);
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        webview.loadUrl("file:///android_asset/index.html");

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // Exposes the annotated methods below to the page under the global name $android.
        webview.addJavascriptInterface(MainActivity.this, "$android");
    }

    @JavascriptInterface
    public String onGetLang() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("app_name",         getResources().getString(R.string.app_name));
        data.put("title_setting",    getResources().getString(R.string.title_setting));
        data.put("title_parameter",  getResources().getString(R.string.title_parameter));
        data.put("title_upgrade",    getResources().getString(R.string.title_upgrade));
        data.put("title_about",      getResources().getString(R.string.title_about));
        data.put("title_transmission", getResources().getString(R.string.title_transmission));
        data.put("title_service_start", getResources().getString(R.string.title_service_start));
        data.put("title_service_stop", getResources().getString(R.string.title_service_stop));
        data.put("privacy_policy",   getResources().getString(R.string.privacy_policy));
        data.put("accept",           getResources().getString(R.string.accept));
        data.put("refuse",           getResources().getString(R.string.refuse));

        return data.toString();
    }

    @JavascriptInterface
    public String onGetData() throws JSONException {
        // Only the language part of the default locale is compared, so zh_CN and zh_TW both give
        // is_lang_cn true, while en_US gives false.
        String language = Locale.getDefault().getLanguage();

        // These three stay false, so the page receives false for transmission, service start and
        // service stop, while the four entries above are fixed at true.
        boolean enableTransmission = false;
        boolean enableServiceStart = false;
        boolean enableServiceStop = false;

        JSONObject data = new JSONObject();
        data.put("is_lang_cn",          language.equals("zh"));

        data.put("enable_setting",      true);
        data.put("enable_parameter",    true);
        data.put("enable_upgrade",      true);
        data.put("enable_about",        true);
        data.put("enable_transmission", enableTransmission);
        data.put("enable_service_start",enableServiceStart);
        data.put("enable_service_stop", enableServiceStop);

        return data.toString();
    }

    @JavascriptInterface
    public String onCheckPrivacyPolicy() {
        // Returns text, not a boolean: "false" until onAcceptPrivacyPolicy has stored "true" under
        // the same key in the same "UserData" file.
        SharedPreferences sharedPreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return sharedPreferences.getString("is_accept_privacy_policy", "false");
    }

    @JavascriptInterface
    public String onAcceptPrivacyPolicy() {
        SharedPreferences sharedPreferences = getSharedPreferences("UserData", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("is_accept_privacy_policy", "true");
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so an
        // immediate onCheckPrivacyPolicy already returns "true".
        editor.apply();

        return "";
    }

    @JavascriptInterface
    public String onRefusePrivacyPolicy() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, then System.exit ends the process; since exit does not return normally, the
        // empty return is never reached.
        finishAffinity();
        System.exit(0);

        return "";
    }

    @JavascriptInterface
    public void onClickSetting() {
        startActivity(new Intent(MainActivity.this, SettingActivity.class));
    }

    @JavascriptInterface
    public void onClickParam() {
        startActivity(new Intent(MainActivity.this, ParamActivity.class));
    }

    @JavascriptInterface
    public void onClickUpdate() {
        startActivity(new Intent(MainActivity.this, UpdateActivity.class));
    }

    @JavascriptInterface
    public void onClickAbout() {
        startActivity(new Intent(MainActivity.this, AboutActivity.class));
    }

    @JavascriptInterface
    public void onClickTransmission() {
        startActivity(new Intent(MainActivity.this, TransmissionActivity.class));
    }

    @JavascriptInterface
    public void onClickServiceStart() {
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // Same device-or-accessory test as onCreate but without the isStarted check, and the toast
        // is shown as soon as StartAOAActivity is launched, before any permission or capture
        // consent.
        if (UsbmirrorManager.getUsbDevice(manager) != null || UsbmirrorManager.getUsbAccessory(manager) != null) {
            startActivity(new Intent(MainActivity.this, StartAOAActivity.class));

            Toast.makeText(this, "服务启动成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "没有连接设备", Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void onClickServiceStop() {
        // Which toast appears depends only on the boolean ServiceUtil.Stop returns.
        if (ServiceUtil.Stop(this)) {
            Toast.makeText(this, "服务停止成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "服务停止失败", Toast.LENGTH_SHORT).show();
        }
    }
}
