/*
 * Gets the ids of the top chart entries for one integer argument from the server and turns them
 * into ChartInfoEntity objects read from the local ChartInfo store. A progress dialog is built in
 * the constructor, shown in onPreExecute and dismissed in onPostExecute before either callback
 * runs. The network call runs in doInBackground and leaves its response or error text in fields
 * for onPostExecute to read.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.ChartInfo;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.model.Response.ChartInforTopResponse;
import com.galvovex.view.ProgressAlert;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetTopChartInfo extends AsyncTask<Integer, Void, Boolean> {

    RestAdapter restAdapter;
    private Context context;

    private String errorMessage = null;

    ChartInforTopResponse response;
    Integer request;

    private ProgressAlert loading;

    public TaskGetTopChartInfo(Context context) {
        this.context = context;
        // The dialog's title and text come from string resources, so the context given here must
        // be able to resolve them.
        loading = new ProgressAlert(context);
        loading.setTitleAndContent(context.getResources().getString(R.string.alert),
                                    context.getResources().getString(R.string.please_wait));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading.show();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {

        // The argument is kept in a field next to the response, but only the API call below reads
        // it.
        request = params[0];
        MedicAPI api = restAdapter.create(MedicAPI.class);
        try {
            response = api.getTopChartInfoList(request);
        }catch (RetrofitError e){
            errorMessage = e.getLocalizedMessage();
            return false;
        }catch (Exception e){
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
        // Dismissed on both success and failure, and before the callbacks, so neither callback
        // runs while this dialog is still up.
        if(loading.isShowing()){
            loading.dismiss();
        }
        if(status){
            ChartInfo chartInfo = new ChartInfo(context);
            // Starts as an empty list, so a null or empty id list still gives
            // onSuccessGetTopCharts a non-null, empty list without a database lookup. Otherwise
            // the ids are resolved through getChartInfoByListId.
            List<ChartInfoEntity> charts = new ArrayList<ChartInfoEntity>();
            if(response.getChart_info_ids() != null && !response.getChart_info_ids().isEmpty()){
                charts = chartInfo.getChartInfoByListId(response.getChart_info_ids());
            }
            onSuccessGetTopCharts(charts);
        }else{
            if(errorMessage != null){
                onFailedGetTopChart(errorMessage);
            }else{
                onFailedGetTopChart(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetTopCharts(List<ChartInfoEntity> charts);
    protected abstract void onFailedGetTopChart(String message);

}
