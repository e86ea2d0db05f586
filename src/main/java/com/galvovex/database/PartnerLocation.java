/*
 * Stores partner locations from server responses in a local ORMLite table and looks them up by
 * location id, by partner id or through practice links. parsePartnerLocation walks the response
 * collection, updates or creates each row by id, and soft-deletes items whose status is "deleted".
 * The by-partner lookups go through PartnerPracticeLocation, whose link rows supply location ids
 * that are then resolved against this table. updateSchedule writes schedule text onto an existing
 * row. Database errors are printed or logged instead of thrown.
 */
package com.galvovex.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.galvovex.application.APP;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.PartnerLocationEntity;
import com.galvovex.entities.PartnerPracticeLocationEntity;
import com.galvovex.model.Response.MasterPartnerLocationsResponse;
import com.galvovex.model.Response.PartnerLocationsResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PartnerLocation {
    protected Dao<PartnerLocationEntity, ?> dao;
    private Context ctx;
    /**
     * Static helper created by the first instance and reused by later ones.
     */
    private static DBHelper dbHelper;
    SimpleDateFormat sdfTimeZone = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public PartnerLocation(Context ctx) {

        this.ctx = ctx;

        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (this.dao == null) {
                this.dao = dbHelper.getDao(PartnerLocationEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void parsePartnerLocation(MasterPartnerLocationsResponse item) {

        List<PartnerLocationsResponse> items = item.getCollection();

        // Each location is looked up on its own by id, so a stored row keeps any field this loop
        // does not set.
        for (PartnerLocationsResponse location : items) {
            PartnerLocationEntity databaseItem = getPartnerLocationById(location.getId());

            if (databaseItem == null) {
                databaseItem = new PartnerLocationEntity();
                databaseItem.setId(location.getId());
            }

            // Case-insensitive match; on this branch only the deleted flag changes and the other
            // stored fields stay as they were.
            if (StringUtil.checkNullString(location.getResource_status()).equalsIgnoreCase("deleted")) {
                databaseItem.setIsDeleted(true);
                upsertToDatabase(databaseItem);//softdelete
            } else {//save or update if not deleted
                databaseItem.setIsDeleted(false);

                databaseItem.setId(location.getId());
                databaseItem.setName(StringUtil.checkNullString(location.getName()));
                databaseItem.setResourceStatus(StringUtil.checkNullString(location.getResource_status()));
                databaseItem.setAddress(StringUtil.checkNullString(location.getAddress()));
                databaseItem.setCity(StringUtil.checkNullString(location.getCity()));
                databaseItem.setCountry(StringUtil.checkNullString(location.getCountry()));
                databaseItem.setLatitude(StringUtil.checkNullString(location.getLatitude()));
                databaseItem.setLongitude(StringUtil.checkNullString(location.getLongitude()));

                databaseItem.setOnline(location.isOnline());

                // The owner is stored as Gson JSON only when present; a response without an owner
                // keeps the previously stored value.
                if (location.getOwner() != null)
                    databaseItem.setOwner(new Gson().toJson(location.getOwner()));

                databaseItem.setProvince(StringUtil.checkNullString(location.getProvince()));

                // Partner id and attachments are stored as the text produced by string
                // concatenation (their toString form), not as JSON.
                databaseItem.setPartnerId(StringUtil.checkNullString(location.getPartner_id() + ""));
                databaseItem.setAttachments(StringUtil.checkNullString(location.getAttachments() + ""));

                // Unparseable or missing timestamps fall back to the current time for both dates.
                try {
                    databaseItem.setCreatedDate(sdfTimeZone.parse(location.getCreated_at()));
                } catch (Exception e) {
                    e.printStackTrace();
                    databaseItem.setCreatedDate(new Date());
                }

                try {
                    databaseItem.setUpdateDate(sdfTimeZone.parse(location.getUpdated_at()));
                } catch (Exception e) {
                    e.printStackTrace();
                    databaseItem.setUpdateDate(new Date());
                }

                upsertToDatabase(databaseItem);
            }
        }
    }

    private void upsertToDatabase(PartnerLocationEntity data) {
        try {
            this.dao.createOrUpdate(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns every row, soft-deleted ones included; empty on error.
     */
    public List<PartnerLocationEntity> getAllLocations() {

        List<PartnerLocationEntity> iData = new ArrayList<>();
        try {
            iData = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return iData;
    }

    /**
     * Matches the argument against the id column, not partner_id. Returns the first row or null,
     * soft-deleted rows included.
     */
    public PartnerLocationEntity getPartnerLocationById(int partnerId) {

        PartnerLocationEntity iData = null;
        List<PartnerLocationEntity> getData = new ArrayList<>();
        try {
            getData = dao.queryBuilder().where().eq("id", partnerId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (getData.size() > 0) {
            iData = getData.get(0);
        }

        return iData;
    }

    /**
     * Returns the first row whose partner_id matches, or null; when a partner has several
     * locations, the query decides which one comes first.
     */
    public PartnerLocationEntity getSinglePartnerLocationByPartnerId(int partnerId) {

        PartnerLocationEntity iData = null;
        List<PartnerLocationEntity> getData = new ArrayList<>();
        try {
            getData = dao.queryBuilder().where().eq("partner_id", partnerId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (getData.size() > 0) {
            iData = getData.get(0);
        }

        return iData;
    }

    /**
     * countOf returns a long, which is converted to int here; the count includes soft-deleted
     * rows.
     */
    public int getPartnerLocationCount() {

        int iData = 0;
        try {
            iData = new Double(dao.countOf()).intValue();
        } catch (SQLException e) {
            // a failed count is reported as zero
        }

        return iData;
    }

    /**
     * Resolves a partner's practice links to location rows. Each link's location id is looked up
     * in this table, links without a stored location are skipped, and the result follows link
     * order. The link ids are logged; for example, links 4 and 9 produce "PRACTICES: 4, 9, ".
     */
    public List<PartnerLocationEntity> getPartnerLocationByPartnerId(int partnerId) {

        List<PartnerLocationEntity> getData = new ArrayList<>();
        PartnerPracticeLocation partnerPracticeLocation = new PartnerPracticeLocation(ctx);

        List<PartnerPracticeLocationEntity> getLocationData = partnerPracticeLocation.getPartnerPracticeLocationByPartnerId(partnerId);

        String logString = "";

        for (int i = 0; i < getLocationData.size(); i++) {
            logString += getLocationData.get(i).getId() + ", ";

            PartnerLocationEntity pLocationEntity = this.getPartnerLocationById(getLocationData.get(i).getLocationId());

            if (pLocationEntity != null)
                getData.add(pLocationEntity);
        }

        APP.logError("PRACTICES: " + logString);
        return getData;
    }

    public List<String> getPartnerLocationStringByPartnerId(int partnerId) {

        List<String> getData = new ArrayList<>();
        PartnerPracticeLocation partnerPracticeLocation = new PartnerPracticeLocation(ctx);

        List<PartnerPracticeLocationEntity> getLocationData = partnerPracticeLocation.getPartnerPracticeLocationByPartnerId(partnerId);

        String logString = "";

        for (int i = 0; i < getLocationData.size(); i++) {
            logString += getLocationData.get(i).getId() + ", ";

            // Returns location ids as strings straight from the link rows, without checking that
            // those locations exist locally.
            getData.add(getLocationData.get(i).getLocationId()+"");
        }

        APP.logError("PRACTICES: " + logString);
        return getData;
    }

    /**
     * The locationId argument is matched against partner_id through
     * getSinglePartnerLocationByPartnerId, so only the first row for that value receives the
     * schedule. Nothing happens when no row matches.
     */
    public void updateSchedule(String schedules, int locationId) {
        PartnerLocationEntity entity = this.getSinglePartnerLocationByPartnerId(locationId);

        if (entity != null) {
            entity.setPartnerPracticeLocationsSchedule(schedules);
            upsertToDatabase(entity);
        }
    }
}
