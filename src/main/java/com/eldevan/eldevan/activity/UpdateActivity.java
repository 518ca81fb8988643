package com.eldevan.eldevan.activity;

import android.webkit.JavascriptInterface;

import com.eldevan.eldevan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upgrade screen: the about page with its version check, under its own title.
 */
public class UpdateActivity extends AboutActivity {

    @Override
    @JavascriptInterface
    public String onGetLang() throws JSONException {
        JSONObject data = new JSONObject(super.onGetLang());
        data.put("title", getResources().getString(R.string.title_upgrade));

        return data.toString();
    }
}
