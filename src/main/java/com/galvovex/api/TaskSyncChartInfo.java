/*
 * Fetches one page of chart records from the sync API in the background, stores them through
 * ChartInfo, then moves a saved sync timestamp forward on the main thread. onPreExecute builds the
 * RestAdapter for doInBackground, and doInBackground fills the request and response fields that
 * onPostExecute reads, so AsyncTask's call order matters. The newest updated_at seen is saved
 * after each page and copied to "blood_info_date" on the last page or after a failure.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.ChartInfo;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.SyncChartInforResponse;
import com.galvovex.model.Response.SyncMasterChartInfoResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncChartInfo extends AsyncTask<SyncRecordRequest, Void, Boolean> {
    private Context context;
    RestAdapter restAdapter;
    SyncMasterChartInfoResponse response;
    private String errorMessage = null;
    SyncRecordRequest request;

    public TaskSyncChartInfo (Context context){
        this.context = context;
    }

    protected  void onPreExecute(){
        super.onPreExecute();
        // Created on the main thread before doInBackground, which dereferences it, so the task has
        // to be started through execute.
        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        request = params[0];
        // Only page "1", in any letter case, sends clear_cache true; any other page sends false.
        if ( request.getPage().equalsIgnoreCase("1")){
            request.setClear_cache(true);
        }else {
            request.setClear_cache(false);
        }
        try {
            response = api.syncCharts(request);

            // A null response or null collection still returns true, so onSuccessGetInfo may
            // receive a null response.
            if (response == null || response.getCollection() == null){
            }else {
                new ChartInfo(context).parseChartListInfo(response.getCollection());
            }
        } catch (RetrofitError error){
            // Retrofit failures keep their localized message; other exceptions keep their cause's
            // message only if one exists, else the generic resource string is shown.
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
        if (isSuccess){
            if (response != null && response.getCollection() != null) {
                // Starts from the request's last_sync, or from the fixed fallback timestamp when
                // it is empty; if parsing throws, currentDate stays at now, so only newer items
                // can move it.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date currentDate = new Date();
                String lastSyncDate = request.getLast_sync();
                try {
                    if (StringUtil.checkNullString(lastSyncDate).isEmpty()) {
                        currentDate = format.parse("2013-01-01T09:45:03.000+07:00");
                    } else {
                        currentDate = format.parse(lastSyncDate);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                List<SyncChartInforResponse> list = response.getCollection();
                if (list != null) {
                    // Keeps the latest updated_at: last_sync 10:00 with items at 09:00 and 11:00
                    // leaves the 11:00 item's string; with no later item last_sync is stored as
                    // given, even if empty.
                    for (SyncChartInforResponse chart : list) {
                        if (chart == null) continue;
                        String createdAt = chart.getUpdated_at();
                        if (!StringUtil.checkNullString(createdAt).isEmpty()) {
                            try {
                                Date dr = format.parse(createdAt);
                                if (dr.after(currentDate)) {
                                    currentDate = dr;
                                    lastSyncDate = createdAt;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Progress is saved after every successful page, while "blood_info_date" is set
                // only when the server marks this as the last page.
                APP.setPreference(context, "last_chart_info_date", lastSyncDate);
                if (response.isLast_page()){
                    APP.setPreference(context, "blood_info_date", lastSyncDate);
                }
            }
                onSuccessGetInfo(response);
            } else {
            // On failure "blood_info_date" gets the saved page progress; the parse only validates
            // it, and an empty or unparsable value becomes the fixed fallback timestamp.
            String currentDate = APP.getStringPref(context, "last_chart_info_date");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            try {
                if (StringUtil.checkNullString(currentDate).isEmpty()) {
                    currentDate = "2013-01-01T09:45:03.000+07:00";
                } else {

                    format.parse(currentDate);
                }
            } catch (Exception e) {
                e.printStackTrace();
                currentDate = "2013-01-01T09:45:03.000+07:00";
            }
                  // save last sync date
                APP.setPreference(context, "blood_info_date", currentDate);

            if (errorMessage != null){
                onFailedGetInfo(errorMessage);
            } else {
                onFailedGetInfo(context.getResources().getString(R.string.error_fetching_data));
            }
        }

    }

    protected abstract void onSuccessGetInfo(SyncMasterChartInfoResponse response);
    protected abstract  void onFailedGetInfo(String errorMessage);
}
