/*
 * Declares the interfaces that dialogs, adapters and the player service use to call back into
 * their screens. PlayerService delivers every PlayerViewListener call on the main thread.
 */
package com.elmerio.talkenglish.listener;

import org.json.JSONObject;

/**
 * The callbacks that dialogs, adapters and the players hand back to their screens.
 */
public interface CallbackListener {

    /**
     * A dialog's choice, as text.
     */
    interface DialogListener {
        void onCallback(String result);
    }

    /**
     * A row's own control was tapped.
     */
    interface AdapterCallback {
        void onCallback(JSONObject jsonObject);

        void showAds();
    }

    /**
     * What PlayerService and ProPlayer report to the screen that shows them.
     */
    interface PlayerViewListener {
        void updateData(JSONObject jsonObject);

        void onPreparedAudio(int duration);

        void onDuration(int duration);

        void onCompletedAudio();

        void onPaused();

        void onPlaying();

        void onKill();

        void onCache();

        /**
         * Sent about every 200 ms while a track plays, with the position in milliseconds.
         */
        void onTimeChanged(long currentPosition);

        /**
         * true when a track starts loading, and false once it plays or fails.
         */
        void onPreparing(boolean isPreparing);

        void onDownloading(boolean downloading);

        void onDownloadSuccess();
    }
}
