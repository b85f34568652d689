/*
 * Smoke-tests two entry points: the MainC fragment must create a view when attached to an
 * activity, and the native RealTimeAlg calls must load and return the expected arrays.
 */
package com.lanrinex.typulse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanrinex.typulse.alg.RealTimeAlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainCAndAlgTest {

    @Test
    public void mainCInflatesItsLayout() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(0x7f0f0001);
        activity.setContentView(container);
        // MainC sits in the unnamed package, which Java cannot import from here, so it is loaded
        // by name; commitNow attaches it synchronously before getView is checked.
        Fragment fragment = (Fragment) Class.forName("MainC").getDeclaredConstructor().newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        assertNotNull(fragment.getView());
    }

    @Test
    public void realTimeAlgLoadsItsLibraryAndComputes() {
        // {1,3,2} maps to (x-1)/(3-1); in the 50 Hz call, every second sample gives 10,30,50,
        // which pairwise averaging turns into 10,20,40.
        assertArrayEquals(new float[]{0f, 1f, 0.5f}, RealTimeAlg.jniTest(new float[]{1, 3, 2}), 1e-6f);
        // 100 Hz → 50 Hz, 2 点滑动平均
        assertArrayEquals(new float[]{10f, 20f, 40f}, RealTimeAlg.realTime50HzSoApi(new short[]{10, 0, 30, 0, 50, 0}, 100, 2), 1e-6f);
    }
}
