/*
 * Tests the WebView pages. Each family must load its asset content, reload, walk back through
 * history, resolve a navigation-page extra, show the shared about dialog and up item, hand
 * downloads to a viewer and show a spinner while a page loads. open launches a page with the extra
 * through setup, webView finds its WebView by id, loaded reads the URL last given to it from the
 * Robolectric shadow, and assertAsset checks that a URL names an asset that exists.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static final String NAVIGATION_PAGE = "net.mivorio.dev446828.app530265.NAVIGATION_PAGE";
    private static final String ASSETS = "file:///android_asset/";

    private static Activity open(Class<? extends Activity> page, String navigationPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        // setup takes the activity through create, start and resume, so the page has already
        // loaded its content when it is returned. A null navigationPage is put in as a null extra.
        return Robolectric.buildActivity(page, intent.putExtra(NAVIGATION_PAGE, navigationPage)).setup().get();
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.webView1);
    }

    private static String loaded(Activity page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    /** Fails unless the URL is one of the app's asset pages. */
    private static void assertAsset(Activity page, String url) throws Exception {
        // The URL is the failure message. The part after the prefix must open as an asset, or open
        // throws and the test fails.
        assertTrue(url, url.startsWith(ASSETS));
        page.getAssets().open(url.substring(ASSETS.length())).close();
    }

    @Test
    public void aPageOfEachFamilyOpensFromTheMenuAndLoadsItsContent() throws Exception {
        // Each pair is the activity class and the prefix of its content string resource;
        // WebPageView uses Html36935's.
        String[][] pages = {{"Html36668", "Html36668"}, {"Html36673", "Html36673"},
                {"Html36678", "Html36678"}, {"Html36932", "Html36932"}, {"WebPageView", "Html36935"}};
        for (String[] page : pages) {
            ActivityController<? extends Activity> controller = AudioPageTesting.launch(
                    Class.forName(MainMenu.class.getPackage().getName() + "." + page[0]).asSubclass(Activity.class));
            Activity opened = controller.get();
            // The resource is looked up by name at runtime, for example
            // "Html36935_webview_content" for WebPageView.
            String content = opened.getString(opened.getResources().getIdentifier(
                    page[1] + "_webview_content", "string", opened.getPackageName()));
            assertEquals(content, loaded(opened));
            assertAsset(opened, content);
            // Turned, the page keeps its views' and dialogs' state beside the WebView's.
            Bundle state = new Bundle();
            controller.saveInstanceState(state);
            // This is the key under which an activity saves its view hierarchy; the page name
            // serves as the failure message.
            assertTrue(page[0], state.containsKey("android:viewHierarchyState"));
        }
    }

    @Test
    public void refreshReloads() {
        Activity page = open(Html36676.class, null);
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        assertEquals(1, shadowOf(webView(page)).getReloadInvocations());
    }

    @Test
    public void backWalksTheHistoryBeforeLeaving() {
        Activity page = open(Html36680.class, null);
        ShadowWebView history = shadowOf(webView(page));
        // Two history entries give one back step somewhere to go.
        history.pushEntryToHistory(ASSETS + "Html36680/index.html");
        history.pushEntryToHistory(ASSETS + "Html36680/more.html");
        // The first back press goes one step back in history and the page stays open. The second,
        // at the first entry, does not call goBack again and finishes the page instead.
        pressBack(page);
        assertEquals(1, history.getGoBackInvocations());
        assertEquals(ASSETS + "Html36680/index.html", webView(page).getUrl());
        assertFalse(page.isFinishing());
        pressBack(page);
        assertEquals(1, history.getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    private static void pressBack(Activity page) {
        // Both key down and key up are sent, so the page sees a whole press whichever event it
        // acts on.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void navigationPageOpensThatAssetPageAndHtml36681RefusesParentSegments() throws Exception {
        // The extra is added to the page's asset folder, so "/more.html" gives ASSETS +
        // "Html36675/more.html".
        Activity page = open(Html36675.class, "/more.html");
        assertEquals(ASSETS + "Html36675/more.html", loaded(page));
        assertAsset(page, loaded(page));
        assertEquals(ASSETS + "Html36681/more.html", loaded(open(Html36681.class, "/more.html")));
        // A parent segment, plain or percent-encoded, must be refused, and the page falls back to
        // its default content.
        for (String outside : new String[] {"/../Html36668/index.html", "/%2E%2E/Html36668/index.html"}) {
            page = open(Html36681.class, outside);
            assertEquals(page.getString(R.string.Html36681_webview_content), loaded(page));
        }
    }

    @Test
    public void sharedMenuOpensTheAboutDialogAndGoesUpToTheMainMenu() {
        Activity page = open(WebPageView.class, null);
        assertTrue(shadowOf(page).clickMenuItem(R.id.about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("About Audio Pages", shadowOf(about).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // Tapping the logo starts a VIEW intent.
        about.findViewById(R.id.mivorio_logo).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

        // The home item goes up to MainMenu with CLEAR_TOP, so an existing menu is brought back
        // instead of a new one being stacked on top.
        assertTrue(shadowOf(page).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(page).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aDownloadLinkIsHandedToAnAppThatOpensIt() {
        Activity page = open(Html36677.class, null);
        String url = "http://localhost:8765/files/track.mp3";
        // The download callback is called directly with the URL, an empty user agent, the content
        // disposition, the MIME type and a length of 1.
        shadowOf(webView(page)).getDownloadListener().onDownloadStart(url, "", "attachment", "audio/mpeg", 1);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    @Test
    public void theRefreshItemSpinsWhileAPageLoads() {
        // Html36670 builds its view client without a page; Html36682 hands it the page.
        for (Class<? extends Activity> cls : Arrays.asList(Html36670.class, Html36682.class)) {
            Activity page = open(cls, null);
            WebView view = webView(page);
            View decor = page.getWindow().getDecorView();
            shadowOf(view).getWebViewClient().onPageStarted(view, ASSETS + "x.html", null);
            // Idling runs the posted menu updates before the spinners are counted.
            ShadowLooper.idleMainLooper();
            assertEquals(cls.getName(), 1, spinners(decor));
            shadowOf(view).getWebViewClient().onPageFinished(view, ASSETS + "x.html");
            ShadowLooper.idleMainLooper();
            assertEquals(cls.getName(), 0, spinners(decor));
        }
    }

    /**
     * Counts the ProgressBars in the subtree that are shown; isShown also needs every ancestor to
     * be visible and the view to be attached.
     */
    private static int spinners(View view) {
        int n = view instanceof ProgressBar && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += spinners(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }
}
