/*
 * Keeps the local table of medical-history sections (categories) in step with server responses and
 * serves lookups by id. parseMedicalSection upserts the section by id and then passes each nested
 * question to MedicalQuestion.parseMedicalQuestion under that section's id. A section marked
 * deleted is soft-deleted together with every question stored under it. MedicalQuestion in turn
 * calls getCategoryByID to read section names for its result lists.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.MedicalCategoryEntity;
import com.galvovex.model.Response.MedicalHistoryQuestionResponse;
import com.galvovex.model.Response.MedicalHistorySectionResponse;
import com.galvovex.model.TranslationObject;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedicalSection {
    private Context ctx;
    protected Dao<MedicalCategoryEntity, ?> dao;
    /**
     * Static and created once from the first Context passed in. This field is separate from the
     * one in MedicalQuestion, so each class builds its own DBHelper.
     */
    private static DBHelper dbHelper;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");;

    public MedicalSection(Context ctx) {
        this.ctx = ctx;

        if (dbHelper == null)
            dbHelper = new DBHelper(ctx);

        try {
            if (dao == null) {
                dao = dbHelper.getDao(MedicalCategoryEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the existing row for the id, or a new entity carrying only the id, and then overwrites
     * it from the response. Questions missing from the response are not touched on the active
     * path.
     */
    public void parseMedicalSection(MedicalHistorySectionResponse sectionResponse) {
        MedicalCategoryEntity medicalCategoryEntity = getCategoryByID(sectionResponse.getId());
        if (medicalCategoryEntity == null) {
            medicalCategoryEntity = new MedicalCategoryEntity();
            medicalCategoryEntity.setId(sectionResponse.getId());
        }

        // The deleted path writes the flag and names but no dates, so an existing row keeps its
        // old dates.
        if (StringUtil.checkNullString(sectionResponse.getResource_status()).equalsIgnoreCase("deleted")) {
            medicalCategoryEntity.setIsDeleted(true);
            TranslationObject sectionTranslation = sectionResponse.getSection_translation();
            if (sectionTranslation != null) {
                medicalCategoryEntity.setSection_en(StringUtil.checkNullString(sectionTranslation.getEn()));
                medicalCategoryEntity.setSection_ind(StringUtil.checkNullString(sectionTranslation.getId()));
            } else {
                medicalCategoryEntity.setSection_en("Unknown");
                medicalCategoryEntity.setSection_ind("Tidak terdefinisi");
            }
            upsertToDatabase(medicalCategoryEntity);

            // questions
            List<MedicalHistoryQuestionResponse> questions = sectionResponse.getQuestions();
            // Made before the null check, because deleteQuestionBySection below still needs it
            // when the response has no questions.
            MedicalQuestion medicalQuestion = new MedicalQuestion(ctx);
            if (questions != null) {
                for (MedicalHistoryQuestionResponse question : questions) {
                    medicalQuestion.parseMedicalQuestion(question, sectionResponse.getId());
                }
            }
            // Runs after the questions are parsed, because parseMedicalQuestion resets isDeleted
            // to false for active questions. Done in this order, every question in a deleted
            // section ends up soft-deleted, including ones sent as active.
            medicalQuestion.deleteQuestionBySection(medicalCategoryEntity.getId());
        } else {
            medicalCategoryEntity.setIsDeleted(false);
            TranslationObject sectionTranslation = sectionResponse.getSection_translation();
            if (sectionTranslation != null) {
                medicalCategoryEntity.setSection_en(StringUtil.checkNullString(sectionTranslation.getEn()));
                medicalCategoryEntity.setSection_ind(StringUtil.checkNullString(sectionTranslation.getId()));
            } else {
                medicalCategoryEntity.setSection_en("Unknown");
                medicalCategoryEntity.setSection_ind("Tidak terdefinisi");
            }

            // An unparsable or null date falls back to the current device time, as in
            // MedicalQuestion.
            try {
                medicalCategoryEntity.setCreatedDate(sdfTimeZone.parse(sectionResponse.getCreated_at()));
            } catch (Exception e) {
                e.printStackTrace();

                medicalCategoryEntity.setCreatedDate(new Date());
            }

            try {
                medicalCategoryEntity.setUpdateDate(sdfTimeZone.parse(sectionResponse.getUpdated_at()));
            } catch (Exception e) {
                e.printStackTrace();

                medicalCategoryEntity.setUpdateDate(new Date());
            }

            upsertToDatabase(medicalCategoryEntity);

            // questions
            List<MedicalHistoryQuestionResponse> questions = sectionResponse.getQuestions();
            // Each question takes the response's section id, whatever section it carried before,
            // so a question can move between sections on a later sync.
            if (questions != null) {
                MedicalQuestion medicalQuestion = new MedicalQuestion(ctx);
                for (MedicalHistoryQuestionResponse question : questions) {
                    medicalQuestion.parseMedicalQuestion(question, sectionResponse.getId());
                }
            }
        }
    }

    private void upsertToDatabase(MedicalCategoryEntity medicalCategoryEntity){
        try {
            dao.createOrUpdate(medicalCategoryEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only when the id is absent and never overwrites an existing row.
     */
    private void saveToDatabase(MedicalCategoryEntity medicalCategoryEntity){
        try {
            dao.createIfNotExists(medicalCategoryEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hard delete. Errors are printed, and the questions stored under this section are left as
     * they are.
     */
    public void deleteHistoryData(MedicalCategoryEntity medicalCategoryEntity) {
        try {
            dao.delete(medicalCategoryEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flags the caller's object first, so it reads as deleted even if the update fails.
     */
    public void softDelete(MedicalCategoryEntity medicalCategoryEntity) {
        try {
            medicalCategoryEntity.setIsDeleted(true);
            dao.update(medicalCategoryEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row with this id, or null when none matches or the query fails.
     * Soft-deleted sections are returned too.
     */
    public MedicalCategoryEntity getCategoryByID(int new_id) {
        List<MedicalCategoryEntity> resultList = new ArrayList<>();
        try {
            QueryBuilder<MedicalCategoryEntity, ?> queryBuilder = dao.queryBuilder();
            Where<MedicalCategoryEntity, ?> where = queryBuilder.where();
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
     * Counts every row, soft-deleted sections included, and returns 0 on a query error.
     */
    public int getSectionCount() {
        try {
            long count = dao.countOf();
            return new Double(count).intValue();
        } catch (SQLException e) {
            return 0;
        }
    }
}
