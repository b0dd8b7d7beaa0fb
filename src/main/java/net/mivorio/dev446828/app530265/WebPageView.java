/*
 * Shows web content in a WebView inside an action-bar activity. onCreate picks the page from an
 * intent extra naming an asset, else from saved state, else from a string resource, after turning
 * on JavaScript, storage, plugins and zoom settings. Lifecycle callbacks forward to
 * ActivityLifecycleHelper and pause or resume the WebView by reflection along with cookie syncing.
 * The menu's refresh item reloads the page and can carry a progress view, and the back key walks
 * the WebView history before leaving.
 */
package net.mivorio.dev446828.app530265;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class WebPageView extends SherlockActivity
{
    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
     * depend on onCreate having run.
     */
    WebView webView;
    /**
     * Passed to ActionBarHelper when the bar is styled in onCreate and again on every onStart.
     */
    int themeId = -1;
    private int savedMode = -1;
    boolean reserved = false;
    /**
     * Read only when the options menu is built; if true, the refresh item gets the progress view
     * at once.
     */
    boolean showProgress = false;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * Read only in onCreate, so it must be set before then to affect the WebView settings.
     */
    boolean geolocationEnabled = false;
    /**
     * One flag drives all four zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;

    // Calls a no-argument WebView method by name, ignoring it if unavailable
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null)
        {
            try
            {
                // An empty parameter list finds only a public no-argument method; a missing
                // method, blocked access or an exception thrown inside the method is swallowed,
                // leaving the WebView as it was.
                WebView.class.getMethod(methodName, new Class<?>[0]).invoke(webView, new Object[0]);
            }
            catch (NoSuchMethodException e)
            {
                // Ignore exception
            }
            catch (IllegalAccessException e)
            {
                // Ignore exception
            }
            catch (InvocationTargetException e)
            {
                // Ignore exception
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored refreshItem.
     */
    protected final void showProgressIndicator()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    protected final void hideProgressIndicator()
    {
        if (refreshItem != null)
        {
            // A null action view puts the item back to its normal icon.
            refreshItem.setActionView(null);
        }
    }

    /**
     * Stays null until the menu is created, or if neither menu resource has the refresh id.
     */
    private MenuItem refreshItem;

    @Override
    public void onBackPressed()
    {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.html36935);

        // -1 marks the theme id as unset, so the helper is only asked when nothing set it before
        // onCreate.
        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configureHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyStyle(this, actionBar, themeId);
        }

        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PromptChromeClient(this, (byte) 0));
        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebViewClientHandler(this, (byte) 0));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so each installed package keeps its own web
        // databases.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        // Plugin state is only available after API 7
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            //noinspection deprecation
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadHandler(this));

        // Load the initial URL
        String navigationPage = "";

        Intent intent = getIntent();
        if (intent != null)
        {
            // getStringExtra gives null when the extra is absent, which the check below allows
            // for.
            navigationPage = intent.getStringExtra("net.mivorio.dev446828.app530265.NAVIGATION_PAGE");
        }

        if ((navigationPage != null) && !navigationPage.equals(""))
        {
            String assetPath = "file:///android_asset/";
            webView.loadUrl(assetPath + "Html36935" + navigationPage);
        }
        else if (savedInstanceState != null)
        {
            // Saved state is used only when no page extra was given, so an explicit page always
            // wins over a restore.
            webView.restoreState(savedInstanceState);
        }
        else
        {
            webView.loadUrl(getString(R.string.Html36935_webview_content));
        }

        // Install general ad handling
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityLifecycleHelper.onCreate(this, contentLayout, AdPosition.NONE);

        AdHelper.init(this);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog result = null;

        // Only id 0 builds a dialog here; other ids get whatever the superclass returns.
        switch (id)
        {
            // About dialog
            case 0:
                result = AboutDialog.create(this);
                break;
            default:
                result = super.onCreateDialog(id);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.webview_options_menu, menu);
        mi.inflate(R.menu.default_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);
        if (showProgress)
        {
            showProgressIndicator();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;

        // Back goes to the previous page while the WebView has history; only then does the key
        // reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            case R.id.refresh:
                // Returns true even when no WebView exists, so the event counts as handled either
                // way.
                if (webView != null)
                {
                    webView.reload();
                }
                result = true;
                break;
            default:
                //noinspection SimplifiableIfStatement
                if (ActionBarHelper.handleOptionsItem(this, item))
                {
                    // Nothing else to do
                    result = true;
                }
                else
                {
                    result = super.onOptionsItemSelected(item);
                }
        }

        return result;
    }

    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        // Reflection lets this run on platform levels where WebView has no public onPause.
        invokeWebViewMethod("onPause");

        // getInstance relies on createInstance having been called in onCreate; syncing stops here
        // and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Adds the WebView state to the bundle; onCreate restores from it when no
        // navigation page extra is supplied.
        webView.saveState(outState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        // Applied on each start, so the saved theme id is reapplied whenever the activity becomes
        // visible again.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        ActivityLifecycleHelper.onStop(this);
    }
}
