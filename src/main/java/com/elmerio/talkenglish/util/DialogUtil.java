/*
 * Builds the app's AlertDialogs without showing them; callers call show. Every answer goes back as
 * a string through one CallbackListener.DialogListener, so callers tell answers apart by that
 * string. The choice dialogs read the stored value through StorageUtil only to mark the checked
 * item, and leave storing the new pick to the listener.
 */
package com.elmerio.talkenglish.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Html;
import android.webkit.WebSettings;

import com.elmerio.talkenglish.R;
import com.elmerio.talkenglish.listener.CallbackListener;

import java.util.Arrays;

/**
 * The app's dialogs. A choice dialog opens on the stored value and gives the chosen one.
 */
public class DialogUtil {

    /**
     * Speed choices in the order they are listed. A stored SPEED value must match one of them
     * exactly, so a stored "1" would leave no item checked.
     */
    private static final String[] SPEEDS = {"0.5", "0.75", "1.0", "1.25", "1.5", "2.0"};

    /**
     * The text is parsed as HTML, so tags such as <b> show as styling; the OK button has no
     * listener and only closes the dialog.
     */
    public static Dialog meaningDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(text))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Gives the name of a WebSettings.TextSize.
     */
    public static Dialog textSizeDialog(Activity activity, final CallbackListener.DialogListener listener) {
        // Names are taken in the enum's declaration order, so an item's index equals the
        // constant's ordinal; ContentTest clicks LARGER.ordinal() relying on this.
        WebSettings.TextSize[] sizes = WebSettings.TextSize.values();
        final String[] names = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++) names[i] = sizes[i].name();
        // NORMAL is checked when nothing is stored under WEB_TEXT_SIZE yet.
        String current = StorageUtil.loadString(activity, "WEB_TEXT_SIZE", WebSettings.TextSize.NORMAL.name());
        return choiceDialog(activity, R.string.title_text_size, names, current, listener);
    }

    /**
     * Gives a playback speed such as "1.5".
     */
    public static Dialog speedDialog(Activity activity, final CallbackListener.DialogListener listener) {
        // The default "1.0" is one of SPEEDS, so a fresh install shows it checked.
        String current = StorageUtil.loadString(activity, "SPEED", "1.0");
        return choiceDialog(activity, R.string.title_speed, SPEEDS, current, listener);
    }

    private static Dialog choiceDialog(Activity activity, int title, final String[] values, String current,
                                       final CallbackListener.DialogListener listener) {
        // indexOf gives -1 when current is not among values, and -1 leaves no item checked.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(values, Arrays.asList(values).indexOf(current), (dialog, which) -> {
                    // Closes first, then hands over the string at the tapped position, e.g. which
                    // = 4 in SPEEDS gives "1.5".
                    dialog.dismiss();
                    listener.onCallback(values[which]);
                })
                .create();
    }

    /**
     * Gives "-1" to reset the answers and "1" to show them.
     */
    public static AlertDialog resultDialog(Activity activity, String title, String message,
                                           final CallbackListener.DialogListener listener) {
        // Both buttons close the dialog as well as calling back; leaving by the back key gives no
        // callback at all.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.show_answers, (dialog, which) -> listener.onCallback("1"))
                .setNegativeButton(R.string.reset_answers, (dialog, which) -> listener.onCallback("-1"))
                .create();
    }

    /**
     * Asks before the cached files move; gives "OK" when they may.
     */
    public static AlertDialog moveDialog(Activity activity, String message, final CallbackListener.DialogListener listener) {
        // Cancel only closes the dialog, so the listener hears nothing but "OK".
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onCallback("OK"))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
