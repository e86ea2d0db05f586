/*
 * Stores chart definitions received from a sync in ChartInfoEntity rows through an ORMLite DAO.
 * Each row holds labels in two languages, a unit, a classification, a parent link, visibility
 * flags and reference rules kept as JSON text. The rows are used for searches and for normal-range
 * checks. parseChartInfo writes one response at a time, while parseChartListInfo builds entities
 * for a whole list and writes them in one batch task. getChartRuleByIdAndStatus decodes the rules
 * and picks the first condition whose age range matches for the given sex, otherwise that sex's
 * general rule. getRuleByProfile and isValueNormalByProfile work out sex and age from a profile
 * before calling it. A DBHelper is shared through a static field as in Attachment, and SQL errors
 * are printed and turned into empty or null results.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.model.Response.ChartRuleMaster;
import com.galvovex.model.Response.ChartRuleObject;
import com.galvovex.model.Response.SyncChartInforResponse;
import com.galvovex.model.Response.SyncChartRulesResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ChartInfo {
    /**
     * Stored classification values; queries below compare against them, and
     * getFilterChartInfoBloodLabs matches the blood-test value ignoring case.
     */
    public static String CLASSIFICATION_GENERAL = "general";
    public static String CLASSIFICATION_BLOOD_TEST = "blood_test";
    /**
     * Built once from the first Context and shared by every instance.
     */
    private static DBHelper dbHelper;
    /**
     * Stays null if getDao throws, and every method below uses it.
     */
    protected Dao<ChartInfoEntity, ?> dao;
    /**
     * Used by both parse methods; a timestamp that fails to parse is replaced with the current
     * time.
     */
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private Context ctx;

    public ChartInfo(Context cntx) {
        ctx = cntx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(cntx);
        }
        try {
            if (dao == null) {
                dao = dbHelper.getDao(ChartInfoEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the stored row for the id so a deleted response only sets the flag and keeps the
     * other columns. Category name, classification, sample value and link are copied as received,
     * without the null check the other text fields get.
     */
    public void parseChartInfo(SyncChartInforResponse result) {
        ChartInfoEntity chartInfoEntity = getChartInfoById(result.getId());
        if (chartInfoEntity == null) {
            chartInfoEntity = new ChartInfoEntity();
            chartInfoEntity.setId(result.getId());
        }
        if (StringUtil.checkNullString(result.getResource_status()).equalsIgnoreCase("deleted")) {
            chartInfoEntity.setIsDeleted(true);
            upsertToDatabase(chartInfoEntity);
        } else {
            chartInfoEntity.setIsDeleted(false);
            chartInfoEntity.setLabel_en(StringUtil.checkNullString(result.getLabel_en()));
            chartInfoEntity.setLabel_id(StringUtil.checkNullString(result.getLabel_id()));
            chartInfoEntity.setUnit(StringUtil.checkNullString(result.getUnit()));
            chartInfoEntity.setHas_range(result.isHas_normal_range());
            chartInfoEntity.setCategoryName(result.getCategory_name());
            chartInfoEntity.setClassification(result.getClassification());
            chartInfoEntity.setUsesTime(result.isUses_time());
            chartInfoEntity.setSampleValue(result.getSample_value());
            chartInfoEntity.setLink(result.getLink());
            chartInfoEntity.setParentId(StringUtil.checkNullString(result.getParent_id()));
            chartInfoEntity.setParent(result.is_parent());
            chartInfoEntity.setHasValue(result.isHas_value());
            chartInfoEntity.setHidden(result.isHidden());
            chartInfoEntity.setValType(StringUtil.checkNullString(result.getValue_type()));
            // Absent rules are stored as an empty string, which getChartRuleByIdAndStatus reads as
            // having no rule.
            SyncChartRulesResponse chartRulesResponse = result.getRules();
            // Rules are stored as JSON text
            chartInfoEntity.setRules(chartRulesResponse != null ? new Gson().toJson(chartRulesResponse) : "");

            try {
                Date created = sdfTimeZone.parse(result.getCreated_at());
                chartInfoEntity.setCreatedDate(created);

            } catch (Exception e) {
                e.printStackTrace();
                chartInfoEntity.setCreatedDate(new Date());
            }
            try {
                Date updated = sdfTimeZone.parse(result.getUpdated_at());
                chartInfoEntity.setUpdateDate(updated);
            } catch (Exception e) {
                e.printStackTrace();
                chartInfoEntity.setUpdateDate(new Date());
            }
            upsertToDatabase(chartInfoEntity);
        }
    }

    /**
     * Does one id lookup per response, then adds every entity to the batch, including deleted
     * ones. The deleted ones are flagged but keep their stored fields, and the whole batch is
     * written in a single upsertListToDatabase call. An empty list leads to a batch with no
     * writes.
     */
    public void parseChartListInfo(final List<SyncChartInforResponse> results) {
        List<ChartInfoEntity> collection = new ArrayList<>();
        for (SyncChartInforResponse result : results) {
            ChartInfoEntity chartInfoEntity = getChartInfoById(result.getId());
            if (chartInfoEntity == null) {
                chartInfoEntity = new ChartInfoEntity();
                chartInfoEntity.setId(result.getId());
            }
            if (StringUtil.checkNullString(result.getResource_status()).equalsIgnoreCase("deleted")) {
                chartInfoEntity.setIsDeleted(true);
            } else {
                chartInfoEntity.setIsDeleted(false);
                chartInfoEntity.setLabel_en(StringUtil.checkNullString(result.getLabel_en()));
                chartInfoEntity.setLabel_id(StringUtil.checkNullString(result.getLabel_id()));
                chartInfoEntity.setUnit(StringUtil.checkNullString(result.getUnit()));
                chartInfoEntity.setHas_range(result.isHas_normal_range());
                chartInfoEntity.setCategoryName(result.getCategory_name());
                chartInfoEntity.setClassification(result.getClassification());
                chartInfoEntity.setUsesTime(result.isUses_time());
                chartInfoEntity.setSampleValue(result.getSample_value());
                chartInfoEntity.setLink(result.getLink());
                chartInfoEntity.setParentId(StringUtil.checkNullString(result.getParent_id()));
                chartInfoEntity.setParent(result.is_parent());
                chartInfoEntity.setHasValue(result.isHas_value());
                chartInfoEntity.setHidden(result.isHidden());
                chartInfoEntity.setValType(StringUtil.checkNullString(result.getValue_type()));
                SyncChartRulesResponse chartRulesResponse = result.getRules();
                chartInfoEntity.setRules(chartRulesResponse != null ? new Gson().toJson(chartRulesResponse) : "");

                try {
                    Date created = sdfTimeZone.parse(result.getCreated_at());
                    chartInfoEntity.setCreatedDate(created);

                } catch (Exception e) {
                    e.printStackTrace();
                    chartInfoEntity.setCreatedDate(new Date());
                }
                try {
                    Date updated = sdfTimeZone.parse(result.getUpdated_at());
                    chartInfoEntity.setUpdateDate(updated);
                } catch (Exception e) {
                    e.printStackTrace();
                    chartInfoEntity.setUpdateDate(new Date());
                }

            }
            collection.add(chartInfoEntity);
        }
        upsertListToDatabase(collection);
    }

    /**
     * callBatchTasks lets ORMLite group all the upserts into one batch. An exception ends the
     * loop, so later entities are not written by this call, and the error is logged rather than
     * thrown. The callable returns null because its result is not used.
     */
    public void upsertListToDatabase(final List<ChartInfoEntity> entities) {
        try {
            dao.callBatchTasks(new Callable<ChartInfoEntity>() {
                @Override
                public ChartInfoEntity call() throws Exception {
                    for (ChartInfoEntity entity : entities) {
                        dao.createOrUpdate(entity);
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            APP.logError("updateListOfObjects. Exception " + ex.toString());
        }
    }

    /**
     * Inserts the row or updates the one with the same id; failures are printed.
     */
    public void upsertToDatabase(ChartInfoEntity chartInfoEntity) {
        try {
            dao.createOrUpdate(chartInfoEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts only when the id is not yet stored; an existing row is left as it is.
     */
    private void saveToDatabase(ChartInfoEntity chartInfoEntity) {
        try {

            dao.createIfNotExists(chartInfoEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row outright, unlike softDelete.
     */
    public void deleteChartData(ChartInfoEntity chartInfoEntity) {
        try {
            dao.delete(chartInfoEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flag and updates the row with the same id; nothing changes if that id is not
     * stored.
     */
    public void softDelete(ChartInfoEntity entity) {
        try {
            entity.setIsDeleted(true);
            dao.update(entity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row with this id, or null when none exists or the query fails.
     */
    public ChartInfoEntity getChartInfoById(int Id) {
        List<ChartInfoEntity> result = new ArrayList<>();
        try {
            result = dao.queryBuilder().where().eq("id", Id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Exact match on classification, with hidden and deleted rows included and no ordering.
     */
    public List<ChartInfoEntity> getChartByClassification(String classification) {
        List<ChartInfoEntity> dataResult = new ArrayList<>();
        try {
            dataResult = dao.queryBuilder().where().eq("classification", classification).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataResult;
    }

    /**
     * parent_id is stored as text, so the id is turned into a string first, e.g. 12 becomes "12".
     * Children come back in ascending id order, hidden and deleted ones included.
     */
    public List<ChartInfoEntity> getChartInfoByParentId(int Id) {
        List<ChartInfoEntity> dataResult = new ArrayList<>();
        try {
            QueryBuilder<ChartInfoEntity, ?> queryBuilder = dao.queryBuilder();
            Where<ChartInfoEntity, ?> where = queryBuilder.where();
            where.eq("parent_id", "" + Id);
            queryBuilder.orderBy("id", true);
            dataResult = queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataResult;
    }

    /**
     * Substring match on either label, then in-memory filtering. It keeps only visible,
     * non-deleted blood-test rows whose id is not in selectedIds. For example, text "glu" with
     * selectedIds [5] drops row 5 even if its label matches. An empty text becomes "%%", which
     * matches any non-null label.
     */
    public List<ChartInfoEntity> getFilterChartInfoBloodLabs(String text, ArrayList<Integer> selectedIds) {
        List<ChartInfoEntity> dataResult = new ArrayList<>();
        try {
            QueryBuilder<ChartInfoEntity, ?> queryBuilder = dao.queryBuilder();
            Where<ChartInfoEntity, ?> where = queryBuilder.where();
            where.like("label_en", "%" + text + "%")
                    .or()
                    .like("label_id", "%" + text + "%");
            // Java reports Indonesian as the language code "in", so Indonesian devices sort by the
            // Indonesian label and all others by the English label.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                queryBuilder.orderBy("label_id", true);
            } else {
                queryBuilder.orderBy("label_en", true);
            }
            dataResult = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<ChartInfoEntity> halfData = new ArrayList<>();
        for (ChartInfoEntity info : dataResult) {
            if (info.isHidden() == false && !info.isDeleted()) {
                if (info.getClassification().equalsIgnoreCase(CLASSIFICATION_BLOOD_TEST) && selectedIds.indexOf(info.getId()) < 0) {
                    halfData.add(info);
                }
            }
        }
        return halfData;
    }
    /**
     * Same search and sorting as getFilterChartInfoBloodLabs but with no classification check;
     * hidden, deleted and already selected rows are still removed.
     */
    public List<ChartInfoEntity> getFilterChartInfoByString(String text, ArrayList<Integer> selectedIds) {
        List<ChartInfoEntity> dataResult = new ArrayList<>();
        try {
            QueryBuilder<ChartInfoEntity, ?> queryBuilder = dao.queryBuilder();
            Where<ChartInfoEntity, ?> where = queryBuilder.where();
            where.like("label_en", "%" + text + "%")
                    .or()
                    .like("label_id", "%" + text + "%");
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                queryBuilder.orderBy("label_id", true);
            } else {
                queryBuilder.orderBy("label_en", true);
            }
            dataResult = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<ChartInfoEntity> halfData = new ArrayList<>();
        for (ChartInfoEntity info : dataResult) {
            if (info.isHidden() == false && !info.isDeleted()) {
                if (selectedIds.indexOf(info.getId()) < 0) {
                    halfData.add(info);
                }
            }
        }
        return halfData;
    }

    /**
     * LIKE without added wildcards matches the whole label, so "glucose" finds a row labelled
     * "Glucose" under SQLite's ASCII case-folding. Any % or _ in the name still acts as a
     * wildcard. The first matching row is returned in no set order.
     */
    public ChartInfoEntity getChartInfoByName(String name) {
        List<ChartInfoEntity> result = new ArrayList<>();
        try {
            result = dao.queryBuilder()
                    .where().like("label_en", name)
                    .or()
                    .like("label_id", name)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }
    /**
     * Matches only the label in the device language and only blood-test rows; returns the first
     * match or null.
     */
    public ChartInfoEntity getBloodTestChartInfoByName(String name) {
        List<ChartInfoEntity> result = new ArrayList<>();
        try {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                result = dao.queryBuilder()
                        .where().eq("classification", ChartInfo.CLASSIFICATION_BLOOD_TEST)
                        .and()
                        .like("label_id", name)
                        .query();
            } else {
                result = dao.queryBuilder()
                        .where().eq("classification", ChartInfo.CLASSIFICATION_BLOOD_TEST)
                        .and()
                        .like("label_en", name)
                        .query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Prefix match on the English label among blood-test rows, e.g. "Hem" becomes "Hem%"; returns
     * only English labels, even on Indonesian devices.
     */
    public List<String> getChartInfoName(String lastString) {
        List<ChartInfoEntity> dataResult = new ArrayList<>();
        try {
            dataResult = dao.queryBuilder().where().like("label_en", lastString + "%")
                    .and()
                    .eq("classification", ChartInfo.CLASSIFICATION_BLOOD_TEST)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        List<String> results = new ArrayList<>();
        APP.log("RESULT COUNTER : " + dataResult.size() + "FROM TEXT : " + lastString);
        for (ChartInfoEntity entity : dataResult) {
            results.add(entity.getLabel_en());
        }
        return results;
    }

    /**
     * sexType true selects the male rules and false the female rules. It returns null when the
     * chart is missing, its rules are empty, or that sex has no rules. Conditions are scanned in
     * order and the first age match wins; otherwise the general rule is returned, which may itself
     * be null. For example, with conditions {0..12} and {13, max -1}, an age of 12.5 fits neither
     * and falls back to general.
     */
    public ChartRuleObject getChartRuleByIdAndStatus(int chartId, boolean sexType, double age) {
        ChartInfoEntity chartInfoEntity = getChartInfoById(chartId);
        if (chartInfoEntity == null) {
            return null;
        }
        String ruleString = chartInfoEntity.getRules();
        APP.log("The rules : " + chartInfoEntity.getLabel_en() + " : " + ruleString);
        if (!ruleString.isEmpty()) {
            ChartRuleObject maleObject;
            SyncChartRulesResponse rule = new Gson().fromJson(ruleString, SyncChartRulesResponse.class);
            if (sexType) { //male
                if (rule.getMale() == null) {
                    return null;
                } else {
                    ChartRuleMaster maleRule = rule.getMale();
                    if (maleRule.getConditions() != null) {
                        maleObject = null;
                        for (ChartRuleObject obj : maleRule.getConditions()) {
                            boolean lock = false;
                            // A negative age_max leaves the range open upward and a negative
                            // age_min leaves it open downward; otherwise both bounds are
                            // inclusive. With both bounds negative, the first branch matches any
                            // age.
                            if (obj.getAge_max() < 0) {
                                if (age >= obj.getAge_min()) {
                                    lock = true;
                                }
                            } else if (obj.getAge_min() < 0) {
                                if (age <= obj.getAge_max()) {
                                    lock = true;
                                }
                            } else {
                                if (age >= obj.getAge_min() && age <= obj.getAge_max()) {
                                    lock = true;
                                }
                            }
                            if (lock) {
                                maleObject = obj;
                                break;
                            }
                        }
                        if (maleObject == null) {
                            return maleRule.getGeneral();
                        } else {
                            return maleObject;
                        }
                    } else {
                        return maleRule.getGeneral();
                    }
                }
            } else {
                // Any sexType other than true reaches the female rules, which use the same bound
                // convention and fallback as the male branch.
                if (rule.getFemale() == null) {
                    return null;
                } else {
                    ChartRuleMaster femaleRule = rule.getFemale();
                    if (femaleRule.getConditions() != null) {
                        ChartRuleObject femaleObject = null;
                        for (ChartRuleObject obj : femaleRule.getConditions()) {
                            boolean lock = false;
                            if (obj.getAge_max() < 0) {
                                if (age >= obj.getAge_min()) {
                                    lock = true;
                                }
                            } else if (obj.getAge_min() < 0) {
                                if (age <= obj.getAge_max()) {
                                    lock = true;
                                }
                            } else {
                                if (age >= obj.getAge_min() && age <= obj.getAge_max()) {
                                    lock = true;
                                }
                            }
                            if (lock) {
                                femaleObject = obj;
                                break;
                            }
                        }
                        if (femaleObject == null) {
                            return femaleRule.getGeneral();
                        } else {
                            return femaleObject;
                        }
                    } else {
                        return femaleRule.getGeneral();
                    }
                }
            }
        } else {
            return null;
        }
    }

    /**
     * A blank sex counts as male, and any other value that is not "male", ignoring case, counts as
     * female; e.g. "Male" gives male, "M" gives female. Age is the value
     * FunctionUtil.getDiffYearsDay returns for the birthdate and the current time.
     */
    public ChartRuleObject getRuleByProfile(int chartId, ProfileEntity profileEntity) {
        String sex = StringUtil.checkNullString(profileEntity.getSex());
        double age = FunctionUtil.getDiffYearsDay(profileEntity.getBirthdate(), Calendar.getInstance().getTime());
        if (sex.trim().isEmpty()) {
            sex = "male";
        }
        boolean sexBool = sex.equalsIgnoreCase("male");
        return getChartRuleByIdAndStatus(chartId, sexBool, age);
    }

    /**
     * Keeps the listed ids that are neither hidden nor deleted, sorted by the label of the device
     * language.
     */
    public List<ChartInfoEntity> getChartInfoByListId(ArrayList<Integer> listIds) {
        List<ChartInfoEntity> dataResult = new ArrayList<>();
        try {
            QueryBuilder<ChartInfoEntity, ?> queryBuilder = dao.queryBuilder();
            Where<ChartInfoEntity, ?> where = queryBuilder.where();
            where.in("id", listIds);
            where.and()
                    .ne("is_hidden", true);
            where.and().ne("is_deleted", true);
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
                queryBuilder.orderBy("label_id", true);
            } else {
                queryBuilder.orderBy("label_en", true);
            }
            dataResult = queryBuilder.query();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return dataResult;
    }

    /**
     * Returns true when no rule applies, so a chart without rules always counts as normal. Text
     * that Double.parseDouble rejects is compared with the rule's value_string ignoring case, and
     * an empty value_string accepts any text. Numbers are checked against min and max using the
     * same open-bound convention as ages. For example, with min 70 and max 110, "95" is normal and
     * "120" is not; with max -1, any value of 70 or more is normal.
     */
    public boolean isValueNormalByProfile(int chartId, ProfileEntity profileEntity, String value) {
        String sex = StringUtil.checkNullString(profileEntity.getSex());
        double age = FunctionUtil.getDiffYearsDay(profileEntity.getBirthdate(), Calendar.getInstance().getTime());
        if (sex.trim().isEmpty()) {
            sex = "male";
        }
        boolean sexBool = sex.equalsIgnoreCase("male");
        ChartRuleObject ruleObject = getChartRuleByIdAndStatus(chartId, sexBool, age);
        if (ruleObject == null) {
            return true;
        } else {
            double max = ruleObject.getMax();
            double min = ruleObject.getMin();
            boolean isString = false;
            String valueString = StringUtil.checkNullString(ruleObject.getValue_string()).trim();
            double doubleValue = 0;
            try {
                doubleValue = Double.parseDouble(value);
            } catch (Exception e) {
                isString = true;
            }
            boolean lock = false;
            if (isString) {
                // Only the rule string is trimmed; the incoming value is compared exactly, so
                // "positive " does not equal "positive".
                if (valueString.isEmpty() || valueString.equalsIgnoreCase(value)) {
                    lock = true;
                }
            } else {
                if (max < 0) {
                    if (doubleValue >= min) {
                        lock = true;
                    }
                } else if (min < 0) {
                    if (doubleValue <= max) {
                        lock = true;
                    }
                } else {
                    if (doubleValue >= min && doubleValue <= max) {
                        lock = true;
                    }
                }
            }
            if (lock) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Counts every row, including hidden and deleted ones. The long passes through a Double before
     * becoming an int, so counts beyond the int range clamp to Integer.MAX_VALUE. It returns 0
     * when the count fails.
     */
    public int getChartInfoCount() {
        int total = 0;
        try {
            long count = dao.countOf();
            total = new Double(count).intValue();
            return total;
        } catch (SQLException e) {
            return total;
        }
    }


}
