/*
 * Keeps batches of heart-rate readings as JSON rows that wait to be sent, and tracks whether each
 * was delivered. parseHeartRate turns one request's readings into a single row marked "false" with
 * retry "0" and returns its id. getAllHeartRateFailed expands every unsent row back into
 * individual reading objects. successHeartRate and successHeartRateProfile later mark rows as sent
 * with a timestamp, or raise their retry count. The sent flag, the timestamps and the retry count
 * are all stored as strings.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.HeartRateEntity;
import com.galvovex.model.AddHeartRateRequest;
import com.galvovex.model.Response.HeartRateModelResponse;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeartRate {

    private Context ctx;
    /**
     * Shared by all instances; the first constructor's context creates it.
     */
    private static DBHelper dbHelper;
    protected Dao<HeartRateEntity, ?> dao;
    /**
     * Created lazily by getAllHeartRateFailed, which reads the table through this second instance
     * instead of this one.
     */
    HeartRate heartRateDB;


    public HeartRate(Context context) {
        this.ctx = context;
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }

        try {
            if (dao == null) {
                dao = dbHelper.getDao(HeartRateEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    /**
     * Inserts the row, or overwrites an existing row with the same id. SQL errors are only
     * printed.
     */
    public void upsertToDatabase(HeartRateEntity profile) {

        try {
            dao.createOrUpdate(profile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(HeartRateEntity profile) {

        try {
            dao.createIfNotExists(profile);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<HeartRateEntity> getAllHeartRate() {
        List<HeartRateEntity> list = new ArrayList<>();
        try {

            list = dao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Collects readings from every row that is not marked sent, keeping table order and the stored
     * order inside each row. The size argument does not limit the result.
     */
    public ArrayList<HeartRateModelResponse> getAllHeartRateFailed(int size) {

        if (heartRateDB == null) {
            heartRateDB = new HeartRate(ctx);
        }

        ArrayList<HeartRateModelResponse> lstHRresponse = new ArrayList<>();

        boolean isTerkirim;

        List<HeartRateEntity> listHR = heartRateDB.getAllHeartRate();
        for (HeartRateEntity all : listHR) {
            // Boolean.valueOf is true only for "true" in any case, so "false", "null" or any other
            // text counts as unsent.
            isTerkirim = Boolean.valueOf(all.getIsTerkirim());
            if (!isTerkirim) {
                // The TypeToken keeps the generic list type so Gson builds HeartRateModelResponse
                // elements rather than generic maps.
                Type REVIEW_TYPE = new TypeToken<List<HeartRateModelResponse>>() {
                }.getType();
                Gson gson = new Gson();
                List<HeartRateModelResponse>data = gson.fromJson(all.getJsonHeart(), REVIEW_TYPE);

                int number = data.size();
                if (number > 0) {
                    for (int in = 0; in < data.size(); in++) {
                        lstHRresponse.add(data.get(in));
                    }
                }

            }
        }

        return lstHRresponse;
    }

    /**
     * Removes the row outright; unlike the sent flag, nothing of it remains.
     */
    public void deleteHeartRate(HeartRateEntity heartRateEntity) {
        try {
            dao.delete(heartRateEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int parseHeartRate(AddHeartRateRequest request) {
        // The save stamp uses a full month name in the default locale, in the same format markSent
        // uses for the sent stamp.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
        Date date = new Date();

        List<HeartRateEntity> listHR = getAllHeartRate();
        // With 3 rows stored, the new id starts at 4 and moves past any id already in use. Because
        // createOrUpdate is used, an id that already exists would be overwritten rather than added.
        int key = listHR.size() + 1;
        while (getHRById(key) != null) {
            key++;
        }

        HeartRateEntity profile = new HeartRateEntity();

        profile.setId(key);
        // The profile id is stored as text.
        profile.setProfileId(request.getProfile_id() + "");
        profile.setJsonHeart(new Gson().toJson(request.getHeartrates()));
        profile.setIsTerkirim("false");
        profile.setTglSimpan(simpleDateFormat.format(date));
        // The literal text "null", not a null value, marks a row that has not been sent yet.
        profile.setTglTerkirim("null");
        profile.setRetry("0");
        upsertToDatabase(profile);
        // Callers pass this id back to successHeartRate once the upload finishes.
        return key;
    }

    /**
     * Returns the first row with that id, or null when there is none or the query failed.
     * parseHeartRate relies on this null to find a free id.
     */
    public HeartRateEntity getHRById(int id) {

        HeartRateEntity hr = null;
        List<HeartRateEntity> listHR = new ArrayList<>();
        try {
            listHR = dao.queryBuilder().where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (listHR.size() > 0) {
            hr = listHR.get(0);
            return hr;
        }
        return null;
    }

    public List<HeartRateEntity> getHRByProfileId(int profileDid) {
        List<HeartRateEntity> listHR = new ArrayList<>();
        try {
            listHR = dao.queryBuilder().where().eq("profile_id", profileDid).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return listHR;
    }

    /**
     * An id with no row is silently ignored.
     */
    public void successHeartRate(int rangeId, boolean success) {
        HeartRateEntity hr = getHRById(rangeId);
        if (hr != null) {
            markSent(hr, success);
        }
    }

    /**
     * On success the row is marked sent and stamped; on failure its retry goes up by one. The
     * row is then upserted.
     */
    private void markSent(HeartRateEntity hr, boolean success) {
        if (success) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");
            Date date = new Date();
            hr.setIsTerkirim("true");
            hr.setTglTerkirim(simpleDateFormat.format(date));
        } else {
            // The stored text is parsed as a number and written back one higher, so "0" becomes
            // "1"; text that is not a number throws NumberFormatException.
            hr.setRetry((Integer.valueOf(hr.getRetry()) + 1) + "");
        }
        upsertToDatabase(hr);
    }

    /**
     * On success, every row of the profile is marked sent and stamped; on failure, each row's
     * retry goes up by one. One upsert per row.
     */
    public void successHeartRateProfile(int profileId, boolean success) {
        List<HeartRateEntity> lsthr = getHRByProfileId(profileId);
        if (lsthr.size()>0) {
            for(HeartRateEntity hr : lsthr) {
                markSent(hr, success);
            }
        }
    }
}
