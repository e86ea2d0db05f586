/*
 * Adds a calendar event behind a wait dialog through the getMTAPIV9 client and hands the resulting
 * BaseListEvent to abstract callbacks. The dialog opens in onPreExecute before the background call
 * and is dismissed in onPostExecute before either callback runs. Nothing is written to the local
 * database here.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.AddEventRequest;
import com.galvovex.model.Response.BaseListEvent;
import com.galvovex.view.ProgressAlert;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskAddEVent extends AsyncTask<AddEventRequest, Void, Boolean> {

	private Context context;
	private RestAdapter restAdapter;
	private ProgressAlert loading;
	private String errorMessage;
	private BaseListEvent response;

	public TaskAddEVent(Context mContext) {
		context = mContext;
		loading = new ProgressAlert(context);
		loading.setTitleAndContent(
				context.getResources().getString(R.string.alert),
				context.getResources().getString(R.string.please_wait));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		loading.show();
		// This client comes from getMTAPIV9, not from the header client used by the accept tasks
		// in this package.
		restAdapter = BaseAPI.getMTAPIV9(context);
	}

	@Override
	protected Boolean doInBackground(AddEventRequest... params) {

		MedicAPI api = restAdapter.create(MedicAPI.class);
		// Only the first AddEventRequest is sent; indexing an empty argument array throws before
		// the try.
		AddEventRequest request = params[0];

		try {

			response = api.addEventCalendar(request);

		} catch (RetrofitError error) {
			errorMessage = error.getLocalizedMessage();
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

		// The dialog is closed before the callbacks, so a callback that opens new UI does not have
		// the wait dialog on top of it.
		if (loading.isShowing()){
			loading.dismiss();
		}

		if (a) {

			onSuccessAddEvent(response);

		} else {
			if (errorMessage != null) {
				onFailedAddEvent(errorMessage);
			} else {
				// Falls back to the generic text when the exception carried neither a Retrofit
				// message nor a cause.
				onFailedAddEvent(context.getResources().getString(R.string.error_fetching_data));
			}
		}

	}

	protected abstract void onSuccessAddEvent(BaseListEvent response);

	protected abstract void onFailedAddEvent(String error);

}
