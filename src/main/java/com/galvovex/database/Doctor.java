/*
 * Maps doctor and clinic records from sync responses onto DoctorEntity rows and reads them back
 * through an ORMLite DAO. Every Doctor instance shares one static DBHelper and gets its own DAO
 * from it in the constructor. The parse methods look up an existing row by id (and profile id in
 * most of them) and overwrite its fields from the response. They also build the full name, shift
 * schedule day numbers and start avatar cache downloads, then either upsert the row or return it
 * unsaved. The query methods filter rows by profile, clinic flag, active and deleted flags, and
 * request status; SQL errors are printed and give empty lists or null.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.Config;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.model.Response.ClinicModel;
import com.galvovex.model.Response.ClinicSchedulesDetailModel;
import com.galvovex.model.Response.SyncDoctorResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Keeps no rows in memory: each call goes to the database through dao, so reads reflect the latest
 * write made through any instance.
 */
public class Doctor {
    /**
     * Used only to start avatar image cache downloads.
     */
    private Context ctx;
    /**
     * Obtained from the shared helper in the constructor; every query and write below goes through
     * it.
     */
    protected Dao<DoctorEntity, ?> dao;
    /**
     * Static, so one helper is shared by all instances; it is built from whichever Context reaches
     * the constructor first, and later contexts are not used for it.
     */
    private static DBHelper dbHelper;
    /**
     * Pattern for created_at and updated_at: date, a literal T, time with milliseconds, then Z for
     * an offset such as +0700; each instance has its own formatter.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public Doctor(Context mContext) {
        this.ctx = mContext;
        if (dbHelper == null)
            dbHelper = new DBHelper(mContext);
        try {
            if (dao == null)
                dao = dbHelper.getDao(DoctorEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    //method with status_request and value
    public void setStatusRequestConnect(DoctorEntity doctorEntity, String statusConnect) {
        // Sets the status on the passed object and writes the whole row with update, which changes
        // the row matched by its id and inserts nothing when no row matches; a SQLException is
        // only printed.
        try {
            doctorEntity.setStatus_request(statusConnect);
            dao.update(doctorEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sync path without a profile: the row is found by doctor id alone, so when several profiles
     * hold rows with the same id, the first one returned is the one reused.
     */
    public void parseDoctor(SyncDoctorResponse data) {
       /*search doctor by id doctor*/
        DoctorEntity doctorEntity = getDoctorById(data.getId());
        // No match, or a query error, leads to a fresh entity carrying only the response id before
        // the fields below are filled.
        if (doctorEntity == null) {
            doctorEntity = new DoctorEntity();
            doctorEntity.setId(data.getId());
        }
        // A resource_status of deleted, in any letter case, only sets the flag and saves; every
        // other stored field keeps its value, and a brand-new entity is saved with just its id and
        // the flag.
        if (StringUtil.checkNullString(data.getResource_status()).equalsIgnoreCase("deleted")) {
            doctorEntity.setIsDeleted(true);
            upsertToDatabase(doctorEntity);
        } else {
            doctorEntity.setIsDeleted(false);
            doctorEntity.setFirstName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getFirst_name())));
            doctorEntity.setOffset(StringUtil.checkNullString(data.getOffset()));
            doctorEntity.setLastName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getLast_name())));
            doctorEntity.setSpecialist(StringUtil.checkNullString(data.getSpeciality()));
            doctorEntity.setLocation(StringUtil.checkNullString(data.getLocation()));
            doctorEntity.setAbout(StringUtil.checkNullString(data.getAbout_me()));
            doctorEntity.setWorkEmail(StringUtil.checkNullString(data.getAccount_email()));
            doctorEntity.setWorkPhone(StringUtil.checkNullString(data.getWork_phone()));
            doctorEntity.setWaPhone(StringUtil.checkNullString(data.getWa_phone()));
            doctorEntity.setIsPrivate(data.is_private());
            doctorEntity.setIsBookmark(data.is_bookmark());
            doctorEntity.setAppointmentAvaible(data.isAvailable_for_appointment());
            // The emptiness test relies on checkNullString having returned a non-null string.
            // Example: first "" and last "Y" give "Y"; first "X" and last "Y" give "X Y"; first
            // "X" and last "" give "X " with a trailing space.
            String fullName = doctorEntity.getFirstName().isEmpty() ? doctorEntity.getLastName() : doctorEntity.getFirstName() + " " + doctorEntity.getLastName();
            doctorEntity.setFullName(fullName);
            APP.logError("Doctor : " + fullName + " - " + data.getSpeciality());
            String avatarUrl = StringUtil.checkNullString(data.getAvatar());

            // In this path the avatar path is stored as received, without the Config.getMTURL()
            // prefix that the profile-based parsers add.
            doctorEntity.setAvatarUrl(avatarUrl);
            // An empty path skips the cache download, while the stored URL is still set to empty.
            if (!avatarUrl.isEmpty())
                APP.downloadImageCache(ctx, avatarUrl);
            String blurredAvatar = StringUtil.checkNullString(data.getBlurred_avatar());
            doctorEntity.setBlurredAvatar(blurredAvatar);
            if (!blurredAvatar.isEmpty())
                APP.downloadImageCache(ctx, blurredAvatar);
            ArrayList<ClinicSchedulesDetailModel> list = data.getSchedules();
            // shift day indexes by one, wrapping 6 to 0, then sort
            if(list!=null){
            for (int i = 0; i < list.size(); i++) {
                for(int j=0;j<list.get(i).getDays().size();j++){
                    // Example: days [0, 3, 6] become [1, 4, 0] after the inner loop and [0, 1, 4]
                    // after the sort.
                    int day=list.get(i).getDays().get(j);
                    if(day==6){
                        day=0;
                    }else{
                        day++;
                    }
                    list.get(i).getDays().set(j,day);
                }

                // Sorting after the shift keeps each day list ascending in the new numbering,
                // because the wrap from 6 to 0 would otherwise put 0 last.
                Collections.sort(list.get(i).getDays());

            }}
            // A null schedule list stores an empty string rather than JSON, while an empty list
            // stores [].
            String schedules = list != null ? new Gson().toJson(list) : "";
            doctorEntity.setSchedules(schedules);

            // A malformed created_at falls back to the current time instead of aborting the parse;
            // a null string also throws and lands here because Exception is caught.
            try {
                doctorEntity.setCreatedDate(sdfTimeZone.parse(data.getCreated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                doctorEntity.setCreatedDate(new Date());
            }

            // The two dates fall back independently, so one can be the parsed server value and the
            // other the local current time.
            try {
                doctorEntity.setUpdateDate(sdfTimeZone.parse(data.getUpdated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                doctorEntity.setUpdateDate(new Date());
            }

            // createOrUpdate inserts when no row with this id exists and updates the existing row
            // otherwise.
            upsertToDatabase(doctorEntity);
        }
    }

    /**
     * Profile-scoped sync: the lookup matches both doctor id and profile id, and a new entity gets
     * both. Unlike the one-argument version it ignores resource_status and always clears the
     * deleted flag; it also stores coordinates, request status and contact phone.
     */
    public void parseDoctor(SyncDoctorResponse data, int profile_id) {
       /*search id doctor by id doctor and profile_id*/
        DoctorEntity doctorEntity = getDoctorIdProfileId(data.getId(), profile_id);
        if (doctorEntity == null) {
            doctorEntity = new DoctorEntity();
            doctorEntity.setId(data.getId());
            doctorEntity.setProfileId(profile_id);
        }

        doctorEntity.setIsDeleted(false);
        doctorEntity.setLongitude(data.getLongitude());
        doctorEntity.setLatitude(data.getLatitude());
        doctorEntity.setFirstName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getFirst_name())));
        doctorEntity.setOffset(StringUtil.checkNullString(data.getOffset()));
        doctorEntity.setLastName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getLast_name())));
        doctorEntity.setSpecialist(StringUtil.checkNullString(data.getSpeciality()));
        doctorEntity.setLocation(StringUtil.checkNullString(data.getLocation()));
        doctorEntity.setAbout(StringUtil.checkNullString(data.getAbout_me()));
        doctorEntity.setWorkEmail(StringUtil.checkNullString(data.getAccount_email()));
        doctorEntity.setWorkPhone(StringUtil.checkNullString(data.getWork_phone()));
        doctorEntity.setWaPhone(StringUtil.checkNullString(data.getWa_phone()));
        doctorEntity.setStatus_request(StringUtil.checkNullString(data.getStatus_request()));
        doctorEntity.setContact_phone(StringUtil.checkNullString(data.getContact_phone()));
        doctorEntity.setIsPrivate(data.is_private());
        doctorEntity.setIsBookmark(data.is_bookmark());
        doctorEntity.setAppointmentAvaible(data.isAvailable_for_appointment());
        // Marks the row as an active non-clinic doctor, which is what getDoctorByProfileId and
        // getAllDoctorByStatusConnect filter on.
        doctorEntity.setClinic(false);
        doctorEntity.setActive(true);
        String fullName = doctorEntity.getFirstName().isEmpty() ? doctorEntity.getLastName() : doctorEntity.getFirstName() + " " + doctorEntity.getLastName();
        doctorEntity.setFullName(fullName);
        String avatarUrl = StringUtil.checkNullString(data.getAvatar());

        // The stored URL gets the Config.getMTURL() prefix, while the cache download uses the path
        // as received. With an empty avatar the stored value is empty.
        doctorEntity.setAvatarUrl(avatarUrl.isEmpty() ? "" : Config.getMTURL() + avatarUrl);
        if (!avatarUrl.isEmpty())
            APP.downloadImageCache(ctx, avatarUrl);
        String blurredAvatar = StringUtil.checkNullString(data.getBlurred_avatar());
        // The blurred avatar path is stored as received, without the URL prefix used for the main
        // avatar.
        doctorEntity.setBlurredAvatar(blurredAvatar);
        if (!blurredAvatar.isEmpty())
            APP.downloadImageCache(ctx, blurredAvatar);
        ArrayList<ClinicSchedulesDetailModel> list = data.getSchedules();
        // shift day indexes by one, wrapping 6 to 0, then sort
        if(list!=null){
        for (int i = 0; i < list.size(); i++) {
            for(int j=0;j<list.get(i).getDays().size();j++){
                int day=list.get(i).getDays().get(j);
                if(day==6){
                    day=0;
                }else{
                    day++;
                }
                list.get(i).getDays().set(j,day);
            }

            Collections.sort(list.get(i).getDays());

        }}
        String schedules = list != null ? new Gson().toJson(list) : "";
        doctorEntity.setSchedules(schedules);

        try {
            doctorEntity.setCreatedDate(sdfTimeZone.parse(data.getCreated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            doctorEntity.setCreatedDate(new Date());
        }

        try {
            doctorEntity.setUpdateDate(sdfTimeZone.parse(data.getUpdated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            doctorEntity.setUpdateDate(new Date());
        }

        // Saved with the same insert-or-update rule as the other parse paths.
        upsertToDatabase(doctorEntity);

    }


    /**
     * Fills the same fields as the profile-scoped parseDoctor but writes nothing; the caller has
     * to save the returned entity for it to persist. The avatar cache downloads still start here.
     */
    public DoctorEntity parseGetDoctor(SyncDoctorResponse data, int profile_id) {
       /*search id doctor by id doctor and profile_id*/
        DoctorEntity doctorEntity = getDoctorIdProfileId(data.getId(), profile_id);
        if (doctorEntity == null) {
            doctorEntity = new DoctorEntity();
            doctorEntity.setId(data.getId());
            doctorEntity.setProfileId(profile_id);
        }

        doctorEntity.setIsDeleted(false);
        doctorEntity.setFirstName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getFirst_name())));
        doctorEntity.setOffset(StringUtil.checkNullString(data.getOffset()));
        doctorEntity.setLastName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getLast_name())));
        doctorEntity.setSpecialist(StringUtil.checkNullString(data.getSpeciality()));
        doctorEntity.setLongitude(data.getLongitude());
        doctorEntity.setLatitude(data.getLatitude());
        doctorEntity.setLocation(StringUtil.checkNullString(data.getLocation()));
        doctorEntity.setAbout(StringUtil.checkNullString(data.getAbout_me()));
        doctorEntity.setWorkEmail(StringUtil.checkNullString(data.getAccount_email()));
        doctorEntity.setWorkPhone(StringUtil.checkNullString(data.getWork_phone()));
        doctorEntity.setWaPhone(StringUtil.checkNullString(data.getWa_phone()));
        doctorEntity.setStatus_request(StringUtil.checkNullString(data.getStatus_request()));
        doctorEntity.setContact_phone(StringUtil.checkNullString(data.getContact_phone()));
        doctorEntity.setIsPrivate(data.is_private());
        doctorEntity.setIsBookmark(data.is_bookmark());
        doctorEntity.setAppointmentAvaible(data.isAvailable_for_appointment());
        doctorEntity.setClinic(false);
        doctorEntity.setActive(true);
        String fullName = doctorEntity.getFirstName().isEmpty() ? doctorEntity.getLastName() : doctorEntity.getFirstName() + " " + doctorEntity.getLastName();
        doctorEntity.setFullName(fullName);
        String avatarUrl = StringUtil.checkNullString(data.getAvatar());

        doctorEntity.setAvatarUrl(avatarUrl.isEmpty() ? "" : Config.getMTURL() + avatarUrl);
        if (!avatarUrl.isEmpty())
            APP.downloadImageCache(ctx, avatarUrl);
        String blurredAvatar = StringUtil.checkNullString(data.getBlurred_avatar());
        doctorEntity.setBlurredAvatar(blurredAvatar);
        if (!blurredAvatar.isEmpty())
            APP.downloadImageCache(ctx, blurredAvatar);
        ArrayList<ClinicSchedulesDetailModel> list = data.getSchedules();
        // shift day indexes by one, wrapping 6 to 0, then sort
        if(list!=null){
        for (int i = 0; i < list.size(); i++) {
            for(int j=0;j<list.get(i).getDays().size();j++){
                int day=list.get(i).getDays().get(j);
                if(day==6){
                    day=0;
                }else{
                    day++;
                }
                list.get(i).getDays().set(j,day);
            }

            Collections.sort(list.get(i).getDays());

        }}
        String schedules = list != null ? new Gson().toJson(list) : "";
        doctorEntity.setSchedules(schedules);

        try {
            doctorEntity.setCreatedDate(sdfTimeZone.parse(data.getCreated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            doctorEntity.setCreatedDate(new Date());
        }

        try {
            doctorEntity.setUpdateDate(sdfTimeZone.parse(data.getUpdated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            doctorEntity.setUpdateDate(new Date());
        }

        // The result is either an existing row holding new values not yet written, or a new
        // unsaved entity.
        return doctorEntity;

    }

    /**
     * Stores a clinic in the same table as doctors, told apart by is_clinic true. No offset,
     * schedule, coordinates or blurred avatar are set here, so an existing row keeps its old
     * values for those.
     */
    public void parseClinic(ClinicModel data, int profileId) {
       /*search id doctor by id doctor and profile_id*/
        DoctorEntity doctorEntity = getDoctorIdProfileId(data.getId(), profileId);
        if (doctorEntity == null) {
            doctorEntity = new DoctorEntity();
            doctorEntity.setId(data.getId());
            doctorEntity.setProfileId(profileId);
        }

        doctorEntity.setIsDeleted(false);
        doctorEntity.setFirstName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getFirst_name())));
        doctorEntity.setLastName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getLast_name())));
        doctorEntity.setSpecialist(StringUtil.checkNullString(data.getSpecialist()));
        doctorEntity.setWorkPhone(StringUtil.checkNullString(data.getWork_phone()));
        doctorEntity.setStatus_request(StringUtil.checkNullString(data.getStatus_request()));
        doctorEntity.setContact_phone(StringUtil.checkNullString(data.getContact_phone()));
        doctorEntity.setHomeAddress(StringUtil.checkNullString(data.getHome_address()));
        doctorEntity.setEmail(StringUtil.checkNullString(data.getEmail()));
        doctorEntity.setWork_address(StringUtil.checkNullString(data.getWork_address()));
        doctorEntity.setClinic(true);
        // Unlike doctors, which are always set active, a clinic's active flag comes from the
        // response; an inactive clinic is left out by getClinicByProfileId and
        // getAllClinicByStatusConnect.
        doctorEntity.setActive(data.is_active());
        String fullName = doctorEntity.getFirstName().isEmpty() ? doctorEntity.getLastName() : doctorEntity.getFirstName() + " " + doctorEntity.getLastName();
        doctorEntity.setFullName(fullName);
        String avatarUrl = StringUtil.checkNullString(data.getAvatar_url());
        // Stored as received, with no URL prefix, as in the one-argument parseDoctor.
        doctorEntity.setAvatarUrl(avatarUrl);
        if (!avatarUrl.isEmpty())
            APP.downloadImageCache(ctx, avatarUrl);


        try {
            doctorEntity.setCreatedDate(sdfTimeZone.parse(data.getCreated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            doctorEntity.setCreatedDate(new Date());
        }

        try {
            doctorEntity.setUpdateDate(sdfTimeZone.parse(data.getUpdated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            doctorEntity.setUpdateDate(new Date());
        }

        upsertToDatabase(doctorEntity);

    }

    /**
     * Same mapping as parseClinic, but the entity is returned without being saved.
     */
    public DoctorEntity parseGetClinic(ClinicModel data, int profileId) {
       /*search id doctor by id doctor and profile_id*/
        DoctorEntity doctorEntity = getDoctorIdProfileId(data.getId(), profileId);
        if (doctorEntity == null) {
            doctorEntity = new DoctorEntity();
            doctorEntity.setId(data.getId());
            doctorEntity.setProfileId(profileId);
        }

        doctorEntity.setIsDeleted(false);
        doctorEntity.setFirstName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getFirst_name())));
        doctorEntity.setLastName(StringUtil.capitalizeString(StringUtil.checkNullString(data.getLast_name())));
        doctorEntity.setSpecialist(StringUtil.checkNullString(data.getSpecialist()));
        doctorEntity.setWorkPhone(StringUtil.checkNullString(data.getWork_phone()));
        doctorEntity.setStatus_request(StringUtil.checkNullString(data.getStatus_request()));
        doctorEntity.setContact_phone(StringUtil.checkNullString(data.getContact_phone()));
        doctorEntity.setHomeAddress(StringUtil.checkNullString(data.getHome_address()));
        doctorEntity.setEmail(StringUtil.checkNullString(data.getEmail()));
        doctorEntity.setWork_address(StringUtil.checkNullString(data.getWork_address()));
        doctorEntity.setClinic(true);
        doctorEntity.setActive(data.is_active());
        String fullName = doctorEntity.getFirstName().isEmpty() ? doctorEntity.getLastName() : doctorEntity.getFirstName() + " " + doctorEntity.getLastName();
        doctorEntity.setFullName(fullName);
        String avatarUrl = StringUtil.checkNullString(data.getAvatar_url());
        doctorEntity.setAvatarUrl(avatarUrl);
        if (!avatarUrl.isEmpty())
            APP.downloadImageCache(ctx, avatarUrl);


        try {
            doctorEntity.setCreatedDate(sdfTimeZone.parse(data.getCreated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            doctorEntity.setCreatedDate(new Date());
        }

        try {
            doctorEntity.setUpdateDate(sdfTimeZone.parse(data.getUpdated_at()));
        } catch (Exception e) {
            e.printStackTrace();
            doctorEntity.setUpdateDate(new Date());
        }

        return doctorEntity;

    }


    /**
     * Returns the first row matching both ids, or null when none match or the query throws; the
     * parse methods treat null as a new record.
     */
    public DoctorEntity getDoctorIdProfileId(int id, int profileId) {
        List<DoctorEntity> list = new ArrayList<>();
        try {
            list = dao.queryBuilder().where().eq("id", id).and().eq("profile_id", profileId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }


    /**
     * Used by the saving parse methods and safeDeleteDoctor; errors are printed and not rethrown,
     * so callers cannot tell whether the write happened.
     */
    private void upsertToDatabase(DoctorEntity doctorEntity) {
        try {
            dao.createOrUpdate(doctorEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only when no row with this id exists; an existing row is left unchanged.
     */
    private void saveToDatabase(DoctorEntity doctorEntity) {
        try {
            dao.createIfNotExists(doctorEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row itself, matched by id, whereas softDelete and safeDeleteDoctor keep the row
     * and set its deleted flag.
     */
    public void deleteDoctorData(DoctorEntity doctorEntity) {
        try {
            dao.delete(doctorEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up by id alone, so when several profiles hold the same id, only the first row found is
     * flagged; the row is written with the insert-or-update rule.
     */
    public void safeDeleteDoctor(int id) {
        DoctorEntity doctorEntity = getDoctorById(id);
        doctorEntity.setIsDeleted(true);
        upsertToDatabase(doctorEntity);
    }

    /**
     * Flags the given object and writes it with update, which changes only a row that already
     * exists.
     */
    public void softDelete(DoctorEntity doctorEntity) {
        try {
            doctorEntity.setIsDeleted(true);
            dao.update(doctorEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row with this id across all profiles and clinic flags, deleted rows
     * included, or null when none match or on error.
     */
    public DoctorEntity getDoctorById(int id) {
        List<DoctorEntity> list = new ArrayList<>();
        try {
            list = dao.queryBuilder().where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns rows whose id is in the list and that are not flagged deleted, from any profile.
     * They are sorted by is_private ascending and then by first name ascending, so public entries
     * come first when booleans are stored as 0 and 1.
     */
    public List<DoctorEntity> getDoctorByConnectionId(List<Integer> list) {
        List<DoctorEntity> doctorEntities = new ArrayList<>();

        try {
            QueryBuilder<DoctorEntity, ?> qb = dao.queryBuilder();
            // An id stored under two profiles yields two rows in the result.
            qb.where().in("id", list).and().ne("is_deleted", true);
            qb.orderBy("is_private", true);
            qb.orderBy("first_name", true);
            doctorEntities = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return doctorEntities;
    }

    /**
     * Returns only public, non-deleted rows, sorted by first name descending because the ascending
     * argument is false.
     */
    public List<DoctorEntity> getPublicDoctorByConnectionId(List<Integer> list) {
        List<DoctorEntity> doctorEntities = new ArrayList<>();

        try {
            QueryBuilder<DoctorEntity, ?> qb = dao.queryBuilder();
            qb.where().in("id", list).and().eq("is_private", false).and().ne("is_deleted", true);
            qb.orderBy("first_name", false);
            doctorEntities = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return doctorEntities;
    }

    /**
     * LIKE with no added wildcards matches the whole name, and SQLite ignores ASCII letter case in
     * it; any % or _ inside fullName acts as a wildcard. Returns the first match or null.
     */
    public DoctorEntity getDoctorByFullName(String fullName) {
        List<DoctorEntity> list = new ArrayList<>();
        try {
            list = dao.queryBuilder().where().like("full_name", fullName).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns every row, including deleted, inactive and clinic rows of all profiles, sorted by
     * first name ascending.
     */
    public List<DoctorEntity> getAllDoctor() {
        List<DoctorEntity> list = new ArrayList<>();
        try {
            QueryBuilder<DoctorEntity, ?> qb = dao.queryBuilder();
            qb.orderBy("first_name", true);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Loads all rows first and then deletes them by their ids in one call; on a query error the
     * list is empty.
     */
    public void deleteAllDoctor() {
        List<DoctorEntity> allDoctor = getAllDoctor();
        try {
            dao.delete(allDoctor);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes only what getDoctorByProfileId returns, which is the active non-clinic rows of that
     * profile; its clinics and inactive rows stay.
     */
    public void deleteAllDoctorByProfileId(int profileId) {
        List<DoctorEntity> allDoctorByProfileId = getDoctorByProfileId(profileId);
        try {
            dao.delete(allDoctorByProfileId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the active doctors of one profile, clinics excluded, sorted by first name; rows
     * flagged deleted are not filtered out.
     */
    public List<DoctorEntity> getDoctorByProfileId(int profileId) {
        List<DoctorEntity> list = new ArrayList<>();
        try {
            QueryBuilder<DoctorEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("profile_id", profileId).and().eq("is_clinic", false).and().eq("is_active", true);
            qb.orderBy("first_name", true);
            list = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Uses the same filters plus an exact status_request match, where letter case counts under
     * SQLite's default comparison.
     */
    public List<DoctorEntity> getAllDoctorByStatusConnect(String status, int profileId) {
        List<DoctorEntity> list = new ArrayList<>();
        try {
            QueryBuilder<DoctorEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("status_request", status).and().eq("is_clinic", false).and().eq("profile_id", profileId).and().eq("is_active", true);
            qb.orderBy("first_name", true);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Clinic counterpart of getAllDoctorByStatusConnect, with identical filters except that
     * is_clinic is true.
     */
    public List<DoctorEntity> getAllClinicByStatusConnect(String status, int profileId) {
        List<DoctorEntity> list = new ArrayList<>();
        try {
            QueryBuilder<DoctorEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("status_request", status).and().eq("is_clinic", true).and().eq("profile_id", profileId).and().eq("is_active", true);
            qb.orderBy("first_name", true);
            list = qb.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the rows of the profile whose status is the literal connected, with no clinic,
     * active or deleted filter, so clinics and inactive rows are included.
     */
    public List<DoctorEntity> getDoctorConnected(int profileId) {
        List<DoctorEntity> list = new ArrayList<>();
        try {
            QueryBuilder<DoctorEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("profile_id", profileId).and().eq("status_request", "connected");
            qb.orderBy("first_name", true);
            list = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the active clinics of one profile sorted by first name ascending; rows flagged
     * deleted are still returned.
     */
    public List<DoctorEntity> getClinicByProfileId(int profileId) {
        List<DoctorEntity> list = new ArrayList<>();
        try {
            QueryBuilder<DoctorEntity, ?> qb = dao.queryBuilder();
            qb.where().eq("profile_id", profileId).and().eq("is_clinic", true).and().eq("is_active", true);
            qb.orderBy("first_name", true);
            list = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

}
