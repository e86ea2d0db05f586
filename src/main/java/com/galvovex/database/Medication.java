/*
 * Keeps local medication rows in step with server sync responses and serves them back per profile,
 * using an ORMLite DAO for MedicationEntity. Each parse method first hands the response to
 * TimeLine, then loads the row by id or starts a new one, and writes it with createOrUpdate, so
 * repeated syncs of the same id overwrite rather than duplicate. Deletes from sync are soft: the
 * is_deleted flag is set and the list queries filter those rows out. The DBHelper is static, so
 * every instance after the first reuses the helper built from the first caller's context.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.MedicationEntity;
import com.galvovex.model.OnGoingModel;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Medication {

	private static DBHelper dbHelper;
	private Record recordDB;
	/**
	 * Created lazily on first use by the parse and delete methods, then reused by this instance.
	 */
	private TimeLine timeLineDB;
	private Context ctx;

	/**
	 * Day-only pattern for the response's dates value; the full timestamp pattern below, with
	 * milliseconds and a numeric zone offset such as +0000, is for the created and updated times.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	protected Dao<MedicationEntity, ?> dao;

	public Medication(Context context) {
		this.ctx = context;
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}

		try {
			if (dao == null) {
				dao = dbHelper.getDao(MedicationEntity.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges one synced medication into the table. A response whose status is deleted, in any
	 * letter case, only flips the two flags and keeps every other stored field; a brand-new id in
	 * that case is stored with just its id and the flags.
	 */
	public void parseMedication(SyncMedicationResponse response) {
		if (timeLineDB == null) {
			timeLineDB = new TimeLine(ctx);
		}
		timeLineDB.parseMedication(response);

		MedicationEntity entity = getMedicationById(response.getId());
		if (entity == null) {
			entity = new MedicationEntity();
			entity.setId(response.getId());
		}
		if (StringUtil.checkNullString(response.getResource_status()).equalsIgnoreCase("deleted")) {
			entity.setIsDeleted(true);
			entity.setIsOngoing(false);
			upsertToDatabase(entity);
			return;
		}

		entity.setIsDeleted(false);
		entity.setProfile_id(response.getProfile_id());
		entity.setIsOngoing(response.isOngoing());
		// Concatenating with an empty string turns the record id into its decimal text, e.g. 42
		// becomes "42".
		entity.setMedication_id(response.getMedical_record_id() + "");
		entity.setDrug_id(response.getDrug_id());
		entity.setMedication_name(StringUtil.checkNullString(response.getName()));
		entity.setDuration_unit(StringUtil.checkNullString(response.getDuration_unit()));
		entity.setDosage_unit(StringUtil.checkNullString(response.getDosage_unit()));
		entity.setNotes(StringUtil.checkNullString(response.getNotes()));

		// Numeric fields arrive as text; any parse failure, including an empty or non-numeric
		// value, stores 0.0 instead of aborting the merge.
		try {
			entity.setFrequency(Double.parseDouble(StringUtil.checkNullString(response.getFrequency())));
		} catch (Exception e) {
			entity.setFrequency(0.0);
		}
		try {
			entity.setDuration(Double.parseDouble(StringUtil.checkNullString(response.getDuration())));
		} catch (Exception e) {
			entity.setDuration(0.0);
		}
		try {
			entity.setDosage(Double.parseDouble(StringUtil.checkNullString(response.getDosage())));
		} catch (Exception e) {
			entity.setDosage(0.0);
		}

		try {
			entity.setCreatedDate(sdfTimeZone.parse(response.getCreated_at()));
		} catch (Exception e) {
			entity.setCreatedDate(new Date());
		}

		// The parsed update time is kept so it can stand in for the medication date below; if
		// parsing fails, both take the current time.
		Date date = null;
		try {
			date = sdfTimeZone.parse(response.getUpdated_at());
			entity.setUpdateDate(date);
		} catch (Exception e) {
			date = new Date();
			entity.setUpdateDate(new Date());
		}
		// The dates value carries only a day, e.g. 2020-03-15 parses to local midnight of that
		// day; when it cannot be parsed the entity's date takes the update time held above.
		try{
			entity.setDate(sdf.parse(response.getTheDates()));
		} catch (Exception e) {
			e.printStackTrace();
			entity.setDate(date);
		}
		upsertToDatabase(entity);
	}

	/**
	 * Same merge as parseMedication, except the medication date always equals the update time and
	 * notes are not written, so an existing row keeps its stored notes.
	 */
	public void parseMedicationWithNoRecord(SyncMedicationResponse response) {
		if (timeLineDB == null) {
			timeLineDB = new TimeLine(ctx);
		}
		timeLineDB.parseMedication(response);

		MedicationEntity entity = getMedicationById(response.getId());
		if (entity == null) {
			entity = new MedicationEntity();
			entity.setId(response.getId());
		}
		if (StringUtil.checkNullString(response.getResource_status()).equalsIgnoreCase("deleted")) {
			entity.setIsDeleted(true);
			entity.setIsOngoing(false);
			upsertToDatabase(entity);
			return;
		}

		entity.setIsDeleted(false);
		entity.setProfile_id(response.getProfile_id());
		entity.setIsOngoing(response.isOngoing());
		entity.setMedication_id(response.getMedical_record_id() + "");
		entity.setDrug_id(response.getDrug_id());
		entity.setMedication_name(StringUtil.checkNullString(response.getName()));
		entity.setDuration_unit(StringUtil.checkNullString(response.getDuration_unit()));
		entity.setDosage_unit(StringUtil.checkNullString(response.getDosage_unit()));

		try {
			entity.setFrequency(Double.parseDouble(StringUtil.checkNullString(response.getFrequency())));
		} catch (Exception e) {
			entity.setFrequency(0.0);
		}
		try {
			entity.setDuration(Double.parseDouble(StringUtil.checkNullString(response.getDuration())));
		} catch (Exception e) {
			entity.setDuration(0.0);
		}
		try {
			entity.setDosage(Double.parseDouble(StringUtil.checkNullString(response.getDosage())));
		} catch (Exception e) {
			entity.setDosage(0.0);
		}

		try {
			entity.setCreatedDate(sdfTimeZone.parse(response.getCreated_at()));
		} catch (Exception e) {
			entity.setCreatedDate(new Date());
		}

		Date date = null;
		try {
			date = sdfTimeZone.parse(response.getUpdated_at());
			entity.setUpdateDate(date);
			entity.setDate(date);
		} catch (Exception e) {
			entity.setUpdateDate(new Date());
			entity.setDate(new Date());
		}
		upsertToDatabase(entity);
	}

	private void upsertToDatabase(MedicationEntity entity) {
		try {
			dao.createOrUpdate(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void saveToDatabase(MedicationEntity entity) {
		try {
			dao.createIfNotExists(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteMedicationData(MedicationEntity entity) {
		try {
			dao.delete(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the timeline entries first, then soft-deletes the row; an unknown id still reaches
	 * the timeline call but writes nothing to this table.
	 */
	public void deleteMedicationDataById(int id) {
		if (timeLineDB == null) {
			timeLineDB = new TimeLine(ctx);
		}
		timeLineDB.deleteMedicationTimeline(id);
		MedicationEntity entity = getMedicationById(id);
		if (entity != null) {
			entity.setIsDeleted(true);
			entity.setIsOngoing(false);
			upsertToDatabase(entity);
		}
	}

	/**
	 * Unlike deleteMedicationDataById this leaves the ongoing flag and the timeline untouched, and
	 * it uses update, which only changes a row that already exists.
	 */
	public void softDelete(MedicationEntity entity) {
		try {
			entity.setIsDeleted(true);
			dao.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row with the id, or null when none matches; a query error leaves the empty
	 * list in place, so it also gives null.
	 */
	public MedicationEntity getMedicationById(int id) {
		List<MedicationEntity> listEntity = new ArrayList<MedicationEntity>();
		try {
			listEntity = dao.queryBuilder().where().eq("id", id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (listEntity.size() > 0) {
			return listEntity.get(0);
		}
		return null;
	}

	/**
	 * Lists a profile's non-deleted medications: ongoing ones first, then by name alphabetically,
	 * with ties put newest creation date first. A query error yields an empty list.
	 */
	public List<MedicationEntity> getMedicationByProfileId(int profileId) {

		List<MedicationEntity> listEntity = new ArrayList<MedicationEntity>();
		try {
			QueryBuilder<MedicationEntity, ?> qb = dao.queryBuilder();
			qb.where().eq("profile_id", profileId).and().ne("is_deleted", true);
			qb.orderBy("ongoing", false);
			qb.orderBy("name", true);
			qb.orderBy("created_date", false);
			listEntity = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listEntity;
	}

	/**
	 * Wraps each matching row in an OnGoingModel carrying the entity and its date, newest date
	 * first, for the profile filtered to the given ongoing state.
	 */
	public List<OnGoingModel> getOnGoingMedicationByProfileId(int profileId, boolean isOngoing) {
		List<OnGoingModel> listOnGoingModel = new ArrayList<OnGoingModel>();
		List<MedicationEntity> listEntity = new ArrayList<MedicationEntity>();
		try {
			QueryBuilder<MedicationEntity, ?> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("profile_id", profileId).and().eq("ongoing", isOngoing).and().ne("is_deleted", true);
			queryBuilder.orderBy("dates", false);
			listEntity = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (listEntity.size() > 0) {
			for (MedicationEntity entity : listEntity) {
				OnGoingModel model = new OnGoingModel();
				model.setMedicationEntity(entity);
				model.setDates(entity.getDate());
				listOnGoingModel.add(model);
			}
		}

		return listOnGoingModel;
	}

	/**
	 * Does nothing when the id has no row; the lookup does not filter on is_deleted, so
	 * soft-deleted rows are updated too.
	 */
	public void updateMedicationStatus(int id, boolean isOnGoing) {
		List<MedicationEntity> listEntity = new ArrayList<MedicationEntity>();
		try {
			listEntity = dao.queryBuilder().where().eq("id", id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (listEntity.size() > 0) {
			MedicationEntity entity = listEntity.get(0);
			entity.setIsOngoing(isOnGoing);
			upsertToDatabase(entity);
		}
	}

}
