/*
 * Downloads the article list from the server through the v9 adapter and passes it, or an error
 * message, to subclass callbacks without storing anything locally. The Integer parameters given to
 * execute are ignored. As in the other tasks, onPreExecute builds the adapter before
 * doInBackground uses it, and results travel between threads through fields.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Response.ArtikelModel;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetAllArtikel extends AsyncTask<Integer, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private List<ArtikelModel> response;
    private String errorMessage;

    public TaskGetAllArtikel(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIV9(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);

        try {
            response = medicAPI.getArtikel();
        } catch (RetrofitError e) {
            errorMessage = e.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A non-Retrofit exception without a cause leaves errorMessage null, which triggers
            // the generic string below.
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
            onSuccessGetArtikel(response);
        } else {
            if (errorMessage != null) {
                onFailedGetArtikel(errorMessage);
            } else {
                onFailedGetArtikel(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onFailedGetArtikel(String errorMessage);

    protected abstract void onSuccessGetArtikel(List<ArtikelModel> response);
}
