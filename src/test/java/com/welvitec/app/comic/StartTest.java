/*
 * Follows the start-up path. LauncherActivity marks the application initialised, waits before
 * starting GuideActivity and finishes; entering the guide then starts MainActivity, which shows
 * the explore title. A second case shows that when the application is already marked initialised,
 * the launcher starts the guide at once.
 */
package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.balajiji.app.comic.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvitec.app.comic.ui.Comic;
import com.welvitec.app.comic.ui.activty.GuideActivity;
import com.welvitec.app.comic.ui.activty.LauncherActivity;
import com.welvitec.app.comic.ui.activty.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartTest extends ComicTestBase {

    @Test
    public void launcherOpensGuideThenMainShowsExplore() throws Exception {
        // The image loader is initialised before any activity is launched.
        assertTrue(ImageLoader.getInstance().isInited());
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        assertTrue(((Comic) RuntimeEnvironment.getApplication()).mInited);
        // Nothing is started straight away on a first start.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Advancing the paused main looper by 1500 ms runs the delayed start of the guide.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent guide = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        enterGuide(guideActivity);
        Intent main = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Toolbar toolbar = (Toolbar) mainActivity.findViewById(R.id.main_toolbar);
        assertEquals("发现", toolbar.getTitle());
    }

    @Test
    public void launcherGoesStraightToTheGuideOnceInited() {
        ((Comic) RuntimeEnvironment.getApplication()).mInited = true;
        // The flag is set before launch, so the launcher takes its immediate path.
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(GuideActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
