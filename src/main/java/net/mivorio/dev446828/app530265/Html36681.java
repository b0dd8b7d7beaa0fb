package net.mivorio.dev446828.app530265;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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

/*
 * Activity that shows an HTML page in a WebView.
 */
public class Html36681 extends SherlockActivity {
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();
	int themeId = -1;
	WebView webView;
	private MenuItem refreshItem;

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html36681);
		// -1 means not yet resolved; the theme id is looked up once and reused by onStart.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureHomeButton(
					actionBar,
					false,
					homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyStyle(this, actionBar, themeId);
		}

		// Must run before onPause and onResume, which call CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClientTwo(this));
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new ViewClientTwo(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Enable database
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		// Enable DOM Storage
		webView.getSettings().setDomStorageEnabled(true);

		// setPluginState does not exist before API 8, so it is skipped on Eclair and older.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Zoom enabled or disabled
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// The one zoomEnabled flag drives all four zoom and viewport settings together.
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new DownloadHandler(this));

		String html = "";
		// The initial page HTML file to load is defined in the Intent that
		// launched this Activity
		Intent callingIntent = getIntent();
		if (callingIntent != null)
			html = callingIntent
					.getStringExtra("net.mivorio.dev446828.app530265.NAVIGATION_PAGE");

		// We save any of the previous webView state's in bundle.
		if ((html == null) || html.equals("")) {
			// Saved WebView state is used only when no page extra came in; an extra always wins
			// over restored history.
			if (savedInstanceState != null) {
				// OK, just restore WebView's state......
				webView.restoreState(savedInstanceState);
			} else {
				// Load WebView from initial value......
				webView.loadUrl(getString(R.string.Html36681_webview_content));
			}
		} else {
			// Load WebView from incoming Intent......
			html = "file:///android_asset/Html36681" + html;
			if (hasNoParentSegments(html)) {
				webView.loadUrl(html);
			} else {
				webView.loadUrl(getString(R.string.Html36681_webview_content));
			}
		}

		LinearLayout contentLayout = (LinearLayout) this
				.findViewById(R.id.contentLayout);
		ActivityLifecycleHelper.onCreate(this, contentLayout, AdPosition.NONE);

		AdHelper.init(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the currently selected menu XML resource.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
		// Keep this reference so we can control progress spinner state later
		// without having to re-inflate the menu.
		refreshItem = menu.findItem(R.id.refresh);

		// Does this WebView need to show the progress spinner in the menu?
		if (showProgress)
			showRefreshProgress();

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("unused")
	private int pendingState = -1;

	/**
	 * refreshItem stays null until the menu is created, so both spinner calls do nothing before
	 * then.
	 */
	protected final void showRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}

	protected final void hideRefreshProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
	}

	// Returns true if the decoded URL path has no ".." segment.
	private static boolean hasNoParentSegments(String url) {
		// getPath() returns the decoded path, so an escaped "%2E%2E" is seen here as ".." and
		// still rejected.
		String path = Uri.parse(url).getPath();
		// An opaque or pathless URI counts as failing, which sends the caller to the default page.
		if (path == null)
			return false;
		// Backslashes are treated as separators and blanks are trimmed, so "a\..\b" and "/ .. /"
		// both fail.
		for (String segment : path.replace('\\', '/').split("/")) {
			if ("..".equals(segment.trim()))
				return false;
		}
		return true;
	}

	// Calls a no-argument WebView method that may be missing on older platforms.
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			try {
				// Looked up by name so the call still runs where WebView lacks the method; a
				// missing method or one that throws is ignored.
				WebView.class.getMethod(name).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Consuming Back here walks the page history first, so the activity closes only when there is
	 * nothing to go back to.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case (R.id.refresh):
				if (webView != null)
					webView.reload();
				break;
			default:
				// Items other than refresh go to the shared helper first and reach the superclass
				// only if it declines them.
				handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		invokeWebViewMethod("onPause");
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

		// Gives onCreate the history to restore when recreated without a page extra.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
	}

	@Override
	protected void onStop() {

		super.onStop();

		// The activity is no longer visible (it is now "stopped")
		ActivityLifecycleHelper.onStop(this);
	}

	// If the page being displayed has zoom capability
	private boolean zoomEnabled = true;

	boolean dismissOnBack = false;
	boolean showProgress = false;
	boolean geolocationEnabled = false;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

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
}
