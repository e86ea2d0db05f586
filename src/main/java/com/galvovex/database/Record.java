/*
 * Stores server-synced medical records in the local database through an ORMLite Dao for
 * RecordEntity, and answers the app's record lookups. parseRecord handles each sync response in
 * one of three ways. A "deleted" status flags the row and clears its attachments, charts and
 * medication. A "Medication" type passes its medications to the Medication helper and flags the
 * record row deleted. Any other type fills the row, rebuilds its attachments and charts, and
 * stores a semicolon-joined tag string. The tag queries later search that string with LIKE, and
 * every query skips rows whose is_deleted flag is set. SQL errors are printed and swallowed, so
 * lookups then return an empty list or null.
 */
package com.galvovex.database;

import static com.galvovex.util.StringUtil.checkNullString;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.ChartEntity;
import com.galvovex.entities.MedicationEntity;
import com.galvovex.entities.ProfileEntity;
import com.galvovex.entities.RecordEntity;
import com.galvovex.model.OnGoingModel;
import com.galvovex.model.Response.SyncAttachmentResponse;
import com.galvovex.model.Response.SyncChartResponse;
import com.galvovex.model.Response.SyncMedicationResponse;
import com.galvovex.model.Response.SyncRecordResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Record {
	/**
	 * Static, so the helper built by the first Record instance is reused by every later one,
	 * whatever context they pass.
	 */
	private static DBHelper dbHelper = null;
	protected Dao<RecordEntity, ?> dao;
	private Context ctx;
	/**
	 * Created lazily by parseRecord, deleteRecordData and softDelete, and kept for the life of
	 * this instance.
	 */
	private TimeLine timeLineDB;
	/**
	 * Created lazily by generateTag to read the owning profile's first and last names.
	 */
	Profile profileDB;
	
	/**
	 * Parses the day-only value from getDate; the zoned format below parses created_at and
	 * updated_at, which carry milliseconds and a numeric zone offset.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	
	public Record(Context context){
		ctx = context;
		
		// The helper is built once per process; later calls skip this and reuse it.
		if(dbHelper == null){
			dbHelper = new DBHelper(context);
		}
		
		try {
			if(dao == null)
				dao = dbHelper.getDao(RecordEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The local row is found by server id, so an existing row keeps any field the chosen branch
	 * does not overwrite. The deleted branch, for example, changes only the two flags.
	 */
	public void parseRecord(SyncRecordResponse syncRecord, int accountId){
		APP.logError("##RECORD ATTACHMENT "+syncRecord.getDoctor_name()+" - "+syncRecord.getEvent_type());
		if(timeLineDB == null){
			timeLineDB = new TimeLine(ctx);
		}
		// The timeline gets every response first, whichever branch then handles the record.
		timeLineDB.parseRecord(syncRecord);
		Attachment attachmentDB = new Attachment(ctx);
		ChartVisual chartDB = new ChartVisual(ctx);
		Medication medicationDB = new Medication(ctx);
		
		String status="",type="";
		String photoUrl="";
		int id=syncRecord.getId();
		RecordEntity recordEntity = getRecordById(id);
		
		// Only a new entity gets its profile and account ids here; an existing row keeps the ones
		// already stored.
		if(recordEntity==null){
			recordEntity = new RecordEntity();
			recordEntity.setId(id);
			recordEntity.setProfileId(syncRecord.getProfile_id());
			recordEntity.setAccountId(accountId);
		}
		
		status=checkNullString(syncRecord.getResource_status());
		type=checkNullString(syncRecord.getType());
		
		// The row is kept with isDeleted set rather than removed, so the live-record queries hide
		// it. Its dependent attachment, chart and medication rows are removed.
		if(status.equalsIgnoreCase("deleted")){
			recordEntity.setIsDeleted(true);
			recordEntity.setIsSync(true);
			upsertToDatabase(recordEntity);

			attachmentDB.deleteAttachmentDatabyRecord(recordEntity);
			chartDB.deleteChartDatabyRecord(recordEntity);
			
			//Delete Medication
			MedicationEntity medicationEntity = recordEntity.getMedication();
			if(medicationEntity!=null){
				medicationDB.deleteMedicationDataById(medicationEntity.getId());
			}
		}
		else
		if(!type.equalsIgnoreCase("Medication")){
			Date savedDate;
			
			//INSERT DATA
			recordEntity.setIsDeleted(false);
			recordEntity.setIsSync(true);
			recordEntity.setType(type);
			recordEntity.setStatus(checkNullString(syncRecord.getExtraction_status()));
			recordEntity.setSubType(checkNullString(syncRecord.getSubtype()));
			recordEntity.setLocation(checkNullString(syncRecord.getLocation()));
			recordEntity.setDoctorName(checkNullString(syncRecord.getDoctor_name()));
			recordEntity.setResult(checkNullString(syncRecord.getResult()));
			recordEntity.setNotes(checkNullString(syncRecord.getNotes()));
			recordEntity.setEventId(syncRecord.getEvent_id());
			recordEntity.setEventType(checkNullString(syncRecord.getEvent_type()));
            // If created_at cannot be parsed, the current time is used. savedDate is also the
            // fallback for the record date below.
            try {
            	savedDate = sdfTimeZone.parse(syncRecord.getCreated_at());
            	recordEntity.setCreatedDate(savedDate);
            } catch (Exception e) {
                e.printStackTrace();
                
                savedDate = new Date();
                recordEntity.setCreatedDate(savedDate);
            }
			
            try {
            	// An unparseable day date falls back to the created date just set, so the record
            	// still sorts near its creation time.
            	Date dates=sdf.parse(syncRecord.getDate());
            	recordEntity.setDate(dates);
            } catch (Exception e) {
                e.printStackTrace();
                
                recordEntity.setDate(savedDate);
            }
			
			try {
				// An unparseable updated_at falls back to the current time, independent of the
				// created date.
				recordEntity.setUpdateDate(sdfTimeZone.parse(syncRecord.getUpdated_at()));
	        } catch (Exception e) {
	            e.printStackTrace();
	            recordEntity.setUpdateDate(new Date());
	        }
						
			// The row is written once here, before the attachment and chart steps that receive
			// this entity. It is written again at the end, once photo and tags are known.
			upsertToDatabase(recordEntity);
			
			
			//Attachment
			attachmentDB.deleteAttachmentDatabyRecord(recordEntity);
			// Attachments for this record are cleared first, and then each one in the response is
			// passed to parseAttachments.
			List<SyncAttachmentResponse> attachment=syncRecord.getAttachments();
			if(attachment!=null){
		        // Sorted by id descending, with nulls last. Each non-deleted attachment overwrites
		        // photoUrl, so the one left is from the lowest-id non-deleted attachment. Example:
		        // ids 9, 5 and 2 with 2 deleted give the photo of 5. That holds even when all
		        // three of its URLs are empty.
		        attachment=sortingAttachment(attachment);
		        
				for (SyncAttachmentResponse record : attachment) {
					SyncAttachmentResponse attachmentDetails=record;
					if(attachmentDetails==null)continue;
					
					attachmentDB.parseAttachments(attachmentDetails,recordEntity);
					if(!checkNullString(attachmentDetails.getResource_status()).equalsIgnoreCase("deleted")){
						// The thumbnail URL is preferred; the image URL is used if the thumbnail
						// is empty, and the file URL if both are empty.
						photoUrl=attachmentDetails.getThumbnail_url();
						if(checkNullString(photoUrl).isEmpty()){
							photoUrl=attachmentDetails.getImage_url();
						}
						if(checkNullString(photoUrl).isEmpty()){
							photoUrl=attachmentDetails.getFile_url();
						}
					}
				}
			}
			
			//Chart
			List<SyncChartResponse> chart_data=syncRecord.getChart_data();
			// Charts are cleared and re-parsed before generateTag runs, because the tags include
			// chart names read back through ChartVisual.
			chartDB.deleteChartDatabyRecord(recordEntity);
			if(chart_data!=null){
		        for (SyncChartResponse chart : chart_data) {
		        	SyncChartResponse chartVisualResponse=chart;
		        	if(chartVisualResponse==null)continue;
		        	
		        	chartDB.parseChart(chartVisualResponse,recordEntity);
				}
			}
			
			// A non-medication record never keeps a medication link, even if an earlier sync set
			// one.
			recordEntity.setMedication(null);
			
			// The tags are built after the charts are stored, and stored together with the photo
			// in the second upsert.
			String tags=generateTag(recordEntity);
				
			recordEntity.setPhoto(checkNullString(photoUrl));
			recordEntity.setTags(tags);
			
			upsertToDatabase(recordEntity);
			
		}else{
			//Medication
			if(syncRecord.getMedication()!=null && syncRecord.getMedication().size()>0){
				for(SyncMedicationResponse medicationResponse : syncRecord.getMedication()){
					medicationResponse.setProfile_id(syncRecord.getProfile_id());
					medicationResponse.setTheDates(checkNullString(syncRecord.getDate()));
					
					medicationDB.parseMedication(medicationResponse);
				}
			}
			
			// The record row itself is flagged deleted, so only the medication rows from this sync
			// stay visible. Its attachments and charts are cleared as well.
			recordEntity.setIsDeleted(true);
			recordEntity.setIsSync(true);
			upsertToDatabase(recordEntity);
			
			attachmentDB.deleteAttachmentDatabyRecord(recordEntity);
			chartDB.deleteChartDatabyRecord(recordEntity);
		}
	}
	
	/**
	 * createOrUpdate inserts or updates by the entity's id. A SQLException is only printed, so
	 * callers get no sign that the write failed.
	 */
	public void upsertToDatabase(RecordEntity record){
		try {
    		dao.createOrUpdate(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * createIfNotExists leaves an existing row with the same id untouched, unlike
	 * upsertToDatabase.
	 */
	private void saveToDatabase(RecordEntity record){
		try {
    		dao.createIfNotExists(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * A hard delete: the timeline entries for this id are removed first, then the row itself.
	 */
	public void deleteRecordData(RecordEntity record){
		if(timeLineDB == null){
			timeLineDB = new TimeLine(ctx);
		}
		timeLineDB.deleteRecordData(record.getId());
		
		try {
    		dao.delete(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Timeline entries are removed as in a hard delete, but the row stays in the table with
	 * isDeleted set.
	 */
	public void softDelete(RecordEntity record){
		if(timeLineDB == null){
			timeLineDB = new TimeLine(ctx);
		}
		timeLineDB.deleteRecordData(record.getId());
		
		try {
			record.setIsDeleted(true);
    		dao.update(record);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Matches on id whether or not the row is flagged deleted. Returns the first match, or null
	 * when nothing matches or the query fails.
	 */
	public RecordEntity getRecordById(int id){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		try {
			recordList = dao.queryBuilder().where()
					.eq("id", id)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(recordList.size() > 0)
		 return recordList.get(0);
		
		return null;
	}
	
	/**
	 * Each live record linked to the medication is handled by its attachments. A record with no
	 * attachments is hard-deleted. Otherwise it is unlinked and its tags are rebuilt;
	 * updateTagByRecordId re-reads the row, so it sees the cleared link.
	 */
	public void deleteMedicationFromRecord(MedicationEntity medicationEntity){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		try {
			recordList = dao.queryBuilder().where()
					.eq("meds", medicationEntity).and().ne("is_deleted", true)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(recordList.size() > 0){
			for(RecordEntity recordEntity : recordList){
				boolean isEmptyAttachment = new Attachment(ctx).getAttachmentByRecord(recordEntity).isEmpty();
				if(isEmptyAttachment){
					deleteRecordData(recordEntity);
				}else{
					recordEntity.setMedication(null);
					upsertToDatabase(recordEntity);
					updateTagByRecordId(recordEntity.getId());
				}
			}
		}
	}
	
	/**
	 * Live records of one event, newest date first; returns an empty list if the query fails.
	 */
	public List<RecordEntity> getRecordByEventId(int eventId){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			Where<RecordEntity, ?> where = qBuilder.where();
			where.eq("eventId", eventId);
			where.and().ne("is_deleted", true);
			qBuilder.orderBy("date", false);
			recordList=qBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return recordList;
	}

	/**
	 * Live records with a medication link, newest date first, then highest id first. Each
	 * medication is re-read through the Medication helper so its current ongoing flag is tested.
	 * Only matches for isOngoing are returned, each paired with its record's date.
	 */
	public List<OnGoingModel> getOnGoingMedicationRecordByProfileId(int profileId,boolean isOngoing){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			Where<RecordEntity, ?> where = qBuilder.where();
			where.eq("profileId", profileId);
			where.and().isNotNull("meds");
			where.and().ne("is_deleted", true);
			qBuilder.orderBy("date", false);
			qBuilder.orderBy("id", false);
			
			recordList=qBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		Medication medDB = new Medication(ctx);
		
		List<OnGoingModel> medications = new ArrayList<OnGoingModel>();
		for(RecordEntity medication:recordList){
			if(medication.getMedication()!=null){
				MedicationEntity medicationEntity = medDB.getMedicationById(medication.getMedication().getId());
				if(medicationEntity!=null){
					if(medicationEntity.isOngoing()==isOngoing){
						OnGoingModel model = new OnGoingModel();
						model.setMedicationEntity(medicationEntity);
						model.setDates(medication.getDate());
						medications.add(model);
					}
				}
			}
		}
		

		return medications;
	}
	
	/**
	 * LIKE is given the subtype without added wildcards, so it matches the whole value, and any %
	 * or _ in the argument acts as a wildcard. Returns the newest live match, or null.
	 */
	public RecordEntity getRecordBySubType(String subType,int profileId){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			Where<RecordEntity, ?> where = qBuilder.where();
			
			where.like("subType", subType);
			where.and().eq("profileId", profileId);
			where.and().ne("is_deleted", true);
			qBuilder.orderBy("date", false);
			recordList=qBuilder.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(recordList.size() > 0)
			return recordList.get(0);

		return null;
	}
	
	public List<Integer> getEventIdByTag(String tag,int accountId){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		// Commas become spaces, double spaces collapse once, and the text splits on single spaces.
		// Example: "Lab, Blood" becomes "Lab  Blood", then "Lab Blood", then terms Lab and Blood.
		// An empty tag yields one empty term, matching as %% on any non-null tags value.
		String[] tags=checkNullString(tag).trim().replaceAll(",", " ").replaceAll("  ", " ").split(" ");
		try {
			// Selects distinct eventId only, so the returned entities carry just that column and
			// each event appears once, highest id first.
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder().distinct().selectColumns("eventId");
			
			Where<RecordEntity, ?> where = qBuilder.where();
			where.eq("accountId", accountId);
			where.and().ne("is_deleted", true);
			
			for(int i = 0;i<tags.length;i++){
				String tmp=tags[i];
				// "others" is searched as "miscellaneous" because generateTag stores that word for
				// the "others" type.
				if(tmp.equalsIgnoreCase("others")){
					tmp="miscellaneous";
				}

				where.and().like("tags", "%"+tmp+"%");
			}
			qBuilder.orderBy("eventId", false);
			
			PreparedQuery<RecordEntity> f = qBuilder.prepare();
			recordList=dao.query(f);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(recordList==null){
			recordList= new ArrayList<RecordEntity>();
		}

		List<Integer> records=new ArrayList<Integer>();
		for(RecordEntity tmp:recordList){
			records.add(tmp.getEventId());
		}
		return records;
	}
	
	/**
	 * Counts by loading every matching row and taking the list size; the filter is the same as
	 * getEventIdByTag without distinct.
	 */
	public int getRecordCountByTag(String tag,int accountId){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		String[] tags=checkNullString(tag).trim().replaceAll(",", " ").replaceAll("  ", " ").split(" ");
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			Where<RecordEntity, ?> where = qBuilder.where();
			where.eq("accountId", accountId);
			where.and().ne("is_deleted", true);
			
			for(int i = 0;i<tags.length;i++){
				String tmp=tags[i];
				if(tmp.equalsIgnoreCase("others")){
					tmp="miscellaneous";
				}

				where.and().like("tags", "%"+tmp+"%");
			}
			
			PreparedQuery<RecordEntity> f = qBuilder.prepare();
			recordList=dao.query(f);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(recordList==null){
			recordList= new ArrayList<RecordEntity>();
		}
		
		return recordList.size();
	}
	
	/**
	 * Same account-wide tag filter, returning whole rows, newest date first and then highest id
	 * first.
	 */
	public List<RecordEntity> getRecordByTag(String tag,int accountId){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		String[] tags=checkNullString(tag).trim().replaceAll(",", " ").replaceAll("  ", " ").split(" ");
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			Where<RecordEntity, ?> where = qBuilder.where();
			where.eq("accountId", accountId);
			where.and().ne("is_deleted", true);
			
			for(int i = 0;i<tags.length;i++){
				String tmp=tags[i];
				if(tmp.equalsIgnoreCase("others")){
					tmp="miscellaneous";
				}

				where.and().like("tags", "%"+tmp+"%");
			}
			
			qBuilder.orderBy("date", false);
			qBuilder.orderBy("id", false);
			
			PreparedQuery<RecordEntity> f = qBuilder.prepare();
			recordList=dao.query(f);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(recordList==null){
			recordList= new ArrayList<RecordEntity>();
		}

		return recordList;
	}

	/**
	 * Same tag filter as getRecordByTag, but scoped to one profile instead of one account.
	 */
	public List<RecordEntity> getRecordByTagAndProfiles(String tag,int profile_id){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		String[] tags=checkNullString(tag).trim().replaceAll(",", " ").replaceAll("  ", " ").split(" ");
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			Where<RecordEntity, ?> where = qBuilder.where();
			where.eq("profileId", profile_id);
			where.and().ne("is_deleted", true);
			
			for(int i = 0;i<tags.length;i++){
				String tmp=tags[i];
				if(tmp.equalsIgnoreCase("others")){
					tmp="miscellaneous";
				}

				where.and().like("tags", "%"+tmp+"%");
			}
			
			qBuilder.orderBy("date", false);
			qBuilder.orderBy("id", false);
			
			PreparedQuery<RecordEntity> f = qBuilder.prepare();
			recordList=dao.query(f);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(recordList==null){
			recordList= new ArrayList<RecordEntity>();
		}

		return recordList;
	}
	
	/**
	 * Adds inclusive bounds on the record date to the profile-scoped tag search; both start and
	 * end rows are included.
	 */
	public List<RecordEntity> getRecordByTagAndProfiles(String tag,int profile_id,Date start,Date end){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		String[] tags=checkNullString(tag).trim().replaceAll(",", " ").replaceAll("  ", " ").split(" ");
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			Where<RecordEntity, ?> where = qBuilder.where();
			where.eq("profileId", profile_id);
			where.and().ne("is_deleted", true);
			where.and().ge("date", start);
			where.and().le("date", end);
			
			for(int i = 0;i<tags.length;i++){
				String tmp=tags[i];
				if(tmp.equalsIgnoreCase("others")){
					tmp="miscellaneous";
				}

				where.and().like("tags", "%"+tmp+"%");
			}
			
			qBuilder.orderBy("date", false);
			qBuilder.orderBy("id", false);
			
			PreparedQuery<RecordEntity> f = qBuilder.prepare();
			recordList=dao.query(f);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(recordList==null){
			recordList= new ArrayList<RecordEntity>();
		}

		return recordList;
	}
	
	/**
	 * Same filter and ordering as the two-argument getRecordByTagAndProfiles.
	 */
	public List<RecordEntity> getRecordByTagforAccessCode(String tag,int profile_id){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		String[] tags=checkNullString(tag).trim().replaceAll(",", " ").replaceAll("  ", " ").split(" ");
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			Where<RecordEntity, ?> where = qBuilder.where();
			where.eq("profileId", profile_id);
			where.and().ne("is_deleted", true);
			
			for(int i = 0;i<tags.length;i++){
				String tmp=tags[i];
				if(tmp.equalsIgnoreCase("others")){
					tmp="miscellaneous";
				}

				where.and().like("tags", "%"+tmp+"%");
			}
			
			qBuilder.orderBy("date", false);
			qBuilder.orderBy("id", false);
			
			PreparedQuery<RecordEntity> f = qBuilder.prepare();
			recordList=dao.query(f);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(recordList==null){
			recordList= new ArrayList<RecordEntity>();
		}

		return recordList;
	}
	
	/**
	 * Rebuilds the tags of every live record of a profile so the tag search uses the profile's
	 * current names.
	 */
	public void updateTagByProfilesId(int profile_id){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			qBuilder.where().eq("profileId", profile_id).and().ne("is_deleted", true);
			recordList=qBuilder.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(recordList.size() > 0){
			for(RecordEntity record : recordList){
				record.setTags(generateTag(record));
				upsertToDatabase(record);
			}
		}
	}
	
	/**
	 * The event type is part of the tag string, so it is set first and the tags are rebuilt from
	 * the updated entity.
	 */
	public void updateTagByEvent(int eventId,String type){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			qBuilder.where().eq("eventId", eventId).and().ne("is_deleted", true);
			recordList=qBuilder.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(recordList.size() > 0){
			for(RecordEntity record : recordList){
				record.setEventType(type);
				record.setTags(generateTag(record));
				upsertToDatabase(record);
			}
		}
	}
	
	/**
	 * Unlike the other tag updaters, this one does not skip rows flagged deleted.
	 */
	public void updateTagByRecordId(int recordId){
			List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			qBuilder.where().eq("id", recordId);
			recordList=qBuilder.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(recordList.size() > 0){
			for(RecordEntity record : recordList){
				record.setTags(generateTag(record));
				upsertToDatabase(record);
			}
		}
	}
	
	/**
	 * Live records of one profile, newest date first; returns an empty list on failure.
	 */
	public List<RecordEntity> getRecordByProfileId(int profile_id){
		List<RecordEntity> recordList = new ArrayList<RecordEntity>();
		
		try {
			QueryBuilder<RecordEntity, ?> qBuilder = dao.queryBuilder();
			Where<RecordEntity, ?> where = qBuilder.where();
			where.eq("profileId", profile_id);
			where.and().ne("is_deleted", true);
			qBuilder.orderBy("date", false);
			
			PreparedQuery<RecordEntity> f = qBuilder.prepare();
			recordList=dao.query(f);
			

		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(recordList==null)
		return new ArrayList<RecordEntity>();

		return recordList;
	}
	
	/**
	 * The tag string is built as: type; subtype; first name; last name; "profile_" plus the full
	 * name; doctor; location; event type; then each live chart's name and id name. Type and
	 * subtype are always present, even when empty. Example: type "Others", subtype "blood", names
	 * "A" and "B", and nothing else give "miscellaneous;blood;A;B;profile_A B".
	 */
	private String generateTag(RecordEntity recordEntity){
		if(profileDB==null)profileDB=new Profile(ctx);
		ProfileEntity profileEntity=profileDB.getProfileById(recordEntity.getProfileId());
		
		String tags="";
		String type=checkNullString(recordEntity.getType()).trim();
		
		if(type.equalsIgnoreCase("others")){
			type="miscellaneous";
		}
		
		tags=type+";"+checkNullString(recordEntity.getSubType()).trim();
		if(profileEntity!=null){
			String firstName=profileEntity.getFirstName();
			String lastName=profileEntity.getLastName();
			
            // The blank test trims, but the untrimmed name is appended. With an empty first name
            // and last name "B", the profile part becomes "B;profile_B"; with both names empty it
            // is just "profile_".
            if (!firstName.trim().isEmpty()) {
                tags = tags + ";" + profileEntity.getFirstName();
            } else {
                firstName="";
            }
            
            if (!lastName.trim().isEmpty()) {
                tags = tags + ";" + profileEntity.getLastName();
                
                if(!firstName.isEmpty()){
                	firstName = firstName+" ";
                }
                firstName=firstName+lastName;
            }
            tags = tags + ";profile_" + firstName;
        }

		String tmp=checkNullString(recordEntity.getDoctorName());
		if(!tmp.isEmpty()){
			tags=tags+";"+recordEntity.getDoctorName();
		}
		
		tmp=checkNullString(recordEntity.getLocation());
		if(!tmp.isEmpty()){
			tags=tags+";"+recordEntity.getLocation();
		}
		
		tmp=checkNullString(recordEntity.getEventType());
		if(!tmp.isEmpty()){
			tags=tags+";"+recordEntity.getEventType();
		}
		
		ChartVisual chartDB=new ChartVisual(ctx);
		List<ChartEntity> chartList = chartDB.getChartByRecord(recordEntity);
		
		// Chart rows flagged deleted are skipped. A chart's name and its id name are each added
		// only when non-blank.
		for(ChartEntity tmpEntity:chartList){
			if(!tmpEntity.isDeleted()){
				String chartName=tmpEntity.getName();
				if(!StringUtil.checkNullString(chartName).trim().isEmpty()){
					tags=tags+";"+chartName;
				}
				
				chartName=tmpEntity.getIdName();
				if(!StringUtil.checkNullString(chartName).trim().isEmpty()){
					tags=tags+";"+chartName;
				}
			}
		}
		
		return tags;
	}
	
	/**
	 * Sorts the given list in place and returns that same list, ordering by id from highest to
	 * lowest and putting null entries last.
	 */
	private List<SyncAttachmentResponse> sortingAttachment(List<SyncAttachmentResponse> sortingTmp){
		////////////////Sorting Data By ID DESC//////////////////
        Collections.sort(sortingTmp, new Comparator<SyncAttachmentResponse>(){
            public int compare(SyncAttachmentResponse o1, SyncAttachmentResponse o2){
                if (o1 == null) {
                    return o2 == null ? 0 : 1;
                }
                if (o2 == null) {
                    return -1;
                }
                return Integer.valueOf(o2.getId()).compareTo(o1.getId());
            }
        });
 
        return sortingTmp;
	}
	
}
