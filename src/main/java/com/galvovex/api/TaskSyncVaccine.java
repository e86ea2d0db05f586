/*
 * Syncs one page of vaccination data: the call runs on a worker thread, then on the UI thread each
 * vaccine item is stored under its own profile and the newest updated_at becomes the sync
 * watermark. The fields request, response and errorMessage carry results from doInBackground to
 * onPostExecute. The watermark is written to the "last_vaccination_date" preference for every page
 * and to the account only when the last page arrives. On failure the stored preference, or a fixed
 * fallback timestamp, is committed to the account, and a subclass hears about it through an
 * abstract callback.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.Vaccine;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.SyncMasterVaccineResponse;
import com.galvovex.model.Response.VaccineModel;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncVaccine extends AsyncTask<SyncRecordRequest, Void, Boolean> {
    RestAdapter restAdapter;
    private Context context;

    private String errorMessage = null;

    SyncRecordRequest request;
    SyncMasterVaccineResponse response;

    public TaskSyncVaccine(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        final MedicAPI api = restAdapter.create(MedicAPI.class);

        request = params[0];

        // Only the first page ("1", any case) asks the server to clear its cache.
        if (request.getPage().equalsIgnoreCase("1")) {
            request.setClear_cache(true);
        } else {
            request.setClear_cache(false);
        }
        try {

            response = api.syncVaccine(request);
            if (response == null) {
                return false;
            }
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null) {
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
                // Stays at the current time if last_sync fails to parse.
                Date latestDate = new Date();

                String last_updated_at = request.getLast_sync();

                try {
                    // A missing last_sync compares items against the fixed fallback timestamp.
                    if (!StringUtil.checkNullString(last_updated_at).isEmpty()) {
                        latestDate = format.parse(last_updated_at);
                    } else {
                        latestDate = format.parse("2013-01-01T09:45:03.000+07:00");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Vaccine vaccine = new Vaccine(context);

                List<VaccineModel> vaccines = response.getCollection();
                if (vaccines != null) {
                    for (VaccineModel item : vaccines) {
                        if (item == null) continue;

                        // Unlike records, vaccines are stored under the item's profile id rather
                        // than the current account id.
                        vaccine.parseVaccine(item, item.getProfile_id());
                        APP.log("Nama Katogori Imunisasi : " + item.getCategory_name());
                        String lastUpdate = item.getUpdated_at();
                        // Example: last_sync T0, then items T1 > T0 and T2 < T1, leaves
                        // last_updated_at as T1's string; empty or unparseable dates are ignored.
                        if (!StringUtil.checkNullString(lastUpdate).isEmpty()) {
                            try {
                                Date itemDate = format.parse(lastUpdate);

                                if (itemDate.after(latestDate)) {
                                    latestDate = itemDate;
                                    last_updated_at = lastUpdate;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }

                // Saved on every page so that a failed later page can still commit earlier
                // progress.
                APP.setPreference(context, "last_vaccination_date", last_updated_at);

                // The account date moves only once the whole paged sync has finished.
                if (response.isLast_page()){
                    account.updateSyncVaccineDate(last_updated_at, APP.getIntPref(context, "current_account"));
                }

            }

            onSuccessGetVaccine(response);
        } else {
                // The parse result is discarded and only checks validity; empty or unparseable
                // values fall back to the fixed timestamp.
                String last_updated_at = APP.getStringPref(context, "last_vaccination_date");
                String formatDate = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
                SimpleDateFormat format = new SimpleDateFormat(formatDate);

                try {
                    if (!StringUtil.checkNullString(last_updated_at).isEmpty()) {
                        format.parse(last_updated_at);
                    } else {
                        last_updated_at = "2013-01-01T09:45:03.000+07:00";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    last_updated_at = "2013-01-01T09:45:03.000+07:00";
                }

                account.updateSyncVaccineDate(last_updated_at, APP.getIntPref(context, "current_account"));

            if (errorMessage != null) {
                onFailedGetVaccine(errorMessage);
            } else {
                onFailedGetVaccine(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetVaccine(SyncMasterVaccineResponse response);

    protected abstract void onFailedGetVaccine(String message);
}
