/*
 * Fetches one profile's nearby reminders from the v9 API and mirrors them into the local
 * ReminderDb. onPreExecute builds the RestAdapter, doInBackground makes the blocking call and
 * keeps the response and profile id, and onPostExecute on the main thread rewrites the stored
 * reminders before calling onSuccessGetNearbyReminder. Failures are reported through
 * onFailedGetNearbyReminder with either the caught message or a generic resource string.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.ReminderDb;
import com.galvovex.model.Response.BaseNearbyAdsResponse;
import com.galvovex.model.Response.ReminderResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetNearbyReminder extends AsyncTask<Integer, Void, Boolean> {
    private Context context;
    private String errorMessage;
    private RestAdapter restAdapter;
    /**
     * Uses the same response type as the ads task; only its reminder list is read here.
     */
    private BaseNearbyAdsResponse response;
    /**
     * Taken from the first execute argument and reused in onPostExecute so the reminders are
     * cleared and written for the same profile.
     */
    private int profileId;

    public TaskGetNearbyReminder(Context c) {
        context = c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Must be created before doInBackground, which builds the API from it.
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(Integer... ids) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        // execute needs at least one Integer; any extra arguments are ignored.
        profileId = ids[0];

        try {
            // The id is converted to its decimal string, for example 7 becomes "7".
            response = api.getNearbyReminder(profileId+"");
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // Without a cause errorMessage stays null, and the failure hook then gets the
            // error_fetching_data resource.
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();

            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            ReminderDb reminder = new ReminderDb(context);
            if (response.getReminder() != null) {

                // A non-empty list replaces this profile's reminders.
                // An empty or null list clears them.
                if (response.getReminder().size() > 0) {
                    reminder.deleteAllReminder(profileId);
                    for (ReminderResponse reminderResponse : response.getReminder()) {
                        reminder.parseReminder(reminderResponse, profileId);
                        APP.logError("###Reminder 2 "+reminderResponse.getName()+reminderResponse.getReminder_at());
                    }
                } else {
                    reminder.deleteAllReminder(profileId);
                }
            } else {
                // A null list also clears the profile's reminders, the same as an empty one.
                reminder.deleteAllReminder(profileId);
            }

            // The hook gets the raw response after the local store has been updated.
            onSuccessGetNearbyReminder(response);
        } else {
            if (errorMessage != null) {
                onFailedGetNearbyReminder(errorMessage);
            } else {
                onFailedGetNearbyReminder(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    abstract protected void onSuccessGetNearbyReminder(BaseNearbyAdsResponse response);

    abstract protected void onFailedGetNearbyReminder(String errorMessage);
}
