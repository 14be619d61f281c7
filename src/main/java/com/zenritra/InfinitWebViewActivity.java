/*
 * Hosts a portal inside a WebView and handles the in-app purchases and surveys that the page
 * triggers. onCreate builds a WebView and calls generateUrl, which shows a wait screen. A
 * background thread in generateUrl then picks a URL from the ZenriTra singleton's web view flag,
 * partner id and login state, and posts code 4 or 5 to mHandler. handleMessage either loads a sync
 * page (4) or calls generateWebView (5), which attaches the JavaScript bridge, the Google Play or
 * Amazon purchase helpers and Pollfish before loading the URL. Purchase outcomes end in Global's
 * static flags, either set directly or through handler codes 2 and 3.
 */
package com.zenritra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.google.analytics.tracking.android.Transaction;
import com.its.View.R;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements three Pollfish listener interfaces, so the survey SDK initialised in generateWebView
 * calls back into this activity.
 */
public class InfinitWebViewActivity extends Activity implements PollfishOpenedListener, PollfishSurveyCompletedListener, PollfishSurveyReceivedListener {
	private static final String IGTAG = "ZenriTra";
	private static final String GPTAG = "Google Play IAP";
	private static final String AMZTAG = "Amazon AppStore IAP";
	/**
	 * Written on the background thread in generateUrl before it posts code 4 or 5. It is read on
	 * the UI thread by handleMessage and generateWebView.
	 */
	private String url;
	/**
	 * Created only in generateWebView's default partner branch. It stays null for partner 2 and
	 * for BtoB partners, which is why onDestroy checks for null.
	 */
	private GoogleIapHelper googleIapHelper;
	private ProgressBar progressBar, centralProgressBar;
	private WebView infinitWebView;
	private InfinitWebViewHandler mHandler;
	/**
	 * isSurveyAvailable is set by onPollfishSurveyReceived and cleared by launchAd.
	 * isInitCompleted turns true once the first load reaches the top bar's max, and from then on
	 * progress drives the central spinner instead.
	 */
	private boolean isSurveyAvailable = false, isInitCompleted = false;
	/**
	 * Registered with PurchasingManager only when the partner id is 2.
	 */
	private AmazonPurchaseObserver amazonPurchaseObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning true from onCheckIsTextEditor lets the input method attach to this view.
		// Message code 4 loads the sync page into this instance; generateWebView later replaces
		// the field with the WebView from its layout.
		infinitWebView = new WebView(this){
			@Override
			public boolean onCheckIsTextEditor(){
				//Always report as a text editor
				return true;
			}
		};

		// The handler must exist before generateUrl, because generateUrl's background thread posts
		// codes 4 and 5 to it.
		mHandler = new InfinitWebViewHandler(this);

		generateUrl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Destroy Google Play IAPHelper
		if (googleIapHelper != null){
			if (ZenriTra.debug) {Log.d(GPTAG,"Destroying GoogleIapHelper.");}

			// Releases the billing helper. The field is cleared afterwards whether or not a helper
			// existed.
			googleIapHelper.dispose();
		}         
		googleIapHelper = null;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Global.isWebViewShown is a shared static flag. It is true between onStart and onStop.
		Global.isWebViewShown = true;
	}

	@Override
	protected void onStop() {
		super.onStop();

		Global.isWebViewShown = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back steps through the WebView history only on pages whose URL ends in "detail.html"
			// or contains "paypal". For example, a page at ".../games/42-detail.html" goes back;
			// on any other page the key falls through to the default handling.
			if (infinitWebView.canGoBack() && (infinitWebView.getUrl().endsWith("detail.html") || infinitWebView.getUrl().contains("paypal"))) {
				infinitWebView.goBack();
				ret=true;
			}
			break;
		}
		// Keys that were not consumed go to Activity's default handling, which for back closes the
		// activity.
		if(!ret)
			ret= super.onKeyDown(keyCode, event);

		return ret;
	}

	/**
	 * Génère l'url après vérification et synchronisation moblie
	 */
	private void generateUrl() {
		// Layouts, ids and strings are looked up by name with getIdentifier in this package,
		// rather than through R constants.
		setContentView(getResources().getIdentifier("zenritra_wait_login", "layout", this.getPackageName()));

		// Without internet, only the wait texts change to an error. No thread starts and no URL is
		// built, so the activity stays on the wait screen.
		if (!ZenriTra.getInstance().checkInternet(this))
		{
			TextView title = ((TextView)findViewById(getResources().getIdentifier("zenritra_wait_title", "id", this.getPackageName())));
			title.setText(getResources().getIdentifier("zenritra_error", "string", this.getPackageName()));

			TextView message = ((TextView)findViewById(getResources().getIdentifier("zenritra_wait_message", "id", this.getPackageName())));
			message.setText(getResources().getIdentifier("zenritra_no_internet_message", "string", this.getPackageName()));
		}
		else
		{
			LinearLayout waitLoginContainer = ((LinearLayout)findViewById(getResources().getIdentifier("zenritra_wait_container", "id", this.getPackageName())));
			if(ZenriTra.debug){Log.d("ZenriTra", "Need to set background for this partner id :" + ZenriTra.getInstance().getPartnerId());}
			// Only partner 5 gets a background. It uses ZenriTra's splash bitmap, except for game
			// id "1502", which uses a bundled drawable.
			if(ZenriTra.getInstance().getPartnerId() == 5)
			{
				if(!"1502".equals(ZenriTra.getGameId()))
				{
					waitLoginContainer.setBackgroundDrawable(new BitmapDrawable(getResources(),ZenriTra.getInstance().getSplashScreen()));
				}
				else
				{
					waitLoginContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zenritra_splash_bouygues));
				}
			}

			// The work runs off the UI thread because it may poll for login and bring up a mobile
			// connection. UI changes return through runOnUiThread or mHandler.
			new Thread() {
				@Override
				public void run(){
					//Check if first boot after install to wait for login result if classicpartner
					if (ZenriTra.getInstance().getWebViewFlag() == 2 && ZenriTra.getInstance().isAppFirstLaunch())
					{
						// Only for web view flag 2 on the first launch: polls every 100 ms until
						// ZenriTra reports the user logged in. There is no timeout, and an
						// interruption is only logged before polling continues.
						while(!ZenriTra.getInstance().isUserLogged())
						{
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								if(ZenriTra.debug){ Log.e("ZenriTra", "TreadSleep error while launching webview: " + e.getMessage()); }
							}
						}
					}

					// On a BtoB first login a sync page is needed. If mobile data is available and
					// the connection comes up, the sync URL is loaded via code 4. If it is
					// available but cannot start, an error is shown and nothing loads. With no
					// mobile data, the URL gets mobiledata=0 and the full web view is built via
					// code 5.
					if(ZenriTra.getInstance().isBtoBFirstLogin())
					{
						//If 3G available
						if(ZenriTra.getInstance().isMobileNetworkAvailable())
						{
							if(ZenriTra.debug){Log.d("ZenriTra", "3Gnetwork available, gonna try to activate");}
							//If opened ok
							if(ZenriTra.getInstance().setUpMobileConnection(ZenriTra.getInstance().getContext()))
							{
								if(ZenriTra.debug){Log.d("ZenriTra", "3Gnetwork started and operationnal,sending sync");}
								//url with sync
								url = "https://url" + ZenriTra.getInstance().getPartnerId() + ".gameportal.example/sync.html?" + "webview=1";
								//Synchro load
								mHandler.sendEmptyMessage(4);
							}
							else
							{
								if(ZenriTra.debug){Log.d("ZenriTra", "3G available but cannot start it. error message");}
								runOnUiThread(new Runnable() {
									public void run() {
										((TextView)findViewById(getResources().getIdentifier("zenritra_wait_title", "id", getPackageName()))).setText(getResources().getIdentifier("zenritra_error", "string", getPackageName()));
										((TextView)findViewById(getResources().getIdentifier("zenritra_wait_message", "id", getPackageName()))).setText(getResources().getIdentifier("zenritra_no_mobile_data_message", "string", getPackageName()));
									}
								});
							}
						}
						//If no 3G
						else
						{
							if(ZenriTra.debug){Log.d("ZenriTra", "no 3G available at all, so we start specific url to trigger identification by wifi");}
							url = "https://url" + ZenriTra.getInstance().getPartnerId() + ".gameportal.example/sync.html?" + "webview=1&mobiledata=0";
							//Build the webview
							mHandler.sendEmptyMessage(5);
						}
					}
					else
					{
						//If partner with login can't link to BtoB webview
						if ((ZenriTra.getInstance().getWebViewFlag() == 2 && ZenriTra.getInstance().isBtoBPartner() && ZenriTra.getInstance().getPartnerId() != 5) || (ZenriTra.getInstance().getWebViewFlag() == 2 && ZenriTra.getInstance().getUserStatus().equals("C")))
						{
							// With flag 2, a BtoB partner other than 5, or a user status of "C",
							// closes the activity without loading anything.
							finish();
						}
						//If classic user with login
						else
						{
							// Flag 1 opens the portal root, flag 2 the account page, and flag 3
							// the current game's detail page. Only these three flags assign url
							// here.
							switch (ZenriTra.getInstance().getWebViewFlag()) {
							case 1:
								url = "https://url" + ZenriTra.getInstance().getPartnerId() + ".gameportal.example?webview=1";
								break;
							case 2:
								url = "https://url" + ZenriTra.getInstance().getPartnerId() + ".gameportal.example/account.html?webview=1";
								break;
							case 3:
								url = "https://url" + ZenriTra.getInstance().getPartnerId() + ".gameportal.example" + "/games/" + ZenriTra.getGameId()+"-detail.html?webview=1";

								break;
							}

							url = url +"&quietLogin=" + generateEncodedLoginDatas();
							// The fragment is appended after quietLogin, so it is not part of that
							// parameter's value.
							if(ZenriTra.getInstance().getWebViewFlag() == 3)
							{
								url = url +"#leaderboardGAME";
							}
							//Build the webview
							mHandler.sendEmptyMessage(5);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Génère les paramètres utilisateur et les cypher en base64
	 */
	private String generateEncodedLoginDatas() {		
		//Create a map of key/values
		Map<String, String> userInfos = new HashMap<String, String>();

		// Builds eleven user and game fields for the quietLogin parameter. Four of the getters are
		// mapped to "" when they return null.
		userInfos.put("user_name", ZenriTra.getInstance().getUserName());
		userInfos.put("user_email",ZenriTra.getInstance().getUserEmail());
		userInfos.put("user_age", ZenriTra.getInstance().getUserAge());
		userInfos.put("user_gender", ZenriTra.getInstance().getUserGender() == null ? "" : ZenriTra.getInstance().getUserGender());
		userInfos.put("user_id",ZenriTra.getInstance().getUserID() == null ? "" : ZenriTra.getInstance().getUserID());
		// Sent as Locale.toString(), for example "fr_FR".
		userInfos.put("user_locale", Locale.getDefault().toString());
		userInfos.put("user_start_sub", ZenriTra.getInstance().getUserStartSubscription() == null ? "" : ZenriTra.getInstance().getUserStartSubscription());
		userInfos.put("user_end_sub", ZenriTra.getInstance().getUserEndSubscription() == null ? "" : ZenriTra.getInstance().getUserEndSubscription());
		userInfos.put("user_status", ZenriTra.getInstance().getUserStatus());
		// The boolean is sent as "1" or "0".
		userInfos.put("user_renewable", ZenriTra.getInstance().isUserRenewable() ? "1" : "0");
		// The map then becomes a JSONObject, whose key order follows HashMap iteration and is
		// therefore unspecified. Its default-charset bytes are Base64 encoded with URL_SAFE, which
		// uses '-' and '_' in place of '+' and '/'.
		userInfos.put("game_id", ZenriTra.getGameId());

		//Create JSON object from the map
		JSONObject json = new JSONObject(userInfos);

		//Return json string encoded in base 64
		return Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE); 
	}

	/**
	 * Runs on the UI thread for code 5. It swaps in the web view layout, keeps the WebView hidden
	 * until the first load completes, wires the purchase and survey SDKs, then loads url.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void generateWebView()
	{                               
		setContentView(getResources().getIdentifier("zenritra_web_view", "layout", this.getPackageName()));

		// Uses the same partner 5 background as the wait screen, so it shows while the WebView is
		// still hidden.
		RelativeLayout webViewContainer =  ((RelativeLayout)findViewById(getResources().getIdentifier("zenritra_webview_container", "id", this.getPackageName())));
		if(ZenriTra.getInstance().getPartnerId() == 5)
		{
			if(!"1502".equals(ZenriTra.getGameId()))
			{
				webViewContainer.setBackgroundDrawable(new BitmapDrawable(getResources(),ZenriTra.getInstance().getSplashScreen()));
			}
			else
			{
				webViewContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.zenritra_splash_bouygues));
			}
		}

		//Create Webview
		infinitWebView = (WebView)findViewById(getResources().getIdentifier("zenritra_webview", "id", this.getPackageName()));
		//Enable javascript
		infinitWebView.getSettings().setJavaScriptEnabled(true);
		//Overlay scrollbars inside the content
		infinitWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		//Hide webview until loaded
		infinitWebView.setVisibility(View.GONE);
		//re-focus webview upon touch for textintput
		infinitWebView.setOnTouchListener(new View.OnTouchListener() {
			// Requests focus on touch down or up when it is missing, so text fields in the page
			// can receive the keyboard. Returning false lets the WebView still handle the touch
			// itself.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		}
				);

		//Progress bar to show the webview loading
		progressBar = (ProgressBar)findViewById(getResources().getIdentifier("infinit_webview_progressbar", "id", this.getPackageName()));
		// A determinate scale of 0 to 100. updateProgressBar compares incoming values against this
		// max.
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);

		//Progress bar for ajax loading
		centralProgressBar = (ProgressBar)findViewById(getResources().getIdentifier("zenritra_webview_progressbar2", "id", this.getPackageName()));

		//If I have a client to manage login, init both IAP helper
		if(!ZenriTra.getInstance().isBtoBPartner())
		{
			// Only non-BtoB partners get purchase support. Partner 2 uses the Amazon observer;
			// every other id uses the Google Play helper plus Pollfish.
			switch (ZenriTra.getInstance().getPartnerId()) {
			case 2: //Amazon
				//Init Amazon Purchase Observer
				amazonPurchaseObserver = new AmazonPurchaseObserver(this);
				// The observer is registered before initiateGetUserIdRequest, so the response has
				// a listener to reach.
				PurchasingManager.registerObserver(amazonPurchaseObserver);

				//Check if user is valid subscriber
				PurchasingManager.initiateGetUserIdRequest();

				break;

			default:
				//Init Google play IAP
				googleIapHelper = new GoogleIapHelper(this);

				//Log infos for IAP debug
				googleIapHelper.enableDebugLogging(true);

				// Initialize googleIap
				googleIapHelper.startSetup(new GoogleIapHelper.OnIabSetupFinishedListener() {
					// The setup result is only logged. Neither success nor failure changes any
					// state, and launchBuyProcess does not check it.
					public void onIabSetupFinished(GoogleIapResult result) {
						if(ZenriTra.debug){Log.d("Google Play IAP", "Setup finished.");}
						if (!result.isSuccess()) {
							if(ZenriTra.debug){Log.d("Google Play IAP", "problem setting up in-app billing: " + result);}	
						}
						else {
							if(ZenriTra.debug){Log.d("Google Play IAP", "Setup successful.");}
						}
					}
				});

				//Init Poilfish
				if(ZenriTra.getInstance().getPartnerId() == 3)
				{
					// Partner 3 uses its own Pollfish key; all others share one. The survey
					// indicator sits top right with offset 0, and callbacks reach this activity's
					// listener methods.
					PollFish.init(this, "YOUR_POLLFISH_API_KEY_PARTNER_3", Position.TOP_RIGHT, 0);
				}
				else
				{
					PollFish.init(this, "YOUR_POLLFISH_API_KEY", Position.TOP_RIGHT, 0);
				}
				break;
			}
		}

		//Redirect all url to the same webview
		infinitWebView.setWebViewClient(new InfinitWebViewClient(this));

		//Activate js alerts
		infinitWebView.setWebChromeClient(new InfinitWebChromeClient(this));

		//Enable JSInterface for commmunication between JS and native code
		infinitWebView.addJavascriptInterface(new InfinitWebViewInterface(this), "InfinitAPI");

		//Load url in the webview
		if(ZenriTra.debug){Log.d(IGTAG, "Launching webview with url: " + url);}
            // Logged at error level whether or not ZenriTra.debug is set.
            Log.e(IGTAG, "Cache mode : " + infinitWebView.getSettings().getCacheMode());
            // The client, the chrome client and the "InfinitAPI" bridge are attached before
            // loadUrl, so the first page can already call native code.
            infinitWebView.loadUrl(url);

		// Once the web view is built, closes the launcher activity held in Global and clears the
		// reference.
		if (Global.appLauncher != null){
			Global.appLauncher.finish();
			Global.appLauncher = null;
		}

		//Show the progress bar
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Can be called from any thread because the visibility change is posted to the UI thread.
	 * centralProgressBar only exists after generateWebView has run.
	 */
	void startSpinner(final boolean value) {
		runOnUiThread(new Runnable() {
			public void run() {
				if(value){
					centralProgressBar.setVisibility(View.VISIBLE);
				}
				else{
					centralProgressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * MaJ de la progressBar
	 * @param value
	 */
	void updateProgressBar(int value) {

		// Example: values 10, 60 and 100 fill the top bar. At 100 the launch timing is sent, the
		// WebView appears, the bar hides and init completes. After that, a value of 30 shows the
		// central spinner and 100 hides it.
		if(!isInitCompleted)
		{
			progressBar.setProgress(value);

			if (value == progressBar.getMax())
			{
				// Milliseconds elapsed since the SDK start time, reported as a timing event.
				Long launchTime = System.currentTimeMillis() - ZenriTra.getInstance().getSdkStartTime();
				ZenriTra.getInstance().getTracker().sendTiming("Launch times", launchTime, "WebView launch time", null);

				//Show the webview
				infinitWebView.setVisibility(View.VISIBLE);
				//Hide the progress bar
				progressBar.setVisibility(View.GONE);

				isInitCompleted = true;
			}
		}
		else
		{
			centralProgressBar.setVisibility(View.VISIBLE);
			if(value == centralProgressBar.getMax()){

				centralProgressBar.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Fonction d'achat
	 */
	void launchBuyProcess() {
		// The buy-button event is tracked before the store is chosen, so it is counted even when
		// the store name matches neither branch.
		ZenriTra.getInstance().getTracker().sendEvent("BuyButton", "Buy with " + ZenriTra.getInstance().getStoreName(), "GameId: " + ZenriTra.getGameId(), null);

		//If game is hosted on Google Play
		if (ZenriTra.getInstance().getStoreName().equals("GooglePlay"))
		{
			//If subscription supported -> Subscription case
			if (googleIapHelper.subscriptionsSupported())
			{
				// In debug mode, the static test product "android.test.purchased" is bought as an
				// "inapp" item; otherwise the subscription SKU is used. Request code 12345 comes
				// back through onActivityResult, and the user ID payload is checked in
				// mGooglePurchaseFinishedListener.
				if(ZenriTra.debug){
					// subscriptionRenewable is false for one-off purchases and true for
					// subscription flows.
					Global.subscriptionRenewable = false;

					//Test the InApp flow
					googleIapHelper.launchPurchaseFlow(this, "android.test.purchased", "inapp",
							12345, mGooglePurchaseFinishedListener, ZenriTra.getInstance().getUserID());
				}
				else{
					Global.subscriptionRenewable = true;
					googleIapHelper.launchSubscriptionPurchaseFlow(this, ZenriTra.getInstance().getProductSKU(),
							12345, mGooglePurchaseFinishedListener, ZenriTra.getInstance().getUserID());
				}
			}

			//In App purchase case
			else
			{
				// When subscriptions are unsupported, a fixed one-month in-app SKU is bought
				// instead.
				Global.subscriptionRenewable = false;

				//in App purchase (1 month)
				googleIapHelper.launchPurchaseFlow(this,  "zenritra1month", 12345, mGooglePurchaseFinishedListener, ZenriTra.getInstance().getUserID());
			}
		}

		//If game is hosted by Amazon Store
		else if(ZenriTra.getInstance().getStoreName().equals("AmazonAppStore")) {

			// The result arrives asynchronously in AmazonPurchaseObserver.onPurchaseResponse.
			Global.subscriptionRenewable = true;

			//Test process
			if(ZenriTra.debug)
			{
				PurchasingManager.initiatePurchaseRequest("infinitsub_1week_0.99");
			}
			//Full process
			else
			{
				PurchasingManager.initiatePurchaseRequest(ZenriTra.getInstance().getProductSKU());
			}
		}
	}

	/**
	 * Lancement du SDK de pub
	 */
	void launchAd() 
	{
		// A received survey takes priority over an ad. Clearing the flag sends later calls to
		// ZenriTra.displayAd until onPollfishSurveyReceived fires again.
		if(isSurveyAvailable)
		{
			PollFish.show();
			//Don't show first looked up survey perhaps propose new ones
			isSurveyAvailable = false;
		}
		else
		{
			ZenriTra.getInstance().displayAd();
		}
	}

	/**
	 * Handler furnit par InfinitWebViewHandler
	 * @param msg
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void handleMessage(Message msg) {

		// Codes 2 and 3 end a purchase as failure or success, 4 loads the sync page, and 5 builds
		// the full web view.
		switch (msg.what) {
		case 2: //Purchase failure
			// The toast is posted through the ZenriTra context's runOnUiThread.
			ZenriTra.getInstance().getContext().runOnUiThread(new Runnable(){
				public void run() {
					ZenriTra.getInstance().showCustomToastMessage(getString(getResources().getIdentifier("zenritra_errorpurchase", "string", getPackageName())));
				}});
			// Both outcomes clear isSubscriptionProcessActif; didSubscriptionFail records which
			// outcome it was.
			Global.didSubscriptionFail = true;
			Global.isSubscriptionProcessActif = false;
			break;
		case 3: //Purchase success
			Global.didSubscriptionFail = false;
			Global.isSubscriptionProcessActif = false;
			break;
		// The wait layout stays on screen with replaced texts. The page loads into the WebView
		// built in onCreate, with JavaScript and the bridge enabled but no chrome client.
		case 4: //Synchro load
			//TODO very ugly, rewrite template xml

			((TextView)findViewById(getResources().getIdentifier("zenritra_wait_title", "id", this.getPackageName()))).setText("Sychronisation");
			((TextView)findViewById(getResources().getIdentifier("zenritra_wait_message", "id", this.getPackageName()))).setText("Sychronisation en cours...");

			//Enable javascript
			infinitWebView.getSettings().setJavaScriptEnabled(true);

			//Enable JSInterface for commmunication between JS and native code
			infinitWebView.addJavascriptInterface(new InfinitWebViewInterface(this), "InfinitAPI");

			//Redirect all url to the same webview
			infinitWebView.setWebViewClient(new InfinitWebViewClient(this));
			//Load url in the webview

			if(ZenriTra.debug){Log.d("ZenriTra", "Launching webview with url: " + url);}

                Log.e(IGTAG, "Cache mode : " + infinitWebView.getSettings().getCacheMode());

                infinitWebView.loadUrl(url);
			break;
		// After generateWebView, execution runs into default's break, which does nothing more.
		case 5: //Build the webview
			generateWebView();
		default:
			break;
		}
	}

	/**
	 * Gestion onPurchase Google Play 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(ZenriTra.debug){Log.d("Google Play IAP", "onActivityResult(" + requestCode + "," + resultCode + "," + data);}
		// The helper gets the first chance at the result, such as request code 12345 from
		// launchBuyProcess. Results it does not handle go to the default handling.
		if (!googleIapHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			if(ZenriTra.debug){Log.d("Google Play IAP", "onActivityResult handled by googleIapHelper.");}
		}
	}

	/**
	 * Gestion réponse Google Play
	 */
	GoogleIapHelper.OnIabPurchaseFinishedListener
	mGooglePurchaseFinishedListener = new GoogleIapHelper.OnIabPurchaseFinishedListener() 
	{	
		// Purchase results take three paths: failure, a payload mismatch, or success.
		public void onIabPurchaseFinished(GoogleIapResult result, GoogleIapPurchase purchase) 
		{
			if(ZenriTra.debug){Log.d("Google Play IAP", "Purchase finished: " + result + ", purchase: " + purchase);}

			// On failure the flags are set, an alert is shown unless the response code is 1, and
			// the message is tracked.
			if (result.isFailure()) 
			{
				if(ZenriTra.debug){Log.d("Google Play IAP", "Error purchasing: " + result);}

				Global.didSubscriptionFail = true;
				Global.isSubscriptionProcessActif = false;

				//Notifie à l'utilisateur échec de l'achat
				if(result.getResponse() != 1){
					runOnUiThread(new Runnable(){
						public void run() {
							ZenriTra.getInstance().showCustomAlertMessage(result.getMessage(),InfinitWebViewActivity.this.getApplicationContext().getString(InfinitWebViewActivity.this.getResources().getIdentifier("zenritra_errorpurchase", "string", InfinitWebViewActivity.this.getPackageName())));
						}});
				}

				//Tracking
				ZenriTra.getInstance().getTracker().sendEvent("Google Play IAPv3", result.getMessage(), "GameId: " + ZenriTra.getGameId(), null);

				return;
			}
			else if (!purchase.getDeveloperPayload().equals(ZenriTra.getInstance().getUserID())) {
				// The developer payload must equal the current user ID passed in launchBuyProcess.
				// A mismatch counts as a failed purchase.
				if(ZenriTra.debug){Log.d("Google Play IAP", "Error purchasing. Authenticity verification failed.");}

				Global.didSubscriptionFail = true;
				Global.isSubscriptionProcessActif = false;

				//Notifie à l'utilisateur échec de l'achat
				if(result.getResponse() != 1){
					runOnUiThread(new Runnable(){
						public void run() {
							ZenriTra.getInstance().showCustomAlertMessage("Authenticity verification failed.",InfinitWebViewActivity.this.getApplicationContext().getString(InfinitWebViewActivity.this.getResources().getIdentifier("zenritra_errorpurchase", "string", InfinitWebViewActivity.this.getPackageName())));
						}});
					//Tracking
					ZenriTra.getInstance().getTracker().sendEvent("Google Play IAPv3", "Authenticity verification failed.", "GameId: " + ZenriTra.getGameId(), null);
				}
			}
			else 
			{
				// In-app items are consumed first, and the purchase is recorded only when
				// consumption finishes. Subscriptions record their JSON, signature and token
				// straight away.
				if(ZenriTra.debug){Log.d("Google Play IAP", "Purchase successful.");}

				if (purchase.getItemType().equals("inapp"))
				{   
					if(ZenriTra.debug){Log.d("Google Play IAP", "Purchase is not subscription. Starting consumption.");}
					// The flags stay unchanged until mGoogleConsumeFinishedListener receives the
					// consumption result.
					googleIapHelper.consumeAsync(purchase, mGoogleConsumeFinishedListener);
				}		
				else
				{   
					//Update Global purchase variables
					Global.googlePurchaseInfos = purchase.getOriginalJson();
					Global.googlePurchaseSignature = purchase.getSignature();
					Global.purchaseToken = purchase.getToken();

					//Tracking
					ZenriTra.getInstance().getTracker().sendEvent("Google Play IAPv3", "Subscription successfully purchased.", "GameId: " + ZenriTra.getGameId(), null);

					// Set last, after the purchase data is stored in Global.
					Global.didSubscriptionFail = false;
					Global.isSubscriptionProcessActif = false;
				}
			}
		}
	};

	/**
	 * Gestion resultat consumeAsyn
	 * si consomation success -> Cool achat fini
	 * si consomation fail -> etrange, peut être quelque chose à faire
	 * si pendant le process achat fail -> je prend soin d'erreur custom IAP
	 */
	GoogleIapHelper.OnConsumeFinishedListener mGoogleConsumeFinishedListener =
			new GoogleIapHelper.OnConsumeFinishedListener() {
		// Completes the in-app path. Success stores the purchase JSON and signature; failure
		// alerts the user and tracks the message. Both clear isSubscriptionProcessActif.
		public void onConsumeFinished(GoogleIapPurchase purchase, GoogleIapResult result) {
			if(ZenriTra.debug){ Log.d("Google Play IAP", "Consumption finished. Purchase: " + purchase + ", result: " + result); }

			if (result.isSuccess()) {
				if(ZenriTra.debug){ Log.d("Google Play IAP", "Consumption successful."); }

				//Update Global purchase variables
				Global.googlePurchaseInfos = purchase.getOriginalJson();
				Global.googlePurchaseSignature = purchase.getSignature();

				//Tracking
				ZenriTra.getInstance().getTracker().sendEvent("Google Play IAPv3", "Item successfully purchased.", "GameId: " + ZenriTra.getGameId(), null);

				Global.didSubscriptionFail = false;
				Global.isSubscriptionProcessActif = false;
			}
			else {
				if(ZenriTra.debug){Log.d("Google Play IAP", "Error while consuming: " + result);}

				//Notifie à l'utilisateur échec de l'achat
				runOnUiThread(new Runnable(){
					public void run() {
						ZenriTra.getInstance().showCustomAlertMessage(result.getMessage(),InfinitWebViewActivity.this.getApplicationContext().getString(InfinitWebViewActivity.this.getResources().getIdentifier("zenritra_errorpurchase", "string", InfinitWebViewActivity.this.getPackageName())));
					}});

				//Tracking
				ZenriTra.getInstance().getTracker().sendEvent("Google Play IAPv3", result.getMessage(), "GameId: " + ZenriTra.getGameId(), null);

				// Recorded as a failed purchase even though the purchase step itself had
				// succeeded.
				Global.didSubscriptionFail = true;
				Global.isSubscriptionProcessActif = false;
			}

			if(ZenriTra.debug){Log.d("Google Play IAP", "End consumption flow.");}
		}
	};

	/**
	 * Poillish interface method
	 */
	@Override
	public void onPollfishSurveyCompleted() {
		// Finishing a survey updates ZenriTra's count of free games left.
		ZenriTra.getInstance().updateFreeGamesLeft();
	}

	@Override
	public void onPollfishSurveyReceived() {
		// A received survey is hidden right away and flagged, so launchAd can show it on demand.
		PollFish.hide();
		isSurveyAvailable = true;
	}

	@Override
	public void onPollfishOpened() {
		// The survey panel is hidden again when it opens.
		PollFish.hide();
	}

	/*******************************************
	 *      PURCHASEOBSERVER IMPLEMENTATION     *
	 *******************************************/
	private class AmazonPurchaseObserver extends BasePurchasingObserver {

		/**
		 * Passes the activity to the base observer, as PurchasingManager.registerObserver expects.
		 */
		AmazonPurchaseObserver(Activity context) {
			super(context);
		}

		@Override
		public void onPurchaseResponse(PurchaseResponse purchaseResponse){
			if(ZenriTra.debug){
				Log.d(AMZTAG, "onPurchaseResponse recieved");
				Log.d(AMZTAG, "PurchaseRequestStatus: "
						+ purchaseResponse.getPurchaseRequestStatus());
			}

			// Handling moves to a new thread; every UI-facing result goes back through mHandler.
			asyncPurchase(purchaseResponse);
		}

		/**
		 * Only params[0] is read.
		 */
		private void asyncPurchase( PurchaseResponse... params )
		{
			new Thread(){
				public void run(){
					final PurchaseResponse purchaseResponse = params[0] ;

					// A successful subscription posts code 3. CONSUMABLE, ENTITLED, INVALID_SKU,
					// ALREADY_ENTITLED and unknown statuses post code 2, which also shows a toast.
					// FAILED sets the Global flags directly, so no toast appears.
					switch ( purchaseResponse.getPurchaseRequestStatus() ){
					case SUCCESSFUL:
						final Receipt receipt = purchaseResponse.getReceipt();

						if(ZenriTra.debug){Log.d(AMZTAG, "itemType: " + receipt.getItemType());}

						switch (receipt.getItemType()) {
						case SUBSCRIPTION:

							ZenriTra.getInstance().getTracker().sendEvent("Amazon AppStore IAP", "Item purchased", "GameId: " + ZenriTra.getGameId(), null);

							if(ZenriTra.debug){
								Log.d(AMZTAG, "Token: " + receipt.getPurchaseToken());
								Log.d(AMZTAG, "ProductId: " + receipt.getSku());
								Log.d(AMZTAG, "userId: " + purchaseResponse.getUserId());
							}

							//TODO Check if the price is available

							Transaction myTrans = new Transaction.Builder(purchaseResponse.getRequestId(), 3000000)
									.setAffiliation("Amazon AppStore")
									.setShippingCostInMicros(0L)
									.build();

							//TODO item need to update with local store
							myTrans.addItem(
									new Transaction.Item.Builder(receipt.getSku(),
											"Infinit subscription", 3000000, 1)
											.setProductCategory("Subscription")
											.build()
									);

							// Reports revenue of 3000000 micros, which is 3 currency units, with
							// zero shipping and one item at the same fixed price under the receipt
							// SKU, keyed by the request id.
							ZenriTra.getInstance().getTracker().sendTransaction(myTrans);

							// The token and user id are stored before code 3 is posted, so they
							// are in place when the success flags change.
							Global.purchaseToken = receipt.getPurchaseToken();
							Global.amazonUserId = purchaseResponse.getUserId();

							//Success
							mHandler.sendEmptyMessage(3);

							break;

						case CONSUMABLE:
							ZenriTra.getInstance().getTracker().sendEvent("Amazon AppStore IAP", "Item type not Subscription", "GameId: " + ZenriTra.getGameId(), null);

							//TODO externaliser le message dans handler message bundle
							mHandler.sendEmptyMessage(2);

							break;

						case ENTITLED:
							ZenriTra.getInstance().getTracker().sendEvent("Amazon AppStore IAP", "Item type not Subscription", "GameId: " + ZenriTra.getGameId(), null);

							mHandler.sendEmptyMessage(2);

							break;

						// Any other item type sends no message and leaves the flags untouched.
						default:
							break;
						}
						break;

					// Ends the process without posting a message, so the user sees no toast.
					case FAILED:
						ZenriTra.getInstance().getTracker().sendEvent("Amazon AppStore IAP", "Purchase failed", "GameId: " + ZenriTra.getGameId(), null);
						Global.didSubscriptionFail = true;
						Global.isSubscriptionProcessActif = false;
						break;

					case INVALID_SKU:
						ZenriTra.getInstance().getTracker().sendEvent("Amazon AppStore IAP", "Item unavailable", "GameId: " + ZenriTra.getGameId(), null);

						mHandler.sendEmptyMessage(2);

						break;

					case ALREADY_ENTITLED:
						ZenriTra.getInstance().getTracker().sendEvent("Amazon AppStore IAP", "Already Entitled", "GameId: " + ZenriTra.getGameId(), null);

						mHandler.sendEmptyMessage(2);

						break;

					default:
						ZenriTra.getInstance().getTracker().sendEvent("Amazon AppStore IAP", "Default error", "GameId: " + ZenriTra.getGameId(), null);

						mHandler.sendEmptyMessage(2);

						break;
					}
				}
			}.start();
		}
	}	


}
