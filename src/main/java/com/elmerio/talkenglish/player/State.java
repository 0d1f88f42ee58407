/*
 * Playback states of ProPlayer, which counts only PLAYING as playing.
 */
package com.elmerio.talkenglish.player;

public enum State {
    NO,
    PREPARE,
    PLAYING,
    PAUSE,
    LOSS_PAUSE,
    STOP,
    WAITING
}
