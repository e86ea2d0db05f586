/*
 * Uploads a new profile as a multipart form on a background thread and passes the server's profile
 * back to overridable hooks. doInBackground flattens the ManageProfileRequest into named form
 * parts with convertData, makes the blocking addProfile call, and stores the response or an error
 * message. onPostExecute then picks the hook from the returned flag. No dialog is shown, and both
 * hooks are empty here, so a caller that needs the outcome overrides them.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.model.Request.ManageProfileRequest;
import com.galvovex.model.Response.SyncProfileResponse;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class TaskAddProfile extends AsyncTask<ManageProfileRequest, Void, Boolean> {

    private Context context;
    /**
     * Built on the UI thread in onPreExecute and read in doInBackground, so the task has to be
     * started through execute.
     */
    private RestAdapter restAdapter;
    private SyncProfileResponse response;
    /**
     * Left null when an exception has no cause, so onPostExecute uses the generic error string
     * instead.
     */
    private String errorMessage;

    public TaskAddProfile(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);

    }

    @Override
    protected Boolean doInBackground(ManageProfileRequest... datas) {
        MedicAPI API = restAdapter.create(MedicAPI.class);
        // Only the first request given to execute is used; executing with none throws here.
        ManageProfileRequest body = datas[0];

        try {
            // Inside the try, so an exception here, such as one from a null contact or emergency
            // contact, reaches onFailedAddProfile.
            MultipartTypedOutput request = convertData(body);

            response = API.addProfile(request);

        } catch (RetrofitError error) {
            errorMessage = error.getLocalizedMessage();
            return false;
        } catch (Exception e) {
            // A non-Retrofit exception with no cause, such as a NullPointerException raised inside
            // convertData, leaves errorMessage null, so the failure hook receives the generic
            // error string.
            if (e.getCause() != null) errorMessage = e.getCause().getMessage();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            onSuccessAddProfile(response);
        } else {
            if (errorMessage != null)
                onFailedAddProfile(errorMessage);
            else
                onFailedAddProfile(context.getResources().getString(R.string.error_fetching_data));
        }


    }

    /**
     * Empty by default; override to react to a failed upload, where message is the error text or
     * the generic fetch-error string.
     */
    protected void onFailedAddProfile(String message) {

    }

    /**
     * Empty by default; override to use the profile the server returned.
     */
    protected void onSuccessAddProfile(SyncProfileResponse response) {
    }

    /**
     * Builds form parts named as the server fields, with bracketed keys such as contact[address]
     * for nested values. avatar, height, weight and notes are added only when non-null; the rest
     * are added unconditionally, and getContact() and getEmergency_contact() are dereferenced
     * without checks, so both must be non-null.
     */
    private MultipartTypedOutput convertData(ManageProfileRequest data) {
        MultipartTypedOutput result = new MultipartTypedOutput();
        result.addPart("first_name", new TypedString(data.getFirst_name()));
        result.addPart("last_name", new TypedString(data.getLast_name()));

        if (data.getAvatar() != null) {
            // The avatar goes in as-is because addPart already takes a TypedOutput, unlike the
            // text fields that are wrapped in TypedString.
            result.addPart("avatar", data.getAvatar());
        }

        result.addPart("sex", new TypedString(data.getSex()));
        result.addPart("date_of_birth", new TypedString(data.getDate_of_birth()));
        if (data.getHeight() != null) {
            result.addPart("height", new TypedString(data.getHeight()));
        }
        if (data.getWeight() != null) {
            result.addPart("weight", new TypedString(data.getWeight()));
        }

        result.addPart("blood_type", new TypedString(data.getBlood_type()));
        result.addPart("marital_status", new TypedString(data.getMarital_status()));
        result.addPart("contact[address]", new TypedString(data.getContact().getAddress()));
        result.addPart("contact[phone_number]", new TypedString(data.getContact().getPhone_number()));
        result.addPart("emergency_contact[first_name]", new TypedString(data.getEmergency_contact().getFirst_name()));
        result.addPart("emergency_contact[last_name]", new TypedString(data.getEmergency_contact().getLast_name()));
        result.addPart("emergency_contact[mobile_phone]", new TypedString(data.getEmergency_contact().getMobile_phone()));
        result.addPart("emergency_contact[relationship]", new TypedString(data.getEmergency_contact().getRelationship()));

        result.addPart("id_type", new TypedString(data.getId_type()));
        result.addPart("id_number", new TypedString(data.getId_number()));
        APP.log("IDTYPE " + new TypedString(data.getId_type()) + " - " + new TypedString(data.getId_number()));

        if (data.getNotes() != null) {
            result.addPart("notes", new TypedString(data.getNotes()));
            APP.log("NOTES " + new TypedString(data.getNotes()));
        }
        result.addPart("job", new TypedString(data.getJob()));
        result.addPart("patient_clinic_id", new TypedString(data.getPatient_clinic_id()));
        APP.log("JOB " + data.getJob());
        APP.log("phone_number " + data.getContact().getPhone_number());
        return result;
    }
}
