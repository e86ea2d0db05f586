/*
 * Syncs one page of statistics: the request runs off the UI thread, then chart entries that are
 * not tied to a medical record are stored, and the newest updated_at becomes a per-account
 * watermark. The fields request, response and errorMessage hand data from doInBackground to
 * onPostExecute. The watermark is saved under the preference key "last_satatistic_date" on each
 * page and committed to the account only on the last page. On failure the saved value, or a fixed
 * fallback timestamp, is written to the account before the abstract failure callback runs.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.ChartVisual;
import com.galvovex.model.Request.SyncStatisticRequest;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.model.Response.SyncStatisticResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncStatistics extends AsyncTask<SyncStatisticRequest, Void, Boolean> {
    RestAdapter restAdapter;
    private Context context;

    private String errorMessage = null;

    SyncStatisticRequest request;
    SyncStatisticResponse response;

    public TaskSyncStatistics(Context context){
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(SyncStatisticRequest... params) {
        final MedicAPI api = restAdapter.create(MedicAPI.class);

        request =params[0];

        // Page "1", compared ignoring case, is the only one that clears the server cache.
        if(request.getPage().equalsIgnoreCase("1")){
            request.setClear_cache(true);
        }else {
            request.setClear_cache(false);
        }

        try {
            response = api.syncStatistics(request);
            if (response == null){
                return false;
            }
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e){
            if(e.getCause()!=null){
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        Account account = new Account(context);

        if (isSuccess) {
            if (response.getCollection() != null) {
                String formatDate = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
                SimpleDateFormat format = new SimpleDateFormat(formatDate);
                // Remains the current time if last_sync cannot be parsed.
                Date latestDate = new Date();

                String last_updated_at = request.getLast_sync();
                try {
                    // An empty last_sync compares against the fixed fallback timestamp, but
                    // last_updated_at stays empty unless an item is newer.
                    if (!StringUtil.checkNullString(last_updated_at).isEmpty()) {
                        latestDate = format.parse(last_updated_at);
                    } else {
                        latestDate = format.parse("2013-01-01T09:45:03.000+07:00");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                ChartVisual chartVisual = new ChartVisual(context);

                List<SyncChartResponse> charts = response.getCollection();
                if (charts != null) {
                    for (SyncChartResponse item : charts) {
                        if (item == null) continue;
                        String lastUpdate = item.getUpdated_at();
                        // Keeps the latest date and its original string together; for example, T0
                        // < T1 and then T2 < T1 ends at T1. Bad dates are skipped.
                        if (!StringUtil.checkNullString(lastUpdate).isEmpty()) {
                            try {
                                Date itemDate = format.parse(lastUpdate);

                                if (itemDate.after(latestDate)) {
                                    latestDate = itemDate;
                                    last_updated_at = lastUpdate;
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        // This test comes after the timestamp check, so entries linked to a
                        // medical record still advance the watermark but are not stored as charts.
                        if(item.getMedical_record_id()!=null) continue;

                        // Each stored chart is flagged as not new before parseChart receives it.
                        item.setIsNew(false);
                        chartVisual.parseChart(item);
                    }
                }

                // The failure branch reads this key back, so both spellings have to stay
                // identical.
                APP.setPreference(context, "last_satatistic_date", last_updated_at);

                if (this.response.isLast_page()){
                    account.updateSyncStatisticDate(last_updated_at, APP.getIntPref(context, "current_account"));
                }
            }

            onSuccessSyncStatistics(this.response);
        } else {
            // The parse only validates the stored value; empty or unparseable values become the
            // fixed fallback before they are written to the account.
            String last_updated_at= APP.getStringPref(context,"last_satatistic_date");
            String formatDate = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
            SimpleDateFormat format = new SimpleDateFormat(formatDate);

            try {
                if (!StringUtil.checkNullString(last_updated_at).isEmpty()) {
                    format.parse(last_updated_at);
                } else {
                    last_updated_at="2013-01-01T09:45:03.000+07:00";
                }
            }catch (Exception e){
                e.printStackTrace();
                last_updated_at="2013-01-01T09:45:03.000+07:00";
            }

            account.updateSyncStatisticDate(last_updated_at,APP.getIntPref(context,"current_account"));

            if (errorMessage != null) {
                onFailedSyncStatistics(errorMessage);
            } else if(context!=null){
                onFailedSyncStatistics(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessSyncStatistics(SyncStatisticResponse response);
    protected abstract void onFailedSyncStatistics(String message);

}
