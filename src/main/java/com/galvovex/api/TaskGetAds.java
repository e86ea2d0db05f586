/*
 * Fetches all ads from the server through the v9 adapter and stores each one locally via
 * Ads.parseAds before handing the list to a subclass. The execute parameters are not used. The
 * list and any error text cross from the background call to onPostExecute through fields.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.Ads;
import com.galvovex.model.Response.AdsResponse;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetAds extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private List<AdsResponse> response;
    private String errorMessage;

    public TaskGetAds(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);

        try {
            response = medicAPI.getAllAds();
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
            // Local storage is skipped for a null or empty list, but success is still reported
            // with that list.
            if (response!=null && response.size()>0) {
                Ads ads = new Ads(context);
                for (AdsResponse adsResponse:response) {
                    // Null entries are skipped when storing, but the list passed to
                    // onSuccessGetAds still contains them.
                    if (adsResponse==null)
                        continue;

                    ads.parseAds(adsResponse);
                }
            }
            onSuccessGetAds(response);
        } else {
            // A missing error text is replaced by the generic fetch-error string.
            if (errorMessage != null) {
                onFailedGetAds(errorMessage);
            } else {
                onFailedGetAds(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onFailedGetAds(String errorMessage);

    protected abstract void onSuccessGetAds(List<AdsResponse> response);
}
