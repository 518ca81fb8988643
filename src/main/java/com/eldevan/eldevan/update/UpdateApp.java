/*
 * Fetches a small JSON version file on a background thread and answers on the handler's thread
 * with either a toast or an update dialog. checkVersion starts the work, and show funnels every
 * result through the handler. destroy sets a flag that drops any result still waiting and
 * dismisses an open dialog. The handler must run on a thread that can show UI, since results
 * create toasts and dialogs there.
 */
package com.eldevan.eldevan.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.eldevan.eldevan.R;
import com.eldevan.eldevan.utils.ApplicationUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the update server's version file, {"version": "...", "url": "..."}, and offers the newer
 * version's download.
 */
public class UpdateApp {
    /**
     * The update server on this machine, as run from stubs/UpdateServer.java; the "update_url"
     * preference in UserData points elsewhere.
     */
    public static final String DEFAULT_UPDATE_URL = "http://localhost:8080/version.json";

    private final Context mContext;
    private final Handler mHandler;
    /**
     * Volatile because destroy and the posted results may run on different threads.
     */
    private volatile boolean mDestroyed;
    /**
     * Holds the last dialog shown, so destroy can dismiss it.
     */
    private AlertDialog mDialog;

    public UpdateApp(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * Reads the address on the calling thread; only the network read and the JSON parsing run on
     * the new thread.
     */
    public void checkVersion() {
        final String address = mContext.getSharedPreferences("UserData", Context.MODE_PRIVATE)
                .getString("update_url", DEFAULT_UPDATE_URL);
        new Thread(() -> {
            String body;
            try {
                body = read(address);
            } catch (IOException e) {
                // Any I/O failure, including a timeout or an HTTP error status, ends here with the
                // network toast.
                show(() -> toast(R.string.error_network));
                return;
            }
            try {
                JSONObject file = new JSONObject(body);
                String version = file.getString("version");
                String url = file.getString("url");
                // Only a strictly newer server version offers the download; an equal or older one
                // shows the up-to-date toast.
                if (compareVersions(version, ApplicationUtil.getVersionName(mContext)) > 0) {
                    show(() -> confirm(version, url));
                } else {
                    show(() -> toast(R.string.tips_latest_version));
                }
            } catch (JSONException | NumberFormatException e) {
                show(() -> toast(R.string.error_get_version));
            }
        }, "UpdateCheckThread").start();
    }

    /**
     * Does not stop a check already running; it only makes its pending result a no-op.
     */
    public void destroy() {
        mDestroyed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Compares dotted versions number by number, so 1.10.0 is newer than 1.9.0.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        // The shorter version is padded with 0, so "1.2" against "1.2.0" compares 1=1, 2=2, 0=0
        // and returns 0.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Returns the sign of the first unequal part, e.g. "1.10.0" against "1.9.0" gives 10
            // vs 9 and a positive result.
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
                    i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static String read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Each timeout is 5 seconds, so an unreachable or silent server ends in an IOException
        // rather than a hang.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // For an HTTP error status, getInputStream throws, so only a successful response body is
        // returned.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs after the stream closes, even when reading fails.
            connection.disconnect();
        }
    }

    private void show(Runnable answer) {
        // The destroyed flag is checked when the task runs, not when it is posted, so a result
        // queued just before destroy is still dropped.
        mHandler.post(() -> {
            if (!mDestroyed) {
                answer.run();
            }
        });
    }

    private void toast(int message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    private void confirm(String version, String url) {
        // The URL from the server is opened as-is by whatever app handles ACTION_VIEW.
        mDialog = new AlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.confirm_update_version, version))
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
