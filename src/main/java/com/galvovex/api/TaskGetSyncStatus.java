/*
 * Asks the server for the sync status of one account and applies part of the answer locally before
 * notifying the subclass. doInBackground looks up the account by the given profile id and builds a
 * SyncStatusRequest with thirteen per-section last-sync timestamps from that account plus three
 * from preferences. It replaces any missing timestamp with a fixed default, then sends the
 * request. On the UI thread, onPostExecute writes returned profiles to the local Profile store and
 * saves the unread notification count. Only after that does it call onSuccessGetStatus, so the
 * subclass sees the updated local data.
 */
package com.galvovex.api;

import android.content.Context;
import android.os.AsyncTask;

import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.database.Account;
import com.galvovex.database.Profile;
import com.galvovex.entities.AccountEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Request.SyncStatusRequest;
import com.galvovex.model.Response.SyncProfileResponse;
import com.galvovex.model.Response.SyncStatusResponse;
import com.galvovex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;

public abstract class TaskGetSyncStatus extends AsyncTask<Integer, Void, Boolean> {

    RestAdapter restAdapter;
    private Context context;

    private String errorMessage = null;

    SyncStatusResponse response;

    public TaskGetSyncStatus(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        restAdapter = BaseAPI.getMTAPIForSyncV8(context);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        // sdf only parses the fixed fallback time below. sdfISO writes that time with milliseconds
        // and a numeric zone offset from the Z pattern, such as +0000, and this is the form sent
        // for every missing timestamp.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdfISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        MedicAPI api = restAdapter.create(MedicAPI.class);

        Integer profile_id = params[0];
        Account account = new Account(context);
        // The integer passed to execute selects the account whose stored sync times are sent. If
        // no account matches, the task fails before any network call, and onFailedGetStatus
        // receives the literal message set below.
        AccountEntity accountEntity = account.getAccountById(profile_id);
        if(accountEntity == null){
            errorMessage = "Invalid authentication token";
            return false;
        }

        String lastSyncRecords = accountEntity.getLastSyncRecords();
        String lastSyncEvents = accountEntity.getLastSyncEvents();
        String lastSyncDoctors = accountEntity.getLastSyncDoctors();
        String lastSyncDelays = accountEntity.getLastSyncDelays();
        String lastSyncStatistics = accountEntity.getLastSyncStatistics();
        String lastSyncMedication = accountEntity.getLastSyncMedication();
        String lastSyncMedicalHistory = accountEntity.getLastSyncMedicalHistory();
        String lastSyncAllergy = accountEntity.getLastSyncAllergy();
        String lastSyncVaccine = accountEntity.getLastSyncVaccine();
        String lastSyncOfflineAppnt = accountEntity.getLastSyncOfflineConsultationAppointments();
        String lastSyncOnlineAppnt = accountEntity.getLastSyncOnlineConsultationAppointments();
        String lastSyncOfflineConsultation = accountEntity.getLastSyncOfflineConsultations();
        String lastSyncOnlineConsultation = accountEntity.getLastSyncOnlineConsultations();

        // Starts as the current time and keeps that value only if parsing the fixed string throws,
        // so a valid Date is always formatted.
        Date defaultDate = new Date();

        try { defaultDate = sdf.parse("2013-01-02 12:00"); } catch (Exception e){ e.printStackTrace();}
        // SimpleDateFormat uses the device's default time zone, so the offset written into
        // defaultDateString depends on the device setting.
        String defaultDateString = sdfISO.format(defaultDate);
        // Holds the same value as defaultDateString and serves as the fallback for the three
        // preference-based dates further down.
        String defaultLimitDateString = defaultDateString;

        // Each section falls back to the default when StringUtil.checkNullString yields an empty
        // string. As a result every last_sync field in the request carries a timestamp, and a
        // section with no stored sync time asks for changes since the fixed default time.
        if(StringUtil.checkNullString(lastSyncRecords).isEmpty()) { lastSyncRecords = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncEvents).isEmpty()) { lastSyncEvents = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncDoctors).isEmpty()) { lastSyncDoctors = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncDelays).isEmpty()) { lastSyncDelays = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncStatistics).isEmpty()) { lastSyncStatistics = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncMedication).isEmpty()) { lastSyncMedication = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncMedicalHistory).isEmpty()) { lastSyncMedicalHistory = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncAllergy).isEmpty()) { lastSyncAllergy = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncVaccine).isEmpty()) { lastSyncVaccine = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncOfflineAppnt).isEmpty()) { lastSyncOfflineAppnt = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncOnlineAppnt).isEmpty()) { lastSyncOnlineAppnt = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncOfflineConsultation).isEmpty()) { lastSyncOfflineConsultation = defaultDateString; }
        if(StringUtil.checkNullString(lastSyncOnlineConsultation).isEmpty()) { lastSyncOnlineConsultation = defaultDateString; }

        SyncStatusRequest request = new SyncStatusRequest();
        request.setApp_version("5.7.0");
        request.setLast_sync_records(lastSyncRecords);
        request.setLast_sync_events(lastSyncEvents);
        request.setLast_sync_doctors(lastSyncDoctors);
        // The delays timestamp fills the delayed_responses field. Every other local variable goes
        // to the setter with the matching section name.
        request.setLast_sync_delayed_responses(lastSyncDelays);
        request.setLast_sync_statistics(lastSyncStatistics);
        request.setLast_sync_medications(lastSyncMedication);
        request.setLast_sync_medical_history(lastSyncMedicalHistory);
        request.setLast_sync_allergies(lastSyncAllergy);
        request.setLast_sync_vaccines(lastSyncVaccine);
        request.setLast_sync_offline_consultation_appointments(lastSyncOfflineAppnt);
        request.setLast_sync_online_consultation_appointments(lastSyncOnlineAppnt);
        request.setLast_sync_offline_consultation(lastSyncOfflineConsultation);
        request.setLast_sync_online_consultation(lastSyncOnlineConsultation);

        // These three dates are read from preferences by fixed keys, with no account or profile
        // id. This differs from the account-row fields above.
        String bloodInfo = APP.getStringPref(context, "blood_info_date");
        String drug = APP.getStringPref(context, "drug_date");
        String question = APP.getStringPref(context, "question_date");

        if(StringUtil.checkNullString(bloodInfo).isEmpty()) { bloodInfo = defaultLimitDateString; }
        if(StringUtil.checkNullString(drug).isEmpty()) { drug = defaultLimitDateString; }
        if(StringUtil.checkNullString(question).isEmpty()) { question = defaultLimitDateString; }

        request.setLast_sync_chart_info(bloodInfo);
        request.setLast_sync_drugs_list(drug);
        request.setLast_sync_medical_history_question_master(question);

        try {
            // The whole status comes from this one call. On any failure the response field stays
            // null, and onPostExecute takes the failure branch without touching it.
            response = api.getInitialStatus(request);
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
        if(status){

            // Profiles are written here on the UI thread, before the subclass callback. A response
            // without a profiles list skips this step but still updates the notification counter.
            if(response.getProfiles() != null){
                Profile profile = new Profile(context);
                List<SyncProfileResponse> list = response.getProfiles();
                if(list != null){
                    for(SyncProfileResponse res : list){
                        APP.logError("PROSES PARSE PROFILE : "+res.getFirst_name());
                        APP.logError("USING ACCESS CODE : "+APP.isAccessCode(context));
                        // In access-code mode, only the returned profile whose id matches the
                        // first locally stored profile is parsed, and the loop stops there. For
                        // example, with local id 7 and returned ids 3, 7 and 9, only 7 is written.
                        // In any other mode every returned profile is parsed in order.
                        if(APP.isAccessCode(context)){
                            ProfileEntity profileAccount = profile.getAllProfiles().get(0);
                            int profile_id_account = profileAccount.getId();
                            if(res.getId() == profile_id_account){
                                profile.parseProfile(res);
                                break;
                            }
                        }else{
                            profile.parseProfile(res);
                        }
                    }
                }
            }
            // Stored under notif_counter before onSuccessGetStatus runs, so the new count is
            // already in preferences when that callback executes.
            int unreadNotif = response.getUnread_notification();
            APP.setPreference(context, "notif_counter", unreadNotif);
            onSuccessGetStatus(response);
        }else{
            if(errorMessage != null){
                onFailedGetStatus(errorMessage);
            }else{
                // Reached only when a failure carried no text. A missing account never lands here,
                // because it always sets its own message.
                onFailedGetStatus(context.getResources().getString(R.string.error_fetching_data));
            }
        }
    }

    protected abstract void onSuccessGetStatus(SyncStatusResponse response);
    protected abstract void onFailedGetStatus(String message);

}
