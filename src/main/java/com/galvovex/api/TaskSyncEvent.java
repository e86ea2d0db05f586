/*
 * Syncs one page of event records and applies them on the main thread. doInBackground only calls
 * syncEvent with the RestAdapter from onPreExecute; onPostExecute then stores each event through
 * Event, records doctor names in Profile and locations in Account, and tracks the newest
 * updated_at. Each successful page saves that timestamp to "last_event_date", and the account's
 * event sync date is written on the last page or, after a failure, from the saved progress.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.Event;
import com.galvovex.database.Profile;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.model.Response.SyncMasterEventResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncEvent extends AsyncTask<SyncRecordRequest,Void, Boolean> {
    private Context context;
    RestAdapter restAdapter;
    SyncMasterEventResponse response;
    private String errorMessage = null;
    SyncRecordRequest request;

    public TaskSyncEvent(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        request = params[0];
        // A page value of "1", ignoring case, sends clear_cache true; otherwise false.
        if (request.getPage().equalsIgnoreCase("1")){
            request.setClear_cache(true);
        }else {
            request.setClear_cache(false);
        }

        try {
            // Nothing is parsed here; a null response is reported as a failure.
            response = api.syncEvent(request);
            if (response == null){
                return false;
            }
        } catch (RetrofitError error){
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception exp){
            if (exp.getCause() != null){
                errorMessage = exp.getCause().getMessage();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        Account account = new Account(context);
        if (isSuccess){
            // response is non-null here because a null response already became a failure, but a
            // null collection skips all storing and still reaches onSuccessGetEvent.
            if (response.getCollection() != null){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date currentDate = new Date();
                // Baseline: the request's last_sync, or the fixed fallback when it is empty; if
                // parsing throws, the baseline stays at the current time.
                String lastSyncDate = request.getLast_sync();
                try {
                    if (StringUtil.checkNullString(lastSyncDate).isEmpty()){
                        currentDate = format.parse("2013-01-01T09:45:03.000+07:00");
                    } else {
                        currentDate = format.parse(lastSyncDate);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Storing happens in onPostExecute, so each event and history update runs on the
                // main thread.
                Event event = new Event(context);
                Profile profile = new Profile(context);
                List<SyncEventResponse> list = response.getCollection();
                APP.logError("RESPONSE SYNC EVENT : " + list.size());
                if (list != null){
                    for (SyncEventResponse e : list){
                        if (e == null) continue;
                        APP.logError("RESPONSE SYNC EVENT : " + e.getDate() + " - " + e.getEvent_type() + " - " + e.getDescription());
                        // Every non-null event is stored whether or not its updated_at parses.
                        event.parseEvent(e);
                        // Doctor names are trimmed and, if not blank, saved against the event's
                        // own profile_id.
                        String doctorName = StringUtil.checkNullString(e.getDoctor_name());
                        if (!doctorName.trim().isEmpty()){
                            profile.updateDoctorHistory(e.getProfile_id(), doctorName.trim());
                        }
                        // Locations go to the current account from the "current_account"
                        // preference, not to the event's profile.
                        String location = StringUtil.checkNullString(e.getLocation());
                        if (!location.trim().isEmpty()){
                            account.updateLocationHistory(APP.getIntPref(context,"current_account"),location.trim());
                        }
                        // Keeps the latest updated_at; for example, baseline 10:00 with events at
                        // 11:00 and 10:30 yields the 11:00 string.
                        String createdAt = e.getUpdated_at();
                        if (!StringUtil.checkNullString(createdAt).isEmpty()){
                            try {
                                Date dr = format.parse(createdAt);
                                if (dr.after(currentDate)){
                                    currentDate = dr;
                                    lastSyncDate = createdAt;
                                }
                            } catch (Exception  ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                APP.setPreference(context, "last_event_date", lastSyncDate);
                // Only the last page commits the account's event sync date.
                if (response.isLast_page()){
                    account.updateSyncEventDate(lastSyncDate, APP.getIntPref(context, "current_account"));
                }
            }
            onSuccessGetEvent(response);
        } else {
            // On failure the saved page progress is committed to the account; the parse only
            // checks it, and an empty or unparsable value becomes the fixed fallback timestamp.
            String currentDate = APP.getStringPref(context, "last_event_date");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            try {
                if (StringUtil.checkNullString(currentDate).isEmpty()){
                    currentDate = "2013-01-01T09:45:03.000+07:00";
                } else {
                    format.parse(currentDate);
                }
            } catch (Exception e){
                e.printStackTrace();;
                currentDate = "2013-01-01T09:45:03.000+07:00";
            }
            account.updateSyncEventDate(currentDate, APP.getIntPref(context, "current_account"));
            if (errorMessage != null){
                onFailedGetEvent(errorMessage);
            } else {
                onFailedGetEvent(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetEvent(SyncMasterEventResponse response);
    protected abstract void onFailedGetEvent(String errorMessage);
}
