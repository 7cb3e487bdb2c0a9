/*
 * Bridges a native game engine to Android services: in-app billing, per-app preferences with
 * backup, interstitial ads, and Google Play Games sign-in, leaderboards and achievements. The
 * engine calls the public Java methods, and results come back through the native callbacks
 * receivedIAPInfo, activateIAP, rejectedIAP, reportGamesState and screenOrientationChanged.
 * Billing must start with getIAPInfo, because buyIAP and restoreIAP check the _iapSetup flag it
 * sets. For Games, a screen asked for while signed out is recorded in _whenSignIn, and onConnected
 * shows it once the client connects.
 */
package org.talterel;

import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.ArrayList;
import java.util.List;

import org.talterel.util.IabHelper;
import org.talterel.util.IabResult;
import org.talterel.util.Inventory;
import org.talterel.util.Purchase;

public class GamePlayNativeActivity extends NativeActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Set only by showInterstitialAd when it first creates the ad, and used there to post the ad
	 * request to the UI thread.
	 */
	GamePlayNativeActivity _activity;
	
    static {
    	// Runs when the class is initialized, so the native methods declared below can be resolved
    	// from these libraries before any of them is called.
    	System.loadLibrary("gameplay");
    	System.loadLibrary("TrivOne");
    }

    private static final String TAG = "GamePlayNativeActivity";

    private InterstitialAd _interstitial;

    /**
     * Request code for the sign-in resolution; onActivityResult matches it to decide whether to
     * reconnect or to report failure.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_UNUSED = 5001;
    private static final int RC_RESOLVE = 5000;

    /**
     * Built once in onCreate. Connected in onStart and onConnectionSuspended, and again on demand
     * by gamesSignIn, showLeaderboard and showAchievements; disconnected in onStop.
     */
    private GoogleApiClient _apiClient;
    /**
     * These are the codes for the native reportGamesState.
     */
    private final int GAMES_STATUS_FAILED = 0;
    private final int GAMES_STATUS_INPROGRESS = 1;
    private final int GAMES_STATUS_SUCCESS = 2;
    
    private BackupManager _backupManager;
    /**
     * Decided once in onCreate; showInterstitialAd does nothing while it is false.
     */
    private boolean _gpServicesAvailable;
    /**
     * Never assigned after onCreate here, so onConnected's deferred showLeaderboard call receives
     * an empty id.
     */
    String _leaderboardId;
    /**
     * Values for _whenSignIn: which Games screen onConnected should open after a connect started
     * while signed out.
     */
    private final int WHEN_SIGN_IN_NOTHING = 0;
    private final int WHEN_SIGN_IN_SHOWLEADERBOARD = 1;
    private final int WHEN_SIGN_IN_SHOWACHIEVEMENTS = 2;
    /**
     * Reset to WHEN_SIGN_IN_NOTHING by onConnected. While it holds a pending screen,
     * onConnectionFailed may show the resolution UI.
     */
    int _whenSignIn;
    /**
     * Set only by gamesSignIn and cleared by both connection outcomes, so an explicit sign-in can
     * show resolution UI at most once per request.
     */
    boolean _signInRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        
     // force screen not to go into sleep
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The listener fires on sensor angle changes, but the engine is sent the display's
        // rotation constant, not the angle. The same rotation is reported again for every angle
        // change.
        orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Monitors orientation values to determine the target rotation value		
				if(orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
					WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
					Display display = windowManager.getDefaultDisplay();
				
					int rotation = display.getRotation();                 
		            screenOrientationChanged( rotation);
		        }
			}
		};
        
        // Starts with no leaderboard id and no deferred Games screen, so a connect from onStart
        // opens nothing.
        _leaderboardId = "";
        _whenSignIn = WHEN_SIGN_IN_NOTHING;
        
        // Created here, and recreated by saveUserPref if it is ever null, so every preference
        // write can signal a backup.
        _backupManager = new BackupManager(this);
        
        // Create the Google Api Client with access to Plus and Games
        _apiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .build();
        
        // Any result other than SUCCESS, such as missing or outdated services, leaves ads disabled
        // for this activity.
        _gpServicesAvailable = false;
        if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {
        	_gpServicesAvailable = true;
        }
        
        // native setup
        loadMethods();
    }
    
    @Override
   	public void onSaveInstanceState(Bundle outState) {
   		super.onSaveInstanceState(outState);
   	}
   	
   	@Override
   	public void onConfigurationChanged(Configuration newConfig) {
   		super.onConfigurationChanged(newConfig);
   	}
    
    
    @Override
	protected void onResume() {
		super.onResume();
		// Paired with disable in onPause, so rotation events reach native code only while the
		// activity is in the foreground.
		orientationListener.enable();
	}
	
	@Override
	protected void onPause() {
		orientationListener.disable();
		super.onPause();
	}
	
	
	/// IAP implementation IN APP BILLING V3
	
	IabHelper _mHelper;
	/**
	 * False until setup succeeds. Each getIAPInfo call resets it, so purchases are refused while a
	 * new setup is in progress.
	 */
	private boolean _iapSetup;
	
	/**
	 * Splits iapList into product ids, sets up billing, then queries their details and purchases.
	 * The first numNonCons ids count as non-consumable. For example, with numNonCons=2 and ids
	 * a,b,c, owned a and b are activated directly, while an owned c is consumed first and
	 * activated only if the consume succeeds.
	 */
	public void getIAPInfo( final String base64EncodedPublicKey, final int numNonCons, final String iapList, final String divideString){
		
		// String.split treats divideString as a regular expression, so a separator such as "|"
		// must arrive escaped.
		final String[] prodIdArr = iapList.split(divideString);
		Log.v("JAVA", "prodIdArr length "+ prodIdArr.length);
		_iapSetup = false;
		
		// Replaces any earlier helper, so the most recent getIAPInfo call owns billing for buyIAP,
		// restoreIAP and onActivityResult.
		_mHelper = new IabHelper(this, base64EncodedPublicKey);
		
		Log.v("JAVA", "Try to set up In-app Billing...");
		_mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		   public void onIabSetupFinished(IabResult result) {
		       if (!result.isSuccess()) {
		           // Oh noes, there was a problem.
		           Log.v("JAVA", "Problem setting up In-app Billing: " + result);
		       }
		       else {
			       	
		    	   	_iapSetup = true;
			    	Log.v("JAVA", "In-app Billing set-up finished; now get product info");
		    	   	
		    	   	Log.v("JAVA", ""+ result.toString());
		    	   	
					// Create finish listener to get product information
					IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

							if (result.isFailure())
							{
								Log.v("JAVA", "IAP info error: " + result.getMessage());
							}
							else
							{
								// Invokes activity to forward info from Google Play
								// store to game engine
								Log.v("JAVA", "got IAP info");
								
								// for the products with details, send info to GamePlay
								int num;
								
								// Products without details in the store are skipped, but index i
								// still counts them, so the engine gets each product's position in
								// iapList, not a running count of products found.
								for ( int i = 0; i < prodIdArr.length; i++)
								{
									if ( inventory.hasDetails(prodIdArr[i]))
									{
										Log.v("JAVA", "has IAP info for "+ prodIdArr[i]);
										
										// The amount is the leading number of the description.
										// "500 coins" gives 500, while "Extra coins" (parse fails)
										// and "Coins" (no space) both give 0.
										num = 0;
										String descr  = inventory.getSkuDetails( prodIdArr[i] ).getDescription();
										if ( descr.contains(" "))
										{
											String[] words = descr.split(" ");
											try {
										        num = Integer.parseInt(words[0]);
										    } catch (NumberFormatException e) {
										    }
										}
										
										String title  = inventory.getSkuDetails( prodIdArr[i] ).getTitle();
										
										// Cuts the suffix the store appends in parentheses, for
										// example "Gold Pack (Trivia)" becomes "Gold Pack". A
										// title without " (" is kept whole.
										if ( title.contains(" ("))
										{
											String[] titleSplit = title.split(" \\(");
											title = titleSplit[0];
										}
										
										receivedIAPInfo( title, 
															inventory.getSkuDetails( prodIdArr[i] ).getPrice(), 
															i, 
															num, 
															prodIdArr[i] );
									}
									else
									{
										Log.v("JAVA", "DOES NOT have IAP info for "+ prodIdArr[i]);
									}
								}
								
								// Activate existing Purchases 
								List<Purchase> consumables = new ArrayList<Purchase>();
								// Restores purchases already owned at startup. Non-consumables are
								// activated at once, and consumables are gathered so they can be
								// consumed in one batch.
								for ( int i = 0; i < prodIdArr.length; i++)
								{
									if ( inventory.hasPurchase( prodIdArr[i] ))
									{
										if ( i < numNonCons)
											activateIAP( prodIdArr[i] );
										else
											consumables.add( inventory.getPurchase( prodIdArr[i] ));
									}
								}
								
								if ( !consumables.isEmpty())
								{
									// Consume purchase and activate
									// Create listener to activate consumables
									IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
										public void onConsumeFinished(Purchase purchase, IabResult result) {
									
											if (result.isSuccess()) {
												activateIAP( purchase.getSku() );
											}
									
										}
									};
									
									// Consume items immediately
									try {
										// Each consumable is activated only from the callback
										// after its consume succeeds, so a failed consume leaves
										// the item owned and unactivated.
										_mHelper.consumeAsync( consumables, mConsumeFinishedListener );
										
									} catch (IabHelper.IabAsyncInProgressException e) {
						                complain("Error querying inventory. Another async operation in progress.");
						            }
								}
								
								
							}
						}
					}; // end of QueryInventoryFinishedListener
					

					// On success, try to retrieve product info
		    	   	List<String> skuList = new ArrayList<String>();
		    	   for ( int i = 0; i < prodIdArr.length; i++)
		    		   skuList.add(prodIdArr[i] );
		    	   	try {
		    	   		// Passing true with skuList asks for product details as well as purchases,
		    	   		// which the listener needs for titles, descriptions and prices.
		    	   		_mHelper.queryInventoryAsync(true, skuList, null, mQueryFinishedListener);
		    	   	} catch (IabHelper.IabAsyncInProgressException e) {
		           		complain("Error querying inventory. Another async operation in progress.");
		       		}
		       }
		   }
		});
	}
	
	public native void receivedIAPInfo(String title, String price, int index, int amount, String sku);	
	
	/**
	 * Runs the purchase flow for one product. rejectedIAP is called if billing is not set up or
	 * the purchase fails. With isConsumable == 1 the item is activated only after a successful
	 * consume; any other value activates it as soon as the purchase succeeds.
	 */
	public void buyIAP( final String prodId, final int isConsumable){
		
		// Purchases need a finished billing setup
		if( !_iapSetup )
		{
			Log.v("JAVA", "ERROR in buyIAP(prodId) : iap is not set up ");
			// The engine is told right away, so it is not left waiting for a purchase that never
			// starts.
			rejectedIAP( prodId );
		}
		else{
			Log.v("JAVA", "buyIAP(prodId)  : " + prodId + " is COns: " + isConsumable);
			
			// Create purchase finished listener
			IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
				{
					
					if (result.isFailure()) {
						
					  Log.v("JAVA", "Error purchasing: " + result);
					  rejectedIAP( prodId );
					  
					  return;
					}
	
					// Activate IAP
					// If consumable, then consume before activating
					else 
					{
						Log.v("JAVA", "IAP purchase success, now activate/consume IAP ");
		
						// Delegate depending on what type of item was purchased
						if( isConsumable == 1 )
						{
							// Create listener to activate consumables
							IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
								public void onConsumeFinished(Purchase purchase, IabResult result) {
				
									if (result.isSuccess()) {
										
										activateIAP( purchase.getSku() );
										Log.v("JAVA", "Consume success, activate "+  purchase.getSku() );
									} else {
										Log.v("JAVA", "consume error "  );
									}
				
								}
							};
							
							// Consume items immediately
							try {
								// If the consume fails, the item stays owned and unactivated, and
								// the next getIAPInfo run will try to consume it again.
								_mHelper.consumeAsync( purchase, mConsumeFinishedListener );
								
							} catch (IabHelper.IabAsyncInProgressException e) {
				                complain("Error querying inventory. Another async operation in progress.");
				            }
						}
						else
						{
							// If non consumable, inform client item has been purchased
							Log.v("JAVA", "Activate non-Consumable purchase "  );
							activateIAP( purchase.getSku() );
						}
					}
				}
			};
			
	        // An empty developer payload is sent, so nothing extra is attached to the purchase.
	        String payload = "";
			
			// Terminate active async tasks if possible before making purchase
			if( _mHelper != null ) _mHelper.flagEndAsync();
			
			// Initiate purchase
			try {
				// The result arrives through onActivityResult, which hands request code 10001 to
				// the helper, and the helper then calls mPurchaseFinishedListener.
				_mHelper.launchPurchaseFlow(this, prodId, 10001, mPurchaseFinishedListener, payload);
				
			} catch (IabHelper.IabAsyncInProgressException e) {
				complain("Error querying inventory. Another async operation in progress.");
			}
		}
	}
	
	/**
	 * Re-activates every listed product the user owns. Consumables are not consumed here, so it
	 * suits non-consumables. If billing is not set up, it only logs and the engine gets no
	 * callback.
	 */
	public void restoreIAP( final String prodIdList, String divideString){
		
		final String[] prodIdArr = prodIdList.split(divideString);
		if( !_iapSetup )
		{
			Log.v("JAVA", "ERROR in restoreIAP(prodIdList) : iap is not set up ");
		}
		else{
			// Activate each product of the list that is owned
			IabHelper.QueryInventoryFinishedListener mRestoreFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					// A failed query skips the loop entirely, so nothing is activated and nothing
					// is rejected.
					for ( int i = 0; i < prodIdArr.length && result.isSuccess(); i++)
					{
						if ( inventory.hasPurchase( prodIdArr[i] ))
							activateIAP( prodIdArr[i] );
					}
				}
			};
			
			try {
				// false asks only for owned purchases, without product details, because only
				// hasPurchase is checked.
				_mHelper.queryInventoryAsync(false, null, null, mRestoreFinishedListener);
			} catch (IabHelper.IabAsyncInProgressException e) {
				complain("Error querying inventory. Another async operation in progress.");
			}
		}
	}
	
	public native void activateIAP(String prodId);	
	public native void rejectedIAP(String prodId);
	public native void loadMethods();
	
	
	
	
	
	/**
	 * Writes one string into the package-wide preference file and flags it for backup. getUserPref
	 * must open the same file name, or saved values will not be found.
	 */
	public void saveUserPref( final String key, final String val)
	{
		if (_backupManager == null) 
		{
			_backupManager = new BackupManager(this);
		}
		
		// Save and get must build the same file name, for example
		// "com.garravel.triv.pp.google.PrefKey".
		String prefKey = GamePlayNativeActivity.this.getApplicationContext().getPackageName() + ".PrefKey";
		// MODE_PRIVATE limits the file to this app.
		SharedPreferences myPrefs = GamePlayNativeActivity.this.getSharedPreferences(prefKey, Context.MODE_PRIVATE);

        // save user info
		SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString( key, val);
        // commit writes synchronously, so the value is on disk before the backup is flagged.
        editor.commit();  // commit changes
        
        // Only tells the backup service that data changed; the copy itself is made later by the
        // system.
        _backupManager.dataChanged();
	}

	
	/**
	 * Returns "" both for a missing key and for a stored empty string, so callers cannot tell the
	 * two apart.
	 */
	public String getUserPref( final String key )
	{
		String prefKey = GamePlayNativeActivity.this.getApplicationContext().getPackageName() + ".PrefKey";
		SharedPreferences myPrefs = GamePlayNativeActivity.this.getSharedPreferences(prefKey, Context.MODE_PRIVATE);

        String val = myPrefs.getString(key, "");
        if( val == null) val = "";
        
        return val;
	}
	
    
    /**
     * Loads an interstitial and shows it as soon as it arrives. Only the first call's adUnitID is
     * used, because later calls reuse the existing ad object. A failed load is ignored without
     * notice.
     */
    public void showInterstitialAd( final String adUnitID){

		// Create the interstitial.
		if ( _gpServicesAvailable )
		{
			// The ad object and its listener are created once and reused for every later request.
			if( _interstitial == null )
			{
				_interstitial = new InterstitialAd( this );
				_interstitial.setAdUnitId( adUnitID );
		
				// Create ad listener.
				_interstitial.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
						// Show the ad as soon as it is loaded.
						_interstitial.show(); 
				    }
					@Override
					public void onAdFailedToLoad(int errorcode) {}
				});
			
				_activity = this;
			}
		
			// Create ad request.
			_activity.runOnUiThread(new Runnable() {
			    @Override
			    public void run() {

					// Built and loaded on the UI thread, because the caller's thread is not
					// assumed to be the UI thread.
					AdRequest adRequest = new AdRequest.Builder().build();
					// Begin loading your interstitial.
					_interstitial.loadAd(adRequest);
					
		        }
		    });
		}
	}
    	
	@Override
    public  void onStart() {
        super.onStart();
        // The engine is told a connect is in progress; onConnected or onConnectionFailed later
        // reports the outcome.
        reportGamesState( GAMES_STATUS_INPROGRESS );
        
        _apiClient.connect();
    }

    @Override
    public  void onStop() {
        super.onStop();
        reportGamesState( GAMES_STATUS_INPROGRESS );
            
        // Disconnects only a connected client. A connect still in progress is left running.
        if (_apiClient.isConnected()) {
            _apiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("JAVA", "onConnected() called. Sign in successful!");
    	reportGamesState( GAMES_STATUS_SUCCESS );
    	
    	// Carries out the screen request that started this connect, then clears the request so a
    	// later reconnect does not open it again.
    	if( _whenSignIn == WHEN_SIGN_IN_SHOWLEADERBOARD) {
    		showLeaderboard( _leaderboardId );
    	}
    	else if( _whenSignIn == WHEN_SIGN_IN_SHOWACHIEVEMENTS) {
    		showAchievements();
    	}
    	_whenSignIn = WHEN_SIGN_IN_NOTHING;
    	_signInRequested = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("JAVA", "onConnectionSuspended() called. Trying to reconnect.");
        // Reconnects right away without telling the engine, so the last reported state stays in
        // place.
        _apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("JAVA", "onConnectionFailed() called, result: " + connectionResult);
		// The resolution UI appears only when gamesSignIn asked for it or a leaderboard or
		// achievements screen is waiting. Other failed connects, and those it cannot resolve, fail.
		boolean resolving = ( _signInRequested || _whenSignIn != WHEN_SIGN_IN_NOTHING )
				&& BaseGameUtils.resolveConnectionFailure(this, _apiClient, connectionResult,
               RC_SIGN_IN, "Error. Please check internet connection and try again.");
		// Cleared whatever the outcome, so an automatic connect in onStart never shows resolution
		// UI because of an older request.
		_signInRequested = false;
		// While a resolution is shown, the final state is reported later, from onActivityResult or
		// onConnected.
		if ( !resolving ) {
			reportGamesState( GAMES_STATUS_FAILED );
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        Log.d("JAVA", "onActivityResult(" + requestCode + "," + responseCode + "," + intent);
        
        if (requestCode == RC_SIGN_IN ) {
        	Log.d("JAVA", "onActivityResult with requestCode == RC_SIGN_IN, responseCode="
                    + responseCode + ", intent=" + intent);
        
       		// After the user resolves the problem, the client connects again, and onConnected
       		// reports success and opens any deferred screen.
       		if(responseCode == RESULT_OK) { // RESULT_OK == -1
            	_apiClient.connect();
            }
        	else {
                BaseGameUtils.showAlert(this, "Unable to sign in. Check your internet connection and try again later.");
                reportGamesState( GAMES_STATUS_FAILED );
            }
        }
        else {
            // Let the helper process the activity result.
            if (_mHelper == null || !_mHelper.handleActivityResult(requestCode, responseCode, intent)) {
            	// Codes not handled by the billing helper, including RC_UNUSED from the Games
            	// screens, go to the default handling.
            	super.onActivityResult(requestCode, responseCode, intent);
            }
            else {
            	Log.d(TAG, "onActivityResult handled by IABUtil.");
            }	
            
        }
    }
	
	public native void reportGamesState( final int state );
	
	/**
	 * Runs on the UI thread, so the engine may call it from any thread. The flag lets a failed
	 * connect show the sign-in resolution UI.
	 */
	public void gamesSignIn() {
		runOnUiThread(new Runnable() {
			public void run() {
				reportGamesState( GAMES_STATUS_INPROGRESS );
				_signInRequested = true;
        		_apiClient.connect();
        	}
        });
	}
	
	/**
	 * Opens the screen listing all leaderboards when connected. Otherwise it stores the request
	 * and connects, and onConnected opens the screen after sign-in.
	 */
	public void showLeaderboard( final String lbId) {
		
		runOnUiThread(new Runnable() {
			public void run() {
				
				if( _apiClient.isConnected()) {
					startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent( _apiClient), RC_UNUSED);
		        }
				else {
					// Stored before connecting, so onConnected or onConnectionFailed can see that
					// a screen is waiting.
					_whenSignIn = WHEN_SIGN_IN_SHOWLEADERBOARD;
					reportGamesState( GAMES_STATUS_INPROGRESS );
	        		_apiClient.connect();
				}
			}
	    });
    }
    
    public void showAchievements() {
    	runOnUiThread(new Runnable() {
			public void run() {
		    
		    	if( _apiClient.isConnected()) {
		    		startActivityForResult(Games.Achievements.getAchievementsIntent( _apiClient ), RC_UNUSED);
		    	}
		    	else {
		    		_whenSignIn = WHEN_SIGN_IN_SHOWACHIEVEMENTS;
		    		reportGamesState( GAMES_STATUS_INPROGRESS );
	        		_apiClient.connect();
		    	}
			}
    	});
	}
	
	/**
	 * Scores sent while signed out are dropped, not queued, and the engine is not told.
	 */
	public void submitLeaderboardScore( final String lbId, final int score ){
		runOnUiThread(new Runnable() {
			public void run() {
				// If connnected, send the score to the leaderboard APIs
			    if (_apiClient.isConnected())
			    {
			    	Games.Leaderboards.submitScore( _apiClient, lbId, score );
			    }
			}
		});
	}
	
	/**
	 * Like score submission, an unlock requested while signed out is lost.
	 */
	public void unlockAchievement( final String achId ){
		runOnUiThread(new Runnable() {
			public void run() {
				// If connnected, send request to unlock
    			if( _apiClient.isConnected())
		    	{
		    		Games.Achievements.unlock( _apiClient, achId); 
		    	}
			}
		});
	}
    
    /**
     * Receives a Display rotation constant, not a sensor angle in degrees.
     */
    private static native void screenOrientationChanged(int rotation);
    /**
     * Created in onCreate and switched on and off with onResume and onPause.
     */
    private OrientationEventListener orientationListener;
    
    /** Error logging: logs the message and shows it in an alert */
    void complain(String message) {
        // Logs the message and also shows it to the user in a dialog, so it must run on a thread
        // that can show UI.
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }
    
    /** Show an alert message */
    void alert(String message) {
        // Builds a plain dialog with a single OK button, whose null listener just closes it.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
}
