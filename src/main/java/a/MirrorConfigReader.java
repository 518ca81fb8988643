/*
 * Chooses the mirror size from UsbmirrorManager's settings, then orients it. A custom size wins
 * over full mode, and full mode wins over the resolution preset. The resulting sides are then
 * sorted, so orientation depends only on the portrait test and not on how the source size was
 * given.
 */
package a;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

import com.eldevan.usbmirror.UsbmirrorManager;

/**
 * Builds the mirror config from the current settings.
 */
public class MirrorConfigReader {

    /**
     * Reads UsbmirrorManager's static settings at call time, so a later call (after
     * UsbmirrorManager.restart) picks up changed modes or a new device orientation.
     */
    public static MirrorConfig read(Context context) {
        int width;
        int height;
        // Both sides must be positive; UsbmirrorManager.stop resets them to 0, and a service
        // started without size extras passes 0, which falls through to the next cases.
        if (UsbmirrorManager.getMirrorWidth() > 0 && UsbmirrorManager.getMirrorHeight() > 0) {
            // The custom size that mirroring started with
            width = UsbmirrorManager.getMirrorWidth();
            height = UsbmirrorManager.getMirrorHeight();
        } else if (UsbmirrorManager.getFullMode() != 0) {
            // Full mode takes the display's real size, including system bars, in its current
            // rotation; the sort below makes that rotation irrelevant.
            Point size = new Point();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
            width = size.x;
            height = size.y;
        } else {
            // The preset gives the short side; the long side is 16/9 of it.
            width = UsbmirrorManager.getMirrorResolution();
            // With the default preset of 720 this gives 720 * 16 / 9 = 1280; integer division
            // truncates any fraction.
            height = width * 16 / 9;
        }
        // Portrait when vertical mode is forced on, or when auto-revolve is on and the device is
        // currently held upright; otherwise landscape.
        boolean portrait = UsbmirrorManager.getVerticalMode() != 0
                || (UsbmirrorManager.getVerticalAutoRevolve() != 0
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        if (portrait) {
            return new MirrorConfig(shortSide, longSide, 16000000, 24, 60);
        }
        // Landscape puts the long side first, e.g. the 720 preset yields 1280 x 720, and portrait
        // would yield 720 x 1280.
        return new MirrorConfig(longSide, shortSide, 16000000, 24, 60);
    }
}
