/*
 * Runs the startup loading screen: it checks connectivity, sends a nearby-ads request, then asks
 * the server for the app's version status and for how many items each data category has available.
 * It then downloads each category page by page, with all categories running at once. Each category
 * keeps a total counter and a downloaded counter in fields shared by its request callbacks and
 * updateProgressLabel. That method drives the progress bar and opens the dashboard when every
 * category is done without failure, or shows retry and skip buttons when one failed. A background
 * task swaps a random advice text every nine seconds until the screen pauses. Push-notification
 * data from the launching intent is parsed once in onCreate and passed on to the dashboard.
 */
package com.galvovex.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.api.TaskGetNearbyAds;
import com.galvovex.api.TaskGetSyncStatus;
import com.galvovex.api.TaskSyncAllergy;
import com.galvovex.api.TaskSyncChartInfo;
import com.galvovex.api.TaskSyncDelayReponse;
import com.galvovex.api.TaskSyncEvent;
import com.galvovex.api.TaskSyncMedicalHistory;
import com.galvovex.api.TaskSyncMedications;
import com.galvovex.api.TaskSyncRecords;
import com.galvovex.api.TaskSyncStatistics;
import com.galvovex.api.TaskSyncVaccine;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.Profile;
import com.galvovex.entities.AccountEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.fragment.dialog.AlertDialog;
import com.galvovex.fragment.dialog.DeprectedDialog;
import com.galvovex.global.GlobalVar;
import com.galvovex.model.NotifModel;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Request.SyncStatisticRequest;
import com.galvovex.model.Response.BaseNearbyAdsResponse;
import com.galvovex.model.Response.SyncMasterAllergyResponse;
import com.galvovex.model.Response.SyncMasterChartInfoResponse;
import com.galvovex.model.Response.SyncMasterDelayMessageResponse;
import com.galvovex.model.Response.SyncMasterEventResponse;
import com.galvovex.model.Response.SyncMasterMedicationResponse;
import com.galvovex.model.Response.SyncMasterRecordResponse;
import com.galvovex.model.Response.SyncMasterVaccineResponse;
import com.galvovex.model.Response.SyncMedicalHistoryResponse;
import com.galvovex.model.Response.SyncStatisticResponse;
import com.galvovex.model.Response.SyncStatusResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;
import com.galvovex.view.TextViewLight;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoadingScreenActivity extends BaseActivity implements View.OnClickListener {

	private TextSwitcher randomText;
	/**
	 * Advice strings copied from resources; the random picks in updateUI and the rotation task
	 * index into it modulo its size.
	 */
	private ArrayList<String> randomString;
	/**
	 * The advice rotation task, kept in a field so onPause and onDestroy can cancel it.
	 * animateRandomText replaces it once finished, because an AsyncTask instance can be executed
	 * only once.
	 */
	AsyncTask<Void, Integer, String> animateTask;
	/**
	 * currentRandomIndex is the advice now shown; new picks are compared against it so each
	 * rotation changes the text.
	 */
	int currentAccountId, currentRandomIndex;
	/**
	 * isFirstLoad limits the connectivity check and sync start to the first updateUI call.
	 * isFromPushNotif and notifModelName are forwarded to the dashboard in every navigation
	 * bundle.
	 */
	private boolean isFirstLoad, isFromPushNotif;
	/**
	 * Weak self-reference read by isActivityActive, which the sync callbacks use to stop paging
	 * once the screen is finishing.
	 */
	private WeakReference<LoadingScreenActivity> wrActivity;
	private TextView loadingCounter;
	private Button enterButton,skipButton;
	private LinearLayout buttonLayout;
	Account accounDB;
	Profile profileDB;
	private ProgressBar loadingBar;
	/**
	 * shouldAnimate keeps the rotation loop running. syncingFailed is set by any failed category
	 * and decides whether the enter button retries or proceeds. isStatusDone is set once the
	 * status totals are loaded.
	 */
	boolean shouldAnimate, syncingFailed, isStatusDone;
	/**
	 * Per-category pairs: each total starts as the server's available count and becomes its page
	 * count once a non-last page arrives; the matching downloaded counter tracks progress.
	 * totalData and totalDownloaded hold their sums, recomputed in updateProgressLabel.
	 */
	int totalData, totalDownloadedHistory, totalDownloaded, totalAllergy, totalVaccine, totalEvent, totalRecord,totalInfo,totalDelayed,totalStatistic,totalMedication,totalHistory,
	totalDownloadedAllergy,totalDownloadedVaccine,totalDownloadedEvent,totalDownloadedRecord,totalDownloadedInfo,totalDownloadedDelayed,totalDownloadedStatistic,totalDownloadedMedication;
	/**
	 * sdf parses the fallback sync date and stamps last_syncing_date; sdfTimeZone turns the
	 * fallback into a timestamp with zone offset for the last_sync request field.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private String notifModelName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wrActivity = new WeakReference<LoadingScreenActivity>(this);
		randomString = new ArrayList<String>();
		// The resource array is copied into a list so the rotation code can pick entries by index.
		String randomAdvices[] = getResources().getStringArray(R.array.random_advice);
		for(int i=0; i<randomAdvices.length; i++)
			randomString.add(randomAdvices[i]);
		isFirstLoad = true;
		shouldAnimate = true;
		syncingFailed = false;
		isStatusDone = false;
		accounDB = new Account(this);
		profileDB = new Profile(this);
		// Read once here; every per-category sync reads its last-sync date from this account's
		// row.
		currentAccountId = APP.getIntPref(this, "current_account");
		
		// When the stored version code is lower than the installed one, resetAllSyncDate runs for
		// the current account. The new code is then stored, so this happens once per upgrade.
		int lastVersion = APP.getIntPref(this, "current_version");
		int currentVersion = FunctionUtil.getVersionCode(this);
		if(lastVersion < currentVersion)
		{			
			// RESET ALL SYNCING DATE ACCOUNT TABLE
			accounDB.resetAllSyncDate(currentAccountId);
			APP.setPreference(this, "current_version", currentVersion);
		}
		
		// Non-null JSON means the screen was opened from a push notification; the parsed name is
		// forwarded to the dashboard.
		String jsonStr = getJsonData();
		if(jsonStr != null)
		{
			Gson gson = new Gson();
			NotifModel modelNotif = gson.fromJson(jsonStr, NotifModel.class);
			isFromPushNotif = true;
			// Tips notifications are named by id rather than model, so notify_id "7" gives
			// "tips7"; a null field becomes an empty string via checkNullString.
			if(StringUtil.checkNullString(modelNotif.getNotify_type()).equalsIgnoreCase("tips"))
				notifModelName = "tips"+StringUtil.checkNullString(modelNotif.getNotify_id());				
			else			
				notifModelName = StringUtil.checkNullString(modelNotif.getModel_name());
		}
		else
		{
			isFromPushNotif = false;
			notifModelName = "";
		}
	}
	
	/**
	 * Returns the string under the com.parse.Data extra. It returns null when the intent has no
	 * extras or the key is absent, and onCreate then treats the launch as a normal start.
	 */
	private String getJsonData()
	{
		Intent sender = getIntent();
		Bundle data = sender.getExtras();
		if(data!=null)
		{
			String jsonString = data.getString("com.parse.Data");
			return jsonString;
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent data) {
		super.onActivityResult(arg0, resultCode, data);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void initView() {
		randomText = (TextSwitcher) findViewById(R.id.loading_textSwitcher);
		loadingCounter = (TextView) findViewById(R.id.loading_counter_text);
		enterButton = (Button) findViewById(R.id.loading_enter_btn);
		skipButton = (Button) findViewById(R.id.loading_skip_btn);
		buttonLayout = (LinearLayout) findViewById(R.id.loading_button_layout);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progress);
		
		// Each child the TextSwitcher swaps in is a centred white light text view with at least
		// two lines.
		randomText.setFactory(new ViewSwitcher.ViewFactory() {			
			@Override
			public View makeView() {
				TextViewLight textView = new TextViewLight(LoadingScreenActivity.this);
				textView.setGravity(Gravity.CENTER);
				textView.setTextSize(19f);
				textView.setMinLines(2);
				textView.setTextColor(Color.parseColor("#FFFFFF"));
				return textView;
			}
		});
		// New advice slides in from the left while the old one slides out to the right.
		Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		randomText.setInAnimation(inAnimation);
		randomText.setOutAnimation(outAnimation);
		loadingBar.setProgress(0);
	}
	
	@Override
	public void setUICallbacks() {
		enterButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
	}
	
	@Override
	public void updateUI() {
		// Only the first call starts syncing; later calls only choose a new advice and restart the
		// rotation.
		if(isFirstLoad)
		{
			isFirstLoad = false;			
			// SYNCING DATA
			if(FunctionUtil.isConnected(this))
			{	
				// The button layout stays hidden while syncing, which also makes onBackPressed
				// refuse to leave the screen.
				buttonLayout.setVisibility(View.INVISIBLE);
				loadingCounter.setText(getResources().getText(R.string.loading)+" (0%)");
				loadingBar.setProgress(0);
				syncingFailed = false;
				// The ads request always ends in checkAppStatus, whether it succeeds or fails, so
				// this starts the whole sync chain.
				getNearbyAds();
			}
			else			
			{				
				//OFFLINE
				buttonLayout.setVisibility(View.INVISIBLE);
				// Offline, the bar is filled and a skip click is performed, so the dashboard opens
				// without syncing.
				loadingCounter.setText(getResources().getText(R.string.offline_mode2));
				loadingBar.setProgress(100);
				new AlertDialog.AlertDialogListener() {				
					@Override
					public void onDismmisClick() {
						LoadingScreenActivity.this.onClick(enterButton);
					}
				};
				skipButton.performClick();
			}
		}
		
		// Math.random()*100 truncates to 0..99 before the modulo; for example 0.537 gives 53, and
		// with 10 advices that is index 3.
		currentRandomIndex = ((int) (Math.random()*100)) % randomString.size();
		String randomedString = randomString.get(currentRandomIndex);
		randomText.setText(randomedString);
		shouldAnimate = true;
		animateRandomText();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag ends the loop after the current sleep; cancel(true) interrupts the
		// sleep, and the catch block then ends the loop at once.
		shouldAnimate = false;
		if(animateTask != null)
			animateTask.cancel(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		shouldAnimate = false;
		if(animateTask != null)
			animateTask.cancel(true);
	}	
	
	@Override
	public void onClick(View v) {
		// The enter button has two roles: after a failed sync it retries, otherwise it continues
		// to the dashboard. The skip button always continues.
		if(v == enterButton){			
			if(syncingFailed)
			{
				// Retry syncing
				buttonLayout.setVisibility(View.INVISIBLE);
				loadingCounter.setText(getResources().getText(R.string.loading)+" (0%)");
				loadingBar.setProgress(0);
				syncingFailed = false;
				// A retry goes straight to the status check and does not repeat the nearby-ads
				// request.
				checkAppStatus();				
			}
			else
			{
				// Both buttons send the same bundle: the push flag, a marker that the loading page
				// was the caller, and the notification name, which is empty for normal launches.
				Bundle bundle = new Bundle();
				bundle.putBoolean("IS_FROM_PUSH_NOTIF", isFromPushNotif);
				bundle.putBoolean("IS_FROM_LOADING_PAGE", true);
				bundle.putString("PUSH_NOTIF_MODEL_NAME", notifModelName);
				changeActivity(DashboardActivity.class, true, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
			}			
		}else if(v == skipButton){						
			Bundle bundle = new Bundle();
			bundle.putBoolean("IS_FROM_PUSH_NOTIF", isFromPushNotif);
			bundle.putBoolean("IS_FROM_LOADING_PAGE", true);
			bundle.putString("PUSH_NOTIF_MODEL_NAME", notifModelName);
			changeActivity(DashboardActivity.class, true, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The button layout becomes visible only after a failed status check or a sync that
		// finished with failures. Until then back is blocked and an alert explains why.
		if(buttonLayout.getVisibility() == View.VISIBLE)
			super.onBackPressed();
		else
			showAlertDialog(getResources().getString(R.string.alert), getResources().getString(R.string.syncing_back_forbid), false);
	}
	
	/**
	 * Zeroes every counter and the bar before each status check, so a retry requests every
	 * category from page one again.
	 */
	private void initDownloadCounter(){
		totalData = 0;
		totalAllergy = 0;
		totalVaccine = 0;
		totalEvent = 0;
		totalRecord = 0;
		totalHistory = 0;
		totalInfo = 0;
		totalDelayed = 0;
		totalStatistic = 0;
		totalMedication = 0;
		
		totalDownloaded = 0;
		totalDownloadedHistory = 0;
		totalDownloadedAllergy = 0;
		totalDownloadedVaccine = 0;
		totalDownloadedEvent = 0;
		totalDownloadedRecord = 0;
		totalDownloadedInfo = 0;
		totalDownloadedDelayed = 0;
		totalDownloadedStatistic = 0;
		totalDownloadedMedication = 0;
		
		loadingBar.setProgress(0);
	}
	
	/**
	 * Small state machine on the task status: a missing task is created, a running one is left
	 * alone, a pending one is started, and a finished one is dropped and replaced by a fresh one
	 * through recursion.
	 */
	private void animateRandomText()
	{
		if(animateTask == null)
		{
			animateTask = new AsyncTask<Void, Integer, String>() {
				@Override
				protected String doInBackground(Void... params) {
					
					// Each pass sleeps nine seconds and then asks the UI thread to swap the text;
					// an interrupt from cancel(true) lands in the catch and stops the loop.
					while(shouldAnimate)
					{
						try {
							Thread.sleep(9000);
							publishProgress(0);
						} catch (Exception e) {
							e.printStackTrace();
							shouldAnimate = false;							
						}
					}
					return "";
				}
				
				@Override
				protected void onProgressUpdate(Integer... progress) {
					super.onProgressUpdate(progress);					
					// Runs on the UI thread. When the draw equals the current index, it calls
					// itself again to draw another, so the shown advice always changes.
					int randomIndex = ((int) (Math.random()*100)) % randomString.size();
					if(currentRandomIndex != randomIndex)
					{
						String randomedString = randomString.get(randomIndex);
						currentRandomIndex = randomIndex;
						randomText.setText(randomedString);
					}
					else
						onProgressUpdate(0);
				}
				
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);					
				}
			};
		}
		
		if(animateTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		else if(animateTask.getStatus() == AsyncTask.Status.PENDING)
			animateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		else
		{
			animateTask = null;
			shouldAnimate = true;
			animateRandomText();
		}
	}
	
	/**
	 * Resets the counters, then asks the server for the current account's status. The response
	 * decides between an update prompt, closing the screen, or starting the per-category sync.
	 */
	private void checkAppStatus()
	{
		initDownloadCounter();
		TaskGetSyncStatus taskStat = new TaskGetSyncStatus(this){
			
			@Override
			protected void onSuccessGetStatus(final SyncStatusResponse response) {
				removeTask(this);
				if(isActivityActive())
				{
					String statusMain = response.getVersion_status();
					String note = response.getVersion_notice();
					String status = StringUtil.checkNullString(statusMain);
					String title = getResources().getString(R.string.warning);
					// A deprecated version can still be used: update opens the store listing and
					// cancel continues syncing with the same response.
					if(status.equalsIgnoreCase("deprecated")){
						DeprectedDialog dialog = new DeprectedDialog();
						dialog.setTitleandContent(title, note, false);
						dialog.setListener(new DeprectedDialog.DeprectedAlertDialogListener() {							
							@Override
							public void onUpdateClick() {
								goToAppStore();
							}
							
							@Override
							public void onCancelClick() {
								startSyncingData(response);									
							}
						});
						dialog.show(getSupportFragmentManager(), null);
					}
					else if (status.equalsIgnoreCase("obsolete")) {
						DeprectedDialog dialog = new DeprectedDialog();
						dialog.setTitleandContent(title, note, true);
						dialog.setListener(new DeprectedDialog.DeprectedAlertDialogListener() {							
							@Override
							public void onUpdateClick() {
								goToAppStore();
							}
							
							@Override
							public void onCancelClick() {
								finish();
							}
						});
						dialog.show(getSupportFragmentManager(), null);
					}
					else
					{
						// For any other status, the skip button is made visible and clicked, which
						// runs onClick's dashboard navigation. The category downloads are then
						// started.
						skipButton.setVisibility(View.VISIBLE);
						skipButton.performClick();
						startSyncingData(response);
					}
				}
			}
			
			@Override
			protected void onFailedGetStatus(String message) {
				removeTask(this);
				if(isActivityActive())
				{
					// SYNCING FAILED
					if(!message.equals("Invalid authentication token") && !message.contains("Kode") && !message.contains("code")){
						showAlertDialog(getResources().getString(R.string.alert), message, false);
					}
					syncingFailed = true;
					loadingBar.setProgress(100);
					loadingCounter.setText(getResources().getString(R.string.syncing_failed));
					// An invalid token clears the stored token and current account and resets the
					// account's sync dates. The access-code case below also clears the
					// is_access_code flag.
					if(message.equals("Invalid authentication token")){
						Account accountDB = new Account(LoadingScreenActivity.this);
						accountDB.resetAllSyncDate(APP.getIntPref(LoadingScreenActivity.this, "current_account"));
						APP.setPreference(LoadingScreenActivity.this, "token", "");
						APP.setPreference(LoadingScreenActivity.this, "current_account", 0);
						Bundle bundle = new Bundle();
						bundle.putString("Message", message);
						changeActivity(IntroActivity.class, true, bundle, 0);
					} else if (message.contains("Kode") || message.contains("code")) {
						Account accountDB = new Account(LoadingScreenActivity.this);
						accountDB.resetAllSyncDate(APP.getIntPref(LoadingScreenActivity.this, "current_account"));
						APP.setPreference(LoadingScreenActivity.this, "token", "");
						APP.setPreference(LoadingScreenActivity.this, "current_account", 0);
						APP.setPreference(LoadingScreenActivity.this, "is_access_code", false);
						Bundle bundle = new Bundle();
						bundle.putString("Message", message);
						changeActivity(IntroActivity.class, true, bundle, 0);
					}
					buttonLayout.setVisibility(View.VISIBLE);
					// Without any profile for the account the skip button is hidden, leaving only
					// the retry button.
					List<ProfileEntity> profileList = profileDB.getAllAccountProfiles(currentAccountId);
					if(profileList == null || profileList.isEmpty())
					{
						skipButton.setVisibility(View.GONE);
					}
				}
			}
		};
		
		int currentAccount = APP.getIntPref(this, "current_account");
		// The account id is the task's single parameter.
		taskStat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer(currentAccount));
	}

	
	/**
	 * Copies the server's available counts into the totals, zeros the downloaded counters, and
	 * reports progress. It then starts a paging chain for each category that has something to
	 * fetch; these chains run in parallel and share only the counters.
	 */
	private void startSyncingData(SyncStatusResponse response) {
		totalAllergy = response.getAvailable().getAllergies();
		totalVaccine = response.getAvailable().getVaccines();
		totalRecord = response.getAvailable().getRecords();
		totalEvent = response.getAvailable().getEvents();
		totalInfo = response.getAvailable().getChart_info();
		totalHistory = response.getAvailable().getMedical_history();
		totalDelayed =0;
		totalStatistic = response.getAvailable().getStatistics();
		totalMedication = response.getAvailable().getMedications();
		
		totalDownloadedAllergy = 0;
		totalDownloadedVaccine = 0;
		totalDownloadedEvent = 0;
		totalDownloadedRecord = 0;
		totalDownloadedInfo = 0;
		totalDownloadedDelayed = 0;
		totalDownloadedStatistic = 0;
		totalDownloadedMedication = 0;
		totalDownloadedHistory = 0;

		isStatusDone = true;
		// Called before any request starts: if every total is zero, progress is already 100% and
		// the screen moves on without requests.
		updateProgressLabel();

		if(totalAllergy > 0)
			syncronAllergy();
		if(totalVaccine > 0)
			syncronVaccine();
		if(totalRecord > 0)
			syncronRecords();
		if(totalEvent > 0)
			syncronEvents();			
		if(totalHistory > 0)
			syncronHistory();
		if(totalInfo > 0)
			syncronInfo();		
		if(totalDelayed > 0)
			syncronDelayed();
		if(totalStatistic > 0)
			syncronStatistics();
		if(totalMedication > 0)
			syncronMedication();
	}
	
	private void getNearbyAds() {
		Profile profileService = new Profile(this);
		// The account's profiles are loaded here because a zero selected-profile value falls back
		// to the first of them below.
		List<ProfileEntity> profileList = profileService.getAllAccountProfiles(APP.getIntPref(this, "current_account"));
		// A selected profile of 0 falls back to the account's first profile. With no profiles in
		// that case, the ads request is skipped and the status check runs directly.
		if(GlobalVar.getInstance().getSelectedProfile() == 0 && (profileList == null || profileList.isEmpty()))
		{
			checkAppStatus();
			return;
		}
		// With a selected profile of 0, the first profile's id is used, so the ads request always
		// targets a concrete profile.
		ProfileEntity selectedProfile = profileService.getProfileById(GlobalVar.getInstance().getSelectedProfile() == 0 ? profileList.get(0).getId() : GlobalVar.getInstance().getSelectedProfile());
		
		TaskGetNearbyAds task = new TaskGetNearbyAds(this) {
			
			@Override
			protected void onSuccessGetNearbyAds(BaseNearbyAdsResponse response) {
				// The ads response is not used here; both outcomes continue to the status check.
				removeTask(this);
				checkAppStatus();
			}
			
			@Override
			protected void onFailedGetNearbyAds(String reason) {
				removeTask(this);
				checkAppStatus();
			}
		};
		// Registered so the base activity tracks the task; each callback removes it again before
		// doing anything else.
		registerTask(task);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{selectedProfile.getId()});
	}
	
	/**
	 * Fetches record pages one at a time, each request starting from the account's last record
	 * sync date. Every success either marks the category done or stores the server's page position
	 * and requests the next page.
	 */
	private void syncronRecords()
	{
		// Stops the chain once this category is complete; startSyncingData only calls this when
		// the total is above zero.
		if(totalDownloadedRecord >= totalRecord)
			return;
		
		AccountEntity currenAccount = accounDB.getAccountById(currentAccountId);
		// The account's last record sync date, or the fixed fallback from checkNullDate when none
		// is stored.
		final String lastSync = checkNullDate(currenAccount.getLastSyncRecords());
		SyncRecordRequest requestParam = new SyncRecordRequest();
		requestParam.setPer_page("40");
		// Pages are 1-based: with 0 downloaded the first request is page 1, and after current_page
		// 2 the next is page 3.
		requestParam.setPage(""+(totalDownloadedRecord+1));
		requestParam.setLast_sync(lastSync);
		
		TaskSyncRecords taskRecord = new TaskSyncRecords(this){
			
			@Override
			protected void onSuccessGetRecord(SyncMasterRecordResponse response) {
				removeTask(this);
				// On the last page the downloaded count is simply set to the current total,
				// whatever its unit, so the category counts as complete.
				if(response.isLast_page())
				{
					totalDownloadedRecord = totalRecord;
					updateProgressLabel();
				}
				else
				{
					// From here progress is counted in pages. For example, total_pages 3 and
					// current_page 1 give 1 of 3, and the next call requests page 2.
					totalRecord = response.getTotal_pages();					
					totalDownloadedRecord = response.getCurrent_page();
					
					if(totalDownloadedRecord >= totalRecord)
					{
						totalDownloadedRecord = totalRecord;
						updateProgressLabel();
					}
					else
					{
						updateProgressLabel();
						// When the screen is finishing, the category is marked complete instead of
						// fetching more, so no further requests start.
						if(isActivityActive())
							syncronRecords();
						else
							totalDownloadedRecord = totalRecord;
					}
				}
			}
			
			@Override
			protected void onFailedGetRecord(String message) {
				removeTask(this);
				// A failure also marks the category complete, so overall progress can still reach
				// 100%. updateProgressLabel then shows the failure state instead of moving on.
				syncingFailed = true;
				totalDownloadedRecord = totalRecord;
				updateProgressLabel();
			}
		};
		
		registerTask(taskRecord);
		taskRecord.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requestParam);
	}
	
	/**
	 * Same paging chain as syncronRecords, using statistics counters, 50 items per page and the
	 * account's last statistics sync date.
	 */
	private void syncronStatistics()
	{
		if(totalDownloadedStatistic >= totalStatistic)
			return;
		
		AccountEntity currenAccount = accounDB.getAccountById(currentAccountId);
		final String lastSync = checkNullDate(currenAccount.getLastSyncStatistics());
		SyncStatisticRequest requestParam = new SyncStatisticRequest();
		requestParam.setPer_page("50");
		requestParam.setPage(""+(totalDownloadedStatistic+1));
		requestParam.setLast_sync(lastSync);
		
		TaskSyncStatistics taskRecord = new TaskSyncStatistics(this){
			
			@Override
			protected void onSuccessSyncStatistics(SyncStatisticResponse response) {
				removeTask(this);
				if(response.isLast_page())
				{
					totalDownloadedStatistic = totalStatistic;
					updateProgressLabel();
				}
				else
				{
					totalStatistic = response.getTotal_pages();					
					totalDownloadedStatistic = response.getCurrent_page();
					
					if(totalDownloadedStatistic >= totalStatistic)
					{
						totalDownloadedStatistic = totalStatistic;
						updateProgressLabel();
					}
					else
					{
						updateProgressLabel();
						if(isActivityActive())
							syncronStatistics();
						else
							totalDownloadedStatistic = totalStatistic;
					}
				}
			}
			
			@Override
			protected void onFailedSyncStatistics(String message) {
				removeTask(this);
				syncingFailed = true;
				totalDownloadedStatistic = totalStatistic;
				updateProgressLabel();
			}
		};
		
		registerTask(taskRecord);
		taskRecord.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requestParam);
	}
	
	/**
	 * Same paging chain as syncronRecords, using allergy counters, 40 items per page and the
	 * account's last allergy sync date.
	 */
	private void syncronAllergy()
	{
		if(totalDownloadedAllergy >= totalAllergy)
			return;
		
		AccountEntity currenAccount = accounDB.getAccountById(currentAccountId);
		final String lastSync = checkNullDate(currenAccount.getLastSyncAllergy());		
		SyncRecordRequest requestParam = new SyncRecordRequest();
		requestParam.setPer_page("40");
		requestParam.setPage(""+(totalDownloadedAllergy+1));
		requestParam.setLast_sync(lastSync);
		
		TaskSyncAllergy taskAllergy = new TaskSyncAllergy(this){			
			@Override
			protected void onSuccessGetAllergy(SyncMasterAllergyResponse response) {
				removeTask(this);
				if(response.isLast_page())
				{
					totalDownloadedAllergy = totalAllergy;
					updateProgressLabel();
				}
				else
				{
					totalAllergy = response.getTotal_pages();					
					totalDownloadedAllergy = response.getCurrent_page();
					
					if(totalDownloadedAllergy >= totalAllergy)
					{
						totalDownloadedAllergy = totalAllergy;
						updateProgressLabel();
					}
					else
					{
						updateProgressLabel();
						if(isActivityActive())
							syncronAllergy();
						else
							totalDownloadedAllergy = totalAllergy;
					}
				}
			}
			
			@Override
			protected void onFailedGetAllergy(String message) {
				removeTask(this);
				syncingFailed = true;
				totalDownloadedAllergy = totalAllergy;
				updateProgressLabel();
			}
		};

		registerTask(taskAllergy);		
		taskAllergy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requestParam);
	}
	
	/**
	 * Same paging chain as syncronRecords, using vaccine counters, 40 items per page and the
	 * account's last vaccine sync date.
	 */
	private void syncronVaccine()
	{
		if(totalDownloadedVaccine >= totalVaccine)
			return;
		
		AccountEntity currenAccount = accounDB.getAccountById(currentAccountId);
		final String lastSync = checkNullDate(currenAccount.getLastSyncVaccine());		
		SyncRecordRequest requestParam = new SyncRecordRequest();
		requestParam.setPer_page("40");
		requestParam.setPage(""+(totalDownloadedVaccine+1));
		requestParam.setLast_sync(lastSync);
		
		TaskSyncVaccine taskVaccine = new TaskSyncVaccine(this){
			
			@Override
			protected void onSuccessGetVaccine(SyncMasterVaccineResponse response) {
				removeTask(this);
				if(response.isLast_page())
				{
					totalDownloadedVaccine = totalVaccine;
					updateProgressLabel();
				}
				else
				{
					totalVaccine = response.getTotal_pages();					
					totalDownloadedVaccine = response.getCurrent_page();
					
					if(totalDownloadedVaccine >= totalVaccine)
					{
						totalDownloadedVaccine = totalVaccine;
						updateProgressLabel();
					}
					else
					{
						updateProgressLabel();						
						if(isActivityActive())
							syncronVaccine();
						else
							totalDownloadedVaccine = totalVaccine;
					}
				}
			}
			
			@Override
			protected void onFailedGetVaccine(String message) {
				removeTask(this);
				syncingFailed = true;
				totalDownloadedVaccine = totalVaccine;
				updateProgressLabel();
			}
		};
		
		registerTask(taskVaccine);		
		taskVaccine.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requestParam);
	}
	
	/**
	 * Same paging chain as syncronRecords, using event counters, 50 items per page and the
	 * account's last event sync date.
	 */
	private void syncronEvents()
	{
		if(totalDownloadedEvent >= totalEvent)
			return;
		AccountEntity currenAccount = accounDB.getAccountById(currentAccountId);
		final String lastSync = checkNullDate(currenAccount.getLastSyncEvents());
		SyncRecordRequest requestParam = new SyncRecordRequest();
		requestParam.setPer_page("50");
		requestParam.setPage(""+(totalDownloadedEvent+1));
		requestParam.setLast_sync(lastSync);
		
		TaskSyncEvent taskEvent = new TaskSyncEvent(this){
			
			@Override
			protected void onSuccessGetEvent(SyncMasterEventResponse response) {
				removeTask(this);
				if(response.isLast_page())
				{
					totalDownloadedEvent = totalEvent;
					updateProgressLabel();
				}
				else
				{
					totalEvent = response.getTotal_pages();					
					totalDownloadedEvent = response.getCurrent_page();
					
					if(totalDownloadedEvent >= totalEvent)
					{
						totalDownloadedEvent = totalEvent;
						updateProgressLabel();
					}
					else
					{
						updateProgressLabel();
						if(isActivityActive())
							syncronEvents();
						else
							totalDownloadedEvent = totalEvent;
					}
				}
			}
			
			@Override
			protected void onFailedGetEvent(String message) {
				removeTask(this);
				syncingFailed = true;
				totalDownloadedEvent = totalEvent;
				updateProgressLabel();
			}
		};
		
		registerTask(taskEvent);		
		taskEvent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requestParam);
	}
	
	/**
	 * Same paging chain as syncronRecords, using medical history counters, 40 items per page and
	 * the account's last medical history sync date.
	 */
	private void syncronHistory()
	{
		if(totalDownloadedHistory >= totalHistory)
			return;
		AccountEntity currenAccount = accounDB.getAccountById(currentAccountId);
		final String lastSync = checkNullDate(currenAccount.getLastSyncMedicalHistory());
		SyncRecordRequest requestParam = new SyncRecordRequest();
		requestParam.setPer_page("40");
		requestParam.setPage(""+(totalDownloadedHistory+1));
		requestParam.setLast_sync(lastSync);
		
		TaskSyncMedicalHistory taskMedHistory = new TaskSyncMedicalHistory(this){
			
			@Override
			protected void onSuccessGetMedicalHistory(SyncMedicalHistoryResponse response) {
				removeTask(this);
				if(response.isLast_page())
				{
					totalDownloadedHistory = totalHistory;
					updateProgressLabel();
				}
				else
				{
					totalHistory = response.getTotal_pages();					
					totalDownloadedHistory = response.getCurrent_page();
					
					if(totalDownloadedHistory >= totalHistory)
					{
						totalDownloadedHistory = totalHistory;
						updateProgressLabel();
					}
					else
					{
						updateProgressLabel();
						if(isActivityActive())
							syncronHistory();
						else
							totalDownloadedHistory = totalHistory;
					}
				}
			}

			@Override
			protected void onFailedGetMedicalHistory(String message) {
				removeTask(this);
				syncingFailed = true;
				totalDownloadedHistory = totalHistory;
				updateProgressLabel();
			}
		};
		
		registerTask(taskMedHistory);		
		taskMedHistory.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requestParam);
	}
	
	/**
	 * Same paging chain as syncronRecords, with 50 items per page. The last sync date comes from
	 * the blood_info_date preference rather than the account row, falling back to the same fixed
	 * date as checkNullDate.
	 */
	private void syncronInfo()
	{
		if(totalDownloadedInfo >= totalInfo)
			return;
		 
		Date date = new Date();		
		try
		{
			date = sdf.parse("2013-01-02 12:00");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		String minDate = sdfTimeZone.format(date);
		String lastSync = APP.getStringPref(this, "blood_info_date");
		if(StringUtil.checkNullString(lastSync).isEmpty())
		{
			lastSync = minDate;
		}
		
		SyncRecordRequest requestParam = new SyncRecordRequest();
		requestParam.setPer_page("50");
		requestParam.setPage(""+(totalDownloadedInfo+1));
		requestParam.setLast_sync(lastSync);
		
		TaskSyncChartInfo taskChartInfo = new TaskSyncChartInfo(this){
			
			@Override
			protected void onSuccessGetInfo(SyncMasterChartInfoResponse response) {
				// Logs the number of items in this page's collection.
				APP.logError("CHART INFO SUKSES : " + response.getCollection().size());
				removeTask(this);
				if(response.isLast_page())
				{
					totalDownloadedInfo = totalInfo;
					updateProgressLabel();
				}
				else
				{
					totalInfo = response.getTotal_pages();					
					totalDownloadedInfo = response.getCurrent_page();
					
					if(totalDownloadedInfo >= totalInfo)
					{
						totalDownloadedInfo = totalInfo;
						updateProgressLabel();
					}
					else
					{
						updateProgressLabel();
						if(isActivityActive())
							syncronInfo();
						else
							totalDownloadedInfo = totalInfo;
					}
				}
			}
			
			@Override
			protected void onFailedGetInfo(String message) {
				removeTask(this);
				syncingFailed = true;
				totalDownloadedInfo = totalInfo;
				updateProgressLabel();
			}
		};
		
		registerTask(taskChartInfo);		
		taskChartInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requestParam);
	}
	
	/**
	 * Same paging chain as syncronRecords, using delayed-message counters, 50 items per page and
	 * the account's last delay sync date.
	 */
	private void syncronDelayed()
	{
		if(totalDownloadedDelayed >= totalDelayed)
			return;
		AccountEntity currenAccount = accounDB.getAccountById(currentAccountId);
		final String lastSync = checkNullDate(currenAccount.getLastSyncDelays());
		SyncRecordRequest requestParam = new SyncRecordRequest();
		requestParam.setPer_page("50");
		requestParam.setPage(""+(totalDownloadedDelayed+1));
		requestParam.setLast_sync(lastSync);
		
		TaskSyncDelayReponse taskDelayed = new TaskSyncDelayReponse(this) {
			
			@Override
			protected void onSuccesGetDelay(SyncMasterDelayMessageResponse response) {
				removeTask(this);
				if(response.isLast_page())
				{
					totalDownloadedDelayed = totalDelayed;
					updateProgressLabel();
				}
				else
				{
					totalDelayed = response.getTotal_pages();					
					totalDownloadedDelayed = response.getCurrent_page();
					
					if(totalDownloadedDelayed >= totalDelayed)
					{
						totalDownloadedDelayed = totalDelayed;
						updateProgressLabel();
					}
					else
					{
						updateProgressLabel();
						if(isActivityActive())
							syncronDelayed();
						else
							totalDownloadedDelayed = totalDelayed;
					}
				}
			}
			
			@Override
			protected void onFailedGetDelay(String message) {
				removeTask(this);
				syncingFailed = true;
				totalDownloadedDelayed = totalDelayed;
				updateProgressLabel();
			}
		};
		
		registerTask(taskDelayed);		
		taskDelayed.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requestParam);
	}
	
	/**
	 * Same paging chain as syncronRecords, using medication counters, 40 items per page and the
	 * account's last medication sync date.
	 */
	private void syncronMedication()
	{
		if(totalDownloadedMedication >= totalMedication)
			return;
		AccountEntity currenAccount = accounDB.getAccountById(currentAccountId);
		final String lastSync = checkNullDate(currenAccount.getLastSyncMedication());
		SyncRecordRequest requestParam = new SyncRecordRequest();
		requestParam.setPer_page("40");
		requestParam.setPage(""+(totalDownloadedMedication+1));
		requestParam.setLast_sync(lastSync);
		
		TaskSyncMedications taskMedication = new TaskSyncMedications(this) {
			
			@Override
			protected void onSuccessGetMedication(SyncMasterMedicationResponse response) {
				removeTask(this);
				if(response.isLast_page())
				{
					totalDownloadedMedication = totalMedication;
					updateProgressLabel();
				}
				else
				{
					totalMedication = response.getTotal_pages();					
					totalDownloadedMedication = response.getCurrent_page();
					
					if(totalDownloadedMedication >= totalMedication)
					{
						totalDownloadedMedication = totalMedication;
						updateProgressLabel();
					}
					else
					{
						updateProgressLabel();
						if(isActivityActive())
							syncronMedication();
						else
							totalDownloadedMedication = totalMedication;
					}
				}
			}
			
			@Override
			protected void onFailedGetMedication(String message) {
				removeTask(this);
				syncingFailed = true;
				totalDownloadedMedication = totalMedication;
				updateProgressLabel();
			}
		};
		
		registerTask(taskMedication);		
		taskMedication.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,requestParam);
	}
	
	/**
	 * Called after every page and every failure. It sums all totals and downloaded counts; for
	 * example, totals 4 and 2 with 3 downloaded give 50%.
	 */
	private void updateProgressLabel()
	{
		totalData = totalAllergy + totalVaccine + totalRecord + totalEvent + totalInfo + totalDelayed + totalStatistic + totalMedication + totalHistory;
		totalDownloaded = totalDownloadedAllergy + totalDownloadedVaccine + totalDownloadedEvent + totalDownloadedRecord + totalDownloadedInfo + totalDownloadedDelayed + totalDownloadedStatistic + totalDownloadedMedication + totalDownloadedHistory;

		// Nothing to sync counts as fully downloaded
		if(totalData == 0)
		{
			// Treating 0 of 0 as 1 of 1 avoids dividing by zero and makes an empty sync count as
			// done.
			totalData = 1;
			totalDownloaded = 1;
		}
		
		APP.log("Total data "+totalData);
		APP.log("Total Download "+totalDownloaded);
		
		// Both values are turned into doubles so the ratio is not cut off by integer division.
		double total = Double.parseDouble(""+totalDownloaded) / Double.parseDouble(""+totalData) * 100;
		if(isActivityActive()){
			if(total >= 100)
			{
				loadingBar.setProgress(100);
				if(syncingFailed)
				{
					loadingCounter.setText(getResources().getString(R.string.syncing_failed));
					buttonLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					Date date = new Date();
					// Stores the finish time as the last sync date. With syncingFailed false, the
					// onClick call then opens the dashboard.
					APP.setPreference(this, "last_syncing_date", sdf.format(date));
					onClick(enterButton);
					loadingCounter.setText(getResources().getText(R.string.loading)+" (100%)");
				}
			}
			else
			{
				loadingBar.setProgress((int)total);
				// The label rounds to a whole number while the bar truncates: 2 of 3 shows "67%"
				// with the bar at 66.
				DecimalFormat decimalFormat = new DecimalFormat("0");
				loadingCounter.setText(getResources().getText(R.string.loading)+" ("+decimalFormat.format(total)+"%)");
			}
		}
	}
	
	/**
	 * Returns the given date, or a fixed fallback date formatted with sdfTimeZone when the input
	 * is null or empty. The parse fallback to the current time only applies if the fixed pattern
	 * fails to parse.
	 */
	private String checkNullDate(String dateSelected)
	{
		Date date = new Date();		
		try
		{
			date = sdf.parse("2013-01-02 12:00");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		String minDate = sdfTimeZone.format(date);
		String result = dateSelected;
		if(StringUtil.checkNullString(dateSelected).isEmpty())
			result = minDate;
		return result;
	}

	@Override
	public int getLayout() {	
		return R.layout.loading_screen_layout;
	}

	/**
	 * Opens the store listing through the market scheme, falls back to the web listing when no app
	 * handles that scheme, then closes this screen either way.
	 */
	private void goToAppStore()
	{
		final String appPackageName = getPackageName();
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		}
		catch (ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
		}
		finish();
	}
	
	
	/**
	 * False once the weak reference is cleared or the activity is finishing; the status and paging
	 * callbacks check it before touching the UI or requesting more pages.
	 */
	public boolean isActivityActive()
	{
		if(wrActivity == null)
			return false;
		else
		{
			if(wrActivity.get() == null)
				return false;
			else
				return !wrActivity.get().isFinishing();
		}
	}
}
