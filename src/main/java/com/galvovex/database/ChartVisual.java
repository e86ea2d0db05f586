/*
 * Stores chart readings as ChartEntity rows in the data_chart table through an ORMLite DAO. Sync
 * responses are copied field by field into a new or existing entity and upserted, while deletions
 * only set is_deleted. Every write path then calls TimeLine.parseChart or deleteChartTimeline so
 * the timeline stays in step. The DBHelper is static and shared, while each instance has its own
 * dao and a TimeLine created on first use. Query methods swallow SQLException, so a failed query
 * yields an empty list, null or 0.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.model.Response.AddStatistikResponse;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.util.FunctionUtil;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ChartVisual {

	/**
	 * Shared by all instances and built by the first constructor call, so the Context passed to
	 * later constructors is not used to build it.
	 */
	private static DBHelper dbHelper;

	/**
	 * Created lazily just before the first timeline call and reused for the life of this instance.
	 */
	private TimeLine timeLineDB;

	/**
	 * Parses the response timestamps, which need milliseconds and a numeric zone offset such as
	 * +0700. Any other shape throws ParseException, which the parse methods catch and replace with
	 * a fallback.
	 */
	private SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	/**
	 * Stays unset if getDao throws in the constructor.
	 */
	protected Dao<ChartEntity, ?> dao;

	/**
	 * Kept only to build the TimeLine lazily.
	 */
	private Context ctx;

	public ChartVisual(Context ctx) {
		this.ctx = ctx;
		if (dbHelper == null) {
			dbHelper = new DBHelper(ctx);
		}
		try {
			if (dao == null) {
				// The helper supplies the DAO. On SQLException the trace is printed and
				// construction still completes.
				dao = dbHelper.<Dao<ChartEntity, ?>, ChartEntity> getDao(ChartEntity.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a chart tied to a medical record. The record, when given, is linked and supplies the
	 * profile and date instead of the response. A "deleted" status only sets the flag and upserts,
	 * so other stored fields keep their previous values.
	 */
	public void parseChart(SyncChartResponse sc, RecordEntity rec) {
		// Reusing the stored row by id makes createOrUpdate update it in place instead of
		// inserting a second copy.
		ChartEntity ce = getChartById(sc.getId());
		if (ce == null) {
			ce = new ChartEntity();
			ce.setId(sc.getId());
		}

		// The status is compared ignoring case, so "DELETED" and "Deleted" also soft-delete.
		if (StringUtil.checkNullString(sc.getResource_status()).equalsIgnoreCase("deleted")) {
			ce.setIsDeleted(true);
			upsertToDatabase(ce);
		} else {
			ce.setIsDeleted(false);

			if (rec != null) {
				ce.setRecord(rec);
			}

			ce.setName(StringUtil.checkNullString(sc.getName_en()).trim());
			ce.setIdName(StringUtil.checkNullString(sc.getName_id()).trim());

			// ini utk masalah commat
			String temp = StringUtil.checkNullString(sc.getValue());
			// Commas are rewritten only when FunctionUtil.checkStringNumber accepts the text, so
			// "5,6" is stored as "5.6". Free text such as "a, b" keeps its commas. The replacement
			// "\\." is a literal dot in replaceAll.
			if (FunctionUtil.checkStringNumber(temp) && temp.contains(",")) {
				temp = temp.replaceAll(",", "\\.");
			}

			ce.setValues(StringUtil.checkNullString(temp));
			ce.setNotes(StringUtil.checkNullString(sc.getNotes()));
			ce.setClassification(StringUtil.checkNullString(sc.getClassification()));
			ce.setMetrics(StringUtil.checkNullString(sc.getValue_unit()));
			ce.setNormalValue(StringUtil.checkNullString(sc.getNormal_value()));
			ce.setIsNormal(sc.is_normal());
			ce.setIsString(sc.is_string());
			ce.setParent_id(StringUtil.checkNullString(sc.getParent_id()));
			ce.setHidden(sc.isHidden());
			// Record-linked charts are always stored as not new, unlike the other overloads, which
			// copy isNew from the response.
			ce.setIsNew(false);

			String gn = StringUtil.checkNullString(sc.getCategory_name());
			// A null or empty category is grouped under "Other".
			ce.setGroupName(gn.isEmpty() ? "Other" : gn);

			try {
				// A null or non-numeric chart_info_id makes parseInt throw, and -1 is stored
				// instead.
				ce.setChartId(Integer.parseInt(sc.getChart_info_id()));
			} catch (Exception e) {
				ce.setChartId(-1);
			}

			if (rec != null) {
				ce.setProfileID(rec.getProfileId());
				ce.setDate(rec.getDate());
			} else {
				ce.setProfileID(sc.getProfile_id());
				// When time is present but fails to parse, date is left unchanged, which for a new
				// entity means unset. When time is absent, created_at is tried and then the
				// current time.
				if (sc.getTime() != null) {
					try {
						ce.setDate(sdfTimeZone.parse(sc.getTime()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					try {
						ce.setDate(sdfTimeZone.parse(sc.getCreated_at()));
					} catch (Exception e) {
						e.printStackTrace();
						ce.setDate(new Date());
					}
				}
			}

			try {
				// Falls back to now when created_at is null or unparsable.
				ce.setCreatedDate(sdfTimeZone.parse(sc.getCreated_at()));
			} catch (Exception e) {
				e.printStackTrace();
				ce.setCreatedDate(new Date());
			}

			try {
				// Falls back to now when updated_at is null or unparsable.
				ce.setUpdateDate(sdfTimeZone.parse(sc.getUpdated_at()));
			} catch (Exception e) {
				e.printStackTrace();
				ce.setUpdateDate(new Date());
			}

			try {
				// A null or bad time falls back to the record date, else to the created date. The
				// created date was set just above, so this step must stay after it to get a
				// non-null value.
				ce.setTime(sdfTimeZone.parse(sc.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
				if (ce.getRecord() != null) {
					ce.setTime(ce.getRecord().getDate());
				} else {
					ce.setTime(ce.getCreatedDate());
				}

			}

			upsertToDatabase(ce);
		}

		// Runs for deleted and live charts alike, passing the entity as stored.
		if (timeLineDB == null) {
			timeLineDB = new TimeLine(ctx);
		}
		timeLineDB.parseChart(ce);
	}

	/**
	 * Handles charts without a record. A response carrying a medical_record_id returns at once
	 * with no write and no timeline call. Profile and date always come from the response, and
	 * isNew is copied from it.
	 */
	public void parseChart(SyncChartResponse sc) {

		if(sc.getMedical_record_id() != null){
			return;
		}

		// Looks up the stored row by id so an update replaces it instead of adding a duplicate.
		ChartEntity ce = getChartById(sc.getId());
		if (ce == null) {
			ce = new ChartEntity();
			ce.setId(sc.getId());
		}

		if (StringUtil.checkNullString(sc.getResource_status()).equalsIgnoreCase("deleted")) {
			ce.setIsDeleted(true);
			upsertToDatabase(ce);
		} else {
			ce.setIsDeleted(false);
			ce.setName(StringUtil.checkNullString(sc.getName_en()).trim());
			ce.setIdName(StringUtil.checkNullString(sc.getName_id()).trim());

			// ini utk masalah commat
			String temp = StringUtil.checkNullString(sc.getValue());
			// Same comma rewrite as the record overload: "5,6" becomes "5.6" only for text
			// checkStringNumber accepts.
			if (FunctionUtil.checkStringNumber(temp) && temp.contains(",")) {
				temp = temp.replaceAll(",", "\\.");
			}

			ce.setValues(StringUtil.checkNullString(temp));
			ce.setNotes(StringUtil.checkNullString(sc.getNotes()));
			ce.setClassification(StringUtil.checkNullString(sc.getClassification()));
			ce.setMetrics(StringUtil.checkNullString(sc.getValue_unit()));
			ce.setNormalValue(StringUtil.checkNullString(sc.getNormal_value()));
			ce.setIsNormal(sc.is_normal());
			ce.setIsString(sc.is_string());
			ce.setIsNew(sc.isNew());
			ce.setParent_id(StringUtil.checkNullString(sc.getParent_id()));
			ce.setHidden(sc.isHidden());

			String gn = StringUtil.checkNullString(sc.getCategory_name());
			ce.setGroupName(gn.isEmpty() ? "Other" : gn);

			try {
				// Unparsable or null ids store -1.
				ce.setChartId(Integer.parseInt(sc.getChart_info_id()));
			} catch (Exception e) {
				ce.setChartId(-1);
			}

			ce.setProfileID(sc.getProfile_id());
			// A parse failure on a present time leaves date unchanged. A missing time uses
			// created_at, then the current time.
			if (sc.getTime() != null) {
				try {
					ce.setDate(sdfTimeZone.parse(sc.getTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				try {
					ce.setDate(sdfTimeZone.parse(sc.getCreated_at()));
				} catch (Exception e) {
					e.printStackTrace();
					ce.setDate(new Date());
				}
			}

			try {
				ce.setCreatedDate(sdfTimeZone.parse(sc.getCreated_at()));
			} catch (Exception e) {
				e.printStackTrace();
				ce.setCreatedDate(new Date());
			}

			try {
				ce.setUpdateDate(sdfTimeZone.parse(sc.getUpdated_at()));
			} catch (Exception e) {
				e.printStackTrace();
				ce.setUpdateDate(new Date());
			}

			try {
				// Depends on createdDate being set above. The record branch only applies if a
				// stored row was already linked to a record.
				ce.setTime(sdfTimeZone.parse(sc.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
				if (ce.getRecord() != null) {
					ce.setTime(ce.getRecord().getDate());
				} else {
					ce.setTime(ce.getCreatedDate());
				}

			}

			upsertToDatabase(ce);

			if (ce.getName().equals("Weight")) {
			} else if (ce.getName().equals("Weight")) {
			}
		}

		// Reached for both deleted and live charts.
		if (timeLineDB == null) {
			timeLineDB = new TimeLine(ctx);
		}
		timeLineDB.parseChart(ce);
	}

	/**
	 * Same mapping as parseChart(SyncChartResponse) for an AddStatistikResponse, plus its child
	 * statistics. Children are parsed only after the parent row is upserted, and only when the
	 * parent is not deleted. Each child goes through parseChart(SyncChartResponse), so a child
	 * with a medical_record_id is skipped. The parent's timeline update runs after all children.
	 */
	public void parseChartWithChilds(AddStatistikResponse sc) {

		if(sc.getMedical_record_id() != null){
			return;
		}

		ChartEntity ce = getChartById(sc.getId());
		if (ce == null) {
			ce = new ChartEntity();
			ce.setId(sc.getId());
		}

		if (StringUtil.checkNullString(sc.getResource_status()).equalsIgnoreCase("deleted")) {
			ce.setIsDeleted(true);
			upsertToDatabase(ce);
		} else {
			ce.setIsDeleted(false);
			ce.setName(StringUtil.checkNullString(sc.getName_en()).trim());
			ce.setIdName(StringUtil.checkNullString(sc.getName_id()).trim());

			// ini utk masalah commat
			String temp = StringUtil.checkNullString(sc.getValue());
			// Commas become dots only for values checkStringNumber accepts, e.g. "5,6" to "5.6".
			if (FunctionUtil.checkStringNumber(temp) && temp.contains(",")) {
				temp = temp.replaceAll(",", "\\.");
			}

			ce.setValues(StringUtil.checkNullString(temp));
			ce.setNotes(StringUtil.checkNullString(sc.getNotes()));
			ce.setClassification(StringUtil.checkNullString(sc.getClassification()));
			ce.setMetrics(StringUtil.checkNullString(sc.getValue_unit()));
			ce.setNormalValue(StringUtil.checkNullString(sc.getNormal_value()));
			ce.setIsNormal(sc.is_normal());
			ce.setIsString(sc.is_string());
			ce.setIsNew(sc.isNew());
			ce.setParent_id(StringUtil.checkNullString(sc.getParent_id()));
			ce.setHidden(sc.isHidden());

			String gn = StringUtil.checkNullString(sc.getCategory_name());
			ce.setGroupName(gn.isEmpty() ? "Other" : gn);

			try {
				// Unparsable or null ids store -1.
				ce.setChartId(Integer.parseInt(sc.getChart_info_id()));
			} catch (Exception e) {
				ce.setChartId(-1);
			}

			ce.setProfileID(sc.getProfile_id());
			// A bad but present time leaves date unchanged. A null time uses created_at, then now.
			if (sc.getTime() != null) {
				try {
					ce.setDate(sdfTimeZone.parse(sc.getTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				try {
					ce.setDate(sdfTimeZone.parse(sc.getCreated_at()));
				} catch (Exception e) {
					e.printStackTrace();
					ce.setDate(new Date());
				}
			}

			try {
				ce.setCreatedDate(sdfTimeZone.parse(sc.getCreated_at()));
			} catch (Exception e) {
				e.printStackTrace();
				ce.setCreatedDate(new Date());
			}

			try {
				ce.setUpdateDate(sdfTimeZone.parse(sc.getUpdated_at()));
			} catch (Exception e) {
				e.printStackTrace();
				ce.setUpdateDate(new Date());
			}

			try {
				ce.setTime(sdfTimeZone.parse(sc.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
				if (ce.getRecord() != null) {
					ce.setTime(ce.getRecord().getDate());
				} else {
					ce.setTime(ce.getCreatedDate());
				}

			}

			// The parent is saved before its children are processed.
			upsertToDatabase(ce);

			List<SyncChartResponse> listChild = sc.getChild_statistics();
			// A null or empty child list skips the loop.
			if(listChild != null && !listChild.isEmpty()){
				for (SyncChartResponse syncChartResponse : listChild) {
					parseChart(syncChartResponse);
				}
			}
		}

		if (timeLineDB == null) {
			timeLineDB = new TimeLine(ctx);
		}
		timeLineDB.parseChart(ce);
	}

	/**
	 * Clears the new flag on every row of this profile whose name equals nameCharts, deleted rows
	 * included. Rows are upserted one at a time, so a failure on one does not stop the rest.
	 */
	public void setAllChartNotNew(int profileId, String nameCharts){
		List<ChartEntity> list = getAllChartByProfileAndChartId(profileId,nameCharts);
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setIsNew(false);
			upsertToDatabase(list.get(i));
		}
	}

	/**
	 * Inserts when no row has this entity's id, otherwise updates it. Errors are printed and
	 * swallowed.
	 */
	private void upsertToDatabase(ChartEntity chart) {
		try {
			dao.createOrUpdate(chart);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts only when no row with this id exists and never overwrites.
	 */
	private void saveToDatabase(ChartEntity chart) {
		try {
			dao.createIfNotExists(chart);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Soft-deletes every row whose records column references cr, including rows already flagged.
	 * Each row also has its timeline entry removed.
	 */
	public void deleteChartDatabyRecord(RecordEntity cr) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {
			list = dao.queryBuilder().where().eq("records", cr).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// An empty result, including one caused by a query error, deletes nothing.
		if (list.size() > 0) {
			for (ChartEntity ce : list) {
				softDelete(ce);
			}
		}
	}

	// DELETE CHART
	public void softDelete(ChartEntity ce) {
		// The timeline entry is removed before the row is flagged, so a failing update still
		// leaves the timeline entry gone.
		if (timeLineDB == null) {
			timeLineDB = new TimeLine(ctx);
		}
		timeLineDB.deleteChartTimeline(ce.getId());

		try {
			ce.setIsDeleted(true);
			dao.update(ce);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row with this id, deleted or not, or null when there is none or the query
	 * fails. The parse methods use this to update or revive a row.
	 */
	public ChartEntity getChartById(int id) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {
			list = dao.queryBuilder().where().eq("id", id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Returns chart_id of the first row named exactly "Weight" from any profile, deleted rows
	 * included. Returns 0 when none exists, which differs from the -1 stored for unparsable ids.
	 */
	public int getWeightChartId() {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {
			list = dao.queryBuilder().where().eq("name", "Weight").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {
			return list.get(0).getChartId();
		}
		return 0;
	}

	/**
	 * Same as getWeightChartId for rows named "Height", also 0 when none exists.
	 */
	public int getHeightChartId() {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {
			list = dao.queryBuilder().where().eq("name", "Height").query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {
			return list.get(0).getChartId();
		}
		return 0;
	}

	/**
	 * Returns the live Weight row of this profile with the latest time. Ties on time are broken by
	 * the latest updated_date. Returns null when there is none.
	 */
	public ChartEntity getLatestWeight(int profileId) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			qb.where().eq("name", "Weight")
					.and().eq("profile_id", profileId)
					.and().ne("is_deleted", true);
			qb.orderBy("time", false);
			qb.orderBy("updated_date", false);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Same as getLatestWeight for Height rows.
	 */
	public ChartEntity getLatestHeight(int profileId) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			qb.where().eq("name", "Height")
					.and().eq("profile_id", profileId)
					.and().ne("is_deleted", true);
			qb.orderBy("time", false);
			qb.orderBy("updated_date", false);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Finds the time of the profile's newest live Weight row in two steps. A raw aggregate gets
	 * the id, then that row is loaded. SQLite fills a bare column beside a single max() from the
	 * row holding the maximum, so the id belongs to the newest row.
	 */
	public Date getLatestWeightDate(int profileId) {
		List<Integer> idList = new ArrayList<Integer>();
		try {
			GenericRawResults<Object[]> arr = dao.queryRaw("select max(time),id from data_chart where profile_id = "
					+ profileId
					+ " and is_deleted = 0 and name = 'Weight'", new DataType[]{DataType.DATE_LONG, DataType.INTEGER});

			Iterator<Object[]> iterator = arr.iterator();
			while (iterator.hasNext()) {
				Object[] objects = iterator.next();
				// An aggregate without group by still returns one row when nothing matches, with
				// null columns. That row is skipped here, leaving idList empty.
				if (objects[1] != null) {
					idList.add(Integer.parseInt("" + objects[1]));
				}
			}
			arr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			Where<ChartEntity, ?> where = qb.where();
			where.in("id", idList);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {
			// Returns the loaded row's time, or null when no row was found.
			return list.get(0).getTime();
		}
		return null;
	}

	/**
	 * Same two-step lookup as getLatestWeightDate, but for Height rows.
	 */
	public Date getLatestHeightDate(int profileId) {
		List<Integer> idList = new ArrayList<Integer>();
		try {
			GenericRawResults<Object[]> arr = dao.queryRaw("select max(time),id from data_chart where profile_id = "
					+ profileId
					+ " and is_deleted = 0 and name = 'Height'", new DataType[]{DataType.DATE_LONG, DataType.INTEGER});

			Iterator<Object[]> iterator = arr.iterator();
			while (iterator.hasNext()) {
				Object[] objects = iterator.next();
				if (objects[1] != null) {
					idList.add(Integer.parseInt("" + objects[1]));
				}
			}
			arr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			Where<ChartEntity, ?> where = qb.where();
			where.in("id", idList);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (list.size() > 0) {
			return list.get(0).getTime();
		}
		return null;
	}

	/**
	 * Returns the record's live rows, sorted by group_name and then name, both ascending.
	 */
	public List<ChartEntity> getChartByRecord(RecordEntity cr) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			qb.where().eq("records", cr)
					.and().ne("is_deleted", true);
			qb.orderBy("group_name", true);
			qb.orderBy("name", true);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns this profile's live rows whose name matches ce's name and whose date is on or before
	 * ce's date, newest time first. The name has no wildcards, so LIKE matches the whole name,
	 * ignoring ASCII case in SQLite.
	 */
	public List<ChartEntity> getChartByNameAndProfile(ChartEntity ce) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			qb.where().like("name", ce.getName())
					.and().eq("profile_id", ce.getProfileID())
					.and().le("date", ce.getDate())
					.and().ne("is_deleted", true);
			qb.orderBy("time", false);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Same filter as getChartByNameAndProfile, with rows of equal time then ordered by latest
	 * updated_date.
	 */
	public List<ChartEntity> getPreviousChartByChartInfo(ChartEntity ce) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			qb.where().like("name", ce.getName())
					.and().eq("profile_id", ce.getProfileID())
					.and().le("date", ce.getDate())
					.and().ne("is_deleted", true);
			qb.orderBy("time", false);
			qb.orderBy("updated_date", false);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns every live row of this profile with exactly ce's name, regardless of date, newest
	 * time first and then newest update.
	 */
	public List<ChartEntity> getAllChartByChartInfo(ChartEntity ce) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			qb.where().eq("profile_id", ce.getProfileID())
					.and().eq("name", ce.getName())
					.and().ne("is_deleted", true);
			qb.orderBy("time", false);
			qb.orderBy("updated_date", false);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * The idchart argument is matched against the name column. Deleted rows are included, and no
	 * order is applied.
	 */
	public List<ChartEntity> getAllChartByProfileAndChartId(int profileId, String idchart) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			qb.where().eq("profile_id", profileId)
					.and().eq("name", idchart);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns one row per chart name: the live, visible row with the latest time for each name.
	 * Those rows are sorted by classification descending, then name ascending. With group by, a
	 * profile with no matching rows yields no result rows at all, so no null id reaches parseInt.
	 */
	public List<ChartEntity> getChartByProfile(int profileId) {
		List<Integer> idList = new ArrayList<Integer>();
		try {
			GenericRawResults<Object[]> arr = dao
					.queryRaw("select max(time),id from data_chart where profile_id = " + profileId
							+ " and is_deleted = 0 and is_hidden = 0 group by name", new DataType[]{DataType.DATE_LONG, DataType.INTEGER});

			Iterator<Object[]> iterator = arr.iterator();
			while (iterator.hasNext()) {
				Object[] objects = iterator.next();
				idList.add(Integer.parseInt("" + objects[1]));
			}
			arr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			Where<ChartEntity, ?> where = qb.where();
			where.in("id", idList);
			qb.orderBy("classification", false);
			qb.orderBy("name", true);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * With a blank keyword this behaves like getChartByProfile. Otherwise the keyword is wrapped
	 * as "%keyword%", so "press" matches "Blood Pressure". It is compared with idname when the
	 * default locale language is "in", and with name otherwise. The keyword must be non-null
	 * because it is trimmed.
	 */
	public List<ChartEntity> searchChartByProfile(int profileId, String keyword) {
		System.out.println("##SEARCH CHART : " + profileId);
		List<Integer> idList = new ArrayList<Integer>();
		try {
			GenericRawResults<Object[]> arr;
			if (keyword.trim().isEmpty()) {
				arr = dao.queryRaw("select max(time),id from data_chart where profile_id = " + profileId
						+ " and is_deleted = 0 and is_hidden = 0 group by name", new DataType[]{DataType.DATE_LONG, DataType.INTEGER});
			} else {
				// the keyword is bound as a query argument
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("in")) {
					arr = dao.queryRaw("select max(time),id from data_chart where profile_id = " + profileId
							+ " and is_deleted = 0 and is_hidden = 0 and idname like ? group by name",
							new DataType[]{DataType.DATE_LONG, DataType.INTEGER}, "%" + keyword + "%");
				} else {
					arr = dao.queryRaw("select max(time),id from data_chart where profile_id = " + profileId
							+ " and is_deleted = 0 and is_hidden = 0 and name like ? group by name",
							new DataType[]{DataType.DATE_LONG, DataType.INTEGER}, "%" + keyword + "%");
				}
			}

			// Each selected id is also printed to standard output.
			for (Object[] objects : arr) {
				idList.add(Integer.parseInt("" + objects[1]));
				System.out.println("##SEARCH CHART ID : " + Integer.parseInt("" + objects[1]));
			}
			arr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {

			// Loads the selected rows and sorts them by classification descending, then name
			// ascending.
			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			Where<ChartEntity, ?> where = qb.where();
			where.in("id", idList);
			qb.orderBy("classification", false);
			qb.orderBy("name", true);
			list = qb.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Unlike the id-based queries, this picks the newest row per name by date rather than time.
	 */
	@SuppressWarnings("deprecation")
	public List<ChartEntity> getLatestChart(int profileId) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {
			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			// Only the newest row of each name by date is kept, and the result is then
			// sorted by classification and name.
			qb.where().eq("profile_id", profileId)
					.and().ne("is_deleted", true)
					.and().raw("date = (select max(c.date) from data_chart c where c.name = data_chart.name"
							+ " and c.profile_id = data_chart.profile_id and c.is_deleted = 0)");
			// If two live rows of one name share the newest date, grouping still returns one row
			// for that name.
			qb.groupBy("name");
			qb.orderBy("classification", false);
			qb.orderBy("name", true);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * parent_id is stored as text, so the int is converted to its decimal string. Deleted rows are
	 * included, and names are sorted descending.
	 */
	public List<ChartEntity> getChartByParentId(int parentId) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {
			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			qb.where().eq("parent_id", ""+parentId);
			qb.orderBy("name", false);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns the first row with this parent and chart_id, deleted or not, or null.
	 */
	public ChartEntity getChartByParentAndChartInfoId(int parentId, int ChartId) {
		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {
			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();
			qb.where().eq("parent_id", ""+parentId).and().eq("chart_id", ChartId);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if(list.size()>0){
			return list.get(0);
		}
		return null;
	}

	/**
	 * First picks each name's live, visible row with the latest time, then keeps only those dated
	 * between dateFrom and dateTo inclusive. A name whose newest row is dated after dateTo is
	 * dropped, even when older rows fall inside the range.
	 */
	public List<ChartEntity> searchChartByProfileDate(int profileId, Date dateFrom, Date dateTo) {
		System.out.println("##SEARCH CHART : " + profileId);
		List<Integer> idList = new ArrayList<Integer>();
		try {
			// Same per-name selection by latest time as getChartByProfile.
			GenericRawResults<Object[]> arr = dao.queryRaw("select max(time),id from data_chart where profile_id = " + profileId
					+ " and is_deleted = 0 and is_hidden = 0 group by name", new DataType[]{DataType.DATE_LONG, DataType.INTEGER});

			for (Object[] objects : arr) {
				idList.add(Integer.parseInt("" + objects[1]));
				System.out.println("##SEARCH CHART ID : " + Integer.parseInt("" + objects[1]));
			}
			arr.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		List<ChartEntity> list = new ArrayList<ChartEntity>();
		try {
			QueryBuilder<ChartEntity, ?> qb = dao.queryBuilder();

			// Both date bounds are inclusive. The range filter applies only to the rows already
			// picked per name.
			Where<ChartEntity, ?> where = qb.where();
			where.in("id", idList);
			where.and().ge("date", dateFrom);
			where.and().le("date", dateTo);
			qb.orderBy("classification", false);
			qb.orderBy("name", true);
			// Preparing and running through the dao gives the same rows as qb.query().
			PreparedQuery<ChartEntity> preparedQuery = qb.prepare();

			list = dao.query(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

}
