/*
 * Checks GuideActivity's two modes. After the guide has been entered once, a normal launch
 * forwards straight to MainActivity and finishes. Launched with the view extra set to true, it
 * shows its pages even when already seen, and entering only finishes it.
 */
package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welvitec.app.comic.ui.activty.GuideActivity;
import com.welvitec.app.comic.ui.activty.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideTest extends ComicTestBase {

    @Test
    public void seenGuideIsSkippedOnLaterStarts() {
        enterGuide(Robolectric.setupActivity(GuideActivity.class));

        GuideActivity again = Robolectric.setupActivity(GuideActivity.class);
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void viewModeShowsThePagesAndEnterOnlyCloses() {
        GuideActivity first = Robolectric.setupActivity(GuideActivity.class);
        enterGuide(first);
        // Takes the MainActivity intent from the first run off the queue, so the null checks below
        // only see intents the view-mode guide starts.
        shadowOf(first).getNextStartedActivity();

        Intent intent = new Intent().putExtra("view", true);
        GuideActivity view = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // No forward on launch, although the guide was already entered.
        assertNull(shadowOf(view).getNextStartedActivity());
        enterGuide(view);
        assertNull(shadowOf(view).getNextStartedActivity());
        assertTrue(view.isFinishing());
    }
}
