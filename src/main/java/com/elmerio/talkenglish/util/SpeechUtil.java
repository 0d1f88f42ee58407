/*
 * Keeps one TextToSpeech engine bound to the application context and speaks text through it. The
 * engine starts asynchronously, and US English is set only in onInit once the engine reports
 * success.
 */
package com.elmerio.talkenglish.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * One TextToSpeech engine for the app, speaking English.
 */
public class SpeechUtil implements TextToSpeech.OnInitListener {

    private static SpeechUtil instance;
    private final Context context;
    private final TextToSpeech textToSpeech;

    private SpeechUtil(Context context) {
        this.context = context;
        textToSpeech = new TextToSpeech(context, this);
    }

    public static synchronized SpeechUtil getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A new engine is made whenever the application context differs from the one held, so a
        // new application gets its own engine.
        if (instance == null || instance.context != application) instance = new SpeechUtil(application);
        return instance;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) textToSpeech.setLanguage(Locale.US);
    }

    public void say(String text) {
        // QUEUE_FLUSH cuts off whatever is being spoken, and the text also serves as the utterance
        // id.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }
}
