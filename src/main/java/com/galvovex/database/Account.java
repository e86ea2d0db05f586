/*
 * Keeps the local account table in step with server data through an ORMLite DAO. parseAccount
 * turns a login response into an AccountEntity, reusing the stored row with that id when one
 * exists, and hands each included profile to Profile.parseProfile. Most other updaters follow one
 * pattern: load by id, change fields, then call upsertToDatabase; they do nothing when no row has
 * that id. Sync timestamps are stored as strings, one per data type, and resetAllSyncDate clears
 * them together with related preferences. Location history is one semicolon-joined string that is
 * read back sorted and appended to without case-insensitive duplicates.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.application.Preference;
import com.galvovex.entities.AccountEntity;
import com.galvovex.model.Response.AccountLocationResponse;
import com.galvovex.model.Response.LoginResponse;
import com.galvovex.model.Response.SyncProfileResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Account {

    protected Dao<AccountEntity, ?> dao;
    /**
     * Static, so the first Account constructed creates the helper with its context, and every
     * later instance shares it.
     */
    private static DBHelper dbHelper;
    private Context ctx;
    /**
     * Expects timestamps with milliseconds and a numeric zone offset such as +0700; a string in
     * any other shape makes parse throw, and parseAccount then falls back to the current time.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public Account(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null) {
                dao = dbHelper.getDao(AccountEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseAccount(LoginResponse loginResponse) {
        // Loading the existing row first keeps fields this method never sets, such as sync dates
        // and location history, when the entity is written back by createOrUpdate.
        AccountEntity account = getAccountById(loginResponse.getId());
        if(account == null) {
            account = new AccountEntity();
            account.setId(loginResponse.getId());
        }
        account.setIsDeleted(false);
        account.setEmail(loginResponse.getEmail());
        account.setUsername(loginResponse.getUsername());

        String role = loginResponse.getMembership();

        // Points are turned into a string by concatenation, so 150 is stored as "150".
        account.setPoint("" + loginResponse.getPoints());
        if (role.equals("0")) {
            account.setIsVip(false);
        } else if (role.equals("1")) {
            account.setIsVip(false);
        }

        // Only whether an access code is present is recorded; the code itself is not stored on the
        // account.
        if(loginResponse.getAccess_code() == null){
            account.setIsAccessCode(false);
        }else {
            account.setIsAccessCode(true);
        }

        List<SyncProfileResponse> profileResponseList = loginResponse.getProfiles();
        Profile profile = new Profile(ctx);

        // Profiles are parsed and stored one by one through Profile before the account row itself
        // is written.
        for(int i=0; i<profileResponseList.size(); i++) {
            profile.parseProfile(loginResponse.getProfiles().get(i));
        }

        // A missing or unparseable created_at becomes the current time instead of failing the
        // whole parse; updated_at below is handled the same way.
        try{
            account.setCreatedDate(sdfTimeZone.parse(loginResponse.getCreated_at()));
        }catch (Exception e){
            account.setCreatedDate(new Date());
        }

        try{
            account.setUpdateDate(sdfTimeZone.parse(loginResponse.getUpdated_at()));
        }catch (Exception e){
            account.setUpdateDate(new Date());
        }

        // Location fields are blanked first, so a response without a location clears any values
        // stored earlier instead of leaving them in place.
        account.setAccountLat("");
        account.setAccountLong("");
        account.setAccountLocation("");
        AccountLocationResponse location = loginResponse.getLocation();
        if(location != null) {
            String lat = StringUtil.checkNullString(location.getLat());
            String lng = StringUtil.checkNullString(location.getLng());
            String locationString = StringUtil.checkNullString(location.getLocation_string());
            account.setAccountLat(lat);
            account.setAccountLong(lng);
            account.setAccountLocation(locationString);
        }

        upsertToDatabase(account);
    }

    /**
     * Applies the same blank-then-fill rule as parseAccount; a null location leaves all three
     * fields as empty strings, and an unknown userId writes nothing.
     */
    public void updateLocation(int userId, AccountLocationResponse location){
        AccountEntity account = getAccountById(userId);
        if(account != null) {
            account.setAccountLat("");
            account.setAccountLong("");
            account.setAccountLocation("");
            if(location != null) {
                String lat = StringUtil.checkNullString(location.getLat());
                String lng = StringUtil.checkNullString(location.getLng());
                String locationString = StringUtil.checkNullString(location.getLocation_string());
                account.setAccountLat(lat);
                account.setAccountLong(lng);
                account.setAccountLocation(locationString);
            }
            upsertToDatabase(account);
        }
    }

    /**
     * This method and the twelve updateSync methods after it each store one timestamp string on
     * the account found by id and upsert it; an unknown id changes nothing.
     */
    public void updateSyncRecordDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncRecords(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncMedicalHistoryData(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncMedicalHistory(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncEventDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncEvents(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncDoctorDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncDoctors(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncDelayDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncDelays(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncStatisticDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncStatistics(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncMedicationDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncMedication(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncAllergyDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncAllergy(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncVaccineDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncVaccine(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncOfflineConsultationAppointmentsDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncOfflineConsultationAppointments(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncOnlineConsultationAppointmentsDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncOnlineConsultationAppointments(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncOfflineConsultationsDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncOfflineConsultations(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    public void updateSyncOnlineConsultationsDate(String lastSyncedDate, int accountId){
        AccountEntity account = getAccountById(accountId);
        if (account != null) {
            account.setLastSyncOnlineConsultations(lastSyncedDate);
            upsertToDatabase(account);
        }
    }

    /**
     * Address and sync-date preferences are cleared before the lookup, so they are reset even when
     * no account has that id; the blood-info date preference is cleared only when the account
     * exists.
     */
    public void resetAllSyncDate(int accountId) {
        APP.setPreference(ctx, Preference.THE_ADDRESS, "");
        APP.clearSyncDatePreference(ctx);
        AccountEntity account = getAccountById(accountId);
        if(account != null) {
            // Timestamps are set to null, not to empty strings, for all thirteen sync types
            // handled by the updateSync methods.
            account.setLastSyncRecords(null);
            account.setLastSyncEvents(null);
            account.setLastSyncDelays(null);
            account.setLastSyncDoctors(null);
            account.setLastSyncStatistics(null);
            account.setLastSyncMedication(null);
            account.setLastSyncMedicalHistory(null);
            account.setLastSyncAllergy(null);
            account.setLastSyncVaccine(null);
            account.setLastSyncOfflineConsultationAppointments(null);
            account.setLastSyncOnlineConsultationAppointments(null);
            account.setLastSyncOfflineConsultations(null);
            account.setLastSyncOnlineConsultations(null);
            APP.setPreference(ctx, Preference.SYNC_BLOOD_INFO_DATE, "");
            upsertToDatabase(account);
        }
    }

    /**
     * createOrUpdate inserts a new row or updates the row with the same id; a SQLException is
     * printed and swallowed, so callers get no sign of failure.
     */
    public void upsertToDatabase(AccountEntity profile) {
        try {
            dao.createOrUpdate(profile);
            APP.log("Account name :" + profile.getUsername());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike upsertToDatabase, createIfNotExists leaves an existing row with the same id
     * untouched.
     */
    private void saveToDatabase(AccountEntity profile) {
        try {
            dao.createIfNotExists(profile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the query throws, the empty list created first is returned, so the result is never null.
     */
    public List<AccountEntity> getAllAccount() {
        List<AccountEntity> accounts = new ArrayList<>();
        try {
            accounts = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return accounts;
    }

    /**
     * Returns the first row whose "id" column matches, or null; a failed query also gives null,
     * which looks the same as a missing account.
     */
    public AccountEntity getAccountById(int id){
        List<AccountEntity> accounts = new ArrayList<>();
        try {
            accounts = dao.queryBuilder().where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(accounts.size() > 0){
            return accounts.get(0);
        }else{
            return null;
        }
    }

    /**
     * Matches the "username" column exactly and returns the first hit, or null when there is no
     * match or the query fails.
     */
    public AccountEntity getAccountByUsername(String username){
        List<AccountEntity> accounts = new ArrayList<>();
        try {
            accounts = dao.queryBuilder().where().eq("username", username).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(accounts.size() > 0){
            return accounts.get(0);
        }else{
            return null;
        }
    }

    /**
     * Needs an existing account, because the lookup result is used without a null check.
     * "Delta;Alpha" yields [Alpha, Delta]; the sort is case-sensitive, so uppercase letters sort
     * before lowercase ones, and an empty segment from "a;;b" sorts first.
     */
    public List<String> getLocationHistoryData(int accountId){
        ArrayList<String> locationData = new ArrayList<>();
        String locationString = StringUtil.checkNullString(getAccountById(accountId).getLocationHistory());
        if(!locationString.trim().isEmpty()){
            String[] arrLocation = locationString.split(";");
            for (int i = 0; i < arrLocation.length; i++) {
                locationData.add(arrLocation[i]);
            }
            // sort alphabetically
            Collections.sort(locationData);
        }
        return locationData;
    }

    /**
     * Duplicate checks ignore case. With history "Alpha;Beta", the input "BETA" is lowercased to
     * "beta", found at index 1, and nothing is written. The input "gamma" gives index -1, so the
     * history becomes "Alpha;Beta;" followed by capitalizeString("gamma").
     */
    public void updateLocationHistory(int accountId, String location) {
        AccountEntity account = getAccountById(accountId);
        if(account != null) {
            String locationHistory = StringUtil.checkNullString(account.getLocationHistory());
            location = location.toLowerCase();
            String[] arrStorageLocation = locationHistory.split(";");
            ArrayList<String> locationData = new ArrayList<>();
            for (int i = 0; i < arrStorageLocation.length; i++) {
                locationData.add(arrStorageLocation[i].toLowerCase());
            }
            int index = locationData.indexOf(location);
            if(index < 0){
                // An empty history splits into one empty string, which never matches a non-empty
                // location; this branch then stores the location alone, with no leading ";".
                if(locationHistory.trim().isEmpty()){
                    locationHistory = StringUtil.capitalizeString(location);
                } else {
                    locationHistory = locationHistory + ";" + StringUtil.capitalizeString(location);
                }

                account.setLocationHistory(locationHistory);
                upsertToDatabase(account);
            }
        }
    }
}
