/*
 * View helpers that post image and background changes to the view's queue, along with the screen
 * width, a minutes:seconds time text and a lookup of a drawable by name.
 */
package com.elmerio.talkenglish.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

public class UIUtil {

    /**
     * Sets the image on the view's own thread, so any thread may call it.
     */
    public static void setImageResource(final ImageView view, final int resId) {
        // post runs the change later, not at once, even when called on the main thread.
        view.post(() -> view.setImageResource(resId));
    }

    /**
     * Sets the background on the view's own thread, so any thread may call it.
     */
    public static void setBackgroundResource(final View view, final int resId) {
        view.post(() -> view.setBackgroundResource(resId));
    }

    /**
     * The screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Milliseconds as "mm:ss"; whole minutes go on past 59.
     */
    public static String toTimeAudio(long millis) {
        // Integer division drops the leftover milliseconds: 65999 gives 65 seconds, shown as
        // 01:05, and 3600000 gives 60:00.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The id of the drawable with this name, or 0 when there is none.
     */
    public static int getDrawable(Context context, String name) {
        // getIdentifier gives 0 when no drawable has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
