/*
 * Checks ComicDao's per-story flags and its paged collection query on a Robolectric database. The
 * first test sets like, star and read on different ids and reads them back with queryAllState. The
 * second stars twelve ids, unstars one and pages through queryAllCollection.
 */
package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvitec.app.comic.entity.ComicDao;
import com.welvitec.app.comic.entity.Trangle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ComicDaoTest {

    @Test
    public void keepsEachStatePerStory() {
        ComicDao dao = new ComicDao(RuntimeEnvironment.getApplication());
        dao.updateLike("1", true);
        dao.updateCollection("1", true);
        dao.updateRead("2", true);
        // Clearing the star must leave the like set earlier on the same id untouched.
        dao.updateCollection("1", false);
        Map<String, Trangle> states = dao.queryAllState(new String[]{"1", "2", "3"});
        assertTrue(states.get("1").like);
        assertFalse(states.get("1").star);
        assertFalse(states.get("1").read);
        assertTrue(states.get("2").read);
        assertFalse(states.get("2").like);
        // An id that was never updated has no entry in the map, rather than an entry with all
        // flags false.
        assertNull(states.get("3"));
        dao.close();
    }

    @Test
    public void pagesTheStarredStoriesFromPageOne() {
        ComicDao dao = new ComicDao(RuntimeEnvironment.getApplication());
        for (int i = 10; i < 22; i++) {
            dao.updateCollection(String.valueOf(i), true);
        }
        dao.updateRead("99", true);
        // Leaves 11 starred ids, 10 to 21 without 15, while 99 has only its read flag.
        dao.updateCollection("15", false);
        // Pages start at 1: with size 10, page 1 holds 10, page 2 the remaining 1 and page 3 none.
        assertEquals(10, dao.queryAllCollection(1, 10).size());
        assertEquals(1, dao.queryAllCollection(2, 10).size());
        assertTrue(dao.queryAllCollection(3, 10).isEmpty());
        // A page of 20 covers all 11, so these checks see the whole collection.
        assertFalse(dao.queryAllCollection(1, 20).contains("15"));
        assertFalse(dao.queryAllCollection(1, 20).contains("99"));
        dao.close();
    }
}
