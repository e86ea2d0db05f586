/*
 * Turns vaccine data received as a VaccineModel into VaccineEntity rows stored through an ORMLite
 * DAO, and reads them back filtered, grouped and translated. parseVaccine first passes the model
 * to TimeLine, then loads any existing row with the same id, copies fields and translation JSON
 * onto it, and upserts it. Every query logs SQLException and returns an empty list or null instead
 * of throwing. The category views call getAllCategories first, then getAllVaccineByCategory once
 * per category for the given profile.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.VaccineEntity;
import com.galvovex.model.Response.VaccineModel;
import com.galvovex.model.TranslationObject;
import com.galvovex.model.VaccineCategoryModel;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Vaccine {
    private Context ctx;
    /**
     * Static, so it is shared by all instances: the first constructor creates it, and later
     * constructors reuse it even when given a different Context.
     */
    private static DBHelper dbHelper;
    /**
     * Parses date_taken strings made of a four-digit year, two-digit month and two-digit day,
     * separated by hyphens.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Stays null if getDao throws. Every query method dereferences it, so construction must have
     * succeeded before any other call.
     */
    private Dao<VaccineEntity, ?> dao;
    /**
     * Created on the first parseVaccine call and reused after that.
     */
    private TimeLine timeLineDB;

    public Vaccine(Context ctx) {
        this.ctx = ctx;

        if (dbHelper == null)
            dbHelper = new DBHelper(ctx);
        try {
            if (dao == null)
                dao = dbHelper.getDao(VaccineEntity.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The id comes from the model, so repeated calls with the same id overwrite one row and do not
     * add rows.
     */
    public void parseVaccine(VaccineModel vaccineModel, int profileId) {
        if(timeLineDB == null){
            timeLineDB = new TimeLine(ctx);
        }

        // TimeLine gets the model before the vaccine row is written, whatever the outcome of the
        // steps below.
        timeLineDB.parseVaccine(vaccineModel, profileId);

        // Reusing the stored entity makes createOrUpdate update the row; any columns this method
        // does not set keep their stored values.
        VaccineEntity vaccineEntity = getVaccineById(vaccineModel.getId());

        if (vaccineEntity == null) {
            vaccineEntity = new VaccineEntity();
            vaccineEntity.setId(vaccineModel.getId());
        }

        vaccineEntity.setProfileId(profileId);
        vaccineEntity.setName(vaccineModel.getName());
        vaccineEntity.setCategoryName(vaccineModel.getCategory_name());

        // A null, empty or unparsable date clears the stored date. DateFormat.parse reads from the
        // start of the string, so trailing text after the date part is ignored.
        if(vaccineModel.getDate_taken() != null && !vaccineModel.getDate_taken().isEmpty()){
            try {
                vaccineEntity.setDateTaken(sdfTimeZone.parse(vaccineModel.getDate_taken()));
            } catch (Exception e){
                e.printStackTrace();
                vaccineEntity.setDateTaken(null);
            }
        }
        else{
            vaccineEntity.setDateTaken(null);
        }

        // The translation object is stored as Gson JSON text. With no translation the empty string
        // is passed on, and the translation getters treat a blank value as no translation.
        TranslationObject translationObject = vaccineModel.getCategory_name_translation();

        String categoryNameTr = "";

        if(translationObject != null){
            Gson gson = new Gson();
            String JSON = gson.toJson(translationObject);
            categoryNameTr = JSON;
        }

        vaccineEntity.setCategoryTrans(StringUtil.checkNullString(categoryNameTr));

        translationObject = vaccineModel.getName_translation();

        String nameTr = "";

        if(translationObject != null){
            Gson gson = new Gson();
            String JSON = gson.toJson(translationObject);
            nameTr = JSON;
        }

        vaccineEntity.setNameTrans(StringUtil.checkNullString(nameTr));

        vaccineEntity.setDoctor(StringUtil.checkNullString(vaccineModel.getDoctor()));

        upsertToDatabase(vaccineEntity);
    }


    /**
     * createOrUpdate inserts or updates by the entity id. A failure is only logged, so the caller
     * cannot tell that nothing was saved.
     */
    public void upsertToDatabase(VaccineEntity vaccineEntity){
        try {
            dao.createOrUpdate(vaccineEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose id column matches, or null. A SQLException also yields null, so
     * parseVaccine then builds a new entity.
     */
    public VaccineEntity getVaccineById(int vaccineId){
        List<VaccineEntity> vaccineEntityList = new ArrayList<>();

        try {
            vaccineEntityList = dao.queryBuilder().where().eq("id", vaccineId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(vaccineEntityList.size() > 0){
            return vaccineEntityList.get(0);
        }

        return null;
    }

    /**
     * Only this profile's rows whose is_deleted is not true, sorted by category_name ascending.
     * Returns an empty list on error.
     */
    public List<VaccineEntity> getVaccineByProfile(int profileId){
        List<VaccineEntity> vaccineEntityList = new ArrayList<>();

        try {
            QueryBuilder<VaccineEntity, ?> builder = dao.queryBuilder();
            builder.where().eq("profile_id", profileId)
                    .and().ne("is_deleted", true);
            builder.orderBy("category_name", true);

            vaccineEntityList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return vaccineEntityList;
    }

    /**
     * Has no profile filter, so it lists categories from every profile. GROUP BY gives one row per
     * category_name, and only that name is read from each row.
     */
    public List<String> getAllCategories(){
        List<String> listCategory = new ArrayList<>();
        List<VaccineEntity>  vaccineEntityList = new ArrayList<>();

        try {
            QueryBuilder<VaccineEntity, ?> builder = dao.queryBuilder();
            builder.where()
                    .ne("is_deleted", true);
            builder.groupBy("category_name");
            // For language "in" the sort key is the stored translation column rather than the
            // plain category name.
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
                builder.orderBy("category_translation", true);
            else
                builder.orderBy("category_name", true);

            // Secondary sort key, used only to break ties on the first key.
            builder.orderBy("date_taken", false);
            vaccineEntityList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for(int i = 0; i< vaccineEntityList.size();i++){
            listCategory.add(vaccineEntityList.get(i).getCategoryName());
        }
        return listCategory;
    }

    /**
     * Categories with no vaccines for this profile are dropped. For example, with categories A and
     * B and two vaccines for this profile in A only, the result holds one model for A. The display
     * translation comes from the first vaccine in the list.
     */
    public List<VaccineCategoryModel> getAllVaccineCategory(int profileId){
        List<VaccineCategoryModel>  vaccineModelList = new ArrayList<>();
        List<String> listCategory = getAllCategories();
        for(int i =0; i< listCategory.size();i++){
            VaccineCategoryModel vaccineCategoryModel = new VaccineCategoryModel();
            vaccineCategoryModel.setCategoryName(listCategory.get(i));
            vaccineCategoryModel.setVaccineList(getAllVaccineByCategory(profileId,listCategory.get(i)));
            if(vaccineCategoryModel.getVaccineList().size() > 0){
                vaccineCategoryModel.setCategoryTranslation(getCategoryTransLang(vaccineCategoryModel.getVaccineList().get(0)));
                vaccineModelList.add(vaccineCategoryModel);
            }
        }

        return vaccineModelList;

    }

    /**
     * For each category, returns the first vaccine with no date taken, in name order. Categories
     * where every vaccine is taken, or that are empty for this profile, add nothing.
     */
    public List<VaccineEntity> getAllVaccineCategoryForAdd(int profileId){
        List<VaccineEntity>  vaccineModelList = new ArrayList<>();
        List<String> listCategory = getAllCategories();
        for(int i =0; i< listCategory.size();i++){
            VaccineCategoryModel vaccineCategoryModel = new VaccineCategoryModel();
            vaccineCategoryModel.setCategoryName(listCategory.get(i));
            List<VaccineEntity> vaccineListCur =  getAllVaccineByCategory(profileId,listCategory.get(i));
            VaccineEntity remainingData = null;
            boolean isRemaining = false;
            // first vaccine of the category that has not been taken yet
            for(VaccineEntity vaccineEntity : vaccineListCur){
                if(vaccineEntity.getDateTaken() == null){
                    isRemaining = true;
                    remainingData = vaccineEntity;
                    break;
                }
            }
            if(isRemaining){
                vaccineModelList.add(remainingData);
            }
        }

        return vaccineModelList;

    }

    /**
     * Unlike getVaccineByProfile, there is no is_deleted condition, so rows come back whatever
     * that flag holds. The sort column depends on the device language.
     */
    public List<VaccineEntity> getAllVaccineByCategory(int profileId,String categoryName){
        List<VaccineEntity>  vaccineEntityList = new ArrayList<>();

        try {
            QueryBuilder<VaccineEntity, ?> builder = dao.queryBuilder();
            builder.where().eq("profile_id", profileId)
                    .and().eq("category_name", categoryName);
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
                builder.orderBy("name_translation", true);
            else
                builder.orderBy("name", true);
            vaccineEntityList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return vaccineEntityList;
    }

    /**
     * Exact name match within one profile. Returns the first match, or null when there is none or
     * the query fails.
     */
    public VaccineEntity getVaccineByName(int profileId,String vaccineName){
        List<VaccineEntity>  vaccineEntityList = new ArrayList<>();

        try {
            QueryBuilder<VaccineEntity, ?> builder = dao.queryBuilder();
            builder.where().eq("profile_id", profileId)
                    .and().eq("name", vaccineName);
            vaccineEntityList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(vaccineEntityList == null){
            vaccineEntityList = new ArrayList<>();
        }

        if(!vaccineEntityList.isEmpty()){
            return vaccineEntityList.get(0);
        }
        return null;
    }

    /**
     * A blank nameTrans returns the plain name. Otherwise the JSON is decoded and the field for
     * the language is read: getId for "in", getEn for any other language. If that value is empty,
     * the plain name is returned; for example, language "in" with only an English value falls back
     * to the name.
     */
    public String getTranslationNameLang(VaccineEntity vaccineEntity){
        if(StringUtil.checkNullString(vaccineEntity.getNameTrans()).trim().equalsIgnoreCase(""))
            return vaccineEntity.getName();
        Gson gson = new Gson();
        String jsonString = vaccineEntity.getNameTrans();
        TranslationObject object = gson.fromJson(jsonString, TranslationObject.class);
        String msgTranslationName = "";
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
            msgTranslationName = object.getId();
        else
            msgTranslationName = object.getEn();

        if(StringUtil.checkNullString(msgTranslationName).isEmpty())
            return vaccineEntity.getName();
        return msgTranslationName;
    }

    /**
     * Same steps as getTranslationNameLang, applied to the category translation and the category
     * name.
     */
    public String getCategoryTransLang(VaccineEntity vaccineEntity){
        if(StringUtil.checkNullString(vaccineEntity.getCategoryTrans()).trim().isEmpty())
            return vaccineEntity.getCategoryName();
        Gson gson = new Gson();
        String jsonString = vaccineEntity.getCategoryTrans();
        TranslationObject object = gson.fromJson(jsonString, TranslationObject.class);
        String msgTranslationCat = "";
        if(Locale.getDefault().getLanguage().equalsIgnoreCase("in"))
            msgTranslationCat = object.getId();
        else
            msgTranslationCat = object.getEn();
        if(StringUtil.checkNullString(msgTranslationCat).isEmpty())
            return vaccineEntity.getCategoryName();
        return msgTranslationCat;
    }

    /**
     * Distinct names across all profiles, sorted ascending. With selectColumns, only the name
     * field is filled in the returned entities.
     */
    public List<VaccineEntity> getAllVaccineName(){
        List<VaccineEntity> vaccineModelList = new ArrayList<>();
        try {
            QueryBuilder<VaccineEntity, ?> builder = dao.queryBuilder().distinct().selectColumns("name");
            builder.orderBy("name", true);
            PreparedQuery<VaccineEntity> tempQuery = builder.prepare();

            vaccineModelList = dao.query(tempQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(vaccineModelList == null)
            vaccineModelList = new ArrayList<>();

        return vaccineModelList;
    }
}
