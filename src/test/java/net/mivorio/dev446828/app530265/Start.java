/*
 * Starts MainMenu on the Robolectric host and prints its visible screen as text. If the page
 * system property is set, it opens that page the way AudioPageTesting does, lets the main looper
 * run for two seconds and prints that page too. show prints the title and class, then print walks
 * the view tree: a WebView shows the URL it last loaded, a ListView prints each adapter row's
 * texts on one line, a TextView prints its text when it has any, and other groups are walked child
 * by child.
 */
package net.mivorio.dev446828.app530265;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the main menu on the Robolectric host and prints what the
 * screen shows; with -Dpage=NAME it taps that page's row and prints the page that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        show(menu);
        // With the default empty value, only the menu is printed.
        String page = System.getProperty("page", "");
        if (page.isEmpty()) {
            return;
        }
        // The name must be one of the menu's row names, and it is then loaded by reflection as a
        // class in the app's package.
        if (!java.util.Arrays.asList(menu.getResources().getStringArray(R.array.activity_000_names)).contains(page)) {
            System.out.println("No page named " + page + " in the main menu.");
            return;
        }
        // Tapped as AudioPageTesting taps a row, with the services an audio page binds and what it starts run.
        Activity opened = AudioPageTesting.open(
                Class.forName(menu.getPackageName() + "." + page).asSubclass(Activity.class)).get();
        // Two seconds of main-looper time let work the page has posted run before it is printed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        show(opened);
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView and ListView are themselves ViewGroups, so they are checked before the general
        // group case; otherwise their child views would be printed instead.
        if (view instanceof WebView) {
            System.out.println(indent + "[web] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ListView) {
            ListView list = (ListView) view;
            // Rows come from the adapter rather than the list's children, so every row is printed
            // even if it has not been laid out. The adapter is checked for null on every pass.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                System.out.print(indent + "[row " + i + "]");
                printTexts(list.getAdapter().getView(i, null, list));
                System.out.println();
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(indent + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /**
     * Texts go on the current line, each with a leading space. Only the TextView case checks
     * visibility, so the children of a hidden group are still walked.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getVisibility() == View.VISIBLE) {
            System.out.print(" " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
