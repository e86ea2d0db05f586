/*
 * Syncs one page of drug records: doInBackground requests the page with the RestAdapter built in
 * onPreExecute and stores the collection through Drug, and onPostExecute uses the saved request
 * and response to move the sync timestamp forward. After each successful page the newest
 * updated_at is written to "last_drug_date", and "drug_date" is set from it on the last page;
 * after a failure "drug_date" is set from "last_drug_date" or a fixed fallback. Subclasses get the
 * result through onSuccessGetDrugs or onFailedGetDrugs.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Drug;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.SyncDrugResponse;
import com.galvovex.model.Response.SyncMasterDrugResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncDrugs extends AsyncTask<SyncRecordRequest,Void,Boolean> {
    private Context context;
    RestAdapter restAdapter;
    SyncMasterDrugResponse response;
    private String errorMessage = null;
    SyncRecordRequest request;

    public TaskSyncDrugs(Context context){
        this.context = context;
    }

    protected void onPreExecute(){
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        // Drug writes the page to storage inside doInBackground, off the main thread.
        Drug drug = new Drug(context);
        MedicAPI api = restAdapter.create(MedicAPI.class);
        request = params[0];
        // clear_cache is true only for page "1" (case ignored), false for every later page.
        if (request.getPage().equalsIgnoreCase("1")){
            request.setClear_cache(true);
        } else {
            request.setClear_cache(false);
        }

        try {
            response = api.syncdrug(request);

            // A null response or collection skips parsing but still returns true.
            if (response == null || response.getCollection() == null){

            } else {
                drug.parseDrugList(response.getCollection());
            }

        } catch (RetrofitError error){
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception exp){
            // errorMessage is set only when the exception has a cause; otherwise onPostExecute
            // uses the generic resource string.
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
        if (isSuccess){
            if (response != null && response.getCollection() != null){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date currentDate = new Date();
                // lastSyncDate starts as the request's string and is replaced only by an item's
                // raw updated_at, so the stored value keeps the server's format.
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

                List<SyncDrugResponse> list = response.getCollection();
                if (list != null){
                    // Example: baseline 10:00 with items at 11:00 and 12:00 gives 12:00; items at
                    // 09:00 only leave last_sync unchanged.
                    for (SyncDrugResponse r : list){
                        if (r == null) continue;
                        String createdAt = r.getUpdated_at();
                        if (!StringUtil.checkNullString(createdAt).isEmpty()){
                            try {
                                Date dr = format.parse(createdAt);
                                if (dr.after(currentDate)){
                                    currentDate = dr;
                                    lastSyncDate = createdAt;
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
                APP.setPreference(context, "last_drug_date", lastSyncDate);
                if (response.isLast_page()){
                    // Set only on the last page, so during a multi-page sync "drug_date" stays as
                    // it was until the last page or a failure writes it.
                    APP.setPreference(context, "drug_date", lastSyncDate);
                }
            }
            onSuccessGetDrugs(response);
        } else {
            // The parse checks that the saved progress is readable; an empty or unreadable value
            // falls back to the fixed timestamp before being written to "drug_date".
            String currentDate = APP.getStringPref(context, "last_drug_date");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            try{
                if (StringUtil.checkNullString(currentDate).isEmpty()){
                    currentDate = "2013-01-01T09:45:03.000+07:00";
                } else {
                    format.parse(currentDate);
                }
            } catch (Exception e){
                e.printStackTrace();;
                currentDate = "2013-01-01T09:45:03.000+07:00";
            }
            APP.setPreference(context, "drug_date", currentDate);
            if (errorMessage != null){
                onFailedGetDrugs(errorMessage);
            } else {
                onFailedGetDrugs(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetDrugs(SyncMasterDrugResponse response);
    protected abstract void onFailedGetDrugs(String errorMessage);
}
