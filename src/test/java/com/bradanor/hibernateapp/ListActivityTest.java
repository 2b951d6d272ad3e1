/*
 * Checks the app picker. Installed user apps come first under one header, then a system-apps
 * header, then the system apps. A row's button stores a selector flag, and the app never lists
 * itself. The list loads off the main thread, so the first test polls until the progress bar is
 * gone before reading the adapter.
 */
package com.bradanor.hibernateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Test
    public void listsUserAppsThenSystemAppsAndTogglesTheirSelector() throws Exception {
        CardsTest.install("com.example.user", false);
        CardsTest.install("com.example.system", true);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class).setup().get();
        View bar = activity.findViewById(R.id.marker_progress);
        // Polls at most 500 times 10 ms, about five seconds. Each sleep gives the background load
        // time to finish, and each idle lets its posted result run; the assertion below fails if
        // the bar never hides.
        for (int i = 0; i < 500 && bar.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, bar.getVisibility());
        ListView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.listAdapter.getCount(); i++) rows.add(activity.listAdapter.getItem(i).text);
        int user = rows.indexOf("App com.example.user");
        // A header row is an item whose text is "my_divider" followed by the header string; its
        // view shows the header string alone.
        int systemHeader = rows.indexOf("my_divider" + activity.getString(R.string.system_apps));
        assertEquals("my_divider" + activity.getString(R.string.instal_apps), rows.get(0));
        assertTrue(0 < user && user < systemHeader && systemHeader < rows.indexOf("App com.example.system"));
        assertEquals(activity.getString(R.string.system_apps),
                MainActivityTest.text(activity.listAdapter.getView(systemHeader, null, list), R.id.text));

        View row = activity.listAdapter.getView(user, null, list);
        // Clicking the row button must store the package name plus "selector" as true in prefs and
        // switch the button to the on drawable.
        row.findViewById(R.id.button).performClick();
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context.getSharedPreferences("prefs", 0).getBoolean("com.example.user" + "selector", false));
        assertEquals(R.drawable.on, MainActivityTest.image(row, R.id.button));
    }

    @Test
    public void hibernateDoesNotListItself() {
        Context context = RuntimeEnvironment.getApplication();
        for (Apps app : ListActivity.getApps(context)) {
            assertFalse(context.getPackageName().equals(app.packageName));
        }
    }
}
