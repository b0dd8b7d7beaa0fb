/*
 * Checks that MainMenu has one row per entry of the names array and shows that entry's title. It
 * waits for the icon loader so that each row gets its drawable, then taps the row and expects an
 * activity named after the entry in the app's package.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void listsEveryPageWithTitleAndIconAndOpensItOnTap() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        String[] names = menu.getResources().getStringArray(R.array.activity_000_names);
        String[] titles = menu.getResources().getStringArray(R.array.activity_000_titles);
        ListView list = menu.getListView();
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.title_text)).getText().toString());
            // Icons load on a separate thread; joining it and then idling the main looper delivers
            // the drawable to the row's ImageView.
            menu.iconLoader.loaderThread.join();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());

            // The click passes i as both the position and the id.
            list.performItemClick(row, i, i);
            Intent started = shadowOf(menu).getNextStartedActivity();
            // Names are class names relative to the package.
            assertEquals(menu.getPackageName() + "." + names[i], started.getComponent().getClassName());
        }
    }
}
