package com.renmezo.podcast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renmezo.podcast.bitly.Bitly;
import com.renmezo.podcast.configuration.PodcastConfig;
import com.renmezo.podcast.facebook.ShareOnFacebook;

import java.util.List;

@SuppressLint({"SetJavaScriptEnabled", "ResourceAsColor"})
public class NewsDetails extends Activity {
	static String LogTag = "NewsDetails";
	
	private WebView mWebView;
	private WebSettings mWebSettings;
	private String newsUrl;
	private String newsUrlShort;
	private String appName;
	private String emailShareMessage;
	private String smsShareMessage;
	private String twShareMessage;
	private ProgressDialog mProgress;
	private Button mButtonShare;
	private MyWebViewClient mWebViewClient;
	// Static, so it holds the colour from the most recent onCreate across all instances.
	private static int backgroundColour;
	// Built once by onCreateDialog and cached by the activity's managed-dialog mechanism, so every
	// click handler and share method dismisses this same instance.
	private Dialog mDialogShare;

    private static final int SHARE_DIALOG = 1;

    // Menu ids start at Menu.FIRST and must stay distinct, because onOptionsItemSelected switches
    // on them.
    private static final int EPISODES = Menu.FIRST;
	private static final int NEWS = Menu.FIRST + 1;
	private static final int ABOUT = Menu.FIRST + 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);
		// Color.parseColor throws IllegalArgumentException if the configured string is not a valid
		// colour such as #FFFFFF.
		backgroundColour = Color.parseColor(PodcastConfig.getInstance().backgroundColor);
		// The drawable's state is shared with other uses of list_background, so this colour shows
		// wherever that resource is drawn.
		GradientDrawable layoutBackgr = (GradientDrawable)getResources().getDrawable(R.drawable.list_background);
		layoutBackgr.setColor(backgroundColour);
		
		// News puts the article URL under NEWS_URL before starting this screen.
		newsUrl = this.getIntent().getExtras().getString("NEWS_URL");
		// The short URL feeds only the email and SMS shares; Twitter and Facebook use the full
		// URL.
		newsUrlShort = Bitly.getShortUrl(newsUrl);
		
		mWebView = (WebView) findViewById(R.id.webViewNews);
		mWebSettings = mWebView.getSettings();
		// JavaScript and DOM storage let scripted article pages work; overview mode with a wide
		// viewport fits the page to the screen width, and pinch zoom is enabled.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setDomStorageEnabled(true);
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage("Loading...");
		mWebViewClient = new MyWebViewClient();
		// The client is set before loadUrl so that its onPageFinished can close the spinner and
		// link taps stay in this WebView.
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.loadUrl(newsUrl);
		// The spinner stays up until MyWebViewClient.onPageFinished dismisses it.
		mProgress.show();
		mButtonShare = (Button)findViewById(R.id.btnShare);
		mButtonShare.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// showDialog calls onCreateDialog only on the first use in this activity and
				// reuses that dialog afterwards.
				showDialog(SHARE_DIALOG);
			}
		});
    }

    //************ MENU *****************************************
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, EPISODES, 0, "Episodes").setIcon(R.drawable.ic_tab_episodes);
		menu.add(0, NEWS, 0, "News").setIcon(R.drawable.ic_tab_news);		
		menu.add(0, ABOUT, 0, "About").setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}
   
	//************ MENU *****************************************
	
	public void goToTab(String tabTag){
		// Passes the tab tag to TabLayout in a Bundle and then finishes this screen, so Back does
		// not return to the article.
		Log.i(LogTag, "episodeListener");
		Intent intent = new Intent(this, TabLayout.class);
		Bundle tabData = new Bundle();
		tabData.putString(TabLayout.TAB_TAG, tabTag);
		intent.putExtras(tabData);
		startActivity(intent);
		finish();
	}

	//************ MENU *****************************************

    private void launchAboutActivity(){
    	// About opens on top of this screen, which stays in the back stack.
    	Intent intent = new Intent(this, About.class);
    	startActivity(intent);
    }

    //************ MENU *****************************************
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three ids this menu added and turns false for any other, leaving that
		// item to the framework.
		boolean result = true;
		switch (item.getItemId()) {
		case  ABOUT:
			launchAboutActivity();
			break;
		case EPISODES:
			goToTab(TabLayout.EPISODES_TEXT);
			break;
		case NEWS:
			goToTab(TabLayout.NEWS_TEXT);
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	
    //************ DIALOGS *****************************************
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only SHARE_DIALOG is handled; any other id yields null.
        Dialog dialog = null;
        switch (id) {
        case SHARE_DIALOG:
            // The transparent theme plus bottom gravity makes the dialog sit at the foot of the
            // screen over the article.
            mDialogShare = new Dialog(this, R.style.TransparentDialogTheme);
            mDialogShare.getWindow().setGravity(Gravity.BOTTOM);
            mDialogShare.setContentView(R.layout.dialog_share);
            //set up button
            Button buttonClose = (Button) mDialogShare.findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    mDialogShare.dismiss();
            }
            });
            //Facebook share
            ImageButton buttonShareFb = (ImageButton) mDialogShare.findViewById(R.id.imageButtonShareFb);
            buttonShareFb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            		shareOnFacebook(v);    
				}
            });
            //Twitter share
            ImageButton buttonShareTw = (ImageButton) mDialogShare.findViewById(R.id.imageButtonShareTw);
            buttonShareTw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            		shareOnTwitter(v);  
				}
            });
            //Email Share
            ImageButton buttonShareEmail = (ImageButton) mDialogShare.findViewById(R.id.imageButtonShareEmail);
            buttonShareEmail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	        			shareViaEmail(v);
				}
            });
            //Sms Share
            ImageButton buttonShareSms = (ImageButton) mDialogShare.findViewById(R.id.imageButtonShareSms);
            buttonShareSms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	        			shareViaSms(v);   			
				}
            });
            dialog = mDialogShare;
        	break;
		}
		return dialog;
    }

    //************ SHARE OPTIONS *****************************************

    
    private void shareOnFacebook(View v){
    	// Facebook gets the full article URL under PODCAST_URL; the dialog closes once the new
    	// activity has been started.
    	Intent intent = new Intent(this, ShareOnFacebook.class);
    	intent.putExtra("PODCAST_URL",newsUrl);
    	startActivity(intent);
    	mDialogShare.dismiss();
    }
    
	private void shareOnTwitter(View v){
    	appName = PodcastConfig.getInstance().appName;
    	twShareMessage = PodcastConfig.getInstance().twShareMessage;
    	twShareMessage = twShareMessage.replace("http://xx", newsUrl);
		Intent twShareIntent = new Intent(Intent.ACTION_SEND);
		// ACTION_SEND with text/plain lets the system offer any app that accepts shared text, not
		// only a Twitter client.
		twShareIntent.setType("text/plain");
		twShareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
		twShareIntent.putExtra(Intent.EXTRA_TEXT, twShareMessage);
		v.getContext().startActivity(twShareIntent);
		mDialogShare.dismiss();    	
    }
    
    private void shareViaEmail(View v){
    	appName = PodcastConfig.getInstance().appName;
    	emailShareMessage = PodcastConfig.getInstance().emailShareMessage;
    	// The email text carries the short URL made in onCreate.
    	emailShareMessage = emailShareMessage.replace("http://xx", newsUrlShort);
    	boolean emailAppInstalled = false;
    	try {
	    	final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName);
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailShareMessage);
	        emailIntent.setType("plain/text");
	        final PackageManager pm = getPackageManager();
	        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
	        ResolveInfo best = null;
	        // prefer the Gmail app when it is available
	        for (final ResolveInfo info : matches)
	                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
	        if (best != null) emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
	        startActivity(emailIntent);
	        // Set only after startActivity returns; any exception shows "Application not found"
	        // and then also the install hint, so a failure raises two toasts.
	        emailAppInstalled = true;
       }catch (Exception e) {
    	   Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
       }
       if (!emailAppInstalled) showToast("Email application is not installed. You can get it from play.google.com/store/");
	   mDialogShare.dismiss();
    }
    
    private void shareViaSms(View v){
    	smsShareMessage = PodcastConfig.getInstance().smsShareMessage;
    	smsShareMessage = smsShareMessage.replace("http://xx", newsUrlShort);
    	Log.i("Bitly: ", newsUrlShort);
        
        // ACTION_VIEW with the vnd.android-dir/mms-sms type targets the messaging app, and
        // sms_body pre-fills the text; if no app handles it, a toast appears and the dialog still
        // closes.
        Intent smsShareIntent = new Intent(Intent.ACTION_VIEW);
        smsShareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        smsShareIntent.putExtra("sms_body", smsShareMessage); 
        smsShareIntent.setType("vnd.android-dir/mms-sms");
        try {
        	this.startActivity(smsShareIntent);
        } catch (ActivityNotFoundException e) {
        	Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
        }
    	mDialogShare.dismiss();
    }
    
    private void showToast(String message){
    	// Uses the application context, so the toast does not hold on to this activity.
    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    //************ CLIENT ***********************************************
    
    public class MyWebViewClient extends WebViewClient{
    	/**
    	 * Loading each link into this same view and returning true keeps navigation in the app
    	 * instead of handing it to a browser.
    	 */
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		view.loadUrl(url);
    		return true;
    	}
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		// onPageFinished can run more than once for one article, so the spinner is dismissed
    		// only while it is still showing.
    		if(mProgress.isShowing()){
    			// dismiss() removes the dialog's window, so none is left when the screen closes.
    			mProgress.dismiss();
    		}
    	}
    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		// loading errors are ignored
    	}
    }
	
}
