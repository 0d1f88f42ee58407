/*
 * Opens a video by its id, first with an app handling the vnd.youtube scheme, and falls back to
 * the web watch page when no app takes that intent.
 */
package com.elmerio.talkenglish.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    /**
     * Opens a video, by its id, in the video app, or else in the browser.
     */
    public static void watchYoutubeVideo(Activity activity, String id) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id)));
        }
    }
}
