/*
 * Checks that ApiHelper.addFilter lets through only the answers it does not refuse. Of two
 * wrappers, one with err_code -1 and one with 0, only the second's response should reach the
 * subscriber. The subscriber collects responses into a list, and await idles the main looper until
 * something arrives, so delivery need not be synchronous.
 */
package com.welvitec.app.comic;

import static org.junit.Assert.assertEquals;

import com.welvitec.app.comic.model.Wrapper;
import com.welvitec.app.comic.service.ApiHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class ApiHelperTest extends ComicTestBase {

    @Test
    public void passesOnlyAnswersThatAreNotRefused() throws Exception {
        final List<String> passed = new ArrayList<>();
        ApiHelper.addFilter(Observable.just(answer(-1, "refused"), answer(0, "ok")), RuntimeEnvironment.getApplication())
                .subscribe(new Action1<Wrapper<String>>() {
                    @Override
                    public void call(Wrapper<String> wrapper) {
                        passed.add(wrapper.response);
                    }
                });
        await(new Condition() {
            public boolean met() {
                return passed.size() > 0;
            }
        });
        // Comparing the list's string form asserts both that exactly one response got through and
        // that it is "ok".
        assertEquals("[ok]", passed.toString());
    }

    private static Wrapper<String> answer(int code, String response) {
        Wrapper<String> wrapper = new Wrapper<>();
        wrapper.err_code = code;
        wrapper.response = response;
        return wrapper;
    }
}
