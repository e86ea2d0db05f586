/*
 * Keeps a local timeline table of TimeLineEntity rows in step with synced health data (surgeries,
 * allergies, medications, vaccines, medical-history answers, charts, records and journal events)
 * and serves filtered, ordered and paged reads of it. Each parse method finds the existing row by
 * source id and source constant through getTimelineByFID, or builds a new one. It then deletes the
 * row when the source marks it gone, or fills in dates, type and the two subtype texts and upserts
 * it. Every day-level date is cut to midnight by convertDateData so that rows group per day, and
 * the read methods filter and sort on that column. Database errors are printed and swallowed, so
 * callers get null, empty or zero results instead of exceptions.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galvovex.R;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.TimeLineEntity;
import com.galvovex.model.Response.AllergyModel;
import com.galvovex.model.Response.MedicalHistoryResponse;
import com.galvovex.model.Response.SyncEventResponse;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.model.Response.VaccineModel;
import com.galvovex.model.Response.surgery.SurgeryResponse;
import com.galvovex.util.LanguageUtil;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeLine {
    protected Dao<TimeLineEntity, ?> dao;
    /**
     * Shared by every instance: the helper is built once with the first Context given, and later
     * instances reuse it. The DAO, the formatters and the context belong to each instance.
     */
    private static DBHelper dbHelper;
    private Context ctx;
    private MedicalQuestion questionDB;

    /**
     * These values go into the entity's table field. Together with the source id they form the
     * lookup key, so the same id coming from two sources gives two separate rows.
     */
    public static final String MEDICATION = "Medication";
    public static final String RECORD = "Record";
    public static final String STATISTIC = "Statistic";
    public static final String VACCINE = "Vaccine";
    public static final String JOURNAL = "Journal";
    public static final String ALLERGY = "Allergy";
    public static final String MEDICAL_HISTORY = "MedicalHistory";
    public static final String SURGERY = "Surgery";


    /**
     * sdf reads date-only fields. sdfTimeZone reads full timestamps, and its Z expects a numeric
     * offset such as +0700. A string in any other form fails to parse, and the callers then fall
     * back silently to their default date.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Drops trailing zeros and keeps at most two decimals: 80.0 prints as 80 and 72.456 as 72.46.
     */
    DecimalFormat decimalFormat = new DecimalFormat("0.##");

    /**
     * If getDao throws, the error is only printed and the instance is left without a DAO.
     */
    public TimeLine(Context ctx) {
        this.ctx = ctx;
        if(dbHelper==null)
            dbHelper = new DBHelper(this.ctx);

        try {
            if (dao == null) {
                dao = dbHelper.getDao(TimeLineEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //region ===== S U R G E R Y ======
    public void parseSurgery(SurgeryResponse model) {
        // This method has no deletion branch: a surgery response is always written. Removal goes
        // only through deleteSurgeryTimeline.
        TimeLineEntity timelineDB = getTimelineByFID(model.getId(), SURGERY);

        if (timelineDB == null) {
            timelineDB = new TimeLineEntity();
            timelineDB.setF_ID(model.getId());
            timelineDB.setProfId(model.getProfileId());
            timelineDB.setTable(SURGERY);
        }

        // When the date string does not parse, the current time is kept and used for both
        // createdDate and the day-level date.
        Date date = new Date();
        try {
            date = sdfTimeZone.parse(model.getDate());
        } catch (Exception e) {
        }
        timelineDB.setCreatedDate(date);

        try {
            date = sdfTimeZone.parse(model.getDate());
        } catch (Exception e) {
        }
        timelineDB.setDate(convertDateData(date));

        timelineDB.setType(LanguageUtil.getBaseTimelineTypeAPI(ctx, ctx.getResources().getString(R.string.timeline_surgery)));

        // The surgery name is passed through the allergy translation helpers to get the text for
        // subType and the text for subTypeTrans.
        String nameMed = StringUtil.checkNullString(model.getName());
        String English = LanguageUtil.translateEnglishAllergyAPI(ctx, nameMed);
        String Indonesia = LanguageUtil.translateIndoAllergyAPI(ctx, nameMed);

        timelineDB.setSubType(English);
        timelineDB.setSubTypeTrans(Indonesia);
        // Tags are reset on every write, so any earlier tag on an existing row is overwritten.
        timelineDB.setTags("");
        upsertToDatabase(timelineDB);
    }

    public void deleteSurgeryTimeline(int surgeryID) {
        TimeLineEntity data = getTimelineByFID(surgeryID, SURGERY);
        if (data != null)
            deleteData(data);
    }
    //endregion

    //region ===== A L L E R G Y ======
    public void parseAllergy(AllergyModel model) {
        TimeLineEntity timelineDB = getTimelineByFID(model.getId(), ALLERGY);

        // isnew marks that no row was stored. A deleted status for an unknown id then does
        // nothing, instead of calling delete on an entity that was never saved.
        boolean isnew = false;
        if (timelineDB == null) {
            isnew = true;
            timelineDB = new TimeLineEntity();
            timelineDB.setF_ID(model.getId());
            timelineDB.setProfId(model.getProfile_id());
            timelineDB.setTable(ALLERGY);
        }

        boolean markDelete = false;
        String resource_status = StringUtil.checkNullString(model.getResource_status());
        // The comparison ignores case, so Deleted and DELETED also remove the row.
        if (resource_status.equalsIgnoreCase("deleted")) {
            markDelete = true;
        }

        if (markDelete) {
            if (!isnew) {
                deleteData(timelineDB);
            }
        } else {

            Date date = new Date();
            try {
                date = sdfTimeZone.parse(model.getCreated_at());
            } catch (Exception e) {
            }
            timelineDB.setCreatedDate(date);


            // The day date comes from updated_at and createdDate from created_at. If updated_at
            // fails to parse, date still holds the created_at value (or now, if both failed), and
            // the row lands on the creation day.
            try {
                date = sdfTimeZone.parse(model.getUpdated_at());
            } catch (Exception e) {
            }
            timelineDB.setDate(convertDateData(date));

            timelineDB.setType(LanguageUtil.getBaseTimelineTypeAPI(ctx, ctx.getResources().getString(R.string.timeline_allergy)));

            String nameMed = StringUtil.checkNullString(model.getName());
            String English = LanguageUtil.translateEnglishAllergyAPI(ctx, nameMed);
            String Indonesia = LanguageUtil.translateIndoAllergyAPI(ctx, nameMed);

            timelineDB.setSubType(English);
            timelineDB.setSubTypeTrans(Indonesia);
            timelineDB.setTags("");
            upsertToDatabase(timelineDB);
        }
    }

    public void deleteAllergyTimeline(int allergyID) {
        TimeLineEntity data = getTimelineByFID(allergyID, ALLERGY);
        if (data != null)
            deleteData(data);
    }

    //endregion

    //region ===== M E D I C A T I O N ======
    public void parseMedication(SyncMedicationResponse model) {
        TimeLineEntity timelineDB = getTimelineByFID(model.getId(), MEDICATION);

        boolean isnew = false;
        if (timelineDB == null) {
            isnew = true;
            timelineDB = new TimeLineEntity();
            timelineDB.setF_ID(model.getId());
            timelineDB.setProfId(model.getProfile_id());
            timelineDB.setTable(MEDICATION);
        }

        boolean markDelete = false;
        String resource_status = StringUtil.checkNullString(model.getResource_status());
        if (resource_status.equalsIgnoreCase("deleted")) {
            markDelete = true;
        }

        if (markDelete) {
            if (!isnew) {
                deleteData(timelineDB);
            }
        } else {

            Date date = new Date();
            try {
                date = sdfTimeZone.parse(model.getCreated_at());
            } catch (Exception e) {
            }
            // Both dates come from created_at, so a medication shows on the day it was created and
            // not on the day it was last changed.
            timelineDB.setCreatedDate(date);
            timelineDB.setDate(convertDateData(date));

            timelineDB.setType(LanguageUtil.getBaseTimelineTypeAPI(ctx, ctx.getResources().getString(R.string.timeline_medication)));
            // The name is stored as it is in both subtype fields; no translation is applied here.
            timelineDB.setSubType(StringUtil.checkNullString(model.getName()));
            timelineDB.setSubTypeTrans(StringUtil.checkNullString(model.getName()));
            timelineDB.setTags("");
            upsertToDatabase(timelineDB);
        }


    }

    public void deleteMedicationTimeline(int medicationID) {
        TimeLineEntity data = getTimelineByFID(medicationID, MEDICATION);
        if (data != null)
            deleteData(data);
    }
    //endregion

    //region ===== V A C C I N E ======
    public void parseVaccine(VaccineModel model, int profileID) {

        APP.logError("PARSE TIMELINE VACCINE " + model.getName());

        TimeLineEntity timelineDB = getTimelineByFID(model.getId(), VACCINE);

        boolean isnew = false;
        if (timelineDB == null) {
            isnew = true;
            timelineDB = new TimeLineEntity();
            timelineDB.setF_ID(model.getId());
            timelineDB.setProfId(profileID);
            timelineDB.setTable(VACCINE);
        }


        boolean markDelete = false;
        // A date_taken that is empty or only spaces counts as deletion, so an existing row for
        // this vaccine is removed.
        String dateTaken = StringUtil.checkNullString(model.getDate_taken());
        if (dateTaken.trim().isEmpty()) {
            markDelete = true;
        }

        if (markDelete) {
            if (!isnew) {
                deleteData(timelineDB);
            }
        } else {

            Date date = new Date();
            try {
                // Uses the date-only pattern. If parsing fails, the current time is used for both
                // dates.
                date = sdf.parse(model.getDate_taken());
            } catch (Exception e) {
            }

            timelineDB.setCreatedDate(date);
            timelineDB.setDate(convertDateData(date));

            timelineDB.setType(LanguageUtil.getBaseTimelineTypeAPI(ctx,
                    ctx.getResources().getString(R.string.timeline_vaccine)));

            String eng = "";
            String and = "";
            // Without a name_translation both subtype fields are stored as empty strings.
            if (model.getName_translation() != null) {
                eng = StringUtil.checkNullString(model.getName_translation().getEn());
                and = StringUtil.checkNullString(model.getName_translation().getId());
            }
            timelineDB.setSubType(eng);
            timelineDB.setSubTypeTrans(and);
            timelineDB.setTags("");

            APP.logError("PARSE TIMELINE VACCINE " + eng);

            upsertToDatabase(timelineDB);
        }
    }
    //endregion

    //region ===== M E D I C A L   H I S T O R Y======
    public void parseMedicalHistory(MedicalHistoryResponse model) {
        TimeLineEntity timelineDB = getTimelineByFID(model.getId(), MEDICAL_HISTORY);

        boolean isnew = false;
        if (timelineDB == null) {
            isnew = true;
            timelineDB = new TimeLineEntity();
            timelineDB.setF_ID(model.getId());
            timelineDB.setProfId(model.getProfile_id());
            timelineDB.setTable(MEDICAL_HISTORY);
        }

        String resource_status = StringUtil.checkNullString(model.getResource_status());
        // An answer of 0 is handled exactly like a deleted status, so a question answered 0
        // removes any stored row.
        if (model.getAnswer() != null && model.getAnswer() == 0) {
            resource_status = "deleted";
        }

        if (resource_status.equalsIgnoreCase("deleted")) {
            if (!isnew) {
                deleteData(timelineDB);
            }
        } else {

            Date date = new Date();
            try {
                date = sdfTimeZone.parse(model.getCreated_at());
            } catch (Exception e) {
            }
            timelineDB.setCreatedDate(date);

            // As with allergies, a failed updated_at parse leaves the created_at value (or now) in
            // date.
            try {
                date = sdfTimeZone.parse(model.getUpdated_at());
            } catch (Exception e) {
            }
            timelineDB.setDate(convertDateData(date));

            timelineDB.setType(LanguageUtil.getBaseTimelineTypeAPI(ctx, ctx.getResources().getString(R.string.timeline_history)));

            model.getMedical_history_question_id();
            String Eng = "";
            String anData = "";

            if (model.getQuestion_translation().getEn() != null) {
                Eng = StringUtil.checkNullString(model.getQuestion_translation().getEn());
            }
            if (model.getQuestion_translation().getId() != null) {
                anData = StringUtil.checkNullString(model.getQuestion_translation().getId());
            }

            timelineDB.setSubType(Eng);
            timelineDB.setSubTypeTrans(anData);
            timelineDB.setTags("");


            // 1 stores YES and 2 stores NO. A null answer, or any value other than 0, 1 or 2,
            // leaves value untouched, so an existing row keeps its earlier value and a new row
            // keeps none.
            if (model.getAnswer() != null) {
                switch (model.getAnswer()) {
                    case 1:
                        timelineDB.setValue("YES");
                        break;
                    case 2:
                        timelineDB.setValue("NO");
                        break;
                    default:
                        break;
                }
            }
            upsertToDatabase(timelineDB);
        }


    }
    //endregion

    //region ===== C H A R T======
    public void parseChart(ChartEntity chart) {

        TimeLineEntity timelineDB = getTimelineByFID(chart.getId(), STATISTIC);

        boolean isNew = false;
        if (timelineDB == null) {
            timelineDB = new TimeLineEntity();
            timelineDB.setF_ID(chart.getId());
            timelineDB.setProfId(chart.getProfileID());
            timelineDB.setTable(STATISTIC);
            isNew = true;
        }

        boolean markDeleted = false;

        // A hidden chart is removed from the timeline just like a deleted one.
        if (chart.isDeleted() || chart.isHidden()) {
            markDeleted = true;
        }

        if (markDeleted) {
            if (!isNew) {
                deleteData(timelineDB);
            }
        } else {
            // The chart already holds Date objects, so no string parsing is done. The day date
            // falls back to the created date when the chart has no date of its own.
            Date date = chart.getCreatedDate();
            timelineDB.setCreatedDate(date);

            date = chart.getDate();
            if (date == null) {
                date = chart.getCreatedDate();
            }
            timelineDB.setDate(convertDateData(date));

            timelineDB.setType(LanguageUtil.getBaseTimelineTypeAPI(ctx, ctx.getResources().getString(R.string.timeline_statistik)));

            String eng = StringUtil.checkNullString(chart.getName());
            String idn = StringUtil.checkNullString(chart.getIdName());

            timelineDB.setSubType(eng);
            timelineDB.setSubTypeTrans(idn);

            // Worked value: " 80.0 " trims and parses to 80 and formats as 80. An empty value
            // becomes N/A, which fails the parse and stays N/A. The metrics text is then added
            // after a space, e.g. 80 kg.
            String value = StringUtil.checkNullString(chart.getValues());
            if (value.trim().isEmpty())
                value = "N/A";
            try {
                value = value.trim();
                double dbValue = Double.parseDouble(value);
                value = "" + decimalFormat.format(dbValue);
            } catch (Exception e) {
            }

            value = value + " " + StringUtil.checkNullString(chart.getMetrics());

            timelineDB.setValue(value);
            timelineDB.setTags("");
            upsertToDatabase(timelineDB);
        }
    }

    public void deleteChartTimeline(int chartID) {
        TimeLineEntity data = getTimelineByFID(chartID, STATISTIC);
        if (data != null)
            deleteData(data);
    }

    //endregion

    //region ===== R E C O R D ======
    public void parseRecord(SyncRecordResponse model) {
        TimeLineEntity timelineDB = getTimelineByFID(model.getId(), RECORD);


        boolean isnew = false;
        if (timelineDB == null) {
            isnew = true;
            timelineDB = new TimeLineEntity();
            timelineDB.setF_ID(model.getId());
            timelineDB.setProfId(model.getProfile_id());
            timelineDB.setTable(RECORD);
        }

        String RecordType = StringUtil.checkNullString(model.getType());
        String resource_status = StringUtil.checkNullString(model.getResource_status());

        //Medication records are kept off the timeline
        if (RecordType.equalsIgnoreCase("Medication")) {
            resource_status = "deleted";
        }

        // Because of the forced status above, a row stored earlier is also removed if the record's
        // type later changes to Medication.
        if (resource_status.equalsIgnoreCase("deleted")) {
            if (!isnew) {
                deleteData(timelineDB);
            }
        } else {
            Date date = new Date();
            try {
                date = sdfTimeZone.parse(model.getCreated_at());
            } catch (Exception e) {
            }
            timelineDB.setCreatedDate(date);

            // The day date comes from the date-only date field. If that fails to parse, date keeps
            // the created_at value (or now).
            try {
                date = sdf.parse(model.getDate());
            } catch (Exception e) {
            }
            timelineDB.setDate(convertDateData(date));


            timelineDB.setType(LanguageUtil.getBaseTimelineTypeAPI(ctx, ctx.getResources().getString(R.string.timeline_medbook)));
            String Subtype = StringUtil.checkNullString(model.getSubtype());

            // A non-blank subtype overrides the type for display. With type Lab and subtype Blood,
            // the translators receive Blood; with an empty subtype they receive Lab.
            if (!Subtype.trim().isEmpty()) {
                RecordType = Subtype;
            }

            // Only a truly empty string becomes Miscellaneous. A type made of spaces, with a blank
            // subtype, is passed on unchanged.
            if (RecordType.isEmpty()) RecordType = "Miscellaneous";

            String eng = LanguageUtil.translateEnglishRecordTypeAPI(ctx, RecordType);
            String anData = LanguageUtil.translateIndonesiaRecordTypeAPI(ctx, RecordType);

            timelineDB.setSubType(eng);
            timelineDB.setSubTypeTrans(anData);

            // Records store their event_type as tags, unlike most other sources, which clear the
            // tags.
            timelineDB.setTags(model.getEvent_type());
            upsertToDatabase(timelineDB);
        }
    }

    public void deleteRecordData(int recordID) {
        TimeLineEntity existing = getTimelineByFID(recordID, RECORD);
        if (existing != null) {
            deleteData(existing);
        }
    }
    //endregion

    //region ===== J O U R N A L ======
    public void parseEvent(SyncEventResponse model) {
        TimeLineEntity timelineDB = getTimelineByFID(model.getId(), JOURNAL);

        boolean isnew = false;
        if (timelineDB == null) {
            isnew = true;
            timelineDB = new TimeLineEntity();

            timelineDB.setF_ID(model.getId());
            timelineDB.setProfId(model.getProfile_id());
            timelineDB.setTable(JOURNAL);
        }

        String resource_status = StringUtil.checkNullString(model.getResource_status());
        if (resource_status.equalsIgnoreCase("deleted")) {
            if (!isnew) {
                deleteData(timelineDB);
            }
        } else {

            Date date = new Date();
            try {
                date = sdfTimeZone.parse(model.getCreated_at());
            } catch (Exception e) {
            }
            timelineDB.setCreatedDate(date);

            try {
                date = sdf.parse(model.getDate());
            } catch (Exception e) {
            }
            timelineDB.setDate(convertDateData(date));

            timelineDB.setType(LanguageUtil.getBaseTimelineTypeAPI(ctx, ctx.getResources().getString(R.string.timeline_journal)));
            String title = StringUtil.checkNullString(model.getTitle());
            // A blank title becomes others, which matches none of the cases below and ends in the
            // Other branch.
            if (title.trim().isEmpty()) {
                title = "others";
            }

            String eng = "";
            String anData = "";
            // Matching ignores case, so MEDICAL_CHECKUP also maps to Medical Check-up. Any unknown
            // title maps to Other.
            if (title.equalsIgnoreCase("consultation")) {
                eng = "Doctor Consultation";
                anData = "Konsultasi Dokter";
            } else if (title.equalsIgnoreCase("medical_checkup")) {
                eng = "Medical Check-up";
                anData = "Pemeriksaan Medis";
            } else if (title.equalsIgnoreCase("surgery")) {
                eng = "Surgery";
                anData = "Operasi";
            } else if (title.equalsIgnoreCase("hospitalized")) {
                eng = "Hospitalized";
                anData = "Rawat Inap";
            } else {
                eng = "Other";
                anData = "Lainnya";
            }

            timelineDB.setSubType(eng);
            timelineDB.setSubTypeTrans(anData);

            // Journal rows carry the event header as their tag.
            String hiddenTag = model.getEvent_header();
            timelineDB.setTags(hiddenTag);

            APP.logError("RESPONSE SYNC EVENT SAVE TIMELINE : " + timelineDB.getSubType() + " - " + timelineDB.getDate() + " - " + timelineDB.getCreatedDate());

            upsertToDatabase(timelineDB);
        }

    }

    public void deleteEventData(int jrnID) {
        TimeLineEntity jrnExist = getTimelineByFID(jrnID, JOURNAL);
        if (jrnExist != null)
            deleteData(jrnExist);
    }

    //endregion

    //region ===DATABASE STATEMENT===
    private void upsertToDatabase(TimeLineEntity obj) {
        // ORMLite's createOrUpdate inserts when the entity's id is not yet stored and updates
        // otherwise. This is why parse methods can reuse the row from getTimelineByFID. An
        // SQLException is printed and the write is lost.
        try {
            dao.createOrUpdate(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the time to midnight in the device's default time zone on the same calendar day:
     * 14:35:10.250 becomes 00:00:00.000. The equality and range filters on date below depend on
     * all stored dates having this form.
     */
    private Date convertDateData(Date dataDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dataDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * createIfNotExists inserts only when no row with the entity's id exists, and otherwise leaves
     * the stored row as it is.
     */
    private void saveToDatabase(TimeLineEntity obj) {
        try {
            dao.createIfNotExists(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the entity's id, so the entity must have been loaded from or saved to the table.
     */
    public void deleteData(TimeLineEntity timeLineEntity) {
        try {
            dao.delete(timeLineEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region ===GET DATA===

    public TimeLineEntity getTimelineByFID(int FID, String tableName) {
        // Matches the table_id and table_name columns. If several rows match, the first one the
        // query returns is used. When nothing matches, or the query throws, the list stays empty
        // and null is returned.
        List<TimeLineEntity> result = new ArrayList<>();
        try {
            result = dao.queryBuilder()
                    .where()
                    .eq("table_id", FID)
                    .and()
                    .eq("table_name", tableName).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (result.size() > 0)
            return result.get(0);
        else
            return null;
    }

    /**
     * Newest day first; rows on the same day are sorted by profile id and then by creation time,
     * both ascending.
     */
    public List<TimeLineEntity> getTimeLineByListProfileId(List<Integer> profileID) {
        List<TimeLineEntity> result = new ArrayList<>();
        try {
            QueryBuilder<TimeLineEntity, ?> query = dao.queryBuilder();
            query.where().in("profile_id", profileID);
            query.orderBy("date", false);
            query.orderBy("profile_id", true);
            query.orderBy("created_date", true);
            result = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public Long getTimeLineCountByListProfileId(List<Integer> profileID) {
        // Stays 0 when the count query throws.
        Long result = Long.parseLong("0");
        try {
            Where<TimeLineEntity, ?> query = dao.queryBuilder().where();
            query.in("profile_id", profileID);
            result = query.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages backward from prevDate. le keeps rows on the cursor day itself, so rows already shown
     * on that day are fetched again. The lastID skip then drops them, and that only works because
     * the sort order matches the one the caller paged with.
     */
    public List<TimeLineEntity> getTimeLineByListProfileIdbeforeDate(List<Integer> profileID, Date prevDate, int lastID, int maxLoad) {
        List<TimeLineEntity> result = new ArrayList<>();

        try {
            QueryBuilder<TimeLineEntity, ?> query = dao.queryBuilder();
            query.where().in("profile_id", profileID).and().le("date", prevDate);

            //fetch up to three times maxLoad rows, then skip everything up to and including lastID
            long limit = maxLoad * 3;
            query.limit(Long.parseLong(limit + ""));
            query.orderBy("date", false);
            query.orderBy("type", true);
            query.orderBy("profile_id", true);
            query.orderBy("created_date", true);
            result = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Worked case: maxLoad 10 fetches 30 rows. If lastID is the 5th row, rows 6 to 15 are
        // returned. A negative lastID starts at the first row. A lastID not among the 30 fetched
        // rows gives an empty page.
        boolean reachLastID = false;
        List<TimeLineEntity> result2 = new ArrayList<>();
        if (lastID < 0) reachLastID = true;
        for (TimeLineEntity timeLineEntity : result) {
            if (reachLastID) {
                if (result2.size() < maxLoad)
                    result2.add(timeLineEntity);
                else
                    break;
            } else {
                if (timeLineEntity.getId() == lastID) {
                    reachLastID = true;
                }
            }
        }
        return result2;
    }

    /**
     * Returns rows on or after prevDate in the same order as the backward page, so the newest rows
     * come first.
     */
    public List<TimeLineEntity> getTimeLineByListProfileIdafterDate(List<Integer> profileID, Date prevDate, int earliestID) {
        List<TimeLineEntity> result = new ArrayList<>();
        try {
            QueryBuilder<TimeLineEntity, ?> query = dao.queryBuilder();
            query.where().in("profile_id", profileID)
                    .and()
                    .ge("date", prevDate);
            query.orderBy("date", false);
            query.orderBy("type", true);
            query.orderBy("profile_id", true);
            query.orderBy("created_date", true);
            result = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        //keep rows up to and including the earliest ID
        List<TimeLineEntity> finalResult = new ArrayList<>();
        // The row with earliestID is kept and the loop stops after it. If that id is never seen,
        // every fetched row is returned.
        for (TimeLineEntity timeLineEntity : result) {
            finalResult.add(timeLineEntity);
            if (timeLineEntity.getId() == earliestID)
                break;
        }

        return finalResult;
    }


    /**
     * in with one profile id acts as equality. The date must equal the stored midnight value
     * exactly, so callers pass a date already cut to midnight.
     */
    public List<TimeLineEntity> getTimeLineByTypes(int ProfileId, Date date, String type) {
        List<TimeLineEntity> result = new ArrayList<>();
        try {
            QueryBuilder<TimeLineEntity, ?> query = dao.queryBuilder();
            query.where().in("profile_id", ProfileId)
                    .and()
                    .eq("date", date)
                    .and()
                    .eq("type", type);
            query.orderBy("date", false);
            query.orderBy("profile_id", true);
            query.orderBy("created_date", true);
            result = query.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }


        return result;
    }

    public List<String> getDistinctTimelineTypeFromDate(Date date, int profileID) {
        List<TimeLineEntity> timelineTypes = new ArrayList<>();
        try {
            QueryBuilder<TimeLineEntity, ?> qb;
            // Only the type column is selected, so each returned entity has just its type filled
            // in. Distinct keeps one entity per type value.
            qb = dao.queryBuilder().distinct().selectColumns("type");

            Where<TimeLineEntity, ?> where = qb.where();
            where.eq("date", date);
            where.and()
                    .eq("profile_id", profileID);
            qb.orderBy("type", true);
            PreparedQuery<TimeLineEntity> pq = qb.prepare();
            timelineTypes = dao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Makes sure the loop below always gets a list, even when the query failed.
        if (timelineTypes == null) {
            timelineTypes = new ArrayList<>();
        }

        List<String> result = new ArrayList<>();
        for (TimeLineEntity timeLineTypeEntity : timelineTypes) {
            // Types come back in ascending order; a null type is passed through checkNullString
            // before it is added.
            result.add(StringUtil.checkNullString(timeLineTypeEntity.getType()));
        }

        return result;
    }

    //endregion
}
