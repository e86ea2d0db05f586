/*
 * Keeps local profile rows in step with synced profile data and answers profile lookups. Both
 * parse methods copy a response into a new or existing ProfileEntity, cache its avatar images, and
 * save the row. They then pass nested contact, emergency contact and bookmark data to those
 * stores, and refresh record tags when an existing profile's name changed. The profile is saved
 * before the nested parsers run, since they receive the saved entity or its id. Doctor history is
 * one semicolon-joined string on the profile: updateDoctorHistory appends to it and
 * getDoctorHistoryData splits it back.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Response.DoctorConectionResponse;
import com.galvovex.model.Response.SyncProfileResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Profile {

    private Context ctx;
    protected Dao<ProfileEntity, ?> dao;
    /**
     * Static, so one helper serves every instance; the first constructor call creates it.
     */
    private static DBHelper dbHelper;
    /**
     * Created only when a name change needs record tags refreshed.
     */
    protected Record recordDB;

    public Profile(Context ctx){
        this.ctx = ctx;
        if(dbHelper == null)
            dbHelper = new DBHelper(ctx);
        try {
            if(dao == null){
                dao = dbHelper.getDao(ProfileEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flow: look up by id, fill fields, save, parse nested data, then refresh tags. Later steps
     * depend on the row already being saved.
     */
    public void parseProfile(SyncProfileResponse _response){
        ProfileEntity vProfile = getProfileById(_response.getId());
        // Used below so that an existing profile keeps its stored created date when the response
        // date fails to parse.
        boolean isNewProfile = vProfile == null;
        // A new profile never triggers a tag refresh. For an existing one, a case-insensitive
        // difference in first or last name does. For example, stored "ann" against "ANN" is no
        // change, while "ann" against "anne" is.
        boolean isTagChange = true;
        if(vProfile == null){
            vProfile = new ProfileEntity();
            vProfile.setId(_response.getId());
            isTagChange = false;
        }else {
            String first_name = StringUtil.checkNullString(_response.getFirst_name());
            String last_name = StringUtil.checkNullString(_response.getLast_name());

            if(!vProfile.getFirstName().equalsIgnoreCase(first_name))
                isTagChange = true;
            else if(!vProfile.getLastName().equalsIgnoreCase(last_name)) {
                isTagChange = true;
            }else
                isTagChange = false;
        }
        vProfile.setAccountId(_response.getAccount_id());
        vProfile.setFirstName(StringUtil.checkNullString(_response.getFirst_name()));
        vProfile.setLastName(StringUtil.checkNullString(_response.getLast_name()));
        vProfile.setSex(StringUtil.checkNullString(_response.getSex()));
        vProfile.setWeight(StringUtil.checkNullString(_response.getWeight()));
        vProfile.setHeight(StringUtil.checkNullString(_response.getHeight()));
        vProfile.setMaritalStatus(StringUtil.checkNullString(_response.getMarital_status()));
        vProfile.setBloodType(StringUtil.checkNullString(_response.getBlood_type()));
        vProfile.setIdType(StringUtil.checkNullString(_response.getId_type()));
        vProfile.setIdNumber(StringUtil.checkNullString(_response.getId_number()));
        vProfile.setNotes(StringUtil.checkNullString(_response.getNotes()));
        vProfile.setJob(StringUtil.checkNullString(_response.getJob()));
        vProfile.setEmail(StringUtil.checkNullString(_response.getEmail()));
        vProfile.setPatientCLinicId(StringUtil.checkNullString(_response.getPatient_clinic_id()));
        vProfile.setInsuranceInfo(StringUtil.checkNullString(_response.getInsurance_info()));
        vProfile.setInsuranceNumber(StringUtil.checkNullString(_response.getInsurance_number()));

        APP.logError("EMAIL : "+StringUtil.checkNullString(_response.getEmail()));
        APP.logError("PATIENT CLINIC ID : "+StringUtil.checkNullString(vProfile.getPatientCLinicId()));

        // An empty order value falls back to profile color "1".
        if(StringUtil.checkNullString(_response.getOrder()).isEmpty())
            vProfile.setProfileColor("1");
        else
            vProfile.setProfileColor(_response.getOrder());

        // An image is fetched into the cache only for a non-empty URL. The URL, even when empty,
        // is always stored.
        String vAvatarUrl = StringUtil.checkNullString(_response.getAvatar());
        if(!vAvatarUrl.isEmpty()) {
            APP.downloadImageCache(ctx, vAvatarUrl);
        }
        vProfile.setAvatarUrl(vAvatarUrl);


        String vBlrurredAvatarUrl = StringUtil.checkNullString(_response.getBlurred_avatar());
        if(!vBlrurredAvatarUrl.isEmpty()){
            APP.downloadImageCache(ctx, vBlrurredAvatarUrl);
        }
        vProfile.setBlurredAvatarUrl(vBlrurredAvatarUrl);

        // The birth date is date-only, while created and updated use the full timestamp format
        // with zone offset.
        SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        String dateBirth = StringUtil.checkNullString(_response.getDate_of_birth());
        String dateUpdate = StringUtil.checkNullString(_response.getUpdated_at());
        String dateCreate = StringUtil.checkNullString(_response.getCreated_at());
        try {
            // A missing or unparseable birth date is stored as null, while created and updated
            // dates fall back to now (an existing profile keeps its created date).
            vProfile.setBirthdate(databaseDateFormat.parse(dateBirth));
        }catch (Exception e){
            e.printStackTrace();
            vProfile.setBirthdate(null);
        }

        try {
            vProfile.setCreatedDate(sdfTimeZone.parse(dateCreate));
        }catch (Exception e){
            e.printStackTrace();
            if(isNewProfile){
                vProfile.setCreatedDate(new Date());
            }
        }

        try {
            vProfile.setUpdateDate(sdfTimeZone.parse(dateUpdate));
        }catch (Exception e){
            e.printStackTrace();
            vProfile.setUpdateDate(new Date());
        }

        // Saved before the nested parsers so they work with a stored profile and its id.
        upsertToDatabase(vProfile);

        if(_response.getContact() != null){
            Contact contact = new Contact(ctx);
            contact.parseContact(_response.getContact(), vProfile);
        }

        if(_response.getEmergency_contact() != null){
            EmergencyContact emergencyContact = new EmergencyContact(ctx);
            emergencyContact.parseEmergencyContact(_response.getEmergency_contact(), vProfile);
        }

        if(_response.getBookmark_list() != null){
            DoctorConnection doctorconnection = new DoctorConnection(ctx);
            // Null bookmark entries are skipped; each remaining entry is parsed against this
            // profile's id.
            for(DoctorConectionResponse one : _response.getBookmark_list()){
                if(one == null)
                    continue;

                doctorconnection.parseConnection(one, vProfile.getId());
            }
        }

        // name of an existing profile changed: refresh its record tags
        if(isTagChange){
            if(recordDB == null)
                recordDB = new Record(ctx);

            recordDB.updateTagByProfilesId(vProfile.getId());
        }

    }

    /**
     * Runs the same steps as parseProfile and returns the saved entity. It does not copy patient
     * clinic id or insurance fields, so an existing profile keeps its stored values for those.
     */
    public ProfileEntity parseProfileAndGet(SyncProfileResponse _response){
        ProfileEntity vProfile = getProfileById(_response.getId());
        boolean isNewProfile = vProfile == null;
        boolean isTagChange = true;
        if(vProfile == null){
            vProfile = new ProfileEntity();
            vProfile.setId(_response.getId());
            isTagChange = false;
        }else {
            String first_name = StringUtil.checkNullString(_response.getFirst_name());
            String last_name = StringUtil.checkNullString(_response.getLast_name());

            if(!vProfile.getFirstName().equalsIgnoreCase(first_name))
                isTagChange = true;
            else if(!vProfile.getLastName().equalsIgnoreCase(last_name)) {
                isTagChange = true;
            }else
                isTagChange = false;
        }

        vProfile.setAccountId(_response.getAccount_id());
        vProfile.setFirstName(StringUtil.checkNullString(_response.getFirst_name()));
        vProfile.setLastName(StringUtil.checkNullString(_response.getLast_name()));
        vProfile.setSex(StringUtil.checkNullString(_response.getSex()));
        vProfile.setWeight(StringUtil.checkNullString(_response.getWeight()));
        vProfile.setHeight(StringUtil.checkNullString(_response.getHeight()));
        vProfile.setMaritalStatus(StringUtil.checkNullString(_response.getMarital_status()));
        vProfile.setBloodType(StringUtil.checkNullString(_response.getBlood_type()));
        vProfile.setIdType(StringUtil.checkNullString(_response.getId_type()));
        vProfile.setIdNumber(StringUtil.checkNullString(_response.getId_number()));
        vProfile.setNotes(StringUtil.checkNullString(_response.getNotes()));
        vProfile.setJob(StringUtil.checkNullString(_response.getJob()));
        vProfile.setEmail(StringUtil.checkNullString(_response.getEmail()));

        APP.logError("EMAIL : "+StringUtil.checkNullString(_response.getEmail()));
        APP.logError("EMAIL : "+StringUtil.checkNullString(vProfile.getEmail()));

        if(StringUtil.checkNullString(_response.getOrder()).isEmpty())
            vProfile.setProfileColor("1");
        else
            vProfile.setProfileColor(_response.getOrder());

        String vAvatarUrl = StringUtil.checkNullString(_response.getAvatar());
        if(!vAvatarUrl.isEmpty()) {
            APP.downloadImageCache(ctx, vAvatarUrl);
        }
        vProfile.setAvatarUrl(vAvatarUrl);


        String vBlrurredAvatarUrl = StringUtil.checkNullString(_response.getBlurred_avatar());
        if(!vBlrurredAvatarUrl.isEmpty()){
            APP.downloadImageCache(ctx, vBlrurredAvatarUrl);
        }
        vProfile.setBlurredAvatarUrl(vBlrurredAvatarUrl);

        SimpleDateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        String dateBirth = StringUtil.checkNullString(_response.getDate_of_birth());
        String dateUpdate = StringUtil.checkNullString(_response.getUpdated_at());
        String dateCreate = StringUtil.checkNullString(_response.getCreated_at());
        try {
            vProfile.setBirthdate(databaseDateFormat.parse(dateBirth));
        }catch (Exception e){
            e.printStackTrace();
            vProfile.setBirthdate(null);
        }

        try {
            vProfile.setCreatedDate(sdfTimeZone.parse(dateCreate));
        }catch (Exception e){
            e.printStackTrace();
            if(isNewProfile){
                vProfile.setCreatedDate(new Date());
            }
        }

        try {
            vProfile.setUpdateDate(sdfTimeZone.parse(dateUpdate));
        }catch (Exception e){
            e.printStackTrace();
            vProfile.setUpdateDate(new Date());
        }

        upsertToDatabase(vProfile);

        if(_response.getContact() != null){
            Contact contact = new Contact(ctx);
            contact.parseContact(_response.getContact(), vProfile);
        }

        if(_response.getEmergency_contact() != null){
            EmergencyContact emergencyContact = new EmergencyContact(ctx);
            emergencyContact.parseEmergencyContact(_response.getEmergency_contact(), vProfile);
        }

        if(_response.getBookmark_list() != null){
            DoctorConnection doctorconnection = new DoctorConnection(ctx);
            for(DoctorConectionResponse one : _response.getBookmark_list()){
                if(one == null)
                    continue;

                doctorconnection.parseConnection(one, vProfile.getId());
            }
        }

        // Same rule as in parseProfile: only a changed name on an existing profile refreshes its
        // record tags.
        if(isTagChange){
            if(recordDB == null)
                recordDB = new Record(ctx);

            recordDB.updateTagByProfilesId(vProfile.getId());
        }

        return vProfile;
    }

    /**
     * createOrUpdate inserts or updates by id. An SQL error is printed and the entity is not
     * saved.
     */
    public void upsertToDatabase(ProfileEntity value) {
        try {
            dao.createOrUpdate(value);
            APP.log("Profile name :"+value.getFirstName());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only when no row with the same id exists; an existing row is left unchanged.
     */
    private void saveToDatabase(ProfileEntity value){
        try {
            dao.createIfNotExists(value);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list means no profiles or a failed query.
     */
    public List<ProfileEntity> getAllProfiles() {
        List<ProfileEntity> profileEntities = new ArrayList<ProfileEntity>();
        try {
            profileEntities = dao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return profileEntities;
    }

    /**
     * Profiles of one account, with the earliest created first.
     */
    public List<ProfileEntity> getAllAccountProfiles(int account_id) {
        List<ProfileEntity> profileEntities = new ArrayList<ProfileEntity>();
        try {
            QueryBuilder<ProfileEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("account_id", account_id);
            qb.orderBy("created_date", true);
            profileEntities = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return profileEntities;
    }

    /**
     * The account_id argument is matched against the profile id column through getProfileById, and
     * nothing happens when no profile matches. Names are compared in lower case but stored in
     * capitalized form. For example, history "Alpha;Beta" with docName "beta" is left unchanged,
     * while "gamma" is appended after a semicolon.
     */
    public void updateDoctorHistory(int account_id, String docName){
        ProfileEntity profileEntity = getProfileById(account_id);
        if(profileEntity!=null){
            String oldHistory = StringUtil.checkNullString(profileEntity.getDoctorHistory());
            docName = docName.toLowerCase();
            // An empty history splits into one empty entry, so any non-empty name is reported as
            // absent and added.
            String[] arrayofdoc = oldHistory.split(";");
            List<String> listHistory = new ArrayList<>();
            for (int i=0;i<arrayofdoc.length;i++){
                String doc = arrayofdoc[i].toLowerCase();
                listHistory.add(doc);
            }

            boolean containHistory = false;
            int exist = listHistory.indexOf(docName);
            if(exist<0)
                containHistory=false;
            else
                containHistory=true;

            if(!containHistory){

                if(oldHistory.trim().isEmpty()){
                    // no history yet
                    oldHistory = StringUtil.capitalizeString(docName);
                }else{
                    // append to existing history
                    oldHistory = oldHistory+";"+StringUtil.capitalizeString(docName);
                }

                profileEntity.setDoctorHistory(oldHistory);
                upsertToDatabase(profileEntity);
            }
        }
    }

    /**
     * Needs a profile with this id to exist. Entries are sorted in plain String order, where
     * capitals come before lower case, so "Gamma;alpha;Beta" gives Beta, Gamma, alpha.
     */
    public List<String> getDoctorHistoryData(int profileId){
        List<String> listHistory = new ArrayList<>();
        ProfileEntity profileEntity = getProfileById(profileId);
        String oldHistory = StringUtil.checkNullString(profileEntity.getDoctorHistory());

        if(oldHistory.trim().isEmpty())
            return listHistory;

        String[] arrayofdoc = oldHistory.split(";");
        for (int i=0;i<arrayofdoc.length;i++){
            listHistory.add(arrayofdoc[i]);
        }

        Collections.sort(listHistory);

        return listHistory;
    }

    /**
     * The primary profile is the account's earliest created one, found with the same query as
     * getAllAccountProfiles; returns null when the account has none.
     */
    public ProfileEntity getPrimaryProfilebyAccount(int account_id) {

        List<ProfileEntity> listOfProfile = new ArrayList<>();
        try {
            QueryBuilder<ProfileEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("account_id", account_id);
            qb.orderBy("created_date", true);
            listOfProfile = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(listOfProfile.size() > 0) {
            return listOfProfile.get(0);
        }

        return null;
    }

    /**
     * Returns the first row with this id, or null when none matches or the query fails.
     */
    public  ProfileEntity getProfileById(int id){
        List<ProfileEntity> listOfProfile = new ArrayList<>();
        try {
            listOfProfile = dao.queryBuilder().where()
                    .eq("id", id)
                    .query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(listOfProfile.size() > 0) {
            return listOfProfile.get(0);
        }
        return null;

    }

    /**
     * Removes the row matching the entity's id; an SQL error is printed and the row stays.
     */
    public void deleteProfileEntity(ProfileEntity profileEntity){
        try {
            dao.delete(profileEntity);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    /**
     * Picks the profile with the lowest id across all accounts, or null when the table is empty.
     */
    public ProfileEntity getMainProfile() {
        List<ProfileEntity> listOfProfile = new ArrayList<>();
        try {
            QueryBuilder<ProfileEntity, ?> qb = dao.queryBuilder();
            qb.orderBy("id", true);
            listOfProfile = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(listOfProfile.size() > 0)
            return listOfProfile.get(0);
        else
            return null;
    }

    /**
     * Sets the flag on this profile only, leaving every other profile as it is; a null profile is
     * ignored.
     */
    public void updateSelectedCurrentProfile(ProfileEntity data, boolean nValue){
        if(data != null){
            data.setCurrentSelectedProfile(nValue);
            upsertToDatabase(data);
        }
    }

}
