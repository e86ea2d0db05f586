/*
 * Opens the app's SQLite database through ORMLite, creating every entity table on a fresh install
 * and migrating the schema when the version number rises. On upgrade, onUpgrade runs
 * resetDatabase(int) and then createTable(). resetDatabase(int) adds columns to tables whose rows
 * are kept, drops the other data tables and clears three preference keys, and createTable() then
 * recreates whatever is missing. The no-argument resetDatabase() wipes everything, account and
 * profile included, and also removes the token preference before recreating the tables. Each
 * SQLException is caught and printed, so neither creation nor migration reports failure to its
 * caller.
 */
package com.galvovex.application;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galvovex.entities.AccountEntity;
import com.galvovex.entities.AdsEntity;
import com.galvovex.entities.AllergyEntity;
import com.galvovex.entities.AppointmentEntity;
import com.galvovex.entities.ArtikelEntity;
import com.galvovex.entities.AttachmentsEntity;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.ChartInfoEntity;
import com.galvovex.entities.ClinicEntity;
import com.galvovex.entities.ContactEntity;
import com.galvovex.entities.DoctorConnectionEntity;
import com.galvovex.entities.DoctorEntity;
import com.galvovex.entities.DrugEntity;
import com.galvovex.entities.EmergencyContactEntity;
import com.galvovex.entities.EventEntity;
import com.galvovex.entities.HeartRateEntity;
import com.galvovex.entities.HeartRateSettingEntity;
import com.galvovex.entities.LanguageEntity;
import com.galvovex.entities.MedicalCategoryEntity;
import com.galvovex.entities.MedicalHistoryEntity;
import com.galvovex.entities.MedicalQuestionEntity;
import com.galvovex.entities.MedicationEntity;
import com.galvovex.entities.MessageEntity;
import com.galvovex.entities.MessageMasterEntity;
import com.galvovex.entities.MessagingEntity;
import com.galvovex.entities.NotificationEntity;
import com.galvovex.entities.PartnerLocationEntity;
import com.galvovex.entities.PartnerPracticeLocationEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.entities.ReminderEntity;
import com.galvovex.entities.ClinicScheduleEntity;
import com.galvovex.entities.SpecialityEntity;
import com.galvovex.entities.SurgeryEntity;
import com.galvovex.entities.TimeLineEntity;
import com.galvovex.entities.VaccineEntity;

import java.sql.SQLException;

/**
 * Entity tables are listed three times: in createTable(), in the drop list of the upgrade path and
 * in resetDatabase(). The upgrade drop list leaves out AccountEntity and ProfileEntity, and that
 * omission is what keeps their rows across upgrades. A new entity therefore usually belongs in all
 * three lists.
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file. Raising it
     * makes the next open call onUpgrade with the stored number. A schema change made at, say,
     * version 53 needs this set to 53 and a matching if (oldV < 53) block in resetDatabase(int).
     */
    private static final int DATABASE_VERSION = 52;
    /**
     * Held for the preference removals in both reset methods.
     */
    private Context context;

    public DBHelper(Context context) {
        // Passing null selects SQLite's default cursor factory.
        super(context, Config.DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no stored version yet, so every table is
     * built from the current entity classes and no migration step is needed.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        createTable();
    }

    /**
     * Order matters here: resetDatabase(oldVersion) first alters the kept tables and drops the
     * rest, then createTable() rebuilds the dropped ones. Reversing the two calls would leave the
     * dropped tables missing. Trace for oldVersion 30: the blocks for versions below 16 through 29
     * are skipped, account is dropped and the token removed, the profile, vaccine, doctor and
     * heart-rate ALTERs from 34 to 47 run, all data tables but profile are dropped, and
     * createTable() recreates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        APP.log("Versi database : " + oldVersion);
        resetDatabase(oldVersion);
        createTable();
    }

    /**
     * createTableIfNotExists leaves existing tables as they are, so account and profile keep their
     * rows and columns after an upgrade and only missing tables are made. A SQLException stops the
     * sequence at that table, leaving every later table uncreated, and is only printed.
     */
    private void createTable() {
        try {
            TableUtils.createTableIfNotExists(connectionSource, AccountEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ProfileEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ContactEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, EmergencyContactEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, TimeLineEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, AllergyEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, VaccineEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, DoctorEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, AppointmentEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MessagingEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ClinicScheduleEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, EventEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MedicationEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, RecordEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, AttachmentsEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ChartEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, DrugEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ChartInfoEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, DoctorConnectionEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SpecialityEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MessageMasterEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MessageEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, NotificationEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MedicalQuestionEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MedicalCategoryEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, MedicalHistoryEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PartnerLocationEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, PartnerPracticeLocationEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ClinicEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, AdsEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ReminderEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, SurgeryEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, ArtikelEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, LanguageEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, HeartRateSettingEntity.class);
            TableUtils.createTableIfNotExists(connectionSource, HeartRateEntity.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each block runs when the database is older than the version that introduced its change, so
     * an old database passes through every later block in order. For example, with oldV 44 only
     * the blocks for below 45, 46 and 47 run before the drops. ALTER TABLE fails if the column
     * already exists, so most statements get their own try and a failure is printed without
     * stopping the steps after it.
     */
    public void resetDatabase(int oldV) {
        try {
            if (oldV < 16)
                try {
                    // executeRaw sends the SQL as written on the helper's connection, so the DAO
                    // only serves as a handle. The table and column names in the string must match
                    // what the entity classes map to.
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN last_sync_statistic VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            // The three columns are added in separate try blocks, so one that already exists does
            // not stop the other two.
            if (oldV < 17) {
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN latitude VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN longitude VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN location_string VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (oldV < 19)
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN last_sync_medication VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            if (oldV < 25)
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN last_sync_medical_history VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            System.out.println("****TESTTT "+oldV);
            // Below 27, the allergy and vaccine sync columns are added independently of each
            // other.
            if (oldV < 27) {
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN last_sync_allergy VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN last_sync_vaccine VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // The four consultation sync columns each have their own try for the same reason.
            if (oldV < 29) {
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN last_sync_offline_consultation_appointments VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN last_sync_online_consultation_appointments VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN last_sync_offline_consultations VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    this.getDao(AccountEntity.class).executeRaw("ALTER TABLE `account` ADD COLUMN last_sync_online_consultations VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Below 31 the whole account table is dropped rather than altered, and the stored
            // token is removed with it. createTable() in onUpgrade then recreates account from
            // AccountEntity, so for these databases the account columns come from the entity class
            // rather than from the ALTERs above.
            if (oldV < 31) {
                TableUtils.dropTable(connectionSource, AccountEntity.class, true);
                APP.removePreference(context, "token");
            }
            // profileentity is never dropped on upgrade, so any new profile column has to arrive
            // through an ALTER like these.
            if (oldV < 34) {
                try {
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN id_type VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN id_number VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN notes VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldV < 35) {
                try {
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN job VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldV < 36) {
                try {
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN current_selected_profile BOOLEAN;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // The ProfileEntity DAO only carries the raw statement; the SQL itself targets
            // vaccineentity.
            if (oldV < 40) {
                try {
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `vaccineentity` ADD COLUMN doctor VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldV < 43) {
                // These six statements share one try, so if one fails, for instance because its
                // column already exists, the statements after it in this block are skipped.
                try {
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `doctor` ADD COLUMN city VARCHAR;");
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `doctor` ADD COLUMN home_address VARCHAR;");
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `doctor` ADD COLUMN work_address VARCHAR;");
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `doctor` ADD COLUMN email VARCHAR;");
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `doctor` ADD COLUMN is_clinic BOOLEAN;");
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `doctor` ADD COLUMN is_active BOOLEAN;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldV < 44) {
                try {
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN patient_clinic_id VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldV < 45) {
                // Both statements share one try, so a failure on longitude skips latitude.
                try {
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN longitude VARCHAR;");
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN latitude VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldV < 46) {
                try {
                    // Same shared try: if insurance_info fails, insurance_number is not attempted.
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN insurance_info VARCHAR;");
                    this.getDao(ProfileEntity.class).executeRaw("ALTER TABLE `profileentity` ADD COLUMN insurance_number VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if (oldV < 47) {
                try {
                    // The table name here is heart_rate_setting, which must match
                    // HeartRateSettingEntity's mapping.
                    this.getDao(HeartRateSettingEntity.class).executeRaw("ALTER TABLE `heart_rate_setting` ADD COLUMN cek_notif VARCHAR;");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // Runs on every upgrade whatever oldV is. All data tables except account and profile
            // are dropped, with true telling ORMLite to ignore errors such as a table that does
            // not exist. createTable() in onUpgrade then rebuilds them empty.
            TableUtils.dropTable(connectionSource, ContactEntity.class, true);
            TableUtils.dropTable(connectionSource, EmergencyContactEntity.class, true);
            TableUtils.dropTable(connectionSource, TimeLineEntity.class, true);
            TableUtils.dropTable(connectionSource, AllergyEntity.class, true);
            TableUtils.dropTable(connectionSource, VaccineEntity.class, true);
            TableUtils.dropTable(connectionSource, DoctorEntity.class, true);
            TableUtils.dropTable(connectionSource, AppointmentEntity.class, true);
            TableUtils.dropTable(connectionSource, MessagingEntity.class, true);
            TableUtils.dropTable(connectionSource, ClinicScheduleEntity.class, true);
            TableUtils.dropTable(connectionSource, EventEntity.class, true);
            TableUtils.dropTable(connectionSource, MedicationEntity.class, true);
            TableUtils.dropTable(connectionSource, RecordEntity.class, true);
            TableUtils.dropTable(connectionSource, AttachmentsEntity.class, true);
            TableUtils.dropTable(connectionSource, ChartEntity.class, true);
            TableUtils.dropTable(connectionSource, DrugEntity.class, true);
            TableUtils.dropTable(connectionSource, ChartInfoEntity.class, true);
            TableUtils.dropTable(connectionSource, DoctorConnectionEntity.class, true);
            TableUtils.dropTable(connectionSource, SpecialityEntity.class, true);
            TableUtils.dropTable(connectionSource, MessageMasterEntity.class, true);
            TableUtils.dropTable(connectionSource, MessageEntity.class, true);
            TableUtils.dropTable(connectionSource, NotificationEntity.class, true);
            TableUtils.dropTable(connectionSource, MedicalHistoryEntity.class, true);
            TableUtils.dropTable(connectionSource, MedicalQuestionEntity.class, true);
            TableUtils.dropTable(connectionSource, MedicalCategoryEntity.class, true);
            TableUtils.dropTable(connectionSource, PartnerLocationEntity.class, true);
            TableUtils.dropTable(connectionSource, PartnerPracticeLocationEntity.class, true);
            TableUtils.dropTable(connectionSource, ClinicEntity.class, true);
            TableUtils.dropTable(connectionSource, AdsEntity.class, true);
            TableUtils.dropTable(connectionSource, ReminderEntity.class, true);
            TableUtils.dropTable(connectionSource, SurgeryEntity.class, true);
            TableUtils.dropTable(connectionSource, ArtikelEntity.class, true);
            TableUtils.dropTable(connectionSource, LanguageEntity.class, true);
            TableUtils.dropTable(connectionSource, HeartRateSettingEntity.class, true);
            TableUtils.dropTable(connectionSource, HeartRateEntity.class, true);
            // These preference keys are removed whenever the data tables are dropped, here and in
            // resetDatabase(), so the two stay in step.
            APP.removePreference(context, "blood_info_date");
            APP.removePreference(context, "drug_date");
            APP.removePreference(context, "question_date");

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Callers get typed DAOs here. D is inferred from the assignment, so a mismatched target type
     * only fails with a ClassCastException at the call site.
     */
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return super.getDao(clazz);
    }

    @Override
    public void close() {
        super.close();
    }


    /**
     * Unlike the upgrade path, this also drops account and profile and removes the token
     * preference, so afterwards every table exists but is empty. createTable() sits inside the
     * same try, so it runs only if every drop and removal before it completes without a
     * SQLException.
     */
    public void resetDatabase() {
        try {
            TableUtils.dropTable(connectionSource, AccountEntity.class, true);
            TableUtils.dropTable(connectionSource, ProfileEntity.class, true);
            TableUtils.dropTable(connectionSource, ContactEntity.class, true);
            TableUtils.dropTable(connectionSource, EmergencyContactEntity.class, true);
            TableUtils.dropTable(connectionSource, TimeLineEntity.class, true);
            TableUtils.dropTable(connectionSource, AllergyEntity.class, true);
            TableUtils.dropTable(connectionSource, VaccineEntity.class, true);
            TableUtils.dropTable(connectionSource, DoctorEntity.class, true);
            TableUtils.dropTable(connectionSource, AppointmentEntity.class, true);
            TableUtils.dropTable(connectionSource, MessagingEntity.class, true);
            TableUtils.dropTable(connectionSource, ClinicScheduleEntity.class, true);
            TableUtils.dropTable(connectionSource, EventEntity.class, true);
            TableUtils.dropTable(connectionSource, MedicationEntity.class, true);
            TableUtils.dropTable(connectionSource, RecordEntity.class, true);
            TableUtils.dropTable(connectionSource, AttachmentsEntity.class, true);
            TableUtils.dropTable(connectionSource, ChartEntity.class, true);
            TableUtils.dropTable(connectionSource, DrugEntity.class, true);
            TableUtils.dropTable(connectionSource, ChartInfoEntity.class, true);
            TableUtils.dropTable(connectionSource, DoctorConnectionEntity.class, true);
            TableUtils.dropTable(connectionSource, SpecialityEntity.class, true);
            TableUtils.dropTable(connectionSource, MessageMasterEntity.class, true);
            TableUtils.dropTable(connectionSource, MessageEntity.class, true);
            TableUtils.dropTable(connectionSource, NotificationEntity.class, true);
            TableUtils.dropTable(connectionSource, MedicalQuestionEntity.class, true);
            TableUtils.dropTable(connectionSource, MedicalCategoryEntity.class, true);
            TableUtils.dropTable(connectionSource, MedicalHistoryEntity.class, true);
            TableUtils.dropTable(connectionSource, PartnerLocationEntity.class, true);
            TableUtils.dropTable(connectionSource, PartnerPracticeLocationEntity.class, true);
            TableUtils.dropTable(connectionSource, ClinicEntity.class, true);
            TableUtils.dropTable(connectionSource, AdsEntity.class, true);
            TableUtils.dropTable(connectionSource, ReminderEntity.class, true);
            TableUtils.dropTable(connectionSource, SurgeryEntity.class, true);
            TableUtils.dropTable(connectionSource, ArtikelEntity.class, true);
            TableUtils.dropTable(connectionSource, LanguageEntity.class, true);
            TableUtils.dropTable(connectionSource, HeartRateSettingEntity.class, true);
            TableUtils.dropTable(connectionSource, HeartRateEntity.class, true);
            APP.removePreference(context, "blood_info_date");
            APP.removePreference(context, "drug_date");
            APP.removePreference(context, "question_date");
            APP.removePreference(context, "token");

            createTable();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same constant the constructor passes to SQLiteOpenHelper, for code that needs
     * the schema version without opening the database.
     */
    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }
}
