/*
 * Presents a single WebView page in an ActionBarSherlock activity. onCreate sets up the view's
 * clients, storage, zoom and download handling, then loads an asset page named by an intent extra,
 * else restores saved state, else loads a start URL from a string resource. Lifecycle callbacks
 * forward to ActivityLifecycleHelper and pause or resume the WebView by reflection while stopping
 * or restarting cookie syncing, so the CookieSyncManager instance created in onCreate must exist
 * first. The back key navigates page history before leaving, and the refresh menu item both
 * reloads the page and can hold a progress spinner once onCreateOptionsMenu has stored it.
 */
package net.mivorio.dev446828.app530265;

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
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Html36673 extends SherlockActivity {
    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check and
     * depend on onCreate having run first.
     */
    WebView webView;

    /**
     * -1 marks an unset theme; onCreate fills it from ActionBarHelper.getThemeId and onStart
     * applies it to the action bar each time.
     */
    int themeId = -1;
    private int pendingTheme = -1;
    boolean dismissOnBack = false;
    /**
     * When true, the spinner is put into the refresh item as soon as onCreateOptionsMenu finds it.
     */
    boolean showProgressOnMenu = false;
    /**
     * Only read in onCreate; later changes do not reach the configured WebView.
     */
    boolean geolocationEnabled = false;
    /**
     * One flag sets zoom controls, zoom support, overview mode and wide viewport in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Stays null until onCreateOptionsMenu, so the progress methods do nothing before the menu
     * exists.
     */
    private MenuItem refreshItem;
    
    /**
     * Static, so all instances of this activity share one checker.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker(); 
    
    /**
     * Finds a public no-argument WebView method by name through reflection and calls it, so
     * platforms without that method still run this code. Lookup, access and call failures are
     * swallowed, and a null webView skips the call.
     */
    private void invokeWebViewMethod(String methodName) {
    	if (webView == null) {
    		return;
    	}    	
    	try {
			WebView.class.getMethod(methodName).invoke(webView);
		} catch (NoSuchMethodException e) {
			//No Problem
		} catch (IllegalAccessException e) {
			//No Problem
		} catch (InvocationTargetException e) {
			//No Problem
		}
    }

    /**
     * Swaps the indeterminate progress layout into the refresh item; hideProgress sets null to
     * show the normal item again.
     */
    protected final void showProgress() {
        if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
    }
    protected final void hideProgress() {
        if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
    }
    @Override
    public void onBackPressed() {
        // The helper runs before the default handling, which may finish the activity.
        ActivityLifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.html36673);

        // Set theme
        if (themeId == -1) {
            // Only filled while still -1, so a theme already in the field is kept.
            themeId = ActionBarHelper.getThemeId(this);
        }

        // Customize action bar if available
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyStyle(this, actionBar, themeId);
        }


        // Has to run before onPause and onResume, which fetch CookieSyncManager.getInstance() on
        // every pause and resume.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new WebChromeClient36673(this));

        // Check if geolocation is required
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient36673(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        // Allow access to HTML 5 database?
        webView.getSettings().setDatabaseEnabled(true);
        // Derived from the package name: package p stores the HTML5 databases under
        // /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // ECLAIR_MR1 is API level 7, so this turns plugins on from API level 8 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Pages that start a download are handed to DownloadHandler.
        webView.setDownloadListener(new DownloadHandler(this));

        // If a navigation page has been specified, we load that 
        // URL otherwise we attempt to restore the previous state saved by the
        // platform - otherwise we use the start page
        String cannedPage = "";
        Intent intent = getIntent();
        // A missing extra comes back as null, which the next test handles like an empty string.
        if (intent != null) cannedPage = intent.getStringExtra("net.mivorio.dev446828.app530265.NAVIGATION_PAGE");
        
        // The extra takes priority: when present, any saved history in savedInstanceState is not
        // used.
        if (cannedPage == null || cannedPage.equals("")) {
			if (savedInstanceState != null) {
				// Matches saveState in onSaveInstanceState, restoring history rather than
				// reloading the start page.
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html36673_webview_content));
			}
		} else {
			webView.loadUrl("file:///android_asset/Html36673" + cannedPage);
		}
        
        // Ads:
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE);
        AdHelper.init(this);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Id 0 creates the about dialog; other ids fall back to the platform default.
        switch (id) {
            case 0:
                dialog = AboutDialog.create(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        inflater.inflate(R.menu.default_options_menu, menu);
        // Stored for showProgress and hideProgress; findItem returns null if neither menu contains
        // the refresh id.
        refreshItem = menu.findItem(R.id.refresh);
        if (showProgressOnMenu) showProgress();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back one page inside the WebView and consumes the key; without
        // history the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for refresh; for other items it carries the helper's or superclass's answer.
        boolean success = true;
        switch (item.getItemId()) {
            
            case R.id.refresh:
            	if (webView != null) {
					webView.reload();
				}
            	break;
            default:            	
            	// ActionBarHelper gets first chance at other items; the superclass sees them only
            	// if the helper does not handle them.
            	if (!ActionBarHelper.handleOptionsItem(this, item)) {
					success = super.onOptionsItemSelected(item);
				}
                break;
        }
        return success;
    }

    @Override
    protected void onPause() {
        // Sequence is helper, platform, WebView, then cookies; onResume calls the helper last
        // instead.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        
        invokeWebViewMethod("onPause");

    	// Pauses background cookie syncing; onResume starts it again.
    	CookieSyncManager.getInstance().stopSync();
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        invokeWebViewMethod("onResume");
        
        CookieSyncManager.getInstance().startSync();
        ActivityLifecycleHelper.onResume(this);
    }

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView history into the bundle that onCreate hands to restoreState after
        // recreation.
        webView.saveState(outState);
    }
	
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        // Applies themeId to the action bar again on each start, after the helper's start work.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityLifecycleHelper.onStop(this);
    }

}
