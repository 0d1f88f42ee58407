/*
 * Starts the app the way the launcher does, by resolving the package's launch intent to its
 * activity class. It checks that start-up starts PlayerService, that three tabs show with
 * Pronunciation second, and that the menu opens settings. Native graphics mode lets the decor view
 * draw real pixels into a bitmap, which is saved as target/start.png after the screen's texts are
 * printed.
 */
package com.elmerio.talkenglish;

import static com.elmerio.talkenglish.TestSupport.texts;
import static com.elmerio.talkenglish.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elmerio.talkenglish.player.PlayerService;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app as the launcher does, prints the texts
 * on its screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsTabsStartsPlayerAndOpensSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails at once if the launch activity is not a TabActivity.
        TabActivity activity = (TabActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(TabActivity.class), launch).setup().get();

        // Only the first service started during setup is checked.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Pronunciation", tabs.getTabAt(1).getText().toString());
        View root = activity.getWindow().getDecorView();
        // The first page's list loads on a background thread. Its title is awaited so that both
        // the printed texts and the image show the loaded list.
        waitFor(() -> texts(root).contains("Everyday Conversations"));
        System.out.println("Screen texts: " + texts(root));

        // Sized from the decor view's laid-out width and height. Bitmap.createBitmap throws if
        // either is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs returns false when the folder
        // already exists, and that result is ignored.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
