/*
 * Reaches the settings screen through the launcher's menu, flips two switches and reads what they
 * store. It then moves the cache through the directory chooser. The test makes a cache folder
 * holding one file and an empty sibling folder named saved, then replays the chooser's result into
 * the settings screen three times: a new folder (the file moves and CACHE_PATH changes), the same
 * folder (a toast only), and a path that cannot be created (nothing changes). The steps must run
 * in this order, because the last two rely on saved already being the folder in use.
 */
package com.elmerio.talkenglish;

import static com.elmerio.talkenglish.TestSupport.tap;
import static com.elmerio.talkenglish.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmerio.talkenglish.util.FileUtils;
import com.elmerio.talkenglish.util.StorageUtil;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings switches store what the screens read, and a new cache folder takes the
 * cached files along.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchesStoreTheOptionsAndTheChosenFolderTakesTheCache() throws Exception {
        TabActivity launcher = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(launcher).clickMenuItem(R.id.menu_settings);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Lets work posted while the screen starts finish before the switches are clicked.
        shadowOf(Looper.getMainLooper()).idle();

        settings.findViewById(R.id.switch_auto_stop).performClick();
        settings.findViewById(R.id.switch_cache).performClick();
        // Each switch is clicked once: AUTO_STOP becomes true and CACHE_KEY false. The defaults
        // passed are the opposite values, so a key that was never written fails the check.
        assertTrue(StorageUtil.loadBool(settings, "AUTO_STOP", false));
        assertFalse(StorageUtil.loadBool(settings, "CACHE_KEY", true));

        File cache = new File(FileUtils.dirPath(settings));
        File saved = new File(cache.getParentFile(), "saved");
        // The && chain stops at the first step that fails, and the assertion then reports it.
        assertTrue(cache.mkdirs() && saved.mkdirs() && new File(cache, "lesson101.mp3").createNewFile());

        settings.findViewById(R.id.btn_cache_path).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The result for this request code is what the settings screen acts on, so it is replayed
        // with request.intent below.
        assertEquals(300, request.requestCode);
        Activity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, request.intent).setup().get();
        // The chooser shows the folder's path, "Select" and the folders under it.
        ViewGroup chooserView = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // The chooser starts in the cache folder; ".." moves to its parent, where saved is listed.
        tap(chooser, (ListView) chooserView.getChildAt(2), "..");
        tap(chooser, (ListView) chooserView.getChildAt(2), "saved");
        chooserView.getChildAt(1).performClick();
        // The chooser's result code 1 and its result intent are passed unchanged to the settings
        // screen.
        assertEquals(1, shadowOf(chooser).getResultCode());
        Intent answer = shadowOf(chooser).getResultIntent();

        // The replayed result opens a confirmation dialog. Confirming starts the move in the
        // background, so the moved file is awaited before CACHE_PATH is checked.
        shadowOf(settings).receiveResult(request.intent, 1, answer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(saved, "lesson101.mp3").exists());
        assertEquals(saved.getAbsolutePath(), StorageUtil.loadString(settings, "CACHE_PATH", ""));
        assertFalse(new File(cache, "lesson101.mp3").exists());

        // saved is now the folder in use, so choosing it again only shows a toast and opens no
        // dialog.
        shadowOf(settings).receiveResult(request.intent, 1, answer);
        assertEquals("Same folder", ShadowToast.getTextOfLatestToast());

        // A folder that cannot be made keeps the files and the folder in use, and says so.
        File blocked = new File(saved, "lesson101.mp3/audio");
        // lesson101.mp3 is a file, so no folder can be created under it. The move fails after
        // confirmation, CACHE_PATH stays on saved, and the file stays where it is.
        shadowOf(settings).receiveResult(request.intent, 1, new Intent().putExtra("selected_dir", blocked.getPath()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "The audio files could not be moved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(saved.getAbsolutePath(), StorageUtil.loadString(settings, "CACHE_PATH", ""));
        assertTrue(new File(saved, "lesson101.mp3").exists());
    }
}
