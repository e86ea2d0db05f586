/*
 * Downloads the speciality list in a single request on a worker thread and, on the UI thread,
 * passes each item to the local Speciality store before signalling success. The response and
 * errorMessage fields carry results from doInBackground to onPostExecute. Failures report the
 * exception text or a generic string resource.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Speciality;
import com.galvovex.model.Response.GetSpecialitiesResponse;
import com.galvovex.model.Response.SpecialityItemResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskSyncingSpeciality extends AsyncTask<Void, Void, Boolean> {
    private RestAdapter restAdapter;
    private String errorMessage;
    private GetSpecialitiesResponse response;
    private Context context;

    public TaskSyncingSpeciality(Context context){
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Uses the header-carrying adapter rather than the sync adapter used by the other sync
        // tasks.
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        final MedicAPI api = restAdapter.create(MedicAPI.class);

        // No parameters are needed because the whole list comes back in one call, with no paging
        // or cache flag.
        try{
            response=api.getSpecialities();
        }catch(RetrofitError e){
            errorMessage = e.getLocalizedMessage();
            return false;
        }catch(Exception e){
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

        if (isSuccess){
            if(response.getSpecialities() != null){
                Speciality selectedSpeciality = new Speciality(context);

                // One Speciality helper is reused, and items are parsed in list order.
                for(int i=0;i<response.getSpecialities().size();i++){
                    SpecialityItemResponse item = response.getSpecialities().get(i);
                    selectedSpeciality.parseSpeciality(item);
                }
            }

            onSuccessGetSpecialities();
        }

        else {
            // errorMessage is null when an exception has no cause, so the string resource is shown
            // instead.
            if (errorMessage != null) {
                onFailedGetSpecialities(errorMessage);
            }
            else {
                onFailedGetSpecialities(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetSpecialities();
    protected abstract void onFailedGetSpecialities(String msg);
}
