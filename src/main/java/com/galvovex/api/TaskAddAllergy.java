/*
 * Adds an allergy to a profile on a background thread, with no dialog and no local storage. The
 * class is concrete, and its two result callbacks are empty, so a caller sees the outcome only by
 * overriding them.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ManageAllergyRequest;
import com.galvovex.model.Response.AllergyModel;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class TaskAddAllergy extends AsyncTask<ManageAllergyRequest, Void, Boolean> {

	private Context context;
	private RestAdapter restAdapter;
	private String errorMessage;
	private AllergyModel response;

	public TaskAddAllergy(Context mContext) {
		context = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		restAdapter = BaseAPI.getMTAPIWithHeader(context);
	}

	@Override
	protected Boolean doInBackground(ManageAllergyRequest... params) {

		MedicAPI api = restAdapter.create(MedicAPI.class);
		ManageAllergyRequest request = params[0];
		// The profile id is read from the same request object and sent as its own argument,
		// alongside the full request.
		int profile_id = params[0].getProfile_id();

		try {
			response = api.addAllergy(profile_id, request);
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
		if (a) {
			onSuccessAddAllergy(response);
		} else {
			if (errorMessage != null) {
				onFailedAddAllergy(errorMessage);
			} else {
				// When no message was captured, the generic error_fetching_data string is passed
				// instead.
				onFailedAddAllergy(context.getResources().getString(R.string.error_fetching_data));
			}
		}
	}

	/**
	 * Does nothing unless overridden; it runs on the UI thread with the server's AllergyModel.
	 */
	protected void onSuccessAddAllergy(AllergyModel response) {
	}

	protected void onFailedAddAllergy(String error) {
	}
}
