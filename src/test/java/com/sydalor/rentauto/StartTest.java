/*
 * Checks that the launcher intent named by the manifest opens ActivityAuthorization0Start, and
 * that this screen, built with that same intent, shows its start button.
 */
package com.sydalor.rentauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.sydalor.rentauto.authorization.ActivityAuthorization0Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensStartScreenWithStartButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by the name in the intent, so a different launcher activity fails
        // the comparison below.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(ActivityAuthorization0Start.class, launcher);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View start = activity.findViewById(R.id.llBtnStart);
        // isShown is true only if the button and all its parents are visible.
        assertTrue(start.isShown());
    }
}
