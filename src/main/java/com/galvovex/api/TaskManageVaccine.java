/*
 * Sends an update for one vaccine of one profile on a background thread and reports the returned
 * VaccineModel or an error text. Unlike the abstract tasks around it, this class is concrete, and
 * its two callbacks do nothing by default. A caller therefore overrides only the outcomes it
 * needs. The single argument is a positional List<Object>, read through the index constants at the
 * end of the class.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ManageVaccineRequest;
import com.galvovex.model.Response.VaccineModel;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class TaskManageVaccine extends AsyncTask<List<Object>, Void, Boolean> {

    private RestAdapter restAdapter;
    private Context context;

    private String errorMessage;

    private VaccineModel response;

    public TaskManageVaccine(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(List<Object>... params) {
        MedicAPI api = restAdapter.create(MedicAPI.class);
        // The list must hold Integer values at PROFILE_ID and VACCINE_ID and a
        // ManageVaccineRequest at REQUEST. For example, [5, 12, request] calls updateVaccine(5,
        // 12, request). These reads happen before the try, so a wrong type or a short list is
        // thrown from doInBackground rather than reported through onFailedUpdateVaccine.
        int profile_id      = (int) params[0].get(PROFILE_ID);
        int vaccine_id      = (int) params[0].get(VACCINE_ID);
        ManageVaccineRequest request = (ManageVaccineRequest) params[0].get(REQUEST);

        try {
            response = api.updateVaccine(profile_id,vaccine_id,request);
        }catch (RetrofitError e){
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e){
            if(e.getCause() != null){
                errorMessage = e.getCause().getMessage();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if(status){
            onSuccessUpdateVaccine(response);
        }else{
            if(errorMessage != null){
                onFailedUpdateVaccine(errorMessage);
            }else{
                // As in the other tasks, a failure with no captured message gets the generic error
                // resource text.
                onFailedUpdateVaccine(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    /**
     * Empty by default. Override it to act on the updated VaccineModel. If neither callback is
     * overridden, the update still runs but its outcome is discarded.
     */
    protected void onSuccessUpdateVaccine(VaccineModel response){}
    protected void onFailedUpdateVaccine(String message){}

    /**
     * Positions in the argument list read by doInBackground. Callers build the list in this order:
     * profile id, vaccine id, then the request.
     */
    public static final int PROFILE_ID      = 0;
    public static final int VACCINE_ID = 1;
    public static final int REQUEST = 2;


}
