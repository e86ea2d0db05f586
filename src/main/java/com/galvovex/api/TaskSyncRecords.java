/*
 * Syncs one page of health records: the request runs on a worker thread, then on the UI thread
 * each record is stored, doctor and location histories are extended, and the newest updated_at
 * becomes the sync watermark. The shared fields request, response and errorMessage pass results
 * from doInBackground to onPostExecute. The watermark is kept in the "last_record_date" preference
 * after each page and written to the account only when the server marks the last page. On failure
 * the saved preference, or a fixed fallback timestamp, is committed to the account, and a subclass
 * is told through one of two abstract callbacks.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.Profile;
import com.galvovex.database.Record;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.SyncMasterRecordResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncRecords extends AsyncTask<SyncRecordRequest, Void, Boolean> {
    RestAdapter restAdapter;
    private Context context;

    private String errorMessage = null;

    SyncRecordRequest request;
    SyncMasterRecordResponse response;

    public TaskSyncRecords(Context context){
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        final MedicAPI api = restAdapter.create(MedicAPI.class);

        request =params[0];

        // Only the first page, "1" ignoring case, requests a cache clear; all later pages send
        // false.
        if(request.getPage().equalsIgnoreCase("1")){
            request.setClear_cache(true);
        }else {
            request.setClear_cache(false);
        }

        try {
            response = api.syncRecords(request);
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
                APP.logError("##RECORD SYNC DATA Begin Response");
                String formatDate = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
                SimpleDateFormat format = new SimpleDateFormat(formatDate);
                // Remains the current time if parsing last_sync fails, which limits the watermark
                // to items newer than now.
                Date latestDate = new Date();

                String last_updated_at = request.getLast_sync();

                try {
                    if (!StringUtil.checkNullString(last_updated_at).isEmpty()) {
                        latestDate = format.parse(last_updated_at);
                    } else {
                        latestDate = format.parse("2013-01-01T09:45:03.000+07:00");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Both helpers are created once and reused for every item in the page.
                Record record = new Record(context);
                Profile profile = new Profile(context);

                List<SyncRecordResponse> records = response.getCollection();
                APP.logError("##RECORD : "+records.size());
                if (records != null) {
                    for (SyncRecordResponse item : records) {
                        if (item == null) continue;
                        APP.logError("##RECORD : "+item.getType());
                        // Records are stored under the current account id from preferences, not
                        // under the item's profile id.
                        record.parseRecord(item, APP.getIntPref(context, "current_account"));

                        // Doctor names go into the item's profile history and locations into the
                        // current account's history; both are trimmed, and blank values are
                        // skipped.
                        String doctor_name = StringUtil.checkNullString(item.getDoctor_name());
                        if (!doctor_name.trim().isEmpty()) {
                            profile.updateDoctorHistory(item.getProfile_id(),doctor_name.trim());
                        }

                        String location = StringUtil.checkNullString(item.getLocation());
                        if (!location.trim().isEmpty()) {
                            account.updateLocationHistory(APP.getIntPref(context,"current_account"),location.trim());
                        }

                        String lastUpdate = item.getUpdated_at();

                        // Example: with last_sync T0 and item dates T1 > T0 and then T2 < T1,
                        // last_updated_at ends as T1's original string. Empty or unparseable dates
                        // leave it unchanged.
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
                    }
                }

                // Written on every page so that the failure branch can commit the progress made by
                // earlier pages.
                APP.setPreference(context, "last_record_date", last_updated_at);

                if (response.isLast_page()) {
                    account.updateSyncRecordDate(last_updated_at, APP.getIntPref(context, "current_account"));
                }
            }

            onSuccessGetRecord(this.response);
        } else {
            // The parse is only a validity check and its result is discarded; an empty or
            // unparseable value is replaced by the fixed fallback before it is stored on the
            // account.
            String last_updated_at= APP.getStringPref(context,"last_record_date");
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

            account.updateSyncRecordDate(last_updated_at,APP.getIntPref(context,"current_account"));

            if (errorMessage != null) {
                onFailedGetRecord(errorMessage);
            } else {
                onFailedGetRecord(context.getResources().getString(R.string.error_fetching_data));
            }
        }

    }

    protected abstract void onSuccessGetRecord(SyncMasterRecordResponse response);
    protected abstract void onFailedGetRecord(String message);
}
