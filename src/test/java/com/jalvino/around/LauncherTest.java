/*
 * Checks LauncherActivity's first-run guide: the pager holds three pages, and the close button on
 * the last page starts MapAcitvity and finishes the launcher. The device is prepared through
 * TestSupport.device() before the activity is built.
 */
package com.jalvino.around;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalvino.around.view.LauncherActivity;
import com.jalvino.around.view.discover.MapAcitvity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @After
    public void settle() {
        TestSupport.settle();
    }


    @Test
    public void firstRunShowsThreeGuidePagesAndCloseOpensTheMap() {
        TestSupport.device();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        ViewPager pages = (ViewPager) launcher.findViewById(R.id.guidePages);
        assertEquals(3, pages.getAdapter().getCount());

        // Jumps straight to the third page (index 2) without animation; the idle lets the pager
        // lay that page out so its close button can be found.
        pages.setCurrentItem(2, false);
        TestSupport.idle(200);
        View close = pages.findViewById(R.id.btn_close_guide);
        close.performClick();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MapAcitvity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
