/*
 * Runs one page of the delay-message sync: the background step calls syncDelayMessage and stores
 * the collection through MessageMaster, and onPostExecute moves the sync timestamp forward. The
 * request and response fields carry state from doInBackground to onPostExecute, and the
 * RestAdapter must come from onPreExecute first. Progress is kept in "last_delay_repsonse_date"
 * after each page, while the account's delay sync date is written through Account on the last page
 * or after a failure.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.MessageMaster;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.MasterMessageResponse;
import com.galvovex.model.Response.SyncMasterDelayMessageResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncDelayReponse extends AsyncTask<SyncRecordRequest, Void, Boolean> {
    private Context context;
    RestAdapter restAdapter;
    SyncMasterDelayMessageResponse response;
    private String errorMessage = null;
    SyncRecordRequest request;

    public TaskSyncDelayReponse(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        // Parsing happens here on the background thread, before onPostExecute reads the same
        // response.
        MessageMaster message = new MessageMaster(context);
        MedicAPI api = restAdapter.create(MedicAPI.class);
        request = params[0];
        // Page "1" in any case sets clear_cache true; any other page sets it false.
        if (request.getPage().equalsIgnoreCase("1")){
            request.setClear_cache(true);
        } else {
            request.setClear_cache(false);
        }
        try {
            response = api.syncDelayMessage(request);
            // A null response or collection is not an error, so onSuccesGetDelay can be called
            // with a null response.
            if (response == null || response.getCollection() == null){

            } else {
                message.parseMessageMasterList(response.getCollection());
            }
        } catch (RetrofitError error){
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null){
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        // Used on both branches to store the final date against the account id held in the
        // "current_account" int preference.
        Account account = new Account(context);
        if (isSuccess){
            if (response != null && response.getCollection() != null){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date currentDate = new Date();
                // If last_sync is empty the fixed fallback is the baseline; a parse failure leaves
                // the baseline at the current time.
                String lastSyncDate = request.getLast_sync();
                try{
                    if (StringUtil.checkNullString(lastSyncDate).isEmpty()){
                        currentDate = format.parse("2013-01-01T09:45:03.000+07:00");
                    } else {
                        currentDate = format.parse(lastSyncDate);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                List<MasterMessageResponse> list = response.getCollection();
                if (list != null){
                    // For example, a baseline of 10:00 and messages updated at 11:00 then 10:30
                    // keep the 11:00 string, since each candidate must be later than the best so
                    // far; null entries and bad dates are skipped.
                    for (MasterMessageResponse e : list){
                        if (e == null) continue;
                        String createdAt = e.getUpdated_at();
                        if (!StringUtil.checkNullString(createdAt).isEmpty()){
                            try {
                                Date dr = format.parse(createdAt);
                                if (dr.after(currentDate)){
                                    currentDate = dr;
                                    lastSyncDate = createdAt;
                                }
                            } catch (Exception  e1){
                                e1.printStackTrace();
                            }
                        }

                    }
                }

                APP.setPreference(context, "last_delay_repsonse_date", lastSyncDate);
                // Only the last page commits the account's delay sync date; earlier pages just
                // update the preference above.
                if (response.isLast_page()){
                    account.updateSyncDelayDate(lastSyncDate, APP.getIntPref(context, "current_account"));
                }
            }
            onSuccesGetDelay(response);
        } else {
            // On failure the last per-page progress is committed to the account. An empty
            // preference gets one fixed timestamp and an unparsable one gets the other; a valid
            // value is kept as stored, since the parse result is discarded.
            String currentDate = APP.getStringPref(context, "last_delay_repsonse_date");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            try{
                if (StringUtil.checkNullString(currentDate).isEmpty()){
                    currentDate = "2013-01-01T07:10:15.000+00:00";
                } else {

                    format.parse(currentDate);
                }
            } catch (Exception e){
                e.printStackTrace();
                currentDate = "2013-01-01T09:45:03.000+07:00";
            }

            account.updateSyncDelayDate(currentDate, APP.getIntPref(context, "current_account"));
            if (errorMessage != null){
                onFailedGetDelay(errorMessage);
            } else {
                onFailedGetDelay(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccesGetDelay(SyncMasterDelayMessageResponse response);
    protected abstract void onFailedGetDelay(String errorMessage);
}
