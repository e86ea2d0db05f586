/*
 * Deletes one allergy on the server while showing a progress dialog, then passes the returned
 * AllergyModel or an error message to two hooks. Unlike the other tasks here it is concrete: both
 * hooks default to doing nothing, so a subclass overrides only those it needs. Nothing is written
 * to the local store.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.AllergyModel;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class TaskDeleteAllergy  extends
        AsyncTask<List<Integer>, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    private RestAdapter restAdapter;
    private String errorMessage;
    private AllergyModel response;

    /**
     * Positions in the single List<Integer> argument: index 0 holds the profile id and index 1 the
     * allergy id, so deleting allergy 7 of profile 3 passes [3, 7].
     */
    public static final int PROFILE_ID = 0;
    public static final int ALLERGY_ID = 1;

    public TaskDeleteAllergy(Context context) {
        this.context = context;

        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(
                R.string.alert), context.getResources().getString(
                R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        loading.show();

        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(List<Integer>... params) {

        MedicAPI restInterface = restAdapter.create(MedicAPI.class);
        try {
            // A list shorter than two elements throws inside this try and is reported as a failure
            // with the generic message.
            response = restInterface.deleteAllergy(params[0].get(PROFILE_ID), params[0].get(ALLERGY_ID));

        } catch (RetrofitError err) {
            errorMessage = err.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
            if (ex.getCause() != null) {
                errorMessage = ex.getCause().getMessage();
            }
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (loading.isShowing())
            loading.dismiss();

        if (result) {
            onSuccessDeleteAllergy(response);
        } else {
            if (errorMessage != null) {
                onFailedDeleteAllergy(errorMessage);
            } else {
                onFailedDeleteAllergy(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    /**
     * Called on the UI thread after the dialog is dismissed.
     */
    protected void onSuccessDeleteAllergy(AllergyModel posts) {
    }


    protected void onFailedDeleteAllergy(String errorMessage) {

    }
}
