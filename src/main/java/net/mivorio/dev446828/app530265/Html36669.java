/*
 * Shows a single WebView page. onCreate applies the action bar style, configures the WebView, then
 * loads either an asset page named by an intent extra, the history kept in the saved bundle, or a
 * URL from a string resource, checking them in that order. Each lifecycle callback forwards to
 * ActivityLifecycleHelper, and pause and resume also toggle the WebView and cookie syncing. Back
 * navigates the WebView history before leaving, and the refresh menu item reloads. The spinner
 * helpers act on the refresh item that onCreateOptionsMenu stores, so they are no-ops before the
 * menu exists.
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

public class Html36669 extends SherlockActivity 
{               
    /**
     * -1 means "not resolved yet"; onCreate fills it from ActionBarHelper and onStart passes the
     * same value on.
     */
    int actionBarStyle = -1;
    /**
     * Set in onCreateOptionsMenu; until then the two spinner methods find null and return without
     * effect.
     */
    private MenuItem refreshItem;
    private int savedStyle = -1;
    boolean busy = false;
    /**
     * If set, onCreateOptionsMenu swaps in the spinner right after storing the refresh item.
     */
    boolean progressOnStart = false;
    /**
     * While false, onCreate never calls setGeolocationEnabled, so the WebView keeps its own
     * default.
     */
    boolean geolocationEnabled = false;
    /**
     * Read once in onCreate for built-in zoom controls, zoom support, overview mode and wide
     * viewport alike.
     */
    private boolean zoomEnabled = true;

    /**
     * Found in onCreate; only invokeWebView and the refresh branch guard against null.
     */
    WebView webView;
    
    /**
     * Static, so every instance of this activity uses one checker.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();
    
    // Calls a no-argument WebView method by name, ignoring it if unavailable
    @SuppressLint("SetJavaScriptEnabled")
	private void invokeWebView(String methodName)
    {
       if(webView != null)
       {
          try 
          {
              // Only a public method with no parameters matches, for example "onResume" resolving
              // to WebView.onResume(); failures inside the call are wrapped in
              // InvocationTargetException and silently dropped.
              WebView.class.getMethod(methodName, new Class[]{}).invoke(webView, new Object[]{} );
           } 
          catch (NoSuchMethodException ignored) {} 
          catch (IllegalAccessException ignored) {}
          catch (InvocationTargetException ignored) {}
       }
    }

    protected final void showActionProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideActionProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}
    
   @Override
   public void onBackPressed() {

      // Notifying the helper first keeps it ahead of super, which may finish the activity.
      ActivityLifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }
    
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       // Must run before any findViewById below, which would otherwise return null.
       setContentView(R.layout.html36669);

       // A style set before this point is kept; only the -1 marker triggers the lookup.
       if(actionBarStyle == -1) {
          actionBarStyle = ActionBarHelper.getThemeId(this);
       }

       ActionBar actionBar = getSupportActionBar();

       if (actionBar != null) {
          ActionBarHelper
                .configureHomeButton(actionBar, false,
                      homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
          ActionBarHelper.applyStyle(this, actionBar, actionBarStyle);
       }       
       
       // CookieSyncManager.getInstance, used in onPause and onResume, throws IllegalStateException
       // if createInstance has not run, so this must come first.
       CookieSyncManager.createInstance(this);

       this.webView = (WebView) this.findViewById(R.id.webView1);
       
       
       webView.setWebChromeClient(new ChromeClient());
       
       if(this.geolocationEnabled) {
          webView.getSettings().setGeolocationEnabled(true);
       }

       webView.setWebViewClient(new PageClient());
       webView.getSettings().setJavaScriptEnabled(true);
       webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
       webView.getSettings().setLightTouchEnabled(true);

       webView.getSettings().setDatabaseEnabled(true);
       // With the package net.mivorio.dev446828.app530265 the path becomes
       // /data/data/net.mivorio.dev446828.app530265/databases/.
       webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName()
             + "/databases/");

       webView.getSettings().setDomStorageEnabled(true);

       // setPluginState was added in API 8, one level above ECLAIR_MR1.
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
          webView.getSettings().setPluginState(WebSettings.PluginState.ON);
       }

       webView.getSettings().setBuiltInZoomControls(zoomEnabled);
       webView.getSettings().setSupportZoom(zoomEnabled);
       webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
       webView.getSettings().setUseWideViewPort(zoomEnabled);
       webView.setDownloadListener(new DownloadHandler(this));

       // The extra lookup replaces this with null when the intent has no such extra, so the test
       // below handles both null and empty.
       String page = "";

       Intent intent = getIntent();
       if (intent != null) {
          page = intent.getStringExtra("net.mivorio.dev446828.app530265.NAVIGATION_PAGE");
       }

       if ((page != null) && (!page.equals(""))) {
          webView.loadUrl("file:///android_asset/Html36669" + page);
       }
       else if(savedInstanceState != null){
          webView.restoreState(savedInstanceState);
       }
       else {
          webView.loadUrl(getString(R.string.Html36669_webview_content));
       }
       
       // Display ad unit(s)
       ActivityLifecycleHelper.onCreate(this,(LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE);       
       AdHelper.init(this);
	}

    @Override
    protected Dialog onCreateDialog(int id) {
       Dialog dialog = null;
       switch (id) {         
          // Only id 0 yields the about dialog; other ids go to the framework, which returns null
          // for unknown ids.
          case 0: 
             dialog = AboutDialog.create(this);
             break;
          default:
             dialog = super.onCreateDialog(id);
       }
       return dialog;
    }    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getSupportMenuInflater();
       
       inflater.inflate(R.menu.webview_options_menu, menu);
       inflater.inflate(R.menu.default_options_menu, menu);
       
       // Looked up after both inflations, because either menu resource could contribute the item.
       refreshItem = menu.findItem(R.id.refresh);
       if (progressOnStart) {
          showActionProgress();
       }
       
       return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {      
       ActivityLifecycleHelper.onDestroy(this);
       super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back consumes the key while history exists; with none left the default handling runs and
       // reaches onBackPressed.
       if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
          webView.goBack();
          return true;
       }
       return super.onKeyDown(keyCode, event);
    }      
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       boolean handled = true;
       
       switch(item.getItemId())
       {
       // Returns true even if webView is null and nothing reloads.
       case R.id.refresh:
          if (webView != null) {
             webView.reload();
          }
          break;
       default:
          // ActionBarHelper gets the item first; super runs only when the helper returns false.
          handled = (ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
          break;
       }
       
       return handled;
    }
   
   @Override
   protected void onPause() {
  
      // Pause order is helper, super, WebView, cookies; onResume starts with super and ends with
      // the helper.
      ActivityLifecycleHelper.onPause(this);
      super.onPause();
      this.invokeWebView("onPause");
      
      CookieSyncManager.getInstance().stopSync();
   }
   
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
       super.onPrepareDialog(id, dialog);
   }
      
   @Override
   protected void onResume() {
      super.onResume();
      // Mirrors the reflective pause call; where the method is missing nothing happens.
      this.invokeWebView("onResume");
      
      CookieSyncManager.getInstance().startSync();
      ActivityLifecycleHelper.onResume(this);
   }    
    
    @Override
    protected void onSaveInstanceState(Bundle outState){
       super.onSaveInstanceState(outState);
       // Writes the history into the bundle that onCreate hands to restoreState when no page extra
       // is present.
       webView.saveState(outState);
    }  

	@Override
	protected void onStart() {
		super.onStart();
      ActivityLifecycleHelper.onStart(this);
      // Relies on actionBarStyle having been resolved in onCreate, which precedes onStart.
      ActionBarHelper.updateTheme(getSupportActionBar(), actionBarStyle);
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		// The helper is called after super here, unlike onDestroy, which calls it first.
		ActivityLifecycleHelper.onStop(this);
	}
}
