/*
 * Launch screen that prepares the database and the app language, waits briefly, then picks the
 * first real screen. onCreate opens the database and applies the saved or device language before
 * the superclass setup runs. updateUI starts a single delayed background task that, back on the UI
 * thread, reads the stored token and asks the server about the app's status. The answer, or a
 * failure, decides between the update screen, the intro screen and goToMainActivity, which itself
 * may divert to a loading screen when the stored version is older than the installed one.
 */
package com.galvovex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import com.galvovex.activity.BaseActivity;
import com.galvovex.activity.DashboardActivity;
import com.galvovex.activity.IntroActivity;
import com.galvovex.activity.LoadingScreenActivity;
import com.galvovex.activity.UpdateAppsActivity;
import com.galvovex.api.TaskCheckStatusApp;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.database.DBLanguage;
import com.galvovex.entities.LanguageEntity;
import com.galvovex.model.Language;
import com.galvovex.model.Request.StatusAppRequest;
import com.galvovex.model.Response.CheckStatusAppResponse;
import com.galvovex.util.FunctionUtil;

import java.util.List;
import java.util.Locale;

public class StartActivity extends BaseActivity
{

    @Override
    public int getLayout()
    {
        return R.layout.activity_start;
    }

    @Override
    public void initView()
    {

    }

    @Override
    public void setUICallbacks()
    {

    }

    /**
     * Filled from getIntent() only once the delay task finishes.
     */
    Intent receivedIntent;
    String receivedAction = "";
    /**
     * Guards updateUI so the delayed task is started at most once per activity instance.
     */
    boolean isPushToMain;

    private String bahasaLanguage;
    private List<LanguageEntity> languageEntity;
    private final int RC_ENABLE_BLUETOOTH = 1;

    /**
     * Kept so onDestroy can cancel the delay if the activity goes away first.
     */
    AsyncTask waitingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before any content view is set, so this and the
        // fullscreen flags come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        isPushToMain = false;
        DBHelper dbHelperr = new DBHelper(this);
        // Called only for its side effect; the returned handle is not used and the helper is
        // closed straight away.
        dbHelperr.getWritableDatabase();
        dbHelperr.close();

        // Runs before super.onCreate so the resources configuration already holds the chosen
        // locale when the superclass setup runs.
        changeLanguage();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (waitingTask != null)
        {
            try
            {
                // cancel(true) interrupts the worker, so a pending Thread.sleep throws and is
                // caught in doInBackground; a cancelled AsyncTask calls onCancelled instead of
                // onPostExecute, so no navigation happens after destroy.
                if (waitingTask.getStatus() == AsyncTask.Status.RUNNING)
                {
                    waitingTask.cancel(true);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void updateUI()
    {
        if (!isPushToMain)
        {
            isPushToMain = true;

            waitingTask = new AsyncTask<Void, Integer, String>()
            {

                @Override
                protected String doInBackground(Void... params)
                {
                    try
                    {
                        // Keeps the splash visible for about 1.2 seconds off the UI thread; the
                        // result is an empty string that nothing reads.
                        Thread.sleep(1200);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return "";
                }

                @Override
                protected void onPostExecute(String result)
                {
                    super.onPostExecute(result);

                    receivedIntent = getIntent();
                    receivedAction = receivedIntent.getAction();
                    receivedIntent.getType();

                    // onPostExecute runs on the UI thread, so the status request and the activity
                    // changes it triggers start from there.
                    String token = APP.getStringPref(StartActivity.this, "token");

                    checkStatusApp(token);
                }
            };

            waitingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        }
    }

    private void checkStatusApp(final String token)
    {
        APP.log("Token : " + token);

        // Stays 0 when the package lookup throws, and the request is then sent with version "0".
        int appVersion = 0;
        try
        {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e)
        {
        }

        final StatusAppRequest request = new StatusAppRequest();
        request.setVersionCode(String.valueOf(appVersion));
        request.setAppType("patient");

        new TaskCheckStatusApp(this)
        {
            @Override
            protected void onSuccessStatus(CheckStatusAppResponse response)
            {
                // Status "1" sends the user to the update screen whatever the token; any other
                // status, or a failed request, routes by token alone: empty token goes to the
                // intro screen, otherwise to goToMainActivity.
                if ("1".equals(response.getStatus()))
                {
                    changeActivity(UpdateAppsActivity.class, true);
                } else
                {
                    if (token.isEmpty())
                    {
                        changeActivity(IntroActivity.class, true);
                    } else
                    {
                        goToMainActivity();
                    }
                }

            }

            @Override
            protected void onFailedStatus(String errorMessage)
            {
                if (token.isEmpty())
                {
                    changeActivity(IntroActivity.class, true);
                } else
                {
                    goToMainActivity();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

    }

    /**
     * go to main activity
     */
    private void goToMainActivity()
    {
        boolean isFromPushNotif = false;

        // Stored version from preferences compared with the installed one; for example a stored 5
        // against an installed 6 opens the loading screen, while 6 against 6 goes straight to the
        // dashboard.
        int versionApps = APP.getIntPref(context, "current_version");
        int appVersions = FunctionUtil.getVersionCode(this);

        APP.log("The Version " + versionApps);
        APP.log("appVersions " + appVersions);

        if (versionApps < appVersions)
        {
            APP.log("Loading Screen " + appVersions);
            changeActivity(LoadingScreenActivity.class, true);
        } else
        {
            // Extras tell the dashboard this launch came neither from a push notification nor from
            // the loading page, with an empty notification model name.
            Bundle basket = new Bundle();

            basket.putBoolean("IS_FROM_PUSH_NOTIF", isFromPushNotif); //If that is not from notificationPushNotif
            basket.putBoolean("IS_FROM_LOADING_PAGE", false);
            basket.putString("PUSH_NOTIF_MODEL_NAME", ""); //model name in notif
            changeActivity(DashboardActivity.class, true, basket,
                    Intent.FLAG_ACTIVITY_NEW_TASK
            );
        }
    }


    /**
     * Method is used for changing language
     */
    private void changeLanguage()
    {
        DBLanguage language = new DBLanguage(StartActivity.this);
        bahasaLanguage = Locale.getDefault().getLanguage();
        languageEntity = language.getAllLanguage();

        // When first install the application, automatically save Language to db
        if (languageEntity.size() == 0)
        {
            Language insert = new Language();

            insert.setId(1);
            insert.setLanguage(bahasaLanguage);

            language.parseLanguage(insert);

            APP.log("Bahasa 1 : " + bahasaLanguage);
        } else
        {
            bahasaLanguage = languageEntity.get(0).getLanguage();

            APP.log("Bahasa 2 : " + bahasaLanguage);
        }

        // To commit changes locale
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("pref_locale", bahasaLanguage).commit();

        Configuration config = getBaseContext().getResources().getConfiguration();
        Locale locale = new Locale(bahasaLanguage);

        Locale.setDefault(locale);

        // Configuration.setLocale exists from API 17; older versions only have the public locale
        // field.
        if (Build.VERSION.SDK_INT >= 17)
        {
            config.setLocale(locale);
        } else
        {
            config.locale = locale;
        }

        // Pushes the new locale into the base context's resources so strings loaded afterwards use
        // the chosen language.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

}
