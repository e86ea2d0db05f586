/*
 * Edits a profile on the server by turning a ManageProfileRequest into a multipart form and
 * posting it with the profile id. convertData builds the form on the background thread, and
 * doInBackground sends it and stores the SyncProfileResponse or error text. onPostExecute then
 * calls one of two overridable hooks, which do nothing unless a subclass overrides them.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.ManageProfileRequest;
import com.galvovex.model.Response.SyncProfileResponse;
import com.galvovex.util.StringUtil;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class TaskEditProfile extends AsyncTask<ManageProfileRequest, Void, Boolean> {

    private Context context;
    private RestAdapter restAdapter;
    private SyncProfileResponse response;
    private String errorMessage;

    public TaskEditProfile(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIWithHeader(context);
    }

    @Override
    protected Boolean doInBackground(ManageProfileRequest... params) {
        MedicAPI medicAPI = restAdapter.create(MedicAPI.class);

        ManageProfileRequest request = params[0];

        // The form is built outside the try, so any exception while assembling parts, for example
        // from a null contact, is not converted into a failure callback.
        MultipartTypedOutput postMultipartData = convertData(request);

        try {
            // The profile id is sent as its string form alongside the form, which carries the
            // field values.
            response = medicAPI.editProfile("" + request.getId(), postMultipartData);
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
            onSuccessEditProfile(response);
        } else {
            if (errorMessage != null) {
                onFailedEditProfile(errorMessage);
            } else {
                onFailedEditProfile(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    /**
     * Default hooks are empty so a caller may override only one of them.
     */
    protected void onSuccessEditProfile(SyncProfileResponse response) {

    }

    protected void onFailedEditProfile(String errorMessage) {

    }

    /**
     * Field names follow the server's form keys, with nested objects written in bracket form such
     * as contact[address]. Most text fields are always added after passing through
     * StringUtil.checkNullString, while avatar, height, weight and notes are added only when
     * non-null. The request's contact object must be non-null because it is read without a check.
     */
    private MultipartTypedOutput convertData(ManageProfileRequest request) {

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("first_name", new TypedString(StringUtil.checkNullString(request.getFirst_name())));
        multipartTypedOutput.addPart("last_name", new TypedString(StringUtil.checkNullString(request.getLast_name())));
        if (request.getAvatar()!=null)
            multipartTypedOutput.addPart("avatar", request.getAvatar());
        multipartTypedOutput.addPart("sex", new TypedString(StringUtil.checkNullString(request.getSex())));
        multipartTypedOutput.addPart("date_of_birth",new TypedString(StringUtil.checkNullString(request.getDate_of_birth())));
        if (request.getHeight()!=null)
            multipartTypedOutput.addPart("height", new TypedString(StringUtil.checkNullString(request.getHeight())));
        if (request.getWeight()!=null)
            multipartTypedOutput.addPart("weight", new TypedString(StringUtil.checkNullString(request.getWeight())));
        multipartTypedOutput.addPart("blood_type",  new TypedString(StringUtil.checkNullString(request.getBlood_type())));
        multipartTypedOutput.addPart("marital_status", new TypedString(StringUtil.checkNullString(request.getMarital_status())));
        multipartTypedOutput.addPart("contact[address]", new TypedString(StringUtil.checkNullString(request.getContact().getAddress())));
        multipartTypedOutput.addPart("contact[phone_number]", new TypedString(StringUtil.checkNullString(request.getContact().getPhone_number())));

        // Each emergency-contact field is sent only when its checked value is non-empty, so an
        // empty field is left out of the form rather than sent. The whole group is skipped when
        // there is no emergency contact.
        if (request.getEmergency_contact() != null) {
            if (!StringUtil.checkNullString(request.getEmergency_contact().getFirst_name()).isEmpty())
                multipartTypedOutput.addPart("emergency_contact[first_name]", new TypedString(StringUtil.checkNullString(request.getEmergency_contact().getFirst_name())));
            if (!StringUtil.checkNullString(request.getEmergency_contact().getLast_name()).isEmpty())
                multipartTypedOutput.addPart("emergency_contact[last_name]",  new TypedString(StringUtil.checkNullString(request.getEmergency_contact().getLast_name())));
            if (!StringUtil.checkNullString(request.getEmergency_contact().getMobile_phone()).isEmpty())
                multipartTypedOutput.addPart("emergency_contact[mobile_phone]", new TypedString(StringUtil.checkNullString(request.getEmergency_contact().getMobile_phone())));
            if (!StringUtil.checkNullString(request.getEmergency_contact().getRelationship()).isEmpty())
                multipartTypedOutput.addPart("emergency_contact[relationship]", new TypedString(StringUtil.checkNullString(request.getEmergency_contact().getRelationship())));
        }

        multipartTypedOutput.addPart("id_type", new TypedString(StringUtil.checkNullString(request.getId_type())));
        multipartTypedOutput.addPart("id_number", new TypedString(StringUtil.checkNullString(request.getId_number())));
        multipartTypedOutput.addPart("job",new TypedString(StringUtil.checkNullString(request.getJob())));
        multipartTypedOutput.addPart("patient_clinic_id",  new TypedString(StringUtil.checkNullString(request.getPatient_clinic_id())));
        // Notes is optional like height and weight: a null value leaves the key out of the form.
        if (request.getNotes()!=null) {
            multipartTypedOutput.addPart("notes",  new TypedString(StringUtil.checkNullString(request.getNotes())));
        }

        return multipartTypedOutput;
    }
}
