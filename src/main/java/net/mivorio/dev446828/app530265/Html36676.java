/*
 * Shows one page of web content in a WebView inside an action-bar activity. onCreate styles the
 * action bar, sets up the WebView's clients and settings, and then picks what to show: an asset
 * page named by an intent extra, saved WebView state, or a URL from a string resource. The
 * lifecycle callbacks forward to ActivityLifecycleHelper and pause or resume the WebView and
 * cookie syncing in step. The refresh menu item ties the options menu to showProgress and
 * hideProgress.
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Html36676 extends SherlockActivity
{
	WebView webView;
	
	// ### Calls a WebView method by name, if this platform has it
	private void invokeWebViewMethod(String methodName)
	{
		// webView stays null until onCreate assigns it, so a call made before then does nothing.
		if(webView!=null)
		{
			try
			{
				// The method is looked up by name, so a platform without it only costs a caught
				// exception. An exception thrown inside the method comes back as
				// InvocationTargetException and is dropped too, so callers never see a failure.
				WebView.class.getMethod(methodName).invoke(webView);
			} 
			catch (NoSuchMethodException e) 
			{ 
				// ignore
			}
			catch (IllegalAccessException e) 
			{ 
				// ignore
			}
			catch (InvocationTargetException e) 
			{ 
				// ignore
			} 
		}
	}
	
	/**
	 * Assigned in onCreateOptionsMenu, and null before the menu exists, which is why both progress
	 * methods check it.
	 */
	private MenuItem refreshItem;
	
	protected final void showProgress() 
	{
		// Swaps the refresh icon for the indeterminate progress layout; hideProgress passes null
		// to bring the icon back.
		if (refreshItem != null) 
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}
	
	protected final void hideProgress()
	{
		if (refreshItem != null) 
			refreshItem.setActionView(null);
	}
	
	// ### Caching the action bar setting
	int actionBarStyle = -1;
	
	private int savedStyle = -1;
	boolean dismissOnBack = false;
	/**
	 * When true, onCreateOptionsMenu shows the progress view as soon as the refresh item exists.
	 */
	boolean progressRequested = false;
	boolean geolocationEnabled = false;
	/**
	 * One flag drives all four zoom and viewport settings in onCreate together.
	 */
	private boolean zoomEnabled = true;
	
	
	/**
	 * Static, so every instance of this activity shares one checker.
	 */
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();

	@Override
	public void onBackPressed() 
	{
		// The helper is told before super, because super's default behaviour finishes the
		// activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html36676);
		
		// -1 means not yet resolved; the theme id is fetched once here and reused by updateTheme
		// in onStart.
		if(actionBarStyle==-1) actionBarStyle = ActionBarHelper.getThemeId(this);
		
		// ### Activity set-up - Action bar
		ActionBar ab = getSupportActionBar();
		if(ab != null)
		{
			ActionBarHelper.configureHomeButton(ab, 
							false, 
							homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyStyle(this, 
							ab, 
							actionBarStyle);	
		}
		
		// Must run before onPause and onResume call CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
				
		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new Html36676ChromeClient(this, (byte) 0));
		if(geolocationEnabled)
		webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new Html36676ViewClient(this, (byte) 0));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Databases go under the app's private data directory, which is built from the package
		// name.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Plugin state is only set on platforms newer than Eclair MR1.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		webView.setDownloadListener(new DownloadHandler(this));
		
		String strPage = "";
		Intent intent = this.getIntent();
        // getStringExtra returns null when the extra is missing, so strPage can be null after this
        // block.
        if(intent != null)
        {
        	// ### FIRST PAGE DIRECTIVE
        	strPage = intent.getStringExtra("net.mivorio.dev446828.app530265.NAVIGATION_PAGE");
        }
        if(strPage != null && !strPage.equals(""))
	    {
	    	webView.loadUrl("file:///android_asset/Html36676" + strPage);
	    }
		else
		{
			if (savedInstanceState != null)
				webView.restoreState(savedInstanceState);
			else
				webView.loadUrl(this.getString(R.string.Html36676_webview_content));
		}
		
		// Runs only after the WebView is fully set up, and hands the helper the content layout
		// with no ad position.
		ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE);
		
		// ### Startup tasks
		AdHelper.init(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch(id) 
		{
			case 0:
				// Dialog id 0 builds the about dialog; other ids go to the platform.
				return AboutDialog.create(this);
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
		// Looked up after both menus are inflated, so the item can come from either one.
		refreshItem = menu.findItem(R.id.refresh);
		if (progressRequested)
			showProgress();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() 
	{
		// ### End activity
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // While there is history, Back goes to the previous page and returning true consumes the
	    // key. Without history, normal back handling applies.
	    if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
	    	webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		switch (item.getItemId())
		{

		case R.id.refresh: 
			if (webView != null)
				webView.reload();
			break;
		
		default: // ### Shared menu actions
			// Other items go to ActionBarHelper first and then to super; false is returned only
			// when neither one handles the item.
			if(!ActionBarHelper.handleOptionsItem(this, item))
			{
				if(!super.onOptionsItemSelected(item))
					return false;
			}
		}

		return true;
	}
	
	@Override
	protected void onPause() 
	{
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		invokeWebViewMethod("onPause");
		// Stops the sync that onResume starts.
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
		// Cookie sync starts again only after the WebView has resumed.
		CookieSyncManager.getInstance().startSync();
		ActivityLifecycleHelper.onResume(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This bundle is what onCreate restores when no navigation extra is given.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		// ### Support for changing the appearance of the action bar
		ActionBarHelper.updateTheme(this.getSupportActionBar(), actionBarStyle);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycleHelper.onStop(this);
	}
}
