/*
 * Uploads a batch of statistics with their parent entries on a background thread behind a wait
 * dialog. Each returned statistic is then written into local chart storage before the subclass is
 * notified. doInBackground sets response or errorMessage, using the adapter built in onPreExecute
 * for the blocking addStatisticsWithParents call, and onPostExecute reads those fields on the UI
 * thread.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.ChartVisual;
import com.galvovex.model.Request.ListAddStatisticRequest;
import com.galvovex.model.Response.AddStatistikResponse;
import com.galvovex.model.Response.ListAddStatistikResponse;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAddStatistikParents extends AsyncTask<ListAddStatisticRequest, Void, Boolean> {
    private Context context;
    private ProgressAlert loading;
    /**
     * Null unless a failure supplied text; null selects the generic error string.
     */
    private String errorMessage = null;

    ListAddStatisticRequest request;
    RestAdapter restAdapter;
    ListAddStatistikResponse response;

    public TaskAddStatistikParents(Context context) {
        this.context = context;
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
    protected Boolean doInBackground(ListAddStatisticRequest... params) {

        // Only the first request passed to execute is sent.
        request = params[0];
        MedicAPI API = restAdapter.create(MedicAPI.class);
        try {
            response = API.addStatisticsWithParents(request);
        } catch (RetrofitError error) {
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            if (e.getCause() != null) errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
        if (loading.isShowing()) loading.dismiss();
        if (status) {
            ChartVisual chart = new ChartVisual(context);
            // If response is null nothing is parsed, but onSuccessSaveChart is still called with
            // null; getStatistics() is not checked, so it must be non-null whenever response is.
            if (response != null) {
                for (AddStatistikResponse data : response.getStatistics()) {
                    // Statistics are handed to parseChartWithChilds one at a time, all before
                    // onSuccessSaveChart runs.
                    chart.parseChartWithChilds(data);
                }
            }
            onSuccessSaveChart(response);
        } else {
            if (errorMessage != null)
                onFailedSaveData(errorMessage);
            else
                onFailedSaveData(context.getResources().getString(R.string.error_fetching_data));

        }

    }

    protected abstract void onSuccessSaveChart(ListAddStatistikResponse response);

    protected abstract void onFailedSaveData(String message);
}
