/*
 * Robolectric tests of FallbackChainManager's static fields, which are reached through reflection.
 * One test checks that MainActivity's lifecycle reaches the first provider; the other checks which
 * fallback requests move the chain's index.
 */
package com.teldelor.quranmp3;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdChainTest {

    private static Field field(String name) throws Exception {
        Field f = FallbackChainManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @After
    public void clearChain() throws Exception {
        // Static fields take null as the target. Resetting them keeps one test's provider and
        // index from leaking into the next test.
        field("firstProvider").set(null, null);
        field("currentFallbackIndex").setInt(null, 0);
    }

    @Test
    public void screenLifecycleReachesTheProviders() throws Exception {
        final List<String> calls = new ArrayList<String>();
        field("firstProvider").set(null, new FirstFallbackProvider() {
            @Override public void onActivityCreate(Activity context) { calls.add("create"); }
            @Override public void onActivityStart(Activity context) { calls.add("start"); }
            @Override public void onActivityStop(Activity context) { calls.add("stop"); }
        });
        // setup() brings the activity up to resumed and stop() then stops it. The provider must
        // have seen exactly create, start and stop, in that order.
        Robolectric.buildActivity(MainActivity.class).setup().stop();
        assertEquals(Arrays.asList("create", "start", "stop"), calls);
    }

    @Test
    public void onlyARequestWithAContainerAdvancesTheIndex() throws Exception {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        // The index is read after the activity has started, so any change the start made is not
        // counted.
        int before = field("currentFallbackIndex").getInt(null);
        new FallbackChainManager().onFallbackRequested(activity, null);
        assertEquals(before, field("currentFallbackIndex").getInt(null));
        new FallbackChainManager().onFallbackRequested(activity, new LinearLayout(activity));
        assertEquals(before + 1, field("currentFallbackIndex").getInt(null));
    }
}
