/*
 * Downloads wearable data for a profile from MedicAPI in the background and passes the
 * AllDataWearble result, or an error text, to the subclass. The WearbleRequest decides between two
 * getAllDataWearble overloads: one takes only the profile id, the other also takes the start and
 * end dates. The adapter is prepared in onPreExecute, and the outcome crosses to onPostExecute
 * through the response and errorMessage fields.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.AllDataWearble;
import com.galvovex.model.Request.WearbleRequest;
import com.galvovex.util.StringUtil;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetAllWearble extends AsyncTask<WearbleRequest, Void, Boolean> {

    private Context context;
    private String errorMessage;
    private AllDataWearble response;
    private RestAdapter restAdapter;

    protected abstract void onSuccessGetAll(AllDataWearble response);

    protected abstract void onFailedGetAll(String errorMessage);

    public TaskGetAllWearble(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(WearbleRequest... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);
        // Read outside the try block, so execute() must get at least one WearbleRequest.
        WearbleRequest wearbleRequest = params[0];
        try {

            // The profile-only overload is used only when both dates come back empty from
            // checkNullString; if either one is set, the dated overload below runs and receives
            // both.
            if(StringUtil.checkNullString(wearbleRequest.getStart_date()).isEmpty()
                    && StringUtil.checkNullString(wearbleRequest.getEnd_date()).isEmpty()
                    ){
                response = medicAPI.getAllDataWearble(wearbleRequest.getProfile_id()+"");
            } else {
                // Each value goes through string concatenation, e.g. profile 9 becomes "9".
                response = medicAPI.getAllDataWearble(wearbleRequest.getProfile_id()+"", wearbleRequest.getStart_date()+"", wearbleRequest.getEnd_date()+"");
            }


        } catch (RetrofitError error) {
            this.errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null)
                this.errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            onSuccessGetAll(response);
        } else {
            if(errorMessage != null) {
                onFailedGetAll(errorMessage);
            } else {
                onFailedGetAll(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

}
