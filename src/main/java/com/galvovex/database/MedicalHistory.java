/*
 * Keeps answers to medical history questions in a local table, fills it from sync responses and
 * builds display models from it. parseMedicalHistory passes each response to TimeLine first, then
 * creates or updates the row with the same id. It either flags the row as deleted or copies the
 * answer, section, question id, notes and both question translations into it.
 * getHistoryByProfileID reads a profile's answered, non-deleted rows and looks up category and
 * question texts through MedicalSection and MedicalQuestion. It falls back to the unknown string
 * resource where texts are missing, then sorts by category and question in the device language.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.R;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.MedicalCategoryEntity;
import com.galvovex.entities.MedicalHistoryEntity;
import com.galvovex.entities.MedicalQuestionEntity;
import com.galvovex.model.Response.MedicalHistoryModel;
import com.galvovex.model.Response.MedicalHistoryResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MedicalHistory {

    /**
     * Codes kept in the status column. NO_ANSWER is also what softDelete writes, and
     * getHistoryByProfileID hides rows with that status.
     */
    public static final int YES = 1;
    public static final int NO = 2;
    public static final int NO_ANSWER = 0;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private Context ctx;
    private TimeLine timeLineDB;
    /**
     * Static, so every instance uses the helper built from the first constructor's context.
     */
    private static DBHelper dbHelper;
    protected Dao<MedicalHistoryEntity, ?> dao;

    public MedicalHistory(Context context) {
        this.ctx = context;
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        try {
            if (dao == null) {
                dao = dbHelper.getDao(MedicalHistoryEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * The timeline is updated before the history row, and the row is created or updated by its id.
     */
    public void parseMedicalHistory(MedicalHistoryResponse history){
        if(timeLineDB == null){
            timeLineDB = new TimeLine(ctx);
        }
        timeLineDB.parseMedicalHistory(history);
        MedicalHistoryEntity historyEntity = getHistoryById(history.getId());

        if(historyEntity==null){ // insert new
            historyEntity = new MedicalHistoryEntity();
            historyEntity.setId(history.getId());
            historyEntity.setProfileId(history.getProfile_id());
        }

        // A deleted row only gets its flag set; its answer, notes and texts keep their previous
        // values.
        if (StringUtil.checkNullString(history.getResource_status()).equalsIgnoreCase("deleted")) {
            historyEntity.setIsDeleted(true);
            upsertToDatabase(historyEntity);
        }else{
            historyEntity.setIsDeleted(false);
            // A missing answer is stored as NO_ANSWER, which keeps the row out of
            // getHistoryByProfileID.
            if(history.getAnswer()!=null){
                historyEntity.setStatus(history.getAnswer());
            }else{
                historyEntity.setStatus(NO_ANSWER);
            }
            historyEntity.setSectionID(history.getSection_id());
            historyEntity.setQuestionID(history.getMedical_history_question_id());
            historyEntity.setNotes(StringUtil.checkNullString(history.getNotes()));
            // The response must carry a question_translation object, because both of its texts are
            // read here without a null check.
            historyEntity.setQuestion_en(StringUtil.checkNullString(history.getQuestion_translation().getEn()));
            historyEntity.setQuestion_in(StringUtil.checkNullString(history.getQuestion_translation().getId()));
            try {
                historyEntity.setCreatedDate(sdfTimeZone.parse(history.getCreated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                historyEntity.setCreatedDate(new Date());
            }

            try {
                historyEntity.setUpdateDate(sdfTimeZone.parse(history.getUpdated_at()));
            } catch (Exception e) {
                e.printStackTrace();
                historyEntity.setUpdateDate(new Date());
            }
            upsertToDatabase(historyEntity);
        }
    }

    private void upsertToDatabase(MedicalHistoryEntity event) {

        try {
            dao.createOrUpdate(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(MedicalHistoryEntity event) {

        try {
            dao.createIfNotExists(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This soft delete does not touch is_deleted. It resets the answer to NO_ANSWER, so the row
     * stays in the table but drops out of getHistoryByProfileID. The passed object itself is
     * changed.
     */
    public void softDelete(MedicalHistoryEntity history){

        try {
            MedicalHistoryEntity up = history;
            up.setStatus(NO_ANSWER);
            dao.update(up);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public MedicalHistoryEntity getHistoryById(int id) {

        List<MedicalHistoryEntity> historyList = new ArrayList<>();
        try {
            historyList = dao.queryBuilder().where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (historyList.size() > 0) {
            return historyList.get(0);
        }
        return null;
    }

    /**
     * Returns the first row matching both the profile and the question, or null when there is none
     * or the query failed.
     */
    public MedicalHistoryEntity getHistoryByProfileandQuestionId(int profileId, int questionId) {

        List<MedicalHistoryEntity> historyList = new ArrayList<>();
        try {
            historyList = dao.queryBuilder().where().eq("profile_id", profileId).and().eq("question_id", questionId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (historyList.size() > 0) {
            return historyList.get(0);
        }
        return null;
    }

    public List<MedicalHistoryModel> getHistoryByProfileID(int profileId){
        List<MedicalHistoryEntity> historyList = new ArrayList<>();
        try {

            QueryBuilder<MedicalHistoryEntity, ?> qb = dao.queryBuilder();
            // Rows left unanswered are excluded along with deleted ones. The section_id order set
            // here is replaced by the sort at the end.
            qb.where().eq("profile_id", profileId).and().ne("is_deleted", true).and().ne("status", NO_ANSWER);
            qb.orderBy("section_id", true);
            historyList = qb.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        MedicalSection sectionDB = new MedicalSection(ctx);
        MedicalQuestion questionDB = new MedicalQuestion(ctx);

        List<MedicalHistoryModel> models = new ArrayList<>();
        for(MedicalHistoryEntity history : historyList){
            Integer question_id = history.getQuestionID();
            Integer sectionId = history.getSectionID();
            MedicalHistoryModel model = new MedicalHistoryModel();
            model.setId(history.getId());
            model.setProfile_id(history.getProfileId());
            // A row without a section gets -1 so the model never holds a null section id.
            if(history.getSectionID()==null){
                model.setSection_id(-1);
            }else{
                model.setSection_id(history.getSectionID());
            }
            model.setStatus(history.getStatus());
            model.setNotes(history.getNotes());
            model.setMedical_history_question_id(question_id);
            // Formatting a null date throws, and the catch then leaves the timestamp null in the
            // model.
            try {
                model.setCreated_at(sdfTimeZone.format(history.getCreatedDate()));
            } catch (Exception e) {
                model.setCreated_at(null);
            }

            try {
                model.setUpdated_at(sdfTimeZone.format(history.getUpdateDate()));
            } catch (Exception e) {
                model.setUpdated_at(null);
            }
            //check section title EN & IN
            if(sectionId!=null) {
                MedicalCategoryEntity medicalCategoryEntity = sectionDB.getCategoryByID(sectionId);
                if (medicalCategoryEntity != null) {
                    model.setCategory(StringUtil.checkNullString(medicalCategoryEntity.getSection_en()));
                    model.setCategory_id(StringUtil.checkNullString(medicalCategoryEntity.getSection_ind()));
                }else{
                    model.setCategory(ctx.getResources().getString(R.string.unknown));
                    model.setCategory_id(ctx.getResources().getString(R.string.unknown));
                }
            }else {
                model.setCategory(ctx.getResources().getString(R.string.unknown));
                model.setCategory_id(ctx.getResources().getString(R.string.unknown));
            }
            //check title EN & IN
            if(question_id!=null){
                MedicalQuestionEntity medicalQuestionEntity = questionDB.getQuestionById(question_id);

                // Empty defaults make a missing question row fall through to the unknown string in
                // all four fields below.
                String titleEn = "";
                String titleIn = "";
                String questionEn = "";
                String questionIn = "";
                if(medicalQuestionEntity!=null) {
                    titleEn = StringUtil.checkNullString(medicalQuestionEntity.getTitle_en());
                    titleIn = StringUtil.checkNullString(medicalQuestionEntity.getTitle_ind());
                     questionEn = StringUtil.checkNullString(medicalQuestionEntity.getQuestion_en());
                     questionIn = StringUtil.checkNullString(medicalQuestionEntity.getQuestion_ind());
                }
                if (titleEn.trim().isEmpty()) {
                    model.setTitle(ctx.getResources().getString(R.string.unknown));
                }else{
                    model.setTitle(titleEn);
                }

                if (titleIn.trim().isEmpty()) {
                    model.setTitle_id(ctx.getResources().getString(R.string.unknown));
                }else{
                    model.setTitle_id(titleIn);
                }

                if (questionEn.trim().isEmpty()) {
                    model.setQuestion(ctx.getResources().getString(R.string.unknown));
                }else{
                    model.setQuestion(questionEn);
                }

                if (questionIn.trim().isEmpty()) {
                    model.setQuestion_id(ctx.getResources().getString(R.string.unknown));
                }else{
                    model.setQuestion_id(questionIn);
                }


            }else{
                model.setTitle(ctx.getResources().getString(R.string.unknown));
                model.setTitle_id(ctx.getResources().getString(R.string.unknown));
                model.setQuestion(ctx.getResources().getString(R.string.unknown));
                model.setQuestion_id(ctx.getResources().getString(R.string.unknown));
            }

            models.add(model);
        }
        // Java reports Indonesian as "in", and in that case the category_id/question_id texts
        // drive the sort. Otherwise category/question do. Both comparators order by category first
        // and then by question, using case-sensitive compareTo, so "Zinc" sorts before "apple".
        String locale = Locale.getDefault().getLanguage();
        if (locale.equalsIgnoreCase("in")) {
            Collections.sort(models, new Comparator<MedicalHistoryModel>() {
                @Override
                public int compare(MedicalHistoryModel o1, MedicalHistoryModel o2) {
                    String name1 = o1.getCategory_id();
                    String name2 = o2.getCategory_id();
                    int res = name1.compareTo(name2);
                    if (res == 0) {
                        String letter1 = o1.getQuestion_id();
                        String letter2 = o2.getQuestion_id();
                        return letter1.compareTo(letter2);
                    } else {
                        return res;
                    }
                }
            });
        } else {
            Collections.sort(models, new Comparator<MedicalHistoryModel>() {
                @Override
                public int compare(MedicalHistoryModel o1, MedicalHistoryModel o2) {
                    String name1 = o1.getCategory();
                    String name2 = o2.getCategory();
                    int res = name1.compareTo(name2);
                    if (res == 0) {
                        String letter1 = o1.getQuestion();
                        String letter2 = o2.getQuestion();
                        return letter1.compareTo(letter2);
                    } else {
                        return res;
                    }
                }
            });
        }


        return models;
    }
}
