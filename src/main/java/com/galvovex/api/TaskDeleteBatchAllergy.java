/*
 * Deletes several allergies in one call while a progress dialog is shown, taking the profile id
 * from the ShareRecordRequest and sending the whole request as the body. On success each allergy
 * the server returns is written into the local allergy store, then the whole response goes to
 * onSuccessDelete; on failure an error message goes to onFailedDelete. onPreExecute must build the
 * adapter before doInBackground runs.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Allergy;
import com.galvovex.model.Request.ShareRecordRequest;
import com.galvovex.model.Response.AllergyModel;
import com.galvovex.model.Response.DeleteAllergyResponse;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskDeleteBatchAllergy extends
        AsyncTask<ShareRecordRequest, Void, Boolean> {

    private Context context;
    private ProgressAlert loading;
    RestAdapter restAdapter;
    private String errorMessage = null;
    DeleteAllergyResponse response;
    public TaskDeleteBatchAllergy(Context context) {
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
    protected Boolean doInBackground(ShareRecordRequest... params) {

        ShareRecordRequest request = params[0];
        MedicAPI restInterface = restAdapter.create(MedicAPI.class);
        try {
            // The profile id is passed separately from the request that also carries it.
            response = restInterface.deleteAllergies(request.getProfile_id(),request);

        } catch (RetrofitError err) {
            errorMessage = err.getLocalizedMessage();
            return false;
        } catch (Exception ex) {
            if (ex.getCause() != null) {
                // Non-Retrofit failures keep a message only if they have a cause; otherwise the
                // generic string is shown.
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
            Allergy allergyDB = new Allergy(context);

            // The returned allergies are passed one by one to parseAllergy; a null list stores
            // nothing and null entries are skipped, so [a, null, b] stores a and b.
            List<AllergyModel> arrNEw = response.getAllergies();

            if (arrNEw != null) {

                for (AllergyModel newAllergy : arrNEw) {
                    if (newAllergy != null)
                        allergyDB.parseAllergy(newAllergy);
                }
            }
            onSuccessDelete(response);
        } else {
            if (errorMessage != null) {
                onFailedDelete(errorMessage);
            } else
                onFailedDelete(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    protected abstract void onSuccessDelete(DeleteAllergyResponse posts);

    protected abstract void onFailedDelete(String errorMessage);
}
