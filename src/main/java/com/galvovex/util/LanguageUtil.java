/*
 * Converts between the labels shown in spinners and the values exchanged with the API by pairing
 * two string-array resources by index: a label's position in the display array picks the entry at
 * the same position in the api array, and the translate methods do the reverse. Every method
 * reloads both arrays from the Context's resources on each call and keeps no state. The mapping is
 * only right if each display array and its api array list entries in the same order, with no fewer
 * entries in the array being read. Methods differ in what an unmatched value yields: the first
 * entry, the last entry, or the input itself.
 */
package com.galvovex.util;

import android.content.Context;

import com.galvovex.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageUtil {

    /**
     * Matches the label case-insensitively, because both the resource entries and the argument are
     * lower-cased before indexOf. With hypothetical labels {"A","B"}, an input of "b" matches
     * position 1 and returns api[1]. An unmatched input falls back to position 0, so the first api
     * entry is returned rather than an error, which requires the api array to hold at least one
     * entry.
     */
    public static String getGenderAPI(Context context, String language) {

        // The argument goes through StringUtil.checkNullString before toLowerCase is called on it
        // below.
        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        // The array is fetched from the Context's resources on every call, so the labels follow
        // the resources of the current configuration and nothing is cached between calls.
        String[] languageInput = context.getResources().getStringArray(R.array.gender_spinner_input);

        for (int i = 0; i < languageInput.length; i++) {
            // toLowerCase() uses the default locale, and the argument is lowered the same way at
            // indexOf, so both sides of the comparison stay consistent.
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_gender_spinner_input);

        // indexOf returns the first match, so if two labels are equal ignoring case, both map to
        // the api entry of the earlier one.
        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1)
            pos = 0;

        return api[pos];
    }

    /**
     * Reverse of getGenderAPI: the api array is the lookup key and the display array is the
     * result. A value produced by getGenderAPI maps back to the label at the same index, spelled
     * as in the resource rather than as passed in. An unknown value yields the first label.
     */
    public static String translateGenderAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_gender_spinner_input);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.gender_spinner_input);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1)
            pos = 0;

        return input[pos];
    }

    /**
     * Maps api_idtype_spinner_input back to idtype_spinner_input by index and is the inverse of
     * getIdTypeAPI at the end of the class. Unknown values fall back to the first display label.
     */
    public static String translateIdTypeAPI(Context context, String apiInput) {

        apiInput = StringUtil.checkNullString(apiInput);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.api_idtype_spinner_input);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.idtype_spinner_input);

        int pos = array.indexOf(apiInput.toLowerCase());
        if (pos == -1)
            pos = 0;

        return input[pos];
    }

    /**
     * Same case-insensitive index mapping from relationship labels to api values, with position 0
     * as the fallback for an unknown label.
     */
    public static String getRelationshipAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.relationship_spinner_input);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_relationship_spinner_input);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1)
            pos = 0;

        return api[pos];
    }

    /**
     * Inverse of getRelationshipAPI. An unknown api value yields the first relationship label
     * rather than the value itself.
     */
    public static String translateRelationshipAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_relationship_spinner_input);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.relationship_spinner_input);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1)
            pos = 0;

        return input[pos];
    }

    /**
     * Unlike most lookups here, this one compares without lower-casing, so the input must match a
     * blood_type_spinner_input entry exactly, including case. For example, a label stored as "X"
     * is not found for "x", and the first api entry is returned instead.
     */
    public static String getBloodTypeAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.blood_type_spinner_input);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i]);
        }

        String[] api = context.getResources().getStringArray(R.array.api_blood_type_spinner_input);

        // Exact equals() match: a case difference lands on the position 0 fallback below.
        int pos = array.indexOf(language);
        if (pos == -1)
            pos = 0;

        return api[pos];
    }

    /**
     * Uses the same exact, case-sensitive match as getBloodTypeAPI. An unknown api value is
     * returned unchanged instead of defaulting to the first label, so values the arrays don't list
     * are still shown.
     */
    public static String translateBloodTypeAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_blood_type_spinner_input);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i]);
        }

        String[] input = context.getResources().getStringArray(R.array.blood_type_spinner_input);

        int pos = array.indexOf(api);
        if (pos == -1) {
            return api;
        } else
            return input[pos];
    }

    /**
     * Case-insensitive mapping from married_type_spinner_input to api_married_type_spinner_input.
     * Unknown labels fall back to the first api entry.
     */
    public static String getMarriedAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.married_type_spinner_input);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_married_type_spinner_input);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1)
            pos = 0;

        return api[pos];
    }

    /**
     * Inverse of getMarriedAPI, falling back to the first married-type label.
     */
    public static String translateMarriedAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_married_type_spinner_input);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.married_type_spinner_input);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1)
            pos = 0;

        return input[pos];
    }

    /**
     * Case-insensitive like the others, but an unmatched label passes through, so text outside
     * journal_spinner_input reaches the caller unchanged.
     */
    public static String getJournalAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.journal_spinner_input);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_journal_spinner_input);

        int pos = array.indexOf(language.toLowerCase());
        // The returned argument keeps its own spelling, not the lower-cased form used only for
        // matching.
        if (pos == -1) {
            return language;
        }

        return api[pos];
    }

    /**
     * Inverse of getJournalAPI. An unknown api value is returned as given rather than replaced by
     * a default label.
     */
    public static String translateJournalAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_journal_spinner_input);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.journal_spinner_input);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Unmatched labels map to the last api entry rather than the first. With a four-entry
     * api_allergy_type, any unknown label gives pos = 3 and returns api[3].
     */
    public static String getAllergyTypeAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.allergy_type);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_allergy_type);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1) {
            // The fallback is computed from the api array's length, so it stays valid even if
            // allergy_type is shorter, but the last label and last api value only correspond when
            // both arrays have the same length.
            pos = api.length - 1;
        }

        return api[pos];
    }

    /**
     * Mirror of getAllergyTypeAPI. The fallback index comes from the display array's length, so an
     * unknown api value yields the last allergy_type label.
     */
    public static String translateAllergyTypeAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_allergy_type);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.allergy_type);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            pos = input.length - 1;
        }

        return input[pos];
    }

    /**
     * Maps allergy_name labels to api_allergy_name values. Unmatched input passes through
     * unchanged, so a name outside the list is sent as typed.
     */
    public static String getAllergyNameAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.allergy_name);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_allergy_name);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1) {
            return language;
        }

        return api[pos];
    }

    /**
     * Counterpart of getAllergyNameAPI that reads the same two arrays in the opposite direction.
     * An unknown api value is returned as given.
     */
    public static String translateAllergyAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_allergy_name);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.allergy_name);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Uses the same key array as translateAllergyAPI but takes the result from
     * allergy_name_english, so that array must also be index-aligned with api_allergy_name.
     */
    public static String translateEnglishAllergyAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_allergy_name);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.allergy_name_english);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Same lookup as translateEnglishAllergyAPI, with results read from allergy_name_indonesian.
     * Unknown values pass through unchanged.
     */
    public static String translateIndoAllergyAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_allergy_name);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.allergy_name_indonesian);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Pairs filter_record_name labels with api_filter_request values. Unmatched labels pass
     * through rather than defaulting to an entry.
     */
    public static String getRecordTypeAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.filter_record_name);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_filter_request);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1) {
            return language;
        }

        return api[pos];
    }

    /**
     * Inverse of getRecordTypeAPI over the same pair of arrays, returning unknown api values
     * unchanged.
     */
    public static String translateRecordTypeAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_filter_request);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.filter_record_name);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Reads results from filter_record_name_english instead of filter_record_name, which must line
     * up index for index with api_filter_request.
     */
    public static String translateEnglishRecordTypeAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_filter_request);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.filter_record_name_english);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Same as translateEnglishRecordTypeAPI, with results from filter_record_name_indonesian.
     */
    public static String translateIndonesiaRecordTypeAPI(Context context, String api) {
        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_filter_request);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.filter_record_name_indonesian);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Maps dosage_type labels to api_dosage_type values case-insensitively. An unmatched label
     * passes through unchanged.
     */
    public static String getDosageAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.dosage_type);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_dosage_type);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1) {
            return language;
        }

        return api[pos];
    }

    /**
     * Inverse of getDosageAPI. Unknown values are returned as given.
     */
    public static String translateDosageAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_dosage_type);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.dosage_type);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Maps duration_type labels to api_duration_type values. An unmatched label is returned as it
     * came in.
     */
    public static String getDurationTypeAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.duration_type);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_duration_type);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1) {
            return language;
        }

        return api[pos];
    }

    /**
     * Inverse of getDurationTypeAPI, with pass-through for unknown values.
     */
    public static String translateDurationTypeAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_duration_type);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.duration_type);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Maps record_types labels to api_record_types. This is a different pair from the
     * filter_record_name arrays used by getRecordTypeAPI.
     */
    public static String getBaseRecordTypeAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.record_types);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_record_types);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1) {
            return language;
        }

        return api[pos];
    }

    /**
     * Inverse of getBaseRecordTypeAPI. Unknown api values pass through.
     */
    public static String translateBaseRecordTypeAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_record_types);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.record_types);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Maps timeline_type labels to api_timeline_type values, passing unmatched labels through.
     */
    public static String getBaseTimelineTypeAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.timeline_type);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_timeline_type);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1) {
            return language;
        }

        return api[pos];
    }

    /**
     * Inverse of getBaseTimelineTypeAPI, returning unknown api values unchanged.
     */
    public static String translateBaseTimelineTypeAPI(Context context, String api) {

        api = StringUtil.checkNullString(api);

        List<String> array = new ArrayList<>();
        String[] apiInput = context.getResources().getStringArray(R.array.api_timeline_type);

        for (int i = 0; i < apiInput.length; i++) {
            array.add(apiInput[i].toLowerCase());
        }

        String[] input = context.getResources().getStringArray(R.array.timeline_type);

        int pos = array.indexOf(api.toLowerCase());
        if (pos == -1) {
            return api;
        }

        return input[pos];
    }

    /**
     * Forward counterpart of translateIdTypeAPI. Unknown labels fall back to the first api entry,
     * so the api array must not be empty.
     */
    public static String getIdTypeAPI(Context context, String language) {

        language = StringUtil.checkNullString(language);

        List<String> array = new ArrayList<>();
        String[] languageInput = context.getResources().getStringArray(R.array.idtype_spinner_input);

        for (int i = 0; i < languageInput.length; i++) {
            array.add(languageInput[i].toLowerCase());
        }

        String[] api = context.getResources().getStringArray(R.array.api_idtype_spinner_input);

        int pos = array.indexOf(language.toLowerCase());
        if (pos == -1)
            pos = 0;

        return api[pos];
    }

}
