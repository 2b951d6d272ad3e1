package com.bradanor.hibernateapp;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Test
    public void hibernateDoesNotListItself() {
        Context context = RuntimeEnvironment.getApplication();
        for (Apps app : ListActivity.getApps(context)) {
            assertFalse(context.getPackageName().equals(app.packageName));
        }
    }
}
