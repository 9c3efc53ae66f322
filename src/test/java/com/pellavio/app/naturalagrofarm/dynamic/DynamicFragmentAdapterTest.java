/*
 * Checks that DynamicFragmentAdapter reports one page per given date string and that each fragment
 * it builds gets its date under the "date" argument key.
 */
package com.pellavio.app.naturalagrofarm.dynamic;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentAdapterTest {

    @Test
    public void handsEachPageItsDate() {
        List<String> days = Arrays.asList("2026-12-15", "2026-12-16", "2026-12-17");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The FragmentActivity only supplies a fragment manager; the count passed equals the list
        // size, so pages 0 to 2 map to the list's three entries.
        DynamicFragmentAdapter adapter = new DynamicFragmentAdapter(activity.getSupportFragmentManager(), days.size(), days);

        assertEquals(3, adapter.getCount());
        for (int i = 0; i < days.size(); i++) {
            assertEquals(days.get(i), adapter.getItem(i).getArguments().getString("date"));
        }
    }
}
