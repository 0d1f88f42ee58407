/*
 * Robolectric tests that open the Phone Calls page from Business English and read the HTML the
 * WebView last loaded through loadDataWithBaseURL. They check the day and night text colours, and
 * that the text size dialog updates both the WebView and WEB_TEXT_SIZE. They also check that an
 * audio link on the page reaches MediaPlayer under a rewritten address.
 */
package com.elmerio.talkenglish;

import static com.elmerio.talkenglish.TestSupport.openFromLauncher;
import static com.elmerio.talkenglish.TestSupport.tap;
import static com.elmerio.talkenglish.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elmerio.talkenglish.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * Content pages, with night mode, text size and their audio links.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    private static String page(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        // Before any load the shadow has nothing, so an empty string lets waitFor keep polling
        // instead of failing on null.
        return loaded == null ? "" : loaded.data;
    }

    private Activity openPhoneCalls() {
        Activity business = openFromLauncher(0, "Business English");
        Activity content = tap(business, business.findViewById(android.R.id.list), "Phone Calls");
        // The page counts as ready only once the row's own text is in the loaded HTML.
        waitFor(() -> page(content.findViewById(R.id.webView)).contains("Say who you are first."));
        return content;
    }

    @Test
    public void contentPageShowsItsRowResizesAndPlaysItsAudioLink() {
        List<DataSource> played = new ArrayList<>();
        // Records every source MediaPlayer is given; MediaInfo(1000, 0) means a one-second track
        // with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        Activity content = openPhoneCalls();
        WebView webView = content.findViewById(R.id.webView);
        assertEquals("Phone Calls", content.getTitle().toString());
        assertTrue(page(webView).contains("<font color=\"#000000\">"));

        shadowOf(content).clickMenuItem(R.id.menu_text_size);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index is the enum ordinal because textSizeDialog lists TextSize values in
        // declaration order.
        shadowOf(dialog).clickOnItem(WebSettings.TextSize.LARGER.ordinal());
        assertEquals(WebSettings.TextSize.LARGER, webView.getSettings().getTextSize());
        assertEquals("LARGER", StorageUtil.loadString(content, "WEB_TEXT_SIZE", ""));

        // Calls the client's link hook directly, as a tap on the link would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8000/audio/AudioTE1/Call.mp3");
        // The awaited source differs from the link: an audio871 folder is added and the path is
        // lowercased.
        waitFor(() -> played.contains(DataSource.toDataSource("http://localhost:8000/audio/audio871/audiote1/call.mp3")));
    }

    @Test
    public void nightModeShowsWhiteTextOnTheDarkBackground() {
        // Stored before the screen opens, so the page is first drawn in night mode.
        StorageUtil.storeBool(RuntimeEnvironment.getApplication(), "NIGHT_MODE", true);
        Activity content = openPhoneCalls();
        WebView webView = content.findViewById(R.id.webView);
        assertTrue(page(webView).contains("<font color=\"#ffffff\">"));
        // 0xFF212121 is the expected opaque dark grey background colour.
        assertEquals(0xFF212121, shadowOf(webView).getBackgroundColor());
    }
}
