/*
 * Runs the game's native library inside an Android activity and serves as the Java side that
 * native code calls through static methods, which all reach the running activity through the
 * static instance field set in onCreate. Each social method tests USE_SL, then
 * USE_GOOGLE_PLAY_GAME_SERVICES, then USE_AMAZON_GAMECIRCLE, and acts only on the first that is
 * true. Game-specific work goes to protected game* hooks and getLeaderBoard, which subclasses
 * override. Lifecycle callbacks keep analytics, ads, audio focus, storage mounting and controller
 * managers in step with the activity. A layout over the game view holds one web view at a time.
 */
package com.evsavex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.evsavex.googleLicensing.GoogleLicensing;
import com.evsavex.googleServices.BaseGameActivity;
import com.evsavex.multiplayer.MultiplayerAndroid;
import com.flurry.android.FlurryAgent;
import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.ui.AchievementsScreenActivity;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Implements OnScoreSubmitObserver so that startPlayGameServices can register the activity with
 * Scoreloop, which leads to onScoreSubmit after a submission.
 */
public class EvsaVexActivity extends BaseGameActivity implements OnScoreSubmitObserver {
	
	/**
	 * Built in onCreateView; onKeyDown and onKeyUp dereference it without a check, so key events
	 * must not arrive before it exists.
	 */
	public EvsaVexGLSurfaceView 	surfaceView;
	/**
	 * Its mounted flag decides whether onResume remounts storage; onDestroy unregisters it as a
	 * receiver and then clears it.
	 */
	private SDCardHandler		sdcard;

	/**
	 * Controller type codes; guessControllerId returns only TOUCH, MOGA, OUYA, AMAZON_SBOX or
	 * XPERIA, and the other values are not chosen anywhere in this class.
	 */
	public static final int 		CONTROLLER_TOUCH 				= 1;
	public static final int 		CONTROLLER_XPERIA 				= 2;
	public static final int 		CONTROLLER_MOGA 				= 3;
	public static final int 		CONTROLLER_GOOGLE 				= 4;
	public static final int 		CONTROLLER_SAMSUNG 				= 5;
	public static final int 		CONTROLLER_MOJO 				= 6;
	public static final int 		CONTROLLER_IOS 					= 7;
	public static final int 		CONTROLLER_GAMESTICK 			= 8;
	public static final int 		CONTROLLER_OUYA 				= 9;
	public static final int 		CONTROLLER_SHIELD 				= 10;
	public static final int 		CONTROLLER_AMAZON_SBOX 			= 11;
	
	
	/**
	 * mogaMng is set in onCreate and then used without a null check in onPause, onResume and
	 * onDestroy; ouyaMng is null-checked before every use here.
	 */
	public MogaManager			mogaMng;
	public OuyaManager			ouyaMng;
	
	/**
	 * Set in onCreate; checkClient reads it, so checkClient cannot run before the activity has
	 * been created.
	 */
	private static PackageManager pm;
	
    /**
     * The running package name, set in onCreate; RateNowClickListener uses it to build store links
     * and to pick a product.
     */
    protected static String APP_PNAME;
    
    /**
     * The single activity used by every static entry point; many of them dereference it without a
     * null check and so need onCreate to have run first.
     */
    public static EvsaVexActivity instance;
    
    /**
     * Receives the manufacturer and model joined by one space, as built in onCreate.
     */
    private native void setDevice(String device);
    
    //------------------------------------------------
    // Google PLAY SERVICES Zone.
    final int REQUEST_ACHIEVEMENTS = 5001;
    final int REQUEST_LEADERBOARDS = 5002;
    
    /**
     * Changed only by the sign-in callbacks and stopPlayGameServices, each time together with
     * nativeSetSignIn, so the Java flag and the native copy stay equal.
     */
    public boolean b_connectedToPlayGameServices = false;
    /**
     * Set once in onCreate by doesContainGsfPackage; it records whether the package is installed,
     * not whether the user is signed in.
     */
    public boolean googleServicesDetected = false;
    public boolean b_connectedToGameCircle = false;    
    
    private boolean findClient = false;
    
    /**
     * Maps the IDs that the game passes to postAchievement to the IDs sent to unlockAchievement;
     * nothing in this class fills it.
     */
    public Hashtable<String, String> achievements_id_ht; 			//Achievements' IDs table.
	public Hashtable<Integer, String> leaderboards_id_ht; 			//Leaderboards' IDs table.
    
    
	//Chartboost handle
	private Chartboost cb;

	/**
	 * Native copy of b_connectedToPlayGameServices.
	 */
	private static native void nativeSetSignIn(boolean in);
    //-----------------------------------------------------------
    //These values are set per game
    //-----------------------------------------------------------
    public static String GAME_ANDROID_UUID;
    public static String APP_ID;
    public static String APP_SIGNATURE;
    public static String FLURRY_KEY;
    public static String LICENSING_KEY;

    
    /**
     * When more than one service flag is true, the social methods use only the first one in the
     * order SL, Google, GameCircle.
     */
    public static boolean USE_SL 						= false;
    public static boolean USE_GOOGLE_PLAY_GAME_SERVICES = false;
    public static boolean USE_AMAZON_GAMECIRCLE 		= false;
    public static boolean USE_FLURRY 					= true;	
    public static boolean USE_SBOX_AUDIOFOCUS 			= false;
    public static boolean USE_CHARTBOOST				= false;
    //-----------------------------------------------------------
    // TSTORE
    public static boolean T_STORE_BUILD = false;
    public static String T_STORE_URL = "http://tsto.re";
    
	/**
	 * Returns whether the active service is usable now. For Scoreloop that means the terms are not
	 * rejected; for Play games it means signed in; for GameCircle it means connected; with no flag
	 * set it returns false.
	 */
	public static boolean socialIsConnected()
	{
		boolean result = false;
		if (USE_SL){
			boolean rejectTerms=ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
			if(rejectTerms)
			{
				// The terms prompt is posted to the UI thread and its answer is ignored, so this
				// call still returns false and a later call checks the terms again.
				instance.runOnUiThread(new Runnable() 
                { 
                    public final void run()
                    { 
						ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(instance, new Continuation<Boolean>() {
				            @Override
				            public void withValue(final Boolean result, final Exception exception) {
				                // The answer is not used here
				            }
				        });
					}
				});
			}
			else
			{
				result = true;
			}
		}
		else if (USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			result = instance.b_connectedToPlayGameServices;
		}
		else if (USE_AMAZON_GAMECIRCLE)
		{
			result = instance.b_connectedToGameCircle;
		}
		
		return(result);
	}
	
	/**
	 * Differs from socialIsConnected for Play games, where it reports only that the services
	 * package is installed. For Scoreloop it checks the terms without prompting.
	 */
	public static boolean socialIsEnabled()
	{
		boolean result = false;
		if (USE_SL){
			boolean rejectTerms=ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
			if(!rejectTerms)
			{
				result = true;
			}
		}
		else if (USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			result = instance.googleServicesDetected;
		}
		else if (USE_AMAZON_GAMECIRCLE)
		{
			result = instance.b_connectedToGameCircle;
		}
		return(result);
	}
	
	/**
	 * Starts the active service. Does nothing before onCreate has set instance.
	 */
	public static void startPlayGameServices()
	{
		if (instance!=null)
		{
			if (USE_SL){
				instance.runOnUiThread(new Runnable() 
                { 
                    public final void run()
                    { 
						// Registering the observer here is what makes onScoreSubmit fire after
						// later score submissions.
						ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(instance);
						ScoreloopManagerSingleton.get().loadAchievements(null);			
					}
				});
			}
			else if (USE_GOOGLE_PLAY_GAME_SERVICES){
				instance.runOnUiThread(new Runnable() 
                { 
                    public final void run()
                    { 
                    	if(!instance.googleServicesDetected)
                    	{
                    		Toast.makeText(instance, LaunchActivity.strings.getString("ggs_missing"), Toast.LENGTH_SHORT).show();
                    	}
                    	else
                    	{
                    		// The outcome arrives asynchronously in onSignInSucceeded or
                    		// onSignInFailed, which set the connected flags.
                    		instance.beginUserInitiatedSignIn();	
                    	}
					}			
				});
			}
			else if (USE_AMAZON_GAMECIRCLE)
			{
				// Unlike the other branches, this hook runs on the caller's thread, not the UI
				// thread.
				instance.gameInitializeAmazonClient();
			}
		}
	}
	
	/**
	 * Default hook only logs; a game using USE_AMAZON_GAMECIRCLE must override it, and the same
	 * holds for the other game* hooks below.
	 */
	protected void gameInitializeAmazonClient()
	{
		Log.i("TAG","NEED TO IMPLEMENT GAME SPECIFIC INITIALIZE AMAZON FUNC\n");
	}
	
	/**
	 * Has no USE_SL branch, so with Scoreloop active it does nothing.
	 */
	public static void stopPlayGameServices()
	{
		if (instance!=null)
		{
			if (USE_GOOGLE_PLAY_GAME_SERVICES){
				instance.runOnUiThread(new Runnable() 
		            {
					 public final void run()
		                {
                    if(!instance.googleServicesDetected)
                {
                    Toast.makeText(instance, LaunchActivity.strings.getString("ggs_missing"), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    instance.signOut();
					// Clears both the Java flag and the native flag after signOut, matching what
					// onSignInFailed does.
					instance.b_connectedToPlayGameServices=false;
					nativeSetSignIn(false);    					
					Toast.makeText(instance, LaunchActivity.strings.getString("ggs_signout"), Toast.LENGTH_LONG).show();
                }
		                }			
				});
			}
			else if (USE_AMAZON_GAMECIRCLE)
			{
				instance.gameReleaseAmazonClient();
			}
		}
	}
	
	protected void gameReleaseAmazonClient()
	{
		Log.i("TAG","NEED TO IMPLEMENT GAME SPECIFIC RELEASE AMAZON FUNC\n");
	}
	
	/**
	 * Opens the achievements screen of the active service. Needs instance to be set, because there
	 * is no null check here.
	 */
	public static void showAchievements()
	{
		if (USE_SL){
			boolean rejectTerms=ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
			if(rejectTerms)
			{
				instance.runOnUiThread(new Runnable() 
                { 
                    public final void run()
                    { 
						// The screen opens only when the user accepts; a decline or a null answer
						// leaves it closed.
						ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(instance, new Continuation<Boolean>() {
				            @Override
				            public void withValue(final Boolean result, final Exception exception) {
				                if (result != null && result) {
				                	instance.startActivity(new Intent(instance, AchievementsScreenActivity.class));
				                }
				            }     	    				        
				        });
					}			
				});
			}
			else
			{
				// With the terms already accepted, the activity starts on the calling thread.
				instance.startActivity(new Intent(instance, AchievementsScreenActivity.class));
			}
		}
		else if (USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			instance.runOnUiThread(new Runnable() 
                { 
                    public final void run()
                    { 
                    	if(!instance.googleServicesDetected)
                    	{
                    		Toast.makeText(instance, LaunchActivity.strings.getString("ggs_missing"), Toast.LENGTH_SHORT).show();
                    	}
                    	else if (instance.b_connectedToPlayGameServices)
        				{ 
            				// The result returns to onActivityResult under REQUEST_ACHIEVEMENTS.
            				instance.startActivityForResult(instance.getGamesClient().getAchievementsIntent(),
            		                instance.REQUEST_ACHIEVEMENTS);
            			}
            			else
            			{
            				Toast.makeText(instance, LaunchActivity.strings.getString("ggs_error"), Toast.LENGTH_SHORT).show();
            			}
					}			
				});
		}
		else if (USE_AMAZON_GAMECIRCLE)
		{
			instance.gameShowAmazonAchievements();			
		}
	}
	
	protected void gameShowAmazonAchievements()
	{
		Log.i("TAG","NEED TO IMPLEMENT GAME SPECIFIC SHOW ACHIEVEMENTS AMAZON FUNC\n");
	}
	
	/**
	 * Same flow as showAchievements, but for the leaderboards screen and REQUEST_LEADERBOARDS.
	 */
	public static void showLeaderBoards()
	{
		if (USE_SL){
			//check if we need to accept terms of Service
			boolean rejectTerms=ScoreloopManagerSingleton.get().userRejectedTermsOfService(null);
			if(rejectTerms)
			{
				instance.runOnUiThread(new Runnable() 
                { 
                    public final void run()
                    { 
						ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(instance, new Continuation<Boolean>() {
				            @Override
				            public void withValue(final Boolean result, final Exception exception) {
				                if (result != null && result) {
				                	instance.startActivity(new Intent(instance, LeaderboardsScreenActivity.class));
				                }
				            }     	    				        
				        });
					}			
				});
			}
			else
			{
				Intent intent = new Intent(instance, LeaderboardsScreenActivity.class);
				instance.startActivity(intent);
			}
			
		}
		else if (USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			instance.runOnUiThread(new Runnable() 
                { 
                    public final void run()
                    { 
                    	if(!instance.googleServicesDetected)
                    	{
                    		Toast.makeText(instance, LaunchActivity.strings.getString("ggs_missing"), Toast.LENGTH_SHORT).show();
                    	}
                    	else if (instance.b_connectedToPlayGameServices)
        				{ 
            				instance.startActivityForResult(instance.getGamesClient().getAllLeaderboardsIntent(),
            						instance.REQUEST_LEADERBOARDS);
            			}
            			else
            			{
            				Toast.makeText(instance, LaunchActivity.strings.getString("ggs_error"), Toast.LENGTH_SHORT).show();
            			}
					}			
				});
		}
		else if (USE_AMAZON_GAMECIRCLE)
		{
			instance.gameShowAmazonLeaderboards();	
		}
	}
	
	protected void gameShowAmazonLeaderboards()
	{
		Log.i("TAG","NEED TO IMPLEMENT GAME SPECIFIC SHOW LEADERBOARDS AMAZON FUNC\n");
	}
	
	/**
	 * Empty for every service.
	 */
	public static void showDashBoard()
	{
	}
	
	//DUMMY PART
	protected String getLeaderBoard(int mode, int device)
	{
		// Fails at runtime on any subclass that does not override it.
		throw new RuntimeException("subclass must override getLeaderBoard");
	}
	
  //DUMMY PART
	public static void postLeaderboard(int score, int challengeId, int deviceId, int mode)
	{
		// Passes all four values unchanged to the overridable hook; needs instance to be set.
		instance.gamePostLeaderboard(score, challengeId, deviceId, mode);
	}
	
    protected void gamePostLeaderboard(int score, int challengeId, int deviceId, int mode)
	{
    	Log.i("TAG","NEED TO IMPLEMENT GAME SPECIFIC POST LEADERBOARD FUNC\n");
	}
    //DUMMY PART
	public static void postAchievement(String ID)
	{
		// Records an unlocked achievement with the active service; ID is the game's own
		// identifier.
		if (USE_SL)
		{
			instance.runOnUiThread(new Runnable() 
                { 
                    public void run()
                    { 
            Achievement _achievement = ScoreloopManagerSingleton.get().getAchievement(ID);
            Log.i("TAG", "ACHIEVEMENT UNLOCKED : "+_achievement);	
            // Scoreloop is keyed by the award identifier of the looked-up achievement, not by ID
            // itself.
            ScoreloopManagerSingleton.get().incrementAward(_achievement.getAward().getIdentifier(),false,true);
					}			
				});
			
		}
		else if (USE_GOOGLE_PLAY_GAME_SERVICES)
		{
			instance.runOnUiThread(new Runnable() 
                { 
                    public final void run()
                    { 
					if (instance.b_connectedToPlayGameServices)
					{
            			Log.i("PLAY GAME SERVICES","ACHIEVEMENT PLAY GAME ID = "+instance.achievements_id_ht.get(ID));
            			// The game's ID is translated through achievements_id_ht before the call.
            			instance.getGamesClient().unlockAchievement(instance.achievements_id_ht.get(ID));
					}
					else 
					{
						// When not signed in, nothing is sent and the user sees an error toast.
						Toast.makeText(instance, LaunchActivity.strings.getString("ggs_error_show_achiev"), Toast.LENGTH_SHORT).show();
					}
                }
			});
		}
		else if (USE_AMAZON_GAMECIRCLE)
		{
			instance.gamePostAmazonAchievements(ID);
		}
		
	}
	
    protected void gamePostAmazonAchievements(String ID)
	{
		Log.i("TAG","NEED TO IMPLEMENT GAME SPECIFIC POST ACHIEVEMENTS AMAZON FUNC\n");
	}
	
	public native void closePayment(final int type_payment);
	//-----------------------------------------------------------

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // instance is assigned a few steps below, so nothing between here and there may use the
        // static helpers.
        super.onCreate(savedInstanceState);
    	setDevice(Build.MANUFACTURER+" "+Build.MODEL);
    	
    	WindowManager.LayoutParams layoutParams = super.getWindow().getAttributes();
    	// OR-ing keeps the window's existing flags while adding keep-screen-on and turn-screen-on.
    	layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ; 
    	super.getWindow().setAttributes(layoutParams);
    	
        // Must come before doesContainGsfPackage and every static helper that dereferences
        // instance.
        instance = this;
        
        //detect if Google Play Game Service is installed
        googleServicesDetected = doesContainGsfPackage(instance);
        
        APP_PNAME = instance.getApplicationContext().getPackageName();
        
		pm = getPackageManager();
		
		// A full-screen layout added over the content, so that displayWebView can place web views
		// above the game view.
		m_webLayout = new LinearLayout(this);
		instance.addContentView(m_webLayout, new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT)); 


	    this.sdcard = new SDCardHandler(this);

		GoogleLicensing.doCheck();

		mogaMng = MogaManager.getInstance(this);
		
		// onResume and onPause use am for audio focus, so it has to be set here.
		am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		
		if (USE_CHARTBOOST)
		{
        	// Runs only under USE_CHARTBOOST; cb stays null otherwise, which is why every later
        	// use of cb is behind the same flag.
        	cb = Chartboost.sharedChartboost();
        	cb.onCreate(this, APP_ID, APP_SIGNATURE, null);
        }
    }

	@Override
	public Cocos2dxGLSurfaceView onCreateView() 
	{
		// Keeps the created view in surfaceView so that key events can be forwarded to it.
		surfaceView = new EvsaVexGLSurfaceView(this);
		return surfaceView;
    }
 
	
    public boolean onKeyDown(final int keyCode, final KeyEvent event) 
    {
    	// super still runs, but its result is dropped; the surface view's result decides whether
    	// the key counts as handled.
    	super.onKeyDown(keyCode, event);
    	return surfaceView.onKeyDown(keyCode, event);
    }
    
    public boolean onKeyUp(final int keyCode, final KeyEvent event)
    {
    	super.onKeyUp(keyCode, event);
    	return surfaceView.onKeyUp(keyCode, event);
    }
    
    @Override
    public void onStart() 
    {
    	super.onStart();
    	if (USE_FLURRY)
    		FlurryAgent.onStartSession(this, FLURRY_KEY);
    	if (ouyaMng != null)
    		ouyaMng.onStart();
	
		if (USE_CHARTBOOST)
		{
			cb.onStart(this);
        	// An interstitial is requested on every onStart, not only at first launch.
        	cb.showInterstitial(); 
		}
    }
    
    @Override
    public void onStop()  
    {
    	super.onStop();
    	if (USE_FLURRY)
    		FlurryAgent.onEndSession(this);
    	if (ouyaMng != null)
    		ouyaMng.onStop();
	
		if (USE_CHARTBOOST)
			cb.onStop(this);
    }

    private AudioManager am;
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
    	public void onAudioFocusChange(int focusChange) {
	    		// Only GAIN and permanent LOSS are handled; any other focus change is ignored.
	    		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
	    			// Nothing to do when the focus comes back
	    		} else if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
	    		    //Lost focus for an unbounded amount of time: give the focus up
	    			int result = am.abandonAudioFocus(afChangeListener);
	    			Log.d("EVSAVEX", "loss playback  " + result);
	    		}
    	}
    };
    
    protected void onPause() {
    	super.onPause();
    	// Focus taken in onResume is given back on every pause.
    	if (am != null)
    	{
    		am.abandonAudioFocus(afChangeListener);
    	}

    	// Storage is unmounted on each pause, while onResume remounts it only when sdcard.mounted
    	// is true.
    	SDCardHandler.nativeUnmount();
    	mogaMng.onPause();
    }
    
    protected void onResume() {
    	
    	// The remount happens before super.onResume runs.
    	if (sdcard.mounted)
    		SDCardHandler.nativeMount();
    	super.onResume();
	
    	if (am != null)
    	{
    		// Asks for lasting focus on the music stream each time the activity resumes.
    		am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    	}
    	
    	// The multiplayer singleton is handed this activity on every resume.
    	MultiplayerAndroid.Singleton().ActivityChanged(this);
    	mogaMng.onResume(instance,true);    	
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
		
    	// Multiplayer sees each result before the base class does, including the
    	// REQUEST_ACHIEVEMENTS and REQUEST_LEADERBOARDS results.
    	MultiplayerAndroid.Singleton().ActivityResult(requestCode, resultCode, data);
    	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	static
	{
		// Native libraries load when the class is first initialised; if either fails to link, the
		// app exits.
		try
		{
			// fmodex is loaded only when LaunchActivity.USE_FMOD is set, and always before
			// Emulator.
			if (LaunchActivity.USE_FMOD)
				System.loadLibrary("fmodex");
			System.loadLibrary("Emulator");
			
		} catch (UnsatisfiedLinkError e)
		{
			Log.i("LOAD LIB" ,"FAILED LOADING LIB DOT ACTIVITY"+e);
			// With an activity available, the app exits when the user taps OK; without one, it
			// exits at once.
			if (instance != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setMessage("An error occured. Your device might be incompatible with the game.\nPlease contact support@studio.example to get a refund.")
				       .setCancelable(false)
				       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   System.exit(0);
				           }
				       });
				
				builder.show();
			}
			else
				System.exit(0);
		}
	}
	
	/**
	 * Opens the URL with ACTION_VIEW on the calling thread; needs instance to be set.
	 */
	public static void openURL(String url) 
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		instance.startActivity(i);   
	}
	
	/**
	 * Asks on the UI thread whether to save a replay. Only the yes button calls the native
	 * saveReplay; no and cancel do nothing.
	 */
	public static void SaveReplay()
	{
		if (instance != null)
        {
			instance.runOnUiThread(new Runnable() 
            { 
                public void run()
                { 
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setMessage(LaunchActivity.strings.getString("save_replay"))
			   .setCancelable(false)
			   .setPositiveButton(LaunchActivity.strings.getString("yes"), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {
			    		instance.saveReplay();
			       }
			   })
			   .setOnCancelListener(new DialogInterface.OnCancelListener() {
			       public void onCancel(DialogInterface dialog) {}
			   })
			   .setNegativeButton(LaunchActivity.strings.getString("no"), new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int id) {}
			   });
		builder.show();
                }
            });
        }
	}
    
	/**
	 * Looks through installed applications for the store client and returns true on the first
	 * match. With no match, or an empty list, it shows an error dialog and returns false. It
	 * builds a dialog, so it must run on the UI thread, and it needs pm from onCreate.
	 */
	static boolean checkClient()
	{
		boolean bClient = false;
		String str;
			
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);
		int nSize = appList.size();
		
		for (int i = 0; i < nSize; i++) 
		{
			ApplicationInfo app = appList.get(i);
			str = app.packageName;
			Log.i("TSTORE","PACKAGE NAME:" + str);
			// A substring match, so any package name that contains this string also counts.
			if (str.indexOf("com.skt.skaf.A000Z00040") != -1)
			{
				Log.i("TSTORE","App TSTORE installed");
				bClient = true;
				break;
			}
			else
			{
				bClient = false;
			}
		}
			
		if (!bClient)
		{
			Log.i("TSTORE","App TSTORE NOT installed");
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage(LaunchActivity.strings.getString("tstore_client_error"))
			.setPositiveButton(LaunchActivity.strings.getString("ok"), new DialogInterface.OnClickListener() {
					
				public void onClick(DialogInterface dialog, int id) {
								
				}
			});
			builder.show();
		}
		
		return bClient;
	}
    
	/**
	 * Acts only in a T_STORE_BUILD with the client installed; otherwise it does nothing, apart
	 * from checkClient's error dialog when the client is missing.
	 */
	public static void tStoreMoreGames()
	{
		if (instance != null)
        {
			instance.runOnUiThread(new Runnable() 
            { 
                public void run()
                { 
                	if (T_STORE_BUILD)
                	{
                		boolean findClient = checkClient();
                		if (findClient)
                		{                	
		            		Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							// Explicit intent to the client's main class, with its action, a URI
							// extra given as the string's bytes, and a requester extra.
							intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
							intent.setAction("COLLAB_ACTION");
							intent.putExtra("com.skt.skaf.COL.URI","SEARCH_ACTION/0/evsavex".getBytes());
							intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
					
							instance.startActivity(intent);
                		}
                	}
                }
            });
        }
	}
	
	/**
	 * Posts the MoreGamesPrompt runnable to the UI thread; nothing happens before onCreate.
	 */
	public static void workerBeeMoreGames()
	{
		if (instance != null)
        {
			instance.runOnUiThread(new MoreGamesPrompt());
        }
	}
	
	//***************************************************
	// RATING PART
	//***************************************************
	static SharedPreferences ratingPrefs;
	/**
	 * Posts the RatingCheck runnable to the UI thread; nothing happens before onCreate.
	 */
	public static void RateApp()
	{
		if (instance != null)
        {
			instance.runOnUiThread(new RatingCheck());
        }
	}
	
	
	/**
	 * Returns the current activity typed as Object, or null before onCreate.
	 */
	public static Object getJavaActivity ()
	{
		return instance;
	}
	
	private LinearLayout m_webLayout;
    private WebView m_webView;
 
	/**
	 * Creates a new web view at pixel offset (x, y) with the given size inside m_webLayout. Only
	 * the newest view is kept in m_webView, so removeWebView should run before this is called
	 * again.
	 */
	public void displayWebView(final int x, final int y, final int width, final int height) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				m_webView = new WebView(instance);
				m_webLayout.addView(m_webView);
				// The cast works because LinearLayout.addView gives the child
				// LinearLayout.LayoutParams.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
				linearParams.leftMargin = x;
				linearParams.topMargin = y;
				linearParams.width = width;
				linearParams.height = height;
				m_webView.setLayoutParams(linearParams);
				// A transparent background lets the game show through around the page.
				m_webView.setBackgroundColor(0x00000000);		
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);											//Never use the cache
				m_webView.getSettings().setAppCacheEnabled(false);	
				
			    m_webView.getSettings().setJavaScriptEnabled(true);
			    
			    // Returning false keeps links loading inside this web view instead of handing them
			    // to another app.
			    m_webView.setWebViewClient(new WebViewClient() {
		            @Override
		            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            	return false; //let the WebView load the URL itself
		            }
			    });
			}
		});
	}
	
	/**
	 * Posted tasks run in the order they were posted, so calling this right after displayWebView
	 * finds the new view; calling it with no view shown dereferences null.
	 */
	public void updateURL(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_webView.loadUrl(url);
			}
		});
	}
	
	/**
	 * The null check makes repeated calls harmless; destroy frees the view after it leaves the
	 * layout.
	 */
	public void removeWebView()	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_webView != null)
				{
					m_webLayout.removeView(m_webView);  
					m_webView.destroy();
					m_webView = null;
				}
			}
		});
	}
	
	public void scrollWebViewDown() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Moves 40 px down while the offset is within 0..900; an offset above 900 is
				// pulled back to 900 instead. Example: 880 becomes 920, and the next call turns
				// 920 into 900.
				int y = m_webView.getScrollY();
				if(y>=0 && y<=900)
			      y+=40;
			    else if(y>900) y = 900;
		    	else if(y<0) y=0;
	    
				m_webView.scrollTo(m_webView.getScrollX(),y);	
			}
		});
	}
	
	public void scrollWebViewUp() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Mirror of scrollWebViewDown: 100 becomes 60, and an offset of 950 is set to 900.
				int y = m_webView.getScrollY();
				if(y>=0 && y<=900)
			      y-=40;
			    else if(y>900) y = 900;
		    	else if(y<0) y=0;
		    	
				m_webView.scrollTo(m_webView.getScrollX(),y);	
			}
		});
	}
	
	static native void pauseGame();
	static native void resumeGame();
	
    /**
     * Logs the screen size class and passes it to native code. The mask keeps only the size bits
     * of screenLayout, so a large screen yields SCREENLAYOUT_SIZE_LARGE, which is 3.
     */
    public static void GetScreenSize()
    {
		switch (instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	        case Configuration.SCREENLAYOUT_SIZE_SMALL:
	            Log.i("SCREEN SIZE","SCREEN CATEGORY SMALL");
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	            Log.i("SCREEN SIZE","SCREEN CATEGORY NORMAL");
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_LARGE:
	            Log.i("SCREEN SIZE","SCREEN CATEGORY LARGE");
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
	            Log.i("SCREEN SIZE","SCREEN CATEGORY XLARGE");
	            break;
	        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
	        	Log.i("SCREEN SIZE","SCREEN CATEGORY UNDEFINED");
	        	break;
	    }
		
		setScreenCategory(instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}
	
    static native void setScreenCategory(int category);
	
	/**
	 * Logs the controller state and passes both flags unchanged to native code.
	 */
	public static void GetMogaInfos(boolean isConnected, boolean isMogaPro)
	{
		Log.i("MOGA","CONNECTED = "+isConnected+"     PRO? = "+isMogaPro);
		
		setMogaInfos(isConnected, isMogaPro);
	}
	
	static native void setMogaInfos(boolean isConnected, boolean isMogaPro);
	
	/**
	* Check if the device does support Google Play Service or not
	*/
	public boolean doesContainGsfPackage(Context context) {
			
		final PackageManager pm = context.getPackageManager();
			
		final List<PackageInfo> packages = pm.getInstalledPackages(0);
	
		for (final PackageInfo pi : packages) {
			if (pi.packageName.equals("com.google.android.gsf")) {
			        return true;
			}
		}
			
		return false;
	
	}
		
	/**
	 * Clears the connection in both Java and native code after a failed sign-in.
	 */
	@Override
	public void onSignInFailed(){
		Log.i("PLAY GAME SERVICES","SIGN IN FAILED");
		b_connectedToPlayGameServices = false;
		nativeSetSignIn(false);
	}
		
	/**
	 * Marks the connection in both Java and native code, so later Play games calls go through.
	 */
	@Override
	public void onSignInSucceeded(){
		
		Log.i("PLAY GAME SERVICES","SIGN IN SUCCEEDED");
		b_connectedToPlayGameServices = true;
		nativeSetSignIn(true);
	}

	final native void saveReplay();

	
	/**
	 * Checks in a fixed order: a connected Moga, then a connected Ouya, then device identity, and
	 * falls back to touch. Example: an Amazon device whose model is AFTB, with no pad connected,
	 * gives CONTROLLER_AMAZON_SBOX (11).
	 */
	public static int guessControllerId()
	{
		int controllerId = CONTROLLER_TOUCH;

		if (MogaManager.getInstance(instance).isConnected())
			controllerId = CONTROLLER_MOGA;
		else if (OuyaManager.getInstance(instance).isConnected())
			controllerId = CONTROLLER_OUYA;
		else
		{

			String deviceModel = Build.MODEL;
			String deviceName = Build.DEVICE;

				if ((Build.MANUFACTURER.equals("Amazon") && deviceModel.startsWith("AFT")))
					controllerId = CONTROLLER_AMAZON_SBOX;
				else if (deviceName!=null&&(deviceName.startsWith("R800")||deviceName.equals("R88i"))) 
					controllerId=CONTROLLER_XPERIA;
		}
		
		return controllerId;
	}
	
	/**
	 * Opens the result overlay after every submission, whatever the status code or exception.
	 */
	@Override
	public void onScoreSubmit(int statusCode, Exception exception) {		
		startActivity(new Intent(this, ShowResultOverlayActivity.class));
	}

	@Override
	public void onDestroy() {
		// Unregistering before clearing the field stops the receiver from outliving the activity.
		if (sdcard != null)
		{
			this.unregisterReceiver(sdcard);
		}
		sdcard = null;
		
		if (ouyaMng != null)
		{
			ouyaMng.onDestroy();
		}
		
		mogaMng.onDestroy();
		
		// cb exists only under USE_CHARTBOOST, so the same flag guards this call.
		if (USE_CHARTBOOST)
		{
			cb.onDestroy(this);
        }
		super.onDestroy();
		
		
	}
	
	@Override
    public void onBackPressed() {
        if (USE_CHARTBOOST){
			// When Chartboost handles the back press, for example by closing an ad, the activity
			// does not also act on it.
			if (!cb.onBackPressed())
			    super.onBackPressed();
        }else{
        	super.onBackPressed();
        }
    }
}
