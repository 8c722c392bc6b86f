/*
 * Shows one competition's home screen. It rebuilds the competition, its rolls, sections and
 * optional union rolls from JSON extras in the launching intent. From there it routes to results
 * or registration, favorites, events, leaders or a virtual race, and re-serializes these objects
 * into extras for each screen. Estimation data is fetched in the background when the competition
 * asks for it. That data is kept in a field and passed on by later button presses. Screens started
 * through the result launcher report back with result codes, which lead either to the enrollment
 * lookup or to a simulated results click.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.gson.Gson;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.models.LineInEstimation;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.models.UnionRoll;
import com.dravitro.ilank.goldfish.repositories.ApiManager;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.NetworkManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;
import com.dravitro.ilank.goldfish.viewmodels.VirtualViewModel;


public class MainActivity extends WithMenuActivity
{
	Button ResultBtn;
	Button EventsBtn;
	Button leadearsBtn;
	Button FavoratesBtn;
	ImageView EventImage;
	UnionRoll[] unionRolls;

	/**
	 * Result codes read by the launcher callback: 6 simulates a press of the results button, and 7
	 * must come with an "idd" extra that starts the virtual-race lookup.
	 */
	public static final int RESULT_GO_TO_RESULTS = 6;
	public static final int RESULT_IDD_ENTERED = 7;

	/**
	 * Registered in onCreate, as AndroidX requires launchers to be registered before the activity
	 * starts. virtualBtnClicked and gotoVirtual use it so that PassportActivity and
	 * VirtualActivity can return the codes above.
	 */
	ActivityResultLauncher<Intent> activityResultLauncher;

	/**
	 * Stays null until the estimation request's callback fills it in, so a button pressed before
	 * then forwards Gson's "null" text.
	 */
	LineInEstimation[] lineInEstimation;
	Bitmap bit=null;
	LineInComproll lineInComproll[];
	com.dravitro.ilank.goldfish.models.CompSection[] lineInSection;
	/**
	 * Copied from compLine in onCreate. It picks the results button's action (browser registration
	 * page or ResultActivity) and its label in both languages.
	 */
	boolean isRegistration = false;
	boolean hideBackBtn=false;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Read before super.onCreate, so the flag is already set for any call made during the base
		// class's setup.
		hideBackBtn=getIntent().getBooleanExtra("hideBackBtn",false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ResultBtn = findViewById(R.id.ResultBtn);
		EventsBtn = findViewById(R.id.EventsBtn);
		FavoratesBtn = findViewById(R.id.FavoratesBtn);
		leadearsBtn = findViewById(R.id.leadearsBtn);
		EventImage = findViewById(R.id.EventImage);
		progressBar=findViewById(R.id.progressBar);
		superRelativeLayout = findViewById(R.id.superRelativeLayout);
		drawerLayout = findViewById(R.id.drawerLayout);
		navigationView = findViewById(R.id.navigationView);
		Gson gson = new Gson();
		// The keys here differ from those handed on: ResultActivity gets sections under
		// "MyObjectAsString4" and rolls under "MyObjectAsString3". Any key change must match the
		// receiving screen.
		this.lineInSection=gson.fromJson(getIntent().getStringExtra("MyObjectAsString3"),com.dravitro.ilank.goldfish.models.CompSection[].class);
		this.lineInComproll = gson.fromJson(getIntent().getStringExtra("MyObjectAsString2"), LineInComproll[].class);
		compLine = gson.fromJson(getIntent().getStringExtra("MyObjectAsString"),LineInMain.class);
		// If parsing fails, unionRolls stays null and the results intent simply omits its
		// "unuionRollStr" extra.
		try {
			unionRolls=gson.fromJson(getIntent().getStringExtra("MyObjectAsString4"), UnionRoll[].class);
		}catch (Exception ignored){}
		navigationView.setNavigationItemSelectedListener(this);
		// compLine is used without a null check, so the launching intent must carry
		// "MyObjectAsString".
		topTitle.setText(compLine.description);
		CacheManager.setImageFromUrl(EventImage,compLine.comp,compLine.v);
		isRegistration=compLine.isRegistration();
		// Must follow the parsing of compLine, because sizing reads its showLeaders flag.
		sizing();
		Utils.cleancashe();

		ResultBtn.setOnClickListener(view-> {
			if (isRegistration) {
				Utils.openChrome(compLine.getRegistrationUrl(), MainActivity.this);
			} else {
				Intent intent = new Intent(MainActivity.this, ResultActivity.class);
				LineInMain Line = new LineInMain(compLine);
				intent.putExtra("key",""+Line.comp);
				intent.putExtra("racename",Line.description);
				Gson gson1= new Gson();
				intent.putExtra("MyObjectAsString4", gson1.toJson(lineInSection));
				intent.putExtra("MyObjectAsString", gson1.toJson(Line));
				intent.putExtra("MyObjectAsString3", gson1.toJson(lineInComproll));
				// Holds whatever the estimation request has delivered so far, possibly nothing.
				intent.putExtra("lineInEstimationStr", gson1.toJson(lineInEstimation));
				if (unionRolls != null) {
					intent.putExtra("unuionRollStr", gson1.toJson(unionRolls));
				}
				startActivity(intent);
			}
		});

		FavoratesBtn.setOnClickListener(view-> {
			Intent intent = new Intent(MainActivity.this,FavoriteActivity.class);
			LineInMain Line = new LineInMain(compLine);
			Gson gson1= new Gson();
			String LineStr = gson1.toJson(Line);
			String lineInComprollStr = gson1.toJson(lineInComproll);
			String lineInEstimationStr = gson1.toJson(lineInEstimation);
			intent.putExtra("lineInComprollStr", lineInComprollStr);
			intent.putExtra("compline", LineStr);
			intent.putExtra("lineInEstimationStr", lineInEstimationStr);
			startActivity(intent);
		});

		EventsBtn.setOnClickListener(view-> {
			Intent intent = new Intent(MainActivity.this,EventActivity.class);
			LineInMain Line = new LineInMain(compLine);
			intent.putExtra("key",""+Line.comp);
			startActivity(intent);
		});

		leadearsBtn.setOnClickListener(view-> {
			if (compLine.isVirtual()){
				virtualBtnClicked();
			} else if (lineInComproll.length <1) {
				Toast.makeText(MyApplication.factory().getAppContext(),"there is no leaders yet",Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(MainActivity.this,LeadersActivity.class);
				LineInMain Line = new LineInMain(compLine);
				Gson gson1= new Gson();
				String LineStr = gson1.toJson(Line);
				String lineInComprollStr = gson1.toJson(lineInComproll);
				intent.putExtra("lineInEstimationStr", gson1.toJson(lineInEstimation));
				intent.putExtra("MyObjectAsString3", lineInComprollStr);
				intent.putExtra("MyObjectAsString", LineStr);
				startActivity(intent);
			}
		});

		// Estimations are requested only when the flag is 1 and the network is up; otherwise
		// lineInEstimation stays null for this activity's lifetime.
		if (compLine.estimateFinishTime==1)
			if (NetworkManager.factory().isNetworkAvailable())
				selectEstimation();
		
		if (compLine.isVirtual()) {
			leadearsBtn.setBackgroundResource(R.mipmap.btnx_green);
		}

		activityResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode()==RESULT_IDD_ENTERED){
						Intent data = result.getData();
						// Without result data there is no id, so the callback does nothing.
						if (data == null) return;
						gotoVirtual(data.getStringExtra("idd"));
					} else if (result.getResultCode()==RESULT_GO_TO_RESULTS){
						ResultBtn.performClick();
					}
				});
	}



	/**
	 * While the competition is in registration, only an alert is shown. Otherwise an id saved
	 * under "<comp>-idd" is reused. Failing that, PassportActivity is opened, and its
	 * RESULT_IDD_ENTERED result leads back to gotoVirtual.
	 */
	private void virtualBtnClicked() {
		if (compLine.isRegistration()) {
			Utils.displayAlert(this,"אופציה זאת תיפתח ביום במרוץ","");
		} else {
			String storedIdd = SharedPreferencesManager.getString(compLine.comp + "-idd");
			if (storedIdd != null && !storedIdd.isEmpty()){
				gotoVirtual(storedIdd);
			} else {
				Intent intent = new Intent(this, PassportActivity.class);
				intent.putExtra("complineStr", new Gson().toJson(compLine));
				activityResultLauncher.launch(intent);
			}
		}
	}

	/**
	 * Shows the progress animation while the enrollment is fetched by competition and id; both
	 * callbacks stop the animation. The first success opens VideoActivity with plain
	 * startActivity, so no result code comes back. Later successes open VirtualActivity through
	 * the launcher. On failure an alert naming the id is shown and nothing is stored.
	 */
	private void gotoVirtual(String idd){
		startAnimate();
		ApiManager.getEnrollmentByIdAndCompRest(compLine.comp, idd, enrollment -> {
					stopAnimate();
					// RollName is taken from the first roll whose Rolls matches the enrollment; with
					// none, or no roll list, it stays empty.
					LineInComproll roll = LineInComproll.getCompRollLine(lineInComproll, enrollment.Rolls);
					if (roll != null) enrollment.RollName = roll.Description;
					VirtualViewModel virtualViewModel = new VirtualViewModel(enrollment, compLine);
					String virtualViewModelStr = new Gson().toJson(virtualViewModel);
					// The id is saved only after a successful lookup, so a mistyped id is asked
					// for again next time.
					SharedPreferencesManager.putString(compLine.comp+"-idd",idd);
					Boolean showedPromo = SharedPreferencesManager.getBool("showedPromo");
					// A missing preference comes back as null and counts as not yet shown.
					if (showedPromo != null && showedPromo){
						Intent intent = new Intent(this, VirtualActivity.class);
						intent.putExtra("virtualViewModelStr", virtualViewModelStr);
						activityResultLauncher.launch(intent);
					} else {
						SharedPreferencesManager.putBool("showedPromo",true);
						Intent intent = new Intent(this, VideoActivity.class);
						intent.putExtra("virtualViewModelStr", virtualViewModelStr);
						startActivity(intent);
					}
					return null;
				},
				e -> {
					stopAnimate();
					Utils.displayAlert(this, "error","user with id "+idd+" is not exist");
					return null;
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so labels follow a language change made while another screen was
		// on top.
		setLanguageUI();
	 }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setLanguageUI() {
		// Any language value other than "H" gets the English labels.
		if (SharedPreferencesManager.appLanguage.equals("H")){
			if (isRegistration) {
				ResultBtn.setText("הרשמה");
			} else {
				ResultBtn.setText("תוצאות");
			}

			EventsBtn.setText("רשימת אירועים");
			if (compLine.isVirtual()){
				leadearsBtn.setText("מרוץ דיגיטלי");
			} else {
				leadearsBtn.setText("מובילי המרוץ");
			}
			FavoratesBtn.setText("מועדפים");
		} else {
			if (isRegistration) {
				ResultBtn.setText("Registration");
			} else {
				ResultBtn.setText("Results");
			}

			EventsBtn.setText("Events List");

			if (compLine.isVirtual()){
				leadearsBtn.setText("virtual race");
			} else {
				leadearsBtn.setText("Race Leaders");
			}
			FavoratesBtn.setText("Favorites");
		}
	}

	/**
	 * Sets the leaders and events buttons side by side when showLeaders is 1; otherwise the
	 * layout's own sizes and visibility stay. At 3 px per dp on a 1080 px wide screen, w = 1080 -
	 * 30 = 1050 and buttonWidth = 525 - 6 = 519. The events button then gets a left margin of 15 +
	 * 519 + 12 = 546, and the leaders button gets a mirrored right margin.
	 */
	public void sizing() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int w= (size.x-Utils.convertDpToPixel(10));

		if (compLine.showLeaders==1){
			leadearsBtn.setVisibility(View.VISIBLE);
		int buttonWidth = w/2-Utils.convertDpToPixel(2);
		leadearsBtn.getLayoutParams().width=buttonWidth;
		EventsBtn.getLayoutParams().width=buttonWidth;

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) EventsBtn.getLayoutParams();
			params.setMargins(Utils.convertDpToPixel(5)+buttonWidth+Utils.convertDpToPixel(4), params.topMargin,Utils.convertDpToPixel(5), params.bottomMargin);
			params = (ViewGroup.MarginLayoutParams) leadearsBtn.getLayoutParams();
			params.setMargins(Utils.convertDpToPixel(5), params.topMargin, Utils.convertDpToPixel(5)+buttonWidth+Utils.convertDpToPixel(4), params.bottomMargin);
		}
	}

	private void selectEstimation() {
		String strUrl = "https://api.race-timing.example/apis/getEstimationByComp?comp="+compLine.comp;
		// The callback receives the parsed response. A null item leaves the field as it was, and a
		// non-null item is taken to be a LineInEstimation array.
		ApiManager.performRequest(strUrl,0, ApiManager.RequestType.estimation, item -> {
			if (item == null){
				return null;
			}
			this.lineInEstimation=(LineInEstimation[]) item;
			return null;
		});
	}

	@Override
	protected void setBackBtnVisibility() {
		// Driven by the "hideBackBtn" extra read at the start of onCreate.
		if(hideBackBtn){
			backBtn.setVisibility(View.GONE);
		}else{
			backBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(bit!=null)
		{
			EventImage.setImageBitmap(null);
			bit=null;
		}
		Runtime.getRuntime().gc();
		finish();
	}
}
