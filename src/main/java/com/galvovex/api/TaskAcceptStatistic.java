/*
 * Accepts statistics for one notification id and saves the returned charts locally. The dialog and
 * the header client are set up first. The blocking call then fills either response or
 * errorMessage. Finally, onPostExecute on the UI thread dismisses the dialog, stores every
 * returned chart, and calls the success or failure callback.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.database.ChartVisual;
import com.galvovex.model.Request.DirectScanRequest;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.model.Response.TaskAcceptStatisticResponse;
import com.galvovex.view.ProgressAlert;

import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAcceptStatistic extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private ProgressAlert loading;
	private String errorMessage = null;

	RestAdapter restAdapter;
	String request;
	TaskAcceptStatisticResponse response;

	public TaskAcceptStatistic(Context context){

		this.context = context;
		loading = new ProgressAlert(context);
		loading.setTitleAndContent(
				context.getResources().getString(R.string.alert),
				context.getResources().getString(R.string.please_wait));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loading.show();
		restAdapter = BaseAPI.getMTAPIWithHeader(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {

		// The id is taken from the first parameter and reused both in the request body and as the
		// call's separate argument.
		request = params[0];
		MedicAPI api = restAdapter.create(MedicAPI.class);

		try {

			DirectScanRequest requestx = new DirectScanRequest();
			requestx.setNotification_id(this.request);

			response = api.acceptStatistic(requestx, this.request);

		} catch (RetrofitError error) {
			errorMessage = error.getLocalizedMessage();
			// Any RetrofitError, whether from the network or an HTTP error status, ends the task
			// as a failure carrying its localized message.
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
	protected void onPostExecute(Boolean a) {
		super.onPostExecute(a);

		if (loading.isShowing()){
			loading.dismiss();
		}

		if (a) {

			ChartVisual db_visual = new ChartVisual(context);

			List<SyncChartResponse> charts = response.getStatistics();
			// A null statistics list stores nothing, but success is still reported.
			if (charts != null) {
				for (SyncChartResponse entity:charts){
					// Every chart accepted through this task is stored with isNew false, whatever
					// the server sent in that field.
					entity.setIsNew(false); /* set false */
					db_visual.parseChart(entity);
				}
			}

			onSuccessStatistic(response);

		} else {
			if (errorMessage != null) {
				onFailedStatistic(errorMessage);
			} else {
				onFailedStatistic(context.getResources().getString(R.string.error_fetching_data));
			}
		}

	}

	protected abstract void onSuccessStatistic(TaskAcceptStatisticResponse response);

	protected abstract void onFailedStatistic(String error);

}
