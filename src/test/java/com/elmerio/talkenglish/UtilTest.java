/*
 * Checks three helpers with no screen involved: UIUtil.toTimeAudio's minutes-and-seconds format,
 * the file path FileUtils gives a cached URL and how CACHE_PATH redirects it, and the round trip
 * of a stored JSON list through StorageUtil.
 */
package com.elmerio.talkenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elmerio.talkenglish.util.FileUtils;
import com.elmerio.talkenglish.util.StorageUtil;
import com.elmerio.talkenglish.util.UIUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the helpers that the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timesShowAsMinutesAndSeconds() {
        // Milliseconds are truncated to whole seconds, so 999 gives 00:00 and 65000 gives 01:05.
        // 4500000 gives 75:00, so minutes never roll over into hours.
        assertEquals("00:00", UIUtil.toTimeAudio(999));
        assertEquals("01:05", UIUtil.toTimeAudio(65000));
        assertEquals("75:00", UIUtil.toTimeAudio(4500000));
    }

    @Test
    public void audioIsSavedUnderItsNameInTheStoredFolder() throws Exception {
        String url = "http://localhost:8000/audio/lesson101.mp3";
        // The file name is the URL's last path segment, placed in the folder dirPath gives.
        assertEquals(new File(FileUtils.dirPath(context), "lesson101.mp3").getPath(), FileUtils.filePath(context, url));
        File folder = new File(context.getFilesDir(), "other");
        // Once CACHE_PATH points at another folder, fileExists looks there: false until the file
        // is created in it, true afterwards.
        StorageUtil.storeString(context, "CACHE_PATH", folder.getPath());
        assertFalse(FileUtils.fileExists(context, url));
        assertTrue(folder.mkdirs() && new File(folder, "lesson101.mp3").createNewFile());
        assertTrue(FileUtils.fileExists(context, url));
    }

    @Test
    public void storedListReadsBackInOrder() throws Exception {
        ArrayList<JSONObject> rows = new ArrayList<>();
        rows.add(new JSONObject().put("id", 101).put("title", "Saying Hello"));
        rows.add(new JSONObject().put("id", 102).put("title", "Asking for Help"));
        StorageUtil.storeAudio(context, rows, "recent");
        ArrayList<JSONObject> read = StorageUtil.loadAudio(context, "recent");
        assertEquals(2, read.size());
        assertEquals(102, read.get(1).getInt("id"));
        // A key that was never stored reads back as an empty list, not null.
        assertTrue(StorageUtil.loadAudio(context, "missing").isEmpty());
    }
}
