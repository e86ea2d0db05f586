/*
 * Keeps the local table of medical-history questions in step with server responses and turns
 * stored rows back into response and search models. parseMedicalQuestion finds a row by id or
 * makes a new one, copies the response into it and writes it with createOrUpdate.
 * getQuestionBySectionId, getSampleQuestion, searchActiveSection and searchHistoryByKeyWord skip
 * soft-deleted rows, while getQuestionById does not. searchActiveSection and
 * searchHistoryByKeyWord build a MedicalSection to read category names, and searchActiveSection
 * fills each section with getSampleQuestion. Where text is chosen by language, a default locale
 * language of "in" (Java's legacy code for Indonesian) selects the _ind fields and any other
 * language selects the _en fields.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.galvovex.R;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.MedicalCategoryEntity;
import com.galvovex.entities.MedicalQuestionEntity;
import com.galvovex.model.Response.MedicalHistoryModel;
import com.galvovex.model.Response.MedicalHistoryQuestionResponse;
import com.galvovex.model.Response.MedicalHistorySectionResponse;
import com.galvovex.model.TranslationObject;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MedicalQuestion {
    private Context ctx;
    protected Dao<MedicalQuestionEntity, ?> dao;
    /**
     * Static, so every MedicalQuestion in the process reuses the helper built by the first
     * instance, whatever Context later instances pass in.
     */
    private static DBHelper dbHelper;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The Z pattern takes an RFC 822 offset, so a server timestamp must end like ".123+0700"; a
     * literal "Z" or "+07:00" makes parse throw.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");;

    /**
     * Always fetches a DAO for this instance, because dao starts null on every new object. If
     * getDao fails, the trace is printed and dao stays null.
     */
    public MedicalQuestion(Context ctx) {
        this.ctx = ctx;

        if (dbHelper == null)
            dbHelper = new DBHelper(ctx);

        try {
            if (dao == null) {
                dao = dbHelper.getDao(MedicalQuestionEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Upserts one question by its server id under sectionId. A missing row gives a fresh entity
     * carrying only the id, and a present row is overwritten field by field. Because
     * getQuestionById returns null on a query error, a read failure also leads here to a new
     * entity.
     */
    public void parseMedicalQuestion(MedicalHistoryQuestionResponse response, int sectionId) {
        MedicalQuestionEntity medicalQuestionEntity = getQuestionById(response.getId());
        if (medicalQuestionEntity == null) {
            medicalQuestionEntity = new MedicalQuestionEntity();
            medicalQuestionEntity.setId(response.getId());
        }

        // A status of "deleted" in any letter case takes the soft-delete path. The null check
        // means a missing status counts as an active question.
        if (StringUtil.checkNullString(response.getResource_status()).equalsIgnoreCase("deleted")) {
            medicalQuestionEntity.setIsDeleted(true);
            medicalQuestionEntity.setSectionID(sectionId);

            TranslationObject titleTranslation = response.getTitle_translation();
            if (titleTranslation != null) {
                medicalQuestionEntity.setTitle_en(StringUtil.checkNullString(titleTranslation.getEn()));
                medicalQuestionEntity.setTitle_ind(StringUtil.checkNullString(titleTranslation.getId()));
            } else {
                medicalQuestionEntity.setTitle_en("Unknown");
                medicalQuestionEntity.setTitle_ind("Tidak terdefinisi");
            }

            TranslationObject questionTranslation = response.getQuestion_translation();
            if (questionTranslation != null) {
                medicalQuestionEntity.setQuestion_en(StringUtil.checkNullString(questionTranslation.getEn()));
                medicalQuestionEntity.setQuestion_ind(StringUtil.checkNullString(questionTranslation.getId()));
            } else {
                medicalQuestionEntity.setQuestion_en("Unknown");
                medicalQuestionEntity.setQuestion_ind("Tidak terdefinisi");
            }

            // This path sets no created date, updated date or general flag, so an existing row
            // keeps its old values and a new row gets the entity's defaults.
            upsertToDatabase(medicalQuestionEntity);
        } else {
            medicalQuestionEntity.setIsDeleted(false);
            medicalQuestionEntity.setSectionID(sectionId);

            TranslationObject titleTranslation = response.getTitle_translation();
            if (titleTranslation != null) {
                medicalQuestionEntity.setTitle_en(StringUtil.checkNullString(titleTranslation.getEn()));
                medicalQuestionEntity.setTitle_ind(StringUtil.checkNullString(titleTranslation.getId()));
            } else {
                medicalQuestionEntity.setTitle_en("Unknown");
                medicalQuestionEntity.setTitle_ind("Tidak terdefinisi");
            }

            TranslationObject questionTranslation = response.getQuestion_translation();
            if (questionTranslation != null) {
                medicalQuestionEntity.setQuestion_en(StringUtil.checkNullString(questionTranslation.getEn()));
                medicalQuestionEntity.setQuestion_ind(StringUtil.checkNullString(questionTranslation.getId()));
            } else {
                medicalQuestionEntity.setQuestion_en("Unknown");
                medicalQuestionEntity.setQuestion_ind("Tidak terdefinisi");
            }

            // Any parse failure, including a null or badly formatted string, falls back to the
            // current device time, so the date column is always filled on this path.
            try {
                medicalQuestionEntity.setCreatedDate(sdfTimeZone.parse(response.getCreated_at()));
            } catch (Exception e) {
                e.printStackTrace();

                medicalQuestionEntity.setCreatedDate(new Date());
            }

            try {
                medicalQuestionEntity.setUpdateDate(sdfTimeZone.parse(response.getUpdated_at()));
            } catch (Exception e) {
                e.printStackTrace();

                medicalQuestionEntity.setUpdateDate(new Date());
            }

            medicalQuestionEntity.setGeneral(response.is_general());

            upsertToDatabase(medicalQuestionEntity);
        }
    }

    /**
     * createOrUpdate inserts when no row has the entity's id and updates the row when one does.
     * Errors are printed and swallowed, so callers cannot tell whether the write succeeded.
     */
    private void upsertToDatabase(MedicalQuestionEntity medicalQuestionEntity){
        try {
            dao.createOrUpdate(medicalQuestionEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createIfNotExists inserts only when the id is absent and leaves an existing row as it is,
     * unlike upsertToDatabase.
     */
    private void saveToDatabase(MedicalQuestionEntity medicalQuestionEntity){
        try {
            dao.createIfNotExists(medicalQuestionEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row outright, unlike softDelete. Any exception is caught with nothing printed,
     * so a failure leaves no trace.
     */
    public void deleteHistoryData(MedicalQuestionEntity medicalQuestionEntity) {
        try {
            dao.delete(medicalQuestionEntity);
        } catch (Exception e) {

        }
    }

    /**
     * The flag is set on the caller's object before the update, so that object reads as deleted
     * even if the write then fails.
     */
    public void softDelete(MedicalQuestionEntity medicalQuestionEntity) {
        try {
            medicalQuestionEntity.setIsDeleted(true);
            dao.update(medicalQuestionEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every question in the section deleted, one update per row. Rows already flagged are
     * matched and updated again. If the query fails, the list stays empty and nothing changes.
     */
    public void deleteQuestionBySection(int sectionID) {
        List<MedicalQuestionEntity> resultList = new ArrayList<>();
        try {
            QueryBuilder<MedicalQuestionEntity, ?> queryBuilder = dao.queryBuilder();
            Where<MedicalQuestionEntity, ?> where = queryBuilder.where();
            where.eq("section_id", sectionID);
            resultList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (resultList != null) {
            for (MedicalQuestionEntity entity : resultList) {
                softDelete(entity);
            }
        }
    }

    /**
     * Returns the first row with this id, or null. A SQLException also yields null, because the
     * list keeps its empty start value. This lookup ignores is_deleted, so soft-deleted questions
     * are still found.
     */
    public MedicalQuestionEntity getQuestionById(int new_id) {
        List<MedicalQuestionEntity> resultList = new ArrayList<>();
        try {
            QueryBuilder<MedicalQuestionEntity, ?> queryBuilder = dao.queryBuilder();
            Where<MedicalQuestionEntity, ?> where = queryBuilder.where();
            where.eq("id", new_id);
            resultList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (resultList.size() > 0)
            return resultList.get(0);
        else
            return null;
    }

    /**
     * Non-deleted questions of one section, ids ascending; empty on no match or on a query error.
     */
    public List<MedicalQuestionEntity> getQuestionBySectionId(int section_id) {
        List<MedicalQuestionEntity> resultList = new ArrayList<>();
        try {
            QueryBuilder<MedicalQuestionEntity, ?> queryBuilder = dao.queryBuilder();
            Where<MedicalQuestionEntity, ?> where = queryBuilder.where();
            where.eq("section_id", section_id).and().ne("is_deleted", true);
            queryBuilder.orderBy("id", true);
            resultList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Same filter as getQuestionBySectionId plus is_general, converted to response objects. The
     * title and question fields carry one language, and both translation objects carry both
     * languages.
     */
    public List<MedicalHistoryQuestionResponse> getSampleQuestion(int sectionID) {
        List<MedicalQuestionEntity> questions = new ArrayList<>();
        try {
            QueryBuilder<MedicalQuestionEntity, ?> queryBuilder = dao.queryBuilder();
            Where<MedicalQuestionEntity, ?> where = queryBuilder.where();
            where.eq("section_id", sectionID).and().ne("is_deleted", true).and().eq("is_general", true);
            queryBuilder.orderBy("id", true);
            questions = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        List<MedicalHistoryQuestionResponse> results = new ArrayList<>();
        if (questions != null) {
            for (MedicalQuestionEntity question : questions) {
                MedicalHistoryQuestionResponse medicalHistoryQuestionResponse = new MedicalHistoryQuestionResponse();
                medicalHistoryQuestionResponse.setId(question.getId());
                medicalHistoryQuestionResponse.setIs_general(question.getGeneral());
                // "in" is the language code Java reports for Indonesian, so Indonesian devices get
                // the _ind texts.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                    medicalHistoryQuestionResponse.setTitle(question.getTitle_ind());
                    medicalHistoryQuestionResponse.setQuestion(question.getQuestion_ind());
                } else {
                    medicalHistoryQuestionResponse.setTitle(question.getTitle_en());
                    medicalHistoryQuestionResponse.setQuestion(question.getQuestion_en());
                }

                TranslationObject title_translation = new TranslationObject();
                title_translation.setEn(question.getTitle_en());
                title_translation.setId(question.getTitle_ind());

                medicalHistoryQuestionResponse.setTitle_translation(title_translation);

                TranslationObject question_translation = new TranslationObject();
                question_translation.setEn(question.getQuestion_en());
                question_translation.setId(question.getQuestion_ind());

                medicalHistoryQuestionResponse.setQuestion_translation(question_translation);

                results.add(medicalHistoryQuestionResponse);
            }
        }

        return results;
    }

    /**
     * Lists sections that hold at least one active general question, each with its sample
     * questions. For example, general questions in sections 3 and 1 give ids [1, 3]. If section 3
     * has no category row, only section 1 is returned.
     */
    public List<MedicalHistorySectionResponse> searchActiveSection() {
        List<MedicalQuestionEntity> entities = new ArrayList<>();
        try {
            // Only section_id is selected, so each returned entity carries just its section id.
            // DISTINCT yields one entity per section.
            QueryBuilder<MedicalQuestionEntity, ?> queryBuilder = dao.queryBuilder().distinct().selectColumns("section_id");
            Where<MedicalQuestionEntity, ?> where = queryBuilder.where();
            where.ne("is_deleted", true).and().eq("is_general", true);
            queryBuilder.orderBy("section_id", true);
            PreparedQuery<MedicalQuestionEntity> query = queryBuilder.prepare();
            entities = dao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (entities == null)
            entities= new ArrayList<>();

        ArrayList<Integer> results = new ArrayList<>();
        for (MedicalQuestionEntity entity : entities) {
            results.add(entity.getSectionID());
        }

        // No active general questions gives an empty list without building a MedicalSection.
        if (results.size() > 0) {
            MedicalSection medicalSection = new MedicalSection(ctx);
            List<MedicalHistorySectionResponse> models = new ArrayList<>();
            for (Integer r: results) {
                MedicalCategoryEntity medicalCategoryEntity = medicalSection.getCategoryByID(r);
                if (medicalCategoryEntity != null) {
                    MedicalHistorySectionResponse sectionResponse = new MedicalHistorySectionResponse();
                    sectionResponse.setId(medicalCategoryEntity.getId());
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                        sectionResponse.setSection(medicalCategoryEntity.getSection_ind());
                    } else {
                        sectionResponse.setSection(medicalCategoryEntity.getSection_en());
                    }

                    TranslationObject section_translation = new TranslationObject();
                    section_translation.setEn(medicalCategoryEntity.getSection_en());
                    section_translation.setId(medicalCategoryEntity.getSection_ind());

                    sectionResponse.setSection_translation(section_translation);
                    sectionResponse.setQuestions(getSampleQuestion(r));

                    models.add(sectionResponse);
                }
            }

            return models;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Searches titles in the current language and skips question ids already in historyExisted. A
     * null list counts as empty.
     */
    public List<MedicalHistoryModel> searchHistoryByKeyWord(String keyword, ArrayList<Integer> historyExisted) {
        if (historyExisted == null)
            historyExisted = new ArrayList<>();

        List<MedicalQuestionEntity> entityResult = new ArrayList<>();
        try {
            QueryBuilder<MedicalQuestionEntity, ?> queryBuilder = dao.queryBuilder();
            // The keyword is wrapped in % on both sides, so "flu" matches any title containing it,
            // such as "Influenza". An empty keyword gives "%%" and matches every non-null title,
            // and a null keyword becomes "%null%" through string concatenation.
            Where<MedicalQuestionEntity, ?> where = queryBuilder.where();

            // the keyword is bound as an argument, not pasted into the SQL
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                where.ne("is_deleted", true).and().like("title_ind", new SelectArg("%" + keyword + "%"));
                queryBuilder.orderBy("section_id", true);
                queryBuilder.orderBy("title_ind", true);
            } else {
                where.ne("is_deleted", true).and().like("title_en", new SelectArg("%" + keyword + "%"));
                queryBuilder.orderBy("section_id", true);
                queryBuilder.orderBy("title_en", true);
            }

            entityResult = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // A failed query leaves the list empty, which ends here with an empty result.
        if (entityResult.size() > 0) {
            MedicalSection medicalSection = new MedicalSection(ctx);
            List<MedicalHistoryModel> models = new ArrayList<>();
            for (MedicalQuestionEntity entity : entityResult) {
                // indexOf boxes the int id and compares with equals, so historyExisted [5] against
                // rows 5 and 7 keeps only 7.
                if (!(historyExisted.indexOf(entity.getId()) >= 0)) {
                    MedicalHistoryModel model = new MedicalHistoryModel();
                    model.setSection_id(entity.getSectionID());
                    // get category name
                    MedicalCategoryEntity medicalCategoryEntity = medicalSection.getCategoryByID(entity.getSectionID());
                    if (medicalCategoryEntity != null) {
                        // category holds the English section name and category_id holds the
                        // section_ind value, matching the title/title_id and question/question_id
                        // pairs below.
                        model.setCategory(StringUtil.checkNullString(medicalCategoryEntity.getSection_en()));
                        model.setCategory_id(StringUtil.checkNullString(medicalCategoryEntity.getSection_ind()));
                    } else {
                        // Without a category row, both language slots get the same localized
                        // "unknown" resource string.
                        model.setCategory(ctx.getResources().getString(R.string.unknown));
                        model.setCategory_id(ctx.getResources().getString(R.string.unknown));
                    }

                    model.setTitle(StringUtil.checkNullString(entity.getTitle_en()));
                    model.setTitle_id(StringUtil.checkNullString(entity.getTitle_ind()));
                    model.setQuestion(StringUtil.checkNullString(entity.getQuestion_en()));
                    model.setQuestion_id(StringUtil.checkNullString(entity.getQuestion_ind()));
                    model.setMedical_history_question_id(entity.getId());

                    models.add(model);
                }
            }

            // This in-memory sort replaces the database order by section_id and title. The result
            // is ordered by category name, then by question text, in the chosen language.
            // String.compareTo is case-sensitive, so "Zinc" sorts before "allergy".
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                Collections.sort(models, new Comparator<MedicalHistoryModel>() {
                    @Override
                    public int compare(MedicalHistoryModel medicalHistoryModel, MedicalHistoryModel t1) {
                        int comparison = medicalHistoryModel.getCategory_id().compareTo(t1.getCategory_id());
                        if (comparison == 0)
                            return medicalHistoryModel.getQuestion_id().compareTo(t1.getQuestion_id());
                        else
                            return comparison;
                    }
                });
            } else {
                Collections.sort(models, new Comparator<MedicalHistoryModel>() {
                    @Override
                    public int compare(MedicalHistoryModel medicalHistoryModel, MedicalHistoryModel t1) {
                        int comparison = medicalHistoryModel.getCategory().compareTo(t1.getCategory());
                        if (comparison == 0)
                            return medicalHistoryModel.getQuestion().compareTo(t1.getQuestion());
                        else
                            return comparison;
                    }
                });
            }

            return models;
        } else {
            return new ArrayList<>();
        }
    }
}
