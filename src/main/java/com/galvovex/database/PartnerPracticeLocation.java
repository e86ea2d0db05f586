/*
 * Stores partner practice location items from a server response in a local ORMLite table and reads
 * them back. parsePartnerPracticeLocation walks the response collection. For each item it loads
 * the row with the same id or starts a new one, fills it, and writes it with createOrUpdate, so
 * replaying a response updates rows instead of adding copies. The query methods filter that same
 * table by id, partner_id or location_id, and getAllPartnerLocationIds builds on the partner
 * query.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.PartnerPracticeLocationEntity;
import com.galvovex.model.Response.MasterPartnerPracticeLocationsResponse;
import com.galvovex.model.Response.PartnerPracticeLocationsResponse;
import com.galvovex.model.Response.SchedulePracticeLocation;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PartnerPracticeLocation {

	private Context ctx;
	protected Dao<PartnerPracticeLocationEntity, ?> dao;
	/**
	 * Static, so one helper is shared by every instance; the first constructor call creates it.
	 */
	private static DBHelper dbHelper;
	/**
	 * Reads server timestamps that carry milliseconds and a numeric zone offset such as +0700,
	 * which the Z pattern requires.
	 */
	SimpleDateFormat sdfTimeZone =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	public PartnerPracticeLocation(Context ctx) {
		this.ctx = ctx;
		if (dbHelper == null)
			dbHelper = new DBHelper(ctx);
		try {
			if (dao == null) {
				dao = dbHelper.getDao(PartnerPracticeLocationEntity.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each item becomes one row keyed by the item's id; items are handled in collection order and
	 * each is saved before the next is read.
	 */
	public void parsePartnerPracticeLocation(MasterPartnerPracticeLocationsResponse ppls){
		ArrayList<PartnerPracticeLocationsResponse> listPPL = ppls.getCollection();
		APP.logError("PARTNER PRAC : "+listPPL.size());
		for (PartnerPracticeLocationsResponse one: listPPL) {
			Gson gson = new Gson();
			String jsonString = gson.toJson(one);
			APP.logError("RESPONZE PPL["+one.getId()+"]: "+jsonString);

			PartnerPracticeLocationEntity existingConnection = getPracticeLocationScheduleById(one.getId());

			if (existingConnection == null) {
				existingConnection = new PartnerPracticeLocationEntity();
				existingConnection.setId(one.getId());
			}

			// A status of deleted, in any case, sets the flag and saves at once, skipping every
			// other field. A deleted item not seen before is therefore stored with only its id and
			// the flag.
			if(StringUtil.checkNullString(one.getResource_status()).equalsIgnoreCase("deleted")){
				existingConnection.setIsDeleted(true);
				upsertToDatabase(existingConnection);
				continue;
			}else{
				existingConnection.setIsDeleted(false);
			}

			existingConnection.setLocationId(one.getLocation_id());
			existingConnection.setRate(StringUtil.checkNullString(one.getRate()));
			existingConnection.setResourceStatus(StringUtil.checkNullString(one.getResource_status()));
			// The partner object is read without a null check, so each item that is not deleted
			// needs one.
			existingConnection.setPartnerId(one.getPartner().getId());
			ArrayList<SchedulePracticeLocation> scheduleList = one.getSchedules();
			// Schedules are kept as one JSON string; a response with no schedule list stores an
			// empty string.
			String schedules="";
			if(scheduleList!=null) {
				Gson gson2 = new Gson();
				schedules = gson2.toJson(scheduleList);
			}

			APP.logError("SCHEDULE UPDATE["+schedules+"] ");
			existingConnection.setSchedules(schedules);



			// A timestamp that is missing or does not match the pattern is replaced by the current
			// time instead of failing the item.
			try{
				existingConnection.setCreatedDate(sdfTimeZone.parse(one.getCreated_at()));
			}catch (Exception e){
				e.printStackTrace();
				existingConnection.setCreatedDate(new Date());
			}
			try{
				existingConnection.setUpdateDate(sdfTimeZone.parse(one.getUpdated_at()));
			}catch (Exception e){
				e.printStackTrace();
				existingConnection.setUpdateDate(new Date());
			}

			upsertToDatabase(existingConnection);
		}
	}

	/**
	 * createOrUpdate inserts or updates by id. An SQL error is printed and that row is not saved,
	 * but the caller carries on.
	 */
	private void upsertToDatabase(PartnerPracticeLocationEntity _data) {
		try {
			dao.createOrUpdate(_data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first row with this id, or null when there is none or the query fails.
	 */
	public PartnerPracticeLocationEntity getPracticeLocationScheduleById(int id){
		List<PartnerPracticeLocationEntity> listOfCard = new ArrayList<>();
		try {
			listOfCard = dao.queryBuilder().where()
					.eq("id", id)
					.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(listOfCard.size() > 0) {
			return  listOfCard.get(0);
		}
		return null;
	}

	/**
	 * Narrows the long count to int through a Double. Returns 0 when the count query fails.
	 */
	public int getPartnerPracticeLocationCount(){
		int numOfPPL = 0;
		try {
			long numOfPPLL = dao.countOf();
			Double d = new Double(numOfPPLL);
			return  d.intValue();

		} catch (SQLException e) {

		}
		return numOfPPL;
	}

	/**
	 * Returns rows of any deleted state; an empty list means no match or a failed query.
	 */
	public List<PartnerPracticeLocationEntity> getPartnerPracticeLocationByPartnerId(int partnerId){
		List<PartnerPracticeLocationEntity> listOfCard = new ArrayList<>();
		try {
			listOfCard = dao.queryBuilder().where()
					.eq("partner_id", partnerId)
					.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listOfCard;
	}

	/**
	 * Returns the first row for the location whatever its deleted flag, or null.
	 */
	public PartnerPracticeLocationEntity getPartnerPracticeLocationByLocationId(int locationId){
		List<PartnerPracticeLocationEntity> listOfCard = new ArrayList<>();
		try {
			listOfCard = dao.queryBuilder().where()
					.eq("location_id", locationId)
					.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(listOfCard.size() > 0) {
			return  listOfCard.get(0);
		}
		return null;
	}

	/**
	 * Unlike the method above, this skips rows flagged deleted and returns a list of at most one
	 * row because of the limit.
	 */
	public List<PartnerPracticeLocationEntity> getPartnerPracticeLocationByLocationId2(int locationId){
		List<PartnerPracticeLocationEntity> listOfCard = new ArrayList<>();
		try {
			QueryBuilder<PartnerPracticeLocationEntity, ?> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("location_id", locationId).and().ne("is_deleted", true);
			queryBuilder.limit((long) 1);
			listOfCard = queryBuilder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listOfCard;
	}

	/**
	 * Returns every row for the location, including ones flagged deleted.
	 */
	public List<PartnerPracticeLocationEntity> getPartnerPracticeLocationByLocationId3(int locationId){
		List<PartnerPracticeLocationEntity> listvalue = new ArrayList<>();
		try {
			QueryBuilder<PartnerPracticeLocationEntity, ?> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("location_id", locationId);
			listvalue = queryBuilder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listvalue;
	}

	/**
	 * Collects distinct location ids as strings in first-seen order. For example, rows with
	 * locations 5, 7 and 5 give "5" and "7".
	 */
	public List<String> getAllPartnerLocationIds(int partnerId){
		List<PartnerPracticeLocationEntity> listOfPPL = getPartnerPracticeLocationByPartnerId(partnerId);
		List<String> listofPPLID = new ArrayList<>();
		for(int i=0;i<listOfPPL.size();i++){
			if(!listofPPLID.contains(""+listOfPPL.get(i).getLocationId())) {
				listofPPLID.add("" + listOfPPL.get(i).getLocationId());
			}
		}
		return listofPPLID;
	}
}
