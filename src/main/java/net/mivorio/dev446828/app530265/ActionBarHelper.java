/*
 * Static helpers that every page calls from its lifecycle and menu callbacks. onCreate reads the
 * theme id and sets the home button, onStart passes the bar and id back, and onOptionsItemSelected
 * sends the items it does not handle here before trying the superclass. No state is kept between
 * calls; each call works only on the activity or bar passed in.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar work shared by every page: its theme, the home button and the shared menu items.
 */
final class ActionBarHelper {

    /**
     * The theme the pages' action bars carry: the one the manifest gives the app, as there is no
     * other to choose.
     */
    public static int getThemeId(Context context) {
        // Read from the application's info, so every page gets the same value whatever activity is
        // passed.
        return context.getApplicationInfo().theme;
    }

    /**
     * Home is shown as up when homeAsUp is set. withTabs is false at every call: no page has tabs.
     */
    public static void configureHomeButton(ActionBar actionBar, boolean withTabs, boolean homeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * The bar already carries this theme, the manifest's, and no other can be chosen, so applying
     * it changes nothing.
     */
    public static void applyStyle(Activity activity, ActionBar actionBar, int themeId) {
    }

    /**
     * As applyStyle, on every start. onStart passes getSupportActionBar() unchecked, so the bar may
     * be null.
     */
    public static void updateTheme(ActionBar actionBar, int themeId) {
    }

    /**
     * The items of default_options_menu and the home button. Returns false for any other item.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            // The main menu is started with FLAG_ACTIVITY_CLEAR_TOP, so if it already sits lower
            // in the task the pages above it are finished instead of a new copy being stacked on
            // top.
            case android.R.id.home:
                // Up leads to the main menu, which lists every page.
                ActivityLauncher.startIntent(activity,
                        new Intent(activity, MainMenu.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Returning true marks the item as consumed, so a caller such as
                // Audio104511.onOptionsItemSelected does not go on to super.onOptionsItemSelected.
                return true;
            case R.id.about:
                // Every page builds the about dialog for id 0 in onCreateDialog.
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }

    /**
     * What a shared "Listening to" text names when no track is at hand: the page's title.
     */
    public static String getTitle(Activity activity, int themeId) {
        // getTitle() is the activity's current title: the manifest label unless setTitle has
        // replaced it.
        return activity.getTitle().toString();
    }

    /**
     * The class name of the parent the manifest gives the activity, or null without one.
     */
    public static String getParentName(Activity activity) {
        Intent parent = activity.getParentActivityIntent();
        // getParentActivityIntent gives null when no parent is declared for the activity, and that
        // null is passed through unchanged.
        return parent == null ? null : parent.getComponent().getClassName();
    }
}
