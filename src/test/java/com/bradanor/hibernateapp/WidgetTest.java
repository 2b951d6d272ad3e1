/*
 * Checks the home screen widget: a new Widget instance draws w_off, and a click on its button
 * stores app_running as true in the prefs file and starts ScreenService. A widget created
 * afterwards then draws w_on.
 */
package com.bradanor.hibernateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void tapTogglesHibernationAndRedraws() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        ImageView button = widgets.getViewFor(id).findViewById(R.id.button1);
        assertEquals(R.drawable.w_off, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        // Runs work the click posted to the main thread before the checks read prefs and started
        // services.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The false default makes this fail when the key was never written.
        assertTrue(app.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("app_running", false));
        // getNextStartedService gives null when no service was started, so the test then fails
        // with a NullPointerException.
        assertEquals(ScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric does not apply updates made by component, so a new widget shows the state
        button = widgets.getViewFor(widgets.createWidget(Widget.class, R.layout.widget)).findViewById(R.id.button1);
        assertEquals(R.drawable.w_on, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
