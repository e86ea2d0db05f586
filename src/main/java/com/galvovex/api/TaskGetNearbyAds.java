/*
 * Fetches, for one profile id, the server's nearby reminders together with ads. It then stores
 * both locally before handing the response to the subclass. onPreExecute builds the RestAdapter on
 * the main thread, and doInBackground makes the blocking call, keeping the response and profile id
 * in fields. onPostExecute reads those fields on the main thread and stores the ads through
 * Ads.parseAds, using a built-in JSON set of ads when the server sent none. It then replaces the
 * profile's reminders in ReminderDb and calls onSuccessGetNearbyAds, or on failure calls
 * onFailedGetNearbyAds with a message.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Ads;
import com.galvovex.database.ReminderDb;
import com.galvovex.model.Response.AdsResponse;
import com.galvovex.model.Response.BaseNearbyAdsResponse;
import com.galvovex.model.Response.ReminderResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetNearbyAds extends AsyncTask<Integer, Void, Boolean> {
    private Context context;
    /**
     * Set only in doInBackground's catch blocks; it stays null when a non-Retrofit exception has
     * no cause.
     */
    private String errorMessage;
    private RestAdapter restAdapter;
    /**
     * Written by doInBackground and read in onPostExecute; AsyncTask makes values set on the
     * background thread visible to onPostExecute on the main thread.
     */
    private BaseNearbyAdsResponse response;
    /**
     * Kept from the execute argument so onPostExecute can scope reminder deletion and insertion to
     * the same profile.
     */
    private int profileId;

    public TaskGetNearbyAds(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // doInBackground relies on this adapter, so it must be built here before the background
        // work starts.
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(Integer... ids) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        // Only the first argument is used, and execute must be given at least one; for example
        // execute(42) targets profile 42.
        profileId = ids[0];

        try {
            // The id is sent as its decimal string, so profile 42 becomes "42".
            response = api.getNearbyReminderWithAds(profileId+"");
        } catch (RetrofitError e) {
            // RetrofitError covers network and HTTP failures; its localized message becomes the
            // text shown through onFailedGetNearbyAds.
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // For other exceptions only the cause's message is kept; with no cause, errorMessage
            // stays null and the generic resource string is reported.
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();

            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A successful call with a null body is not treated as success; it falls to the failure
        // branch, which then reports the generic string because errorMessage is null.
        if (result && this.response != null) {
            BaseNearbyAdsResponse response = this.response;

            // Server ads are stored one by one, and null entries in the list are skipped.
            if(response.getAds().size() > 0) {
                Ads ads = new Ads(context);
                for(AdsResponse adsResponses : response.getAds()) {
                    if(adsResponses!=null){

                        ads.parseAds(adsResponses);
                    }

                }
            }
            else {
                // no ads from the server: store the bundled default ads
                String json = "{\"ads\":[{\"id\":1,\"title\":\"The Greates Wealth Is Health\",\"content\":\"Objectively evolve proactive alignments with backward-compatible communities. Dynamically pontificate cross-platform expertise vis-a-vis revolutionary best practices. Appropriately network robust outsourcing whereas focused sources. Objectively maintain economically sound technology after customized applications. Intrinsicly restore error-free services through state of the art metrics.\",\"slug\":\"the-greates-wealth-is-health\",\"cover\":\"http://staging.healthapp.example/uploads/article/image/1/WhatsApp_Image_2018-04-15_at_16.05.08_izi4b8.jpg\",\"thumb\":\"http://staging.healthapp.example/uploads/article/image/1/thumb_WhatsApp_Image_2018-04-15_at_16.05.08_izi4b8.jpg\",\"url\":\"http://staging.healthapp.example/articles/the-greates-wealth-is-health\",\"content_type\":\"ads\"},{\"id\":2,\"title\":\"We Create Healthy Families\",\"content\":\"Nulla porttitor accumsan tincidunt. Donec rutrum congue leo eget malesuada. Nulla porttitor accumsan tincidunt. Cras ultricies ligula sed magna dictum porta. Sed porttitor lectus nibh.\",\"slug\":\"we-create-healthy-families\",\"cover\":\"http://staging.healthapp.example/uploads/article/image/2/WhatsApp_Image_2018-04-15_at_16.05.06_dlsol3.jpg\",\"thumb\":\"http://staging.healthapp.example/uploads/article/image/2/thumb_WhatsApp_Image_2018-04-15_at_16.05.06_dlsol3.jpg\",\"url\":\"http://staging.healthapp.example/articles/we-create-healthy-families\",\"content_type\":\"ads\"},{\"id\":3,\"title\":\"Everything For Your Health\",\"content\":\"s true that we t know what we've got until we lose it, but s also true that we t know what we've been missing until it arrives. While this anonymous quote may have been referring thein romantic relationships, it can also apply to having good health in life. We know that having good health is important, yet we procrastinate when it comes to daily maintenance. The society in which we live glorifies instant gratification and celebrates the big things, but minimizes the small things that make life truly significant. oneto donitdonIt\\n\\n\",\"slug\":\"everything-for-your-health\",\"cover\":\"http://staging.healthapp.example/uploads/article/image/3/WhatsApp_Image_2018-04-15_at_16.05.09_u0actk.jpg\",\"thumb\":\"http://staging.healthapp.example/uploads/article/image/3/thumb_WhatsApp_Image_2018-04-15_at_16.05.09_u0actk.jpg\",\"url\":\"http://staging.healthapp.example/articles/everything-for-your-health\",\"content_type\":\"ads\"}]}";
                // The built-in list is parsed into the same model as server data, so it goes
                // through the same parseAds path.
                BaseNearbyAdsResponse defaultResponse = new Gson().fromJson(json, BaseNearbyAdsResponse.class);
                if(defaultResponse.getAds().size() > 0) {
                    Ads ads = new Ads(context);
                    for(AdsResponse adsResponses : defaultResponse.getAds()) {
                        if(adsResponses!=null){

                            ads.parseAds(adsResponses);
                        }

                    }
                }
            }

            //Reminder
            ReminderDb reminder = new ReminderDb(context);
            // Both branches call deleteAllReminder(profileId) before anything is written, so each
            // run clears the profile's stored reminders before inserting the server's list; an
            // empty or null list therefore leaves none.
            if (response.getReminder() != null) {
                reminder.deleteAllReminder(profileId);
                if (response.getReminder().size() > 0) {
                    for (ReminderResponse reminderResponse : response.getReminder()) {
                        reminder.parseReminder(reminderResponse, profileId);
                        // Each stored reminder is logged at error level with its profile, name and
                        // reminder time.
                        APP.logError("###Reminder "+profileId+" "+reminderResponse.getName()+" "+reminderResponse.getReminder_at());
                    }
                }
            } else {
                reminder.deleteAllReminder(profileId);
            }

            // The hook receives the server response, not the built-in ads, even when those were
            // the ones stored.
            onSuccessGetNearbyAds(response);
        } else {
            if (errorMessage != null) {
                // Failure messages come from doInBackground; a null message is replaced by the
                // error_fetching_data resource.
                onFailedGetNearbyAds(errorMessage);
            } else {
                onFailedGetNearbyAds(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    abstract protected void onSuccessGetNearbyAds(BaseNearbyAdsResponse response);

    abstract protected void onFailedGetNearbyAds(String errorMessage);
}
