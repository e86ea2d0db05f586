/*
 * Fetches one page of medication data from the sync endpoint on a worker thread, then on the UI
 * thread stores each item locally and advances a sync watermark for the current account. The
 * fields request, response and errorMessage are filled in doInBackground and read in
 * onPostExecute, so they carry state between the AsyncTask phases. The newest updated_at seen is
 * saved to the "last_medication_date" preference after every page, but it is copied to the account
 * only on the last page. On failure the stored preference, or a fixed fallback timestamp, is
 * committed to the account instead, and the subclass receives the outcome through one of two
 * abstract callbacks.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.Medication;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.SyncMasterMedicationResponse;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncMedications extends AsyncTask<SyncRecordRequest, Void, Boolean> {
    /**
     * Built in onPreExecute and used in doInBackground, so the task has to be started through
     * execute for this to be set.
     */
    RestAdapter restAdapter;
    private Context context;

    /**
     * Stays null when the response is null or when an exception has no cause, which makes
     * onPostExecute fall back to the generic error string.
     */
    private String errorMessage = null;

    SyncRecordRequest request;
    SyncMasterMedicationResponse response;

    public TaskSyncMedications(Context context){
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

        // Only page "1", in any letter case, asks the server to clear its cache; every later page
        // keeps it.
        if(request.getPage().equalsIgnoreCase("1")){
            request.setClear_cache(true);
        }else {
            request.setClear_cache(false);
        }

        try {
            response = api.syncMedications(request);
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
                // If the parse below throws, latestDate stays at the current time, so only items
                // updated after now can move the watermark.
                Date latestDate = new Date();

                String last_updated_at = request.getLast_sync();

                try {
                    // A null or empty last_sync starts the comparison from the fixed fallback
                    // timestamp, while last_updated_at itself stays empty until some item is
                    // newer.
                    if (!StringUtil.checkNullString(last_updated_at).isEmpty()) {
                        latestDate = format.parse(last_updated_at);
                    } else {
                        latestDate = format.parse("2013-01-01T09:45:03.000+07:00");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                Medication medication = new Medication(context);

                List<SyncMedicationResponse> medications = response.getCollection();
                if (medications != null) {
                    for (SyncMedicationResponse item : medications) {
                        if (item == null) continue;

                        medication.parseMedicationWithNoRecord(item);

                        String lastUpdate = item.getUpdated_at();

                        // For example, with last_sync T0 and items updated at T1 > T0 and then T2
                        // < T1, the watermark moves to T1 and stays there, keeping the server's
                        // own string. Blank or unparseable dates are skipped.
                        if (!StringUtil.checkNullString(lastUpdate).isEmpty()) {
                            try {
                                Date itemDate = format.parse(lastUpdate);

                                if (itemDate.after(latestDate)) {
                                    latestDate = itemDate;
                                    last_updated_at = lastUpdate;
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Saved on every page so that a later failure can still commit the progress
                // reached so far.
                APP.setPreference(context,"last_medication_date",last_updated_at);

                if (this.response.isLast_page()){
                    account.updateSyncMedicationDate(last_updated_at,APP.getIntPref(context,"current_account"));
                }
            }

            onSuccessGetMedication(this.response);


        } else {
            String last_updated_at= APP.getStringPref(context,"last_medication_date");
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

            account.updateSyncMedicationDate(last_updated_at,APP.getIntPref(context,"current_account"));

            if (errorMessage != null) {
                onFailedGetMedication(errorMessage);
            } else {
                onFailedGetMedication(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetMedication(SyncMasterMedicationResponse response);
    protected abstract void onFailedGetMedication(String message);
}
