/*
 * Stores chat messages from sync responses in a local table through an ORMLite DAO and rebuilds
 * response objects from that table. Incoming messages are merged by id, so a resend overwrites the
 * existing row; the list variant collects every entity first and writes them in one batch call.
 * Reads select messages by delay_id, skip soft-deleted rows and order them by update time. The
 * nested SOAP object is kept as a Gson JSON string and decoded back into a model on read, and
 * dates are written and read with the same timestamp pattern.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.MessageEntity;
import com.galvovex.model.Response.MessageResponse;
import com.galvovex.model.Response.SOAPMessageModel;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class Message {

	/**
	 * Shared by all instances; built once from the first caller's context.
	 */
	private static DBHelper dbHelper;
	private Context ctx;
	/**
	 * Matches server timestamps such as 2021-04-02T10:15:30.000+0000; used both when storing and
	 * when rebuilding responses, so values keep the same text shape.
	 */
	SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	protected Dao<MessageEntity, ?> dao;

	public Message(Context context) {
		this.ctx = context;
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}

		try {
			if (dao == null) {
				dao = dbHelper.getDao(MessageEntity.class);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Merges each message the same way as parseMessage but defers writing until the loop ends, so
	 * one batch call stores all of them. An empty list still makes the batch call, with nothing to
	 * write.
	 */
	public void parseMessageList(List<MessageResponse> listMessage) {
		List<MessageEntity> listEntity = new ArrayList<>();
		for (MessageResponse response : listMessage) {

		MessageEntity entity = getMessageById(response.getId());
		// Recorded before a new entity is made so the created-date fallback below can tell new
		// rows from existing ones.
		boolean isNewMessage = entity == null;
		if (entity == null) {
			entity = new MessageEntity();
			entity.setId(response.getId());
		}
		// A resent message is revived even if it was soft-deleted locally.
		entity.setIsDeleted(false);
		entity.setDelayId(response.getDelayed_response_id());
		entity.setSpeakerId(response.getSpeaker_id());
		entity.setSpeakerType(StringUtil.checkNullString(response.getSpeaker_type()));
		entity.setSpeakerAvatar(StringUtil.checkNullString(response.getSpeaker_avatar()));
		entity.setReferId(response.getRefer_id());
		entity.setContent(StringUtil.checkNullString(response.getContent()));
		entity.setAttachment(StringUtil.checkNullString(response.getAttachment()));
		entity.setAttachmentText(StringUtil.checkNullString(response.getAttachment_text()));
		entity.setPdfUrl(StringUtil.checkNullString(response.getPdf_url()));
		entity.setFullName(StringUtil.checkNullString(response.getFull_name()));
		entity.setMessageType(StringUtil.checkNullString(response.getMessage_type()));
		SOAPMessageModel model = response.getSoap_object();
		// Gson writes a null soap object as the text null, so this path never leaves the column
		// empty.
		String jsonObject = new Gson().toJson(model);
		entity.setSoapObj(jsonObject);
		entity.setReferredDoctor(response.getReferred_doctor());
		// An unparseable created time keeps an existing message's stored value and only a new
		// message gets the current time; the update time always falls back to now.
		try {
			entity.setCreatedDate(sdfTimeZone.parse(response.getCreated_at()));
		} catch (Exception e) {
			e.printStackTrace();
			if (isNewMessage) {
				entity.setCreatedDate(new Date());
			}
		}

		try {
			entity.setUpdateDate(sdfTimeZone.parse(response.getUpdated_at()));
		} catch (Exception e) {
			e.printStackTrace();
			entity.setUpdateDate(new Date());
		}
			listEntity.add(entity);
		}
		upsertListToDatabase(listEntity);
	}
	/**
	 * Single-message version of the list merge, written immediately with createOrUpdate.
	 */
	public void parseMessage(MessageResponse response) {

		MessageEntity entity = getMessageById(response.getId());
		boolean isNewMessage = entity == null;
		if (entity == null) {
			entity = new MessageEntity();
			entity.setId(response.getId());
		}
		entity.setIsDeleted(false);
		entity.setDelayId(response.getDelayed_response_id());
		entity.setSpeakerId(response.getSpeaker_id());
		entity.setSpeakerType(StringUtil.checkNullString(response.getSpeaker_type()));
		entity.setSpeakerAvatar(StringUtil.checkNullString(response.getSpeaker_avatar()));
		entity.setReferId(response.getRefer_id());
		entity.setContent(StringUtil.checkNullString(response.getContent()));
		entity.setAttachment(StringUtil.checkNullString(response.getAttachment()));
		entity.setAttachmentText(StringUtil.checkNullString(response.getAttachment_text()));
		entity.setPdfUrl(StringUtil.checkNullString(response.getPdf_url()));
		entity.setFullName(StringUtil.checkNullString(response.getFull_name()));
		entity.setMessageType(StringUtil.checkNullString(response.getMessage_type()));
		SOAPMessageModel model = response.getSoap_object();
		String jsonObject = new Gson().toJson(model);
		entity.setSoapObj(jsonObject);
		entity.setReferredDoctor(response.getReferred_doctor());
		try {
			entity.setCreatedDate(sdfTimeZone.parse(response.getCreated_at()));
		} catch (Exception e) {
			e.printStackTrace();
			if (isNewMessage) {
				entity.setCreatedDate(new Date());
			}
		}

		try {
			entity.setUpdateDate(sdfTimeZone.parse(response.getUpdated_at()));
		} catch (Exception e) {
			e.printStackTrace();
			entity.setUpdateDate(new Date());
		}
		upsertToDatabase(entity);
	}
	private void upsertToDatabase(MessageEntity entity) {
		try {
			dao.createOrUpdate(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs every createOrUpdate inside one callBatchTasks call; any exception from the batch is
	 * logged through APP.logError rather than thrown, so callers get no signal whether the list
	 * was stored.
	 */
	public void upsertListToDatabase(final List<MessageEntity> list) {
		try {
			dao.callBatchTasks(new Callable<MessageEntity>() {
				@Override
				public MessageEntity call() throws Exception {

					for (MessageEntity entity : list) {
						dao.createOrUpdate(entity);
					}
					return null;
				}
			});
		} catch (Exception e) {
			APP.logError(e.toString());
		}
	}
	private void saveToDatabase(MessageEntity entity) {
		try {
			dao.createIfNotExists(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteMasterData(MessageEntity entity) {
		try {
			dao.delete(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the row deleted so reads by delay_id skip it; update only changes a row that already
	 * exists.
	 */
	public void softDelete(MessageEntity entity) {
		try {
			entity.setIsDeleted(true);
			dao.update(entity);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First row with the id, or null; a query error also gives null.
	 */
	public MessageEntity getMessageById(int id) {
		List<MessageEntity> listEntity = new ArrayList<MessageEntity>();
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
	 * Rebuilds response objects for one delay_id, oldest update first, copying each column back
	 * into its response field.
	 */
	public List<MessageResponse> getMessageByMasterId(int delay_id) {
		List<MessageEntity> listEntity = new ArrayList<>();
		List<MessageResponse> listResponse = new ArrayList<>();
		try {
			QueryBuilder<MessageEntity, ?> qb = dao.queryBuilder();
			// An in clause with a single value matches the same rows as equality.
			qb.where().in("delay_id", delay_id).and().ne("is_deleted", true);
			qb.orderBy("updated_date", true);
			listEntity = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (listEntity.size() > 0) {
			for(MessageEntity entity : listEntity){
				MessageResponse response = new MessageResponse();
				response.setId(entity.getId());
				response.setDelayed_response_id(entity.getDelayId());
				response.setSpeaker_id(entity.getSpeakerId());
				response.setSpeaker_type(entity.getSpeakerType());
				response.setSpeaker_avatar(entity.getSpeakerAvatar());
				response.setRefer_id(entity.getReferId());
				response.setContent(entity.getContent());
				response.setAttachment(entity.getAttachment());
				response.setAttachment_text(entity.getAttachmentText());
				response.setPdf_url(entity.getPdfUrl());
				response.setFull_name(entity.getFullName());
				response.setMessage_type(entity.getMessageType());
				String jsonObject = entity.getSoapObj();
				// Rows with an empty soap column leave the response's soap object unset; the
				// stored text null decodes to a null model.
				if(!jsonObject.isEmpty()){
					SOAPMessageModel model = new Gson().fromJson(jsonObject,SOAPMessageModel.class);
					response.setSoap_object(model);
				}
				response.setReferred_doctor(entity.getReferredDoctorObject());
				// Formatting with the parse pattern gives the server's text shape, carrying the
				// device's zone offset.
				String created_at = sdfTimeZone.format(entity.getCreatedDate());
				response.setCreated_at(created_at);
				String updated_at = sdfTimeZone.format(entity.getUpdateDate());
				response.setUpdated_at(updated_at);
				listResponse.add(response);
			}
		}
		return listResponse;
	}
	public List<MessageEntity> getMessageEntityByMasterId(int delay_id) {
		List<MessageEntity> listEntity = new ArrayList<>();
		try {
			QueryBuilder<MessageEntity, ?> qb = dao.queryBuilder();
			qb.where().in("delay_id", delay_id).and().ne("is_deleted", true);
			qb.orderBy("updated_date", true);
			listEntity = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listEntity;
	}
	/**
	 * Scans the non-deleted messages for the delay_id and keeps the lowest id, e.g. ids 40, 12, 25
	 * give 12. With no messages the starting value 999999 is returned unchanged.
	 */
	public int getSmallestMessageId(int delay_id)
	{
		List<MessageEntity> listEntity = getMessageEntityByMasterId(delay_id);
		int min_id = 999999;
		for(int i = 0;i<listEntity.size();i++)
		{
			if(listEntity.get(i).getId() < min_id) {
				min_id = listEntity.get(i).getId();
			}
		}
		return min_id;
	}

}
