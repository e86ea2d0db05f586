/*
 * Registers a new account by sending a multipart form to sendSignup, using the adapter from
 * BaseAPI.getMTAPI, and passes the resulting LoginResponse or an error text to two hooks.
 * onPreExecute prepares the adapter, doInBackground flattens the request with convertData and
 * calls the endpoint, and onPostExecute picks the hook. The class is concrete and both hooks are
 * empty by default, so a caller that overrides neither receives no result.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.model.Request.SignupRequest;
import com.galvovex.model.Response.LoginResponse;
import com.galvovex.util.StringUtil;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class TaskSignup extends AsyncTask<SignupRequest, Void, Boolean> {
    private Context context;
    private RestAdapter restAdapter;
    private LoginResponse response;
    private String errorMessage;

    public TaskSignup(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPI(context);
    }

    @Override
    protected Boolean doInBackground(SignupRequest... params) {
        MedicAPI service = restAdapter.create(MedicAPI.class);
        // convertData runs before the try block, so any exception it raises is not caught here and
        // leaves doInBackground without setting errorMessage.
        MultipartTypedOutput data = convertData(params[0]);
        try{
            response = service.sendSignup(data);
        }catch (RetrofitError retro){
            errorMessage = retro.getLocalizedMessage();
            return false;
        }catch (Exception e){
            if(e.getCause() != null)
                errorMessage = e.getCause().getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(aBoolean)
            onSuccessSignup(response);
        else{
            if(errorMessage != null)
                onFailedSignup(errorMessage);
            else
                onFailedSignup(context.getResources().getString(R.string.error_fetching_data));
        }
    }

    /**
     * Builds the form parts in a fixed order. getProfile() and getContact() are dereferenced
     * without a null check, so both must be set, while getEmergency_contact() may be null.
     */
    private MultipartTypedOutput convertData(SignupRequest signupRequest){
        MultipartTypedOutput data = new MultipartTypedOutput();
        // Each text field goes through StringUtil.checkNullString before it is wrapped in a
        // TypedString.
        data.addPart("email", new TypedString(StringUtil.checkNullString(signupRequest.getEmail())));
        // signed_up_device and device_type are both fixed to "android", whatever the request
        // holds.
        data.addPart("signed_up_device", new TypedString("android"));
        data.addPart("username", new TypedString(StringUtil.checkNullString(signupRequest.getUsername())));
        data.addPart("password", new TypedString(StringUtil.checkNullString(signupRequest.getPassword())));
        data.addPart("password_confirmation", new TypedString(StringUtil.checkNullString(signupRequest.getPassword_confirmation())));
        // device_token is left out entirely when it is null.
        if(signupRequest.getDevice_token()!= null)
            data.addPart("device_token", new TypedString(signupRequest.getDevice_token()));
        data.addPart("device_type", new TypedString("android"));
        data.addPart("device_model", new TypedString(StringUtil.checkNullString(signupRequest.getDevice_model())));
        data.addPart("locale", new TypedString(StringUtil.checkNullString(signupRequest.getLocale())));
        data.addPart("timezone", new TypedString(StringUtil.checkNullString(signupRequest.getTimezone())));

        //profile
        data.addPart("profile[first_name]", new TypedString(StringUtil.checkNullString(signupRequest.getProfile().getFirst_name())));
        // Nested objects use bracket keys, for example the profile last name is sent as
        // profile[last_name].
        data.addPart("profile[last_name]", new TypedString(StringUtil.checkNullString(signupRequest.getProfile().getLast_name())));
        // The avatar is added as a part in its own right rather than as text, and it is left out
        // when null.
        if(signupRequest.getProfile().getAvatar() != null)
            data.addPart("profile[avatar]", signupRequest.getProfile().getAvatar());
        data.addPart("profile[sex]", new TypedString(StringUtil.checkNullString(signupRequest.getProfile().getSex())));
        data.addPart("profile[date_of_birth]", new TypedString(StringUtil.checkNullString(signupRequest.getProfile().getDate_of_birth())));
        data.addPart("profile[height]", new TypedString(StringUtil.checkNullString(signupRequest.getProfile().getHeight())));
        data.addPart("profile[weight]", new TypedString(StringUtil.checkNullString(signupRequest.getProfile().getWeight())));
        data.addPart("profile[blood_type]", new TypedString(StringUtil.checkNullString(signupRequest.getProfile().getBlood_type())));
        data.addPart("profile[marital_status]", new TypedString(StringUtil.checkNullString(signupRequest.getProfile().getMarital_status())));

        //contact
        data.addPart("contact[address]", new TypedString(StringUtil.checkNullString(signupRequest.getContact().getAddress())));
        data.addPart("contact[phone_number]", new TypedString(StringUtil.checkNullString(signupRequest.getContact().getPhone_number())));

        //emergency_contact
        if(signupRequest.getEmergency_contact() != null){
            // Each emergency-contact field is sent only when it is non-empty after
            // checkNullString, so if all four are empty no emergency_contact part goes out at all.
            if(!StringUtil.checkNullString(signupRequest.getEmergency_contact().getFirst_name()).isEmpty())
                data.addPart("emergency_contact[first_name]", new TypedString(signupRequest.getEmergency_contact().getFirst_name()));

            if(!StringUtil.checkNullString(signupRequest.getEmergency_contact().getLast_name()).isEmpty())
                data.addPart("emergency_contact[last_name]", new TypedString(signupRequest.getEmergency_contact().getLast_name()));

            if(!StringUtil.checkNullString(signupRequest.getEmergency_contact().getMobile_phone()).isEmpty())
                data.addPart("emergency_contact[mobile_phone]", new TypedString(signupRequest.getEmergency_contact().getMobile_phone()));

            if(!StringUtil.checkNullString(signupRequest.getEmergency_contact().getRelationship()).isEmpty())
                data.addPart("emergency_contact[relationship]", new TypedString(signupRequest.getEmergency_contact().getRelationship()));
        }

        // Read from the profile but sent as a top-level part, not under a profile[...] key.
        data.addPart("patient_clinic_id", new TypedString(StringUtil.checkNullString(signupRequest.getProfile().getPatient_clinic_id())));

        return data;
    }

    /**
     * Empty defaults: override them to receive the login response or the error text, which is
     * never null.
     */
    protected void onSuccessSignup(LoginResponse loginResponse){}
    protected void onFailedSignup(String errorMessage){}
}
