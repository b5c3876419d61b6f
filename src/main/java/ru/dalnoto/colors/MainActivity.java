/*
 * Runs the game in a full-screen activity and answers the calls the game makes to the platform:
 * ads, links, resource strings, screen size, audio length and premium status. onCreate puts the
 * game view into the main RelativeLayout. It then fetches a JSON config on a background thread and
 * applies it on the UI thread, which sets the ad unit ids, margin mode and interstitial use. It
 * also starts in-app billing setup, which queries the inventory once setup succeeds. mIsPremium is
 * set by that query or by a finished purchase, and it hides the banner and blocks the
 * interstitial. The banner lives in adLayout, which showAdMobWithSize creates, so methods that
 * touch adLayout need that call to have run first.
 */
package ru.dalnoto.colors;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnoto.colors.util.IabHelper;
import ru.dalnoto.colors.util.IabResult;
import ru.dalnoto.colors.util.Inventory;
import ru.dalnoto.colors.util.Purchase;

public class MainActivity extends AndroidApplication implements URLfetch, IActivityRequestHandler {
	static final String APPNAME = "COLORS";
	private RelativeLayout adLayout;
	private AdView adView;
	private AdSize lastAdSize;
	private String adMobId;
	/**
	 * Message codes for handler: showAds sends one of these, and handleMessage maps it to VISIBLE
	 * or GONE on adLayout.
	 */
	private final int SHOW_ADS = 1;
	private final int HIDE_ADS = 0;
	private boolean USE_MARGINS = false;
	/**
	 * Width and height, in dp as AdSize reports them, of the banner size last requested in
	 * showAdMobWithSize.
	 */
	private CPoint advSize = new CPoint();
	/**
	 * Set from the config key enableAdInterstitial or by changeAdEnabled2; in this class it only
	 * decides, when the config arrives, whether an interstitial is loaded.
	 */
	public boolean adEnabled2 = true;
	// Does the user have the premium upgrade?
	boolean mIsPremium = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(APPNAME, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// With no helper the result is dropped and super is not called either.
		if (myHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!myHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(APPNAME, "onActivityResult handled by IABUtil.");
		}
	}	

	// ************
	// IN-APP PURCHASE
	// *****

	IabHelper myHelper;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Purchase "Buy button clicked" call back
	@Override
	public void onBuyButtonClicked() {
		Log.d(APPNAME, "Buy button clicked.");

		String payload = "test";

		// launch the purchase UI flow

		try{
			// The flow's result comes back through onActivityResult, which gives it to myHelper;
			// that in turn calls mPurchaseFinishedListener. Any exception, for example when setup
			// has not finished, is only printed.
			myHelper.launchPurchaseFlow(this,
					SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener,
					payload);
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	// Purchase finished listener
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			Log.d(APPNAME, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			if (myHelper == null) return;

			// A null purchase is treated like a failure, so the checks below can dereference it.
			if (result.isFailure() || purchase == null) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(APPNAME, "Purchase successful.");

			// Only the premium SKU changes state: mIsPremium becomes true and showAds(false) hides
			// the banner if it has been created.
			if (purchase.getSku().equals(SKU_PREMIUM)) {
				// bought the premium upgrade!
				Log.d(APPNAME, "Purchase is premium upgrade. Congratulating user.");
				alert(getString(R.string.msgThanks));
				mIsPremium = true;
				showAds(false);
			}
		}
	};

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(APPNAME, "Query inventory finished.");

			if (myHelper == null) return;

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(APPNAME, "Query inventory was successful.");


			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			// Premium needs all three checks to hold: a purchase record exists, the payload check
			// passes, and the purchase state is 0 (purchased). Otherwise the flag is reset to
			// false.
			mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase) && premiumPurchase.getPurchaseState()==0);
			if (mIsPremium) showAds(false);
			Log.d(APPNAME, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
		}
	};

	// Consume Finished Listener
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(APPNAME, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (myHelper == null) return;
			if (result.isSuccess()) {
				Log.d(APPNAME, "Consumption successful. Provisioning.");

			} else {
				complain("Error while consuming: " + result);
			}
			Log.d(APPNAME, "End consumption flow.");
		}
	};


	// Developer payload check for a purchase
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		// The payload is not compared; every purchase is accepted.
		return true;
	}

	void complain(String message) {
		Log.e(APPNAME , "**** TrivialDrive Error: " + message);
	}

	/**
	 * Builds a one-button dialog whose null listener just dismisses it. It is shown from billing
	 * callbacks, so it expects a live activity.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(APPNAME, "Showing alert dialog: " + message);
		bld.create().show();
	}

	static final String SKU_PREMIUM = "premium";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(APPNAME, "call onCreate");
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView below, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = false;

		setContentView(R.layout.main);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		ColorsGame game = new ColorsGame(this, getString(R.string.lang));
		// initializeForView returns the game view instead of making it the content view, so it can
		// share the main RelativeLayout with the ad layout added later.
		View gameView = initializeForView(game, false);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);
		layout.addView(gameView);

		// The extra config comes over the network, so it is read off the UI thread and applied on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread. If the fetch fails, whatever text was read is passed
				// on, and text that is not valid JSON ends in the JSONException catch below.
				final String extraConfig = getExtraConfig();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try{
							JSONObject jo = new JSONObject(extraConfig);
							// getBoolean and getString throw when a key is missing, which skips
							// every later setting. optBoolean instead defaults
							// enableAdInterstitial to true.
							USE_MARGINS = jo.getBoolean("useMargins");
							adEnabled2 = jo.optBoolean("enableAdInterstitial", true);
							// adMobId stays null unless enableAdMob is true, and showAdMobWithSize
							// does nothing while it is null.
							if(jo.getBoolean("enableAdMob")){
								adMobId = jo.getString("adMobID");
							}
							if(adEnabled2){
								interstitialId = jo.getString("interstitialID");
								showInterstitialAd();
							}
							USE_MARGINS = true;
						}
						catch(JSONException e){
							Log.d("HTTP_ERROR", e.getMessage());
						}
					}
				});
			}
		}).start();

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		String base64EncodedPublicKey = getString(R.string.pubKey);
		Log.d(APPNAME, "Creating IAB helper.");

		myHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		myHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(APPNAME, "Starting setup.");
		try{
			myHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(APPNAME, "Setup finished.");

					// On failure no inventory query is made, so mIsPremium keeps its false
					// default.
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (myHelper == null) return;

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(APPNAME, "Setup successful. Querying inventory.");
					myHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private InterstitialAd interstitial;
	private String interstitialId;
	//Initialize the interstitial ad
	public void showInterstitialAd() {
		Log.d(APPNAME, "call showInterstitialAd");
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(interstitialId);

		// Show the interstitial as soon as it is loaded.
		interstitial.setAdListener(new AdListener(){
			public void onAdLoaded() {
				Log.d(APPNAME, "call interstitial.onAdLoaded");
				// Call displayInterstitial() when the ad is loaded.
				displayInterstitial();

			}
		});
		// Create the ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	}

	//Displays the interstitial if it's loaded
	public void displayInterstitial() {
		Log.d(APPNAME, "call displayInterstitial");
		// Checked at display time, so a premium status that arrives while the ad loads still stops
		// it from showing.
		if (!mIsPremium && interstitial.isLoaded()) {
			interstitial.show();
		}
	}	

	public void showAdMob(){
		// Unlike the four-argument overload, this calls showAdMobWithSize directly on the caller's
		// thread. The -1 and null values select the defaults.
		showAdMobWithSize(-1, null, -1, null);
	}

	@Override
	public void showAdMob(final int bannerSize, final LayoutParams adParams, final int gravity, final int[] margins) {
		Log.d(APPNAME, "call showAdMob:" + bannerSize);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAdMobWithSize(bannerSize, adParams, gravity, margins);
			}
		});
	}
	public void showAdMobWithSize(int bannerSize, LayoutParams adParams, int gravity, int[] margins){
		Log.d(APPNAME, "call showAdMobWithSize: " + bannerSize);
		if(adMobId != null){
			AdSize sz;
			CPoint p = getScreenSize();
			// The default size depends on screen width: 1080 px gives LEADERBOARD and 720 px gives
			// BANNER. A bannerSize of 1 to 7 replaces it, while 0, negatives and values above 7
			// keep it.
			if(p.x>1000) sz = AdSize.LEADERBOARD;
			else sz = AdSize.BANNER;
			if(bannerSize>0){
				switch (bannerSize) {
				case 1:
					sz = AdSize.BANNER;
					break;
				case 2:
					sz = AdSize.FULL_BANNER;
					break;
				case 3:
					sz = AdSize.LEADERBOARD;
					break;
				case 4:
					sz = AdSize.MEDIUM_RECTANGLE;
					break;
				case 5:
					sz = AdSize.SMART_BANNER;
					break;
				case 6:
					sz = AdSize.WIDE_SKYSCRAPER;
					break;
				case 7:
					sz = AdSize.SMART_BANNER;
					break;
				default:
					break;
				}
			}
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);
			if(adParams==null){
				adParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			// The AdView is rebuilt only on the first call or when the size differs from the last
			// one. Otherwise the existing view is reused and only its params, gravity and request
			// are refreshed.
			if(adView == null || sz != lastAdSize){
				if(adView != null){
					Log.d(APPNAME, "REMOVE ADMOB");
					// The old container is taken off the screen and emptied before the old AdView
					// is destroyed, so no destroyed view stays attached.
					layout.removeView(adLayout);
					adLayout.removeAllViews();
					adView.destroy();
				}
				adView = new AdView(this);
				adView.setAdSize(sz);
				adView.setAdUnitId(adMobId);
				adView.setAdListener(new AdListener(){
					@Override
					public void onAdLoaded() {
						Log.d(APPNAME, "adView.onAdLoaded");
						super.onAdLoaded();
						// The view is made visible and the layout is asked to re-measure once an
						// ad arrives, so the container sizes itself to the loaded banner.
						adView.setVisibility(View.VISIBLE);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adLayout.requestLayout();
							}

						});
					}

				});
				
				adLayout = new RelativeLayout(this);
				adLayout.addView(adView);
				layout.addView(adLayout, adParams);
			}			
			adLayout.setLayoutParams(adParams);
			// Zero or negative gravity falls back to horizontal centring.
			if(gravity<=0) gravity = Gravity.CENTER_HORIZONTAL;
			adLayout.setGravity(gravity);
			AdRequest.Builder adRequest = new AdRequest.Builder();
			adRequest.addTestDevice("06326047862DB6BD43520113270394C9");
			AdRequest req = adRequest.build();
			adView.loadAd(req);
			// margins needs at least four entries, in the order top, right, bottom, left, matching
			// changeMargin's parameters.
			if(margins!=null)
				changeMargin(margins[0], margins[1], margins[2], margins[3]);
			advSize.x = sz.getWidth();
			advSize.y = sz.getHeight();
			lastAdSize = sz;
		}
	}

	@Override
	public void openURL(final String url) {
		Log.d(APPNAME, "call openURL:" + url);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(myIntent);
	}

	@Override
	public String getParameter(String name){
		// Looks up a string resource by name at runtime. An unknown name gives id 0, and getString
		// then throws Resources.NotFoundException.
		return getString(getResources().getIdentifier(name, "string", getPackageName()));
	}

	public String getExtraConfig(){
		Log.d(APPNAME, "call getExtraConfig");
		// The body's lines are joined with no separators. Errors are printed, and the text read up
		// to that point is returned, which may be empty.
		StringBuffer result = new StringBuffer();
		try {
			URL jsonUrl = new URL(getString(R.string.extra_config));
			InputStreamReader isr = new InputStreamReader(jsonUrl.openStream());
			BufferedReader in = new BufferedReader(isr);
			String inputLine;

			while ((inputLine = in.readLine()) != null) 
				result.append(inputLine);
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result.toString();
	}

	@Override
	public void showAds(boolean show) {
		Log.d(APPNAME, "call showAds:" + (show ? '1' : '0'));
		if(adLayout != null)
			handler.sendEmptyMessage((show  && !mIsPremium) ? SHOW_ADS : HIDE_ADS);
	}
	@Override
	public void changeMargin(final int top, final int right, final int bottom, final int left) {
		Log.d(APPNAME, "call changeMargin:" + top + "," + right + "," + bottom + "," + left);
		if(adLayout != null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// In margin mode the container's margins are set; setMargins takes left, top,
					// right, bottom, so the arguments are reordered.
					if(USE_MARGINS){
						Log.d(APPNAME, "use margins");
						MarginLayoutParams mlp = (MarginLayoutParams) adLayout.getLayoutParams();
						mlp.setMargins(left, top, right, bottom);
						adLayout.setLayoutParams(mlp);
					}else{
						Log.d(APPNAME, "use animation");
						// Otherwise the banner slides in over 500 ms from one full height above
						// its place to the offset (left, top). fillAfter keeps it at the end
						// position, and bringToFront keeps it above the game view.
						TranslateAnimation ta = new TranslateAnimation(0, left, -adLayout.getHeight(), top);
						ta.setDuration(500);
						ta.setFillAfter(true);
						adLayout.bringToFront();
						adLayout.startAnimation(ta);
					}
				}
			});
		}
		else
			Log.d("changeMargin", "adLayout is NULL!!!");
	}
	@Override
	public void changeAdsGravity(final int g) {
		Log.d(APPNAME, "call changeAdsGravity:" + g);
		// Runs on the caller's thread and dereferences adLayout directly, so it needs
		// showAdMobWithSize to have created the container first.
		adLayout.setGravity(g);		
	}

	@Override
	public void changeAdsLayout() {
		Log.d(APPNAME, "call changeAdsLayout");
		changeAdsLayout(null);
	}
	@Override
	public void changeAdsLayout(LayoutParams params) {
		Log.d(APPNAME, "call changeAdsLayout params");
		if(adLayout != null){
			// With no params the container wraps its content, aligned to the top and centred
			// horizontally; this differs from the FILL_PARENT default in showAdMobWithSize.
			if(params==null){
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			final LayoutParams layoutParams = params;
			runOnUiThread(new ERunnable(layoutParams) {
				@Override
				public void run() {
					adLayout.setLayoutParams(layoutParams);					
				}
			});
		}
	}

	@Override
	public int getMp3Duration(String file) {
		// Prepares a MediaPlayer on the asset only to read its length in milliseconds, then
		// releases it. Errors while opening or preparing are printed, and getDuration is still
		// called.
		MediaPlayer mp = new MediaPlayer();
		try {
			AssetFileDescriptor descriptor = getAssets().openFd(file);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int dur = mp.getDuration();
		mp.release();
		return dur;
	}

	@SuppressLint("NewApi") 
	@Override
	public CPoint getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		CPoint p = new CPoint();
		// Uses Display.getSize on Honeycomb and later, and falls back to the older
		// getWidth/getHeight when the API is older or getSize throws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Point size = new Point();
			try{
				display.getSize(size);
				p.x = size.x;
				p.y = size.y;
			}catch(Exception e){
				p.x = display.getWidth();
				p.y = display.getHeight();
			}
		}
		else{
			p.x = display.getWidth();
			p.y = display.getHeight();
		}
		Log.d("SCREEN_SIZE", p.x + "x" + p.y);
		return p;

	}

	/**
	 * A Handler created with no Looper binds to the thread that builds the activity, the UI
	 * thread, so visibility changes sent from other threads run there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(APPNAME, "call handleMessage");
			switch (msg.what) {
			case SHOW_ADS:
				Log.d(APPNAME, "show ads");
				adLayout.setVisibility(View.VISIBLE);
				break;
			case HIDE_ADS:
				Log.d(APPNAME, "hide ads");
				adLayout.setVisibility(View.GONE);
			}
		}

	};
	@Override
	public boolean isPremium(){
		return mIsPremium;
	}
	@SuppressLint("NewApi")
	@Override
	public void changeAdsScale(final int scale) {
		Log.d(APPNAME, "call changeAdsScale: " + scale);
		// setScaleX exists only from Honeycomb on. The int scale widens to a float, and errors
		// such as a not-yet-created adLayout are caught and printed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						adLayout.setScaleX(scale);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	@Override
	public void changeAdEnabled2(boolean state) {
		adEnabled2 = state;		
	}

}
