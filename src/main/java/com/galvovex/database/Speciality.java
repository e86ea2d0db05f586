/*
 * Stores specialities from server responses in a local table and looks them up by id or by name.
 * parseSpeciality merges one response into an existing or new entity, turns its name translations
 * into a JSON string with Gson, parses its created and updated timestamps, and upserts the row.
 * getSpecialityTranslation reverses that path: it finds a row by name, reads the JSON back and
 * picks the Indonesian or English text by device language, falling back to the stored name. The
 * static DBHelper is shared across instances, and SQL errors are printed and yield empty results.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.SpecialityEntity;
import com.galvovex.model.Response.SpecialityItemResponse;
import com.galvovex.model.TranslationObject;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Speciality {
    /**
     * Expects a timestamp with milliseconds and a numeric offset such as +0700, with T as a
     * literal separator; SimpleDateFormat is not thread-safe, so one instance should not be used
     * from several threads at once.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static DBHelper dbHelper;
    private Dao<SpecialityEntity, ?> dao;
    private Context ctx;

    public Speciality(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }

        try {
            if (dao == null) {
                dao = dbHelper.getDao(SpecialityEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void parseSpeciality(SpecialityItemResponse obj) {
        SpecialityEntity temp = getSpecialityById(obj.getId());
        // Recorded before temp is replaced, so the created-date fallback below can tell whether
        // the row already existed.
        boolean isNewSpeciality = temp == null;

        if (temp == null) {
            temp = new SpecialityEntity();
            temp.setId(obj.getId());
        }

        temp.setName(obj.getName());

        TranslationObject dataObject = obj.getName_translation();
        // Stays empty when there is no translation object, and getSpecialityTranslation reads an
        // empty value as "no translation".
        String jsonTransName = "";
        if (dataObject != null) {
            jsonTransName = new Gson().toJson(dataObject);
        }
        temp.setTransName(StringUtil.checkNullString(jsonTransName));

        // A missing or unparsable timestamp gives a new row the current time, so such rows sort as
        // newest in getNewAllSpeciality; an existing row keeps its date.
        try {
            Date date = sdfTimeZone.parse(obj.getCreated_at());
            temp.setCreatedDate(date);
        } catch (Exception e) {
            e.printStackTrace();
            if (isNewSpeciality) {
                temp.setCreatedDate(new Date());
            }
        }

        // Unlike the created date, a bad or missing updated timestamp always falls back to the
        // current time, whether the row is new or not.
        try {
            Date date = sdfTimeZone.parse(obj.getUpdated_at());
            temp.setUpdateDate(date);
        } catch (Exception e) {
            e.printStackTrace();
            temp.setUpdateDate(new Date());
        }

        upsertToDatabase(temp);
    }

    //save to db
    public void upsertToDatabase(SpecialityEntity obj) {
        try {
            dao.createOrUpdate(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<SpecialityEntity> getNewAllSpeciality() {
        List<SpecialityEntity> resultFeeds = new ArrayList<>();
        try {
            QueryBuilder<SpecialityEntity, ?> builder = dao.queryBuilder();
            // false means descending, so the newest created_date comes first.
            builder.orderBy("created_date",false);
            resultFeeds = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultFeeds;
    }

    public List<SpecialityEntity> getAllSpeciality() {
        List<SpecialityEntity> resultFeeds = new ArrayList<>();
        try {
            QueryBuilder<SpecialityEntity, ?> builder = dao.queryBuilder();
            resultFeeds = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultFeeds;
    }

    public SpecialityEntity getSpecialityById(int id) {
        List<SpecialityEntity> myFeed = new ArrayList<>();
        try {
            myFeed = dao.queryBuilder().where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (myFeed.size() > 0) {
            return myFeed.get(0);
        } else {
            return null;
        }
    }

    public SpecialityEntity getSpecialityByName(String name) {
        List<SpecialityEntity> myFeed = new ArrayList<>();
        try {
            // LIKE is given the name as the pattern with no wildcards added, so any % or _ inside
            // name match other characters; the first match is returned, or null.
            myFeed = dao.queryBuilder().where().like("name", name).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (myFeed.size() > 0) {
            return myFeed.get(0);
        } else {
            return null;
        }
    }


    /**
     * Example: for a row named X whose translation JSON holds id "Y" and en "Z", an Indonesian
     * device gets Y and any other gets Z; an empty chosen text gives X, and a name with no row is
     * returned unchanged.
     */
    public String getSpecialityTranslation(String name) {
        SpecialityEntity temp = getSpecialityByName(name);
        if (temp == null) {
            return name;
        } else if (StringUtil.checkNullString(temp.getTransName()).trim().isEmpty()) {
            return temp.getName();
        } else {
            String json = temp.getTransName();
            TranslationObject dataObject = new Gson().fromJson(json, TranslationObject.class);
            String result;
            // "in" is the legacy language code for Indonesian
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                result = dataObject.getId();
            } else result = dataObject.getEn();
            // Covers a translation object that lacks text for the chosen language.
            if(StringUtil.checkNullString(result).isEmpty()){
                return temp.getName();
            }
            return result;
        }
    }
}
