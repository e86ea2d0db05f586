/*
 * Updates one allergy entry on the server for a profile and forwards the returned AllergyModel or
 * an error message to overridable hooks. Arguments arrive as a single List<Object> whose positions
 * are named by the two index constants.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ManageAllergyRequest;
import com.galvovex.model.Response.AllergyModel;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class TaskEditAllergy extends AsyncTask<List<Object>, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private AllergyModel response;
    private String errorMessage;

    /**
     * Index constants for the argument list: position 0 holds the allergy id as an Integer,
     * position 1 the ManageAllergyRequest.
     */
    public final static int ALLERGY_ID = 0;
    public final static int REQUEST = 1;

    public TaskEditAllergy(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(List<Object>... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);

        // These casts and the profile lookup run outside the try, so a wrong type or a null
        // request is not turned into a failure callback. The profile id comes from the request
        // itself, not from a separate argument.
        int allergyId = (int) params[0].get(ALLERGY_ID);
        ManageAllergyRequest request = (ManageAllergyRequest) params[0].get(REQUEST);
        int profId = request.getProfile_id();

        try {
            response = medicAPI.editAllergy(profId, allergyId, request);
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
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            onSuccessEditAllergy(response);
        } else {
            if (errorMessage != null) {
                onFailedEditAllergy(errorMessage);
            } else {
                onFailedEditAllergy(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    /**
     * Empty by default, so callers can override only the hooks they need; the class itself is
     * concrete.
     */
    protected void onSuccessEditAllergy(AllergyModel response) {

    }

    protected void onFailedEditAllergy(String errorMessage) {

    }
}
