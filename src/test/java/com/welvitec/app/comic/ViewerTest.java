package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.balajiji.app.comic.R;
import com.welvitec.app.comic.entity.ComicDao;
import com.welvitec.app.comic.entity.Trangle;
import com.welvitec.app.comic.model.Photos;
import com.welvitec.app.comic.service.Api;
import com.welvitec.app.comic.ui.activty.ViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ViewerTest extends ComicTestBase {

    /** Opens the viewer on those stories and waits for the first image. */
    private ViewerActivity open(String ids, int position) throws Exception {
        ArrayList<Photos> stories = new ArrayList<>(Api.obtain().getCmicsByIds(ids).toBlocking().first().response.imgs);
        final ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, new Intent()
                .putParcelableArrayListExtra("data", stories).putExtra("position", position)).setup().get();
        await(new Condition() {
            public boolean met() {
                return viewer.findViewById(R.id.item_viewer_progress).getVisibility() == View.GONE;
            }
        });
        return viewer;
    }

    private static Trangle state(String id) {
        ComicDao dao = new ComicDao(RuntimeEnvironment.getApplication());
        Trangle state = dao.queryAllState(new String[]{id}).get(id);
        dao.close();
        return state;
    }

    @Test
    public void loadsTheImagePagesMarksReadLikesAndStars() throws Exception {
        ViewerActivity viewer = open("30005,30006,30007", 0);
        assertEquals("第1话 天台上的少年", ((Toolbar) viewer.findViewById(R.id.viewer_toolbar)).getTitle());
        assertEquals(View.GONE, viewer.findViewById(R.id.viewer_pre_page_2).getVisibility());

        viewer.findViewById(R.id.viewer_next_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewer_pager)).getCurrentItem());
        assertEquals("第2话 流星雨之夜", ((Toolbar) viewer.findViewById(R.id.viewer_toolbar)).getTitle());
        assertTrue(state("30006").read);

        final int points = sServer.getPoint("30006");
        View like = viewer.findViewById(R.id.like_button);
        like.performClick();
        await(new Condition() {
            public boolean met() {
                return sServer.getPoint("30006") == points + 1;
            }
        });
        assertTrue(state("30006").like);
        assertFalse(like.isEnabled());

        View star = viewer.findViewById(R.id.star_button);
        star.performClick();
        assertTrue(state("30006").star);
        star.performClick();
        assertFalse(state("30006").star);
    }

    @Test
    public void aLikeWhoseRequestFailsIsTakenBack() throws Exception {
        ViewerActivity viewer = open("30007", 0);
        pointAtClosedPort();
        viewer.findViewById(R.id.like_button).performClick();
        assertTrue(state("30007").like);
        await(new Condition() {
            public boolean met() {
                return !state("30007").like;
            }
        });
        assertEquals(3, sServer.getPoint("30007"));
    }

    @Test
    public void aTapTogglesTheBarsAndAFlingOnATallImageHidesThem() throws Exception {
        ViewerActivity viewer = open("30003", 0);
        View image = viewer.findViewById(R.id.item_viewer_image);
        View card = viewer.findViewById(R.id.viewer_card);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(card.getTranslationY() < 0);

        touch(image, MotionEvent.ACTION_DOWN, 200, 0);
        touch(image, MotionEvent.ACTION_UP, 200, 50);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, card.getTranslationY(), 0);

        touch(image, MotionEvent.ACTION_DOWN, 400, 0);
        touch(image, MotionEvent.ACTION_MOVE, 300, 10);
        touch(image, MotionEvent.ACTION_MOVE, 100, 20);
        touch(image, MotionEvent.ACTION_UP, 100, 30);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(card.getTranslationY() < 0);
    }

    @Test
    public void theViewersStateIsSavedAndRestoredWithItsImage() throws Exception {
        ViewerActivity viewer = open("30003", 0);
        Bundle state = viewer.getWindow().saveHierarchyState();
        viewer.getWindow().restoreHierarchyState(state);
    }

    @Test
    public void aDragOnATallImageStopsAtItsTop() throws Exception {
        ViewerActivity viewer = open("30003", 0);
        shadowOf(Looper.getMainLooper()).idle();
        View image = viewer.findViewById(R.id.item_viewer_image);
        touch(image, MotionEvent.ACTION_DOWN, 400, 0);
        touch(image, MotionEvent.ACTION_MOVE, 300, 10);
        touch(image, MotionEvent.ACTION_MOVE, 450, 20);
        assertEquals(0, ((Rect) ReflectionHelpers.getField(image, "mRegionRect")).top);
    }

    private static void touch(View view, int action, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, 100, y, 0));
    }
}
