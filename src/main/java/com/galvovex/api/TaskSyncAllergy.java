/*
 * Fetches one page of allergy data from syncAllergy, stores it locally and tracks the newest
 * updated_at seen. doInBackground sets clear_cache from the page number and calls the endpoint.
 * onPostExecute saves each allergy, keeps the latest timestamp in the preference
 * "last_allergies_date", and on the last page copies it to the current account. On failure it
 * writes the stored preference, or a fixed fallback, to the account instead. The request field
 * carries last_sync from the background step to onPostExecute.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.Allergy;
import com.galvovex.model.Request.SyncRecordRequest;
import com.galvovex.model.Response.AllergyModel;
import com.galvovex.model.Response.SyncMasterAllergyResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncAllergy extends AsyncTask<SyncRecordRequest, Void, Boolean> {

    private Context context;
    RestAdapter restAdapter;
    SyncMasterAllergyResponse response;
    SyncRecordRequest request;
    private String errorMessage = null;

    public TaskSyncAllergy(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //get rest adapter
        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(SyncRecordRequest... params) {
        MedicAPI service = restAdapter.create(MedicAPI.class);
        request = params[0];
        // Only page "1", compared without regard to case, asks the server to clear its cache;
        // getPage() must not be null.
        if(request.getPage().equalsIgnoreCase("1")){
            request.setClear_cache(true);
        } else {
            request.setClear_cache(false);
        }

        try{
            response = service.syncAllergy(request);
            // A null response counts as a failure with no message, so the generic error text is
            // used.
            if(response == null){
                return false;
            }
        }catch (RetrofitError retro){
            errorMessage = retro.getLocalizedMessage();
            return false;
        }catch (Exception e){
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        //get account
        Account account = new Account(context);

        if(aBoolean) {
            // When the collection is null, saving and date tracking are skipped, but
            // onSuccessGetAllergy still runs.
            if(response.getCollection() != null){
                //START PARSE RESPONSE
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                // If parsing below throws, last_date stays at the current time, so only items
                // updated after now can move it forward.
                Date last_date = new Date();
                String last_updated_datetime = request.getLast_sync();
                try {
                    // A null or empty last_sync starts from a fixed fallback timestamp instead.
                    if (StringUtil.checkNullString(last_updated_datetime).isEmpty())
                        last_date = format.parse("2013-01-01T09:45:03.000+07:00");
                    else
                        last_date = format.parse(last_updated_datetime);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                //parse allergies
                Allergy mAllergy = new Allergy(context);

                //get data
                List<AllergyModel> allergiesData = response.getCollection();
                if (allergiesData != null) {

                    //parsing allergy data
                    for (AllergyModel allergyData : allergiesData){
                        // Each allergy is saved before its date is checked, so rows with a missing
                        // or unparsable updated_at are still stored.
                        if (allergyData == null)
                            continue;

                        //save each allergy
                        mAllergy.parseAllergy(allergyData);

                        //compare date
                        String each_updated_at = allergyData.getUpdated_at();
                        if(!StringUtil.checkNullString(each_updated_at).isEmpty()){
                            try {
                                Date current_updated_at = format.parse(each_updated_at);
                                // Keeps the newest timestamp, in its original text: with last_date
                                // T and items dated T-1, T+2 and T+1, only T+2 is taken.
                                if(current_updated_at.after(last_date)){
                                    last_updated_datetime = each_updated_at;
                                    last_date = current_updated_at;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                //simpan last_updated_datetime ke shared preference
                APP.setPreference(context, "last_allergies_date", last_updated_datetime);

                //jika last page update tabel account
                if(response.isLast_page()){
                    // Only the last page updates the account's sync date, while the preference is
                    // rewritten after every page and is what the failure branch reads back.
                    account.updateSyncAllergyDate(last_updated_datetime, APP.getIntPref(context, "current_account"));
                }
            }

            //on succes sync allergy
            onSuccessGetAllergy(response);
        } else {
            //get last_updated_datetime from share preference
            String last_updated_datetime = APP.getStringPref(context, "last_allergies_date");

            //validate last_updated_datetime
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            // Only checks that the stored text parses; empty or unparsable text is replaced by the
            // fixed fallback. The result is then written to the account even though the sync
            // failed.
            try {
                if(StringUtil.checkNullString(last_updated_datetime).isEmpty())
                    last_updated_datetime = "2013-01-01T09:45:03.000+07:00";
                else
                    format.parse(last_updated_datetime);
            } catch (Exception e) {
                e.printStackTrace();
                last_updated_datetime = "2013-01-01T09:45:03.000+07:00";
            }

            //set ke account
            account.updateSyncAllergyDate(last_updated_datetime, APP.getIntPref(context, "current_account"));

            // Non-null message when one was captured, otherwise the generic error_fetching_data
            // string.
            if(errorMessage != null)
                onFailedGetAllergy(errorMessage);
            else
                onFailedGetAllergy(context.getResources().getString(R.string.error_fetching_data));
        }

    }

    protected abstract void onSuccessGetAllergy(SyncMasterAllergyResponse response);
    protected abstract void onFailedGetAllergy(String errorMessage);

}
