/*
 * Checks that the main activity, started under the self-weighing flavor, at once launches the
 * weighing screen. The flavor is set as a system property before any test in the class runs and
 * cleared after all of them, so other test classes start under the default. The test sets up
 * MainActivity, takes the next intent it started and compares that intent's component class name
 * with the weighing activity's.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.WeighingMainNewActivity;

@RunWith(RobolectricTestRunner.class)
public class SelfWeighingStartTest {

    /** The setting is read when the app starts, which is before each test. */
    @BeforeClass
    public static void chooseTheSelfWeighingBuild() {
        System.setProperty("app.flavor", "giLongAiWeighing");
    }

    @AfterClass
    public static void backToTheStandardBuild() {
        System.clearProperty("app.flavor");
    }

    // (its host): the self-weighing build (app.flavor=giLongAiWeighing) starts on the weighing screen over the sale screen
    @Test
    public void theSelfWeighingBuildOpensTheWeighingScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // getNextStartedActivity gives null when nothing was started, so the null check comes
            // before the component is read.
            Intent opened = Shadows.shadowOf(controller.get()).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(WeighingMainNewActivity.class.getName(), opened.getComponent().getClassName());
        } finally {
            // Tearing down in finally destroys the activity even when an assertion has failed.
            controller.pause().stop().destroy();
        }
    }
}
