/*
 * Mirrors server ads into a local table through ORMLite. parseAds copies an AdsResponse into a new
 * or existing AdsEntity with the same id and upserts it, and lookups and deletion go through the
 * same DAO. A static DBHelper is created on first construction and shared by later Ads instances.
 * Database errors are printed, not thrown.
 */
package com.galvovex.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galvovex.application.DBHelper;
import com.galvovex.entities.AdsEntity;
import com.galvovex.model.Response.AdsResponse;
import com.galvovex.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Ads {

    protected Dao<AdsEntity, ?> dao;
    protected Record recordDB;
    private static DBHelper dbHelper;
    private Context ctx;


    public Ads(Context ctx) {
        this.ctx = ctx;
        if (dbHelper == null) {
            dbHelper = new DBHelper(ctx);
        }
        try {
            if (dao == null) {
                dao = dbHelper.getDao(AdsEntity.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Because the response id is the key, receiving the same ad again overwrites the stored row
     * instead of adding a second one; every text field passes through StringUtil.checkNullString
     * first.
     */
    public void parseAds(AdsResponse adsResponse) {
        AdsEntity ads = getAdsById(adsResponse.getId());
        if(ads == null) {
            ads = new AdsEntity();
            ads.setId(adsResponse.getId());
        }
        ads.setTitle(StringUtil.checkNullString(adsResponse.getTitle()));
        ads.setContent(StringUtil.checkNullString(adsResponse.getContent()));
        ads.setSlug(StringUtil.checkNullString(adsResponse.getSlug()));
        ads.setCover(StringUtil.checkNullString(adsResponse.getCover()));
        ads.setThumb(StringUtil.checkNullString(adsResponse.getThumb()));
        ads.setUrl(StringUtil.checkNullString(adsResponse.getUrl()));
        ads.setContentType(StringUtil.checkNullString(adsResponse.getContent_type()));
        upsertToDatabase(ads);
    }

    public void upsertToDatabase(AdsEntity ads) {
        try {
            dao.createOrUpdate(ads);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void saveToDatabase(AdsEntity ads) {
        try {
            dao.createIfNotExists(ads);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<AdsEntity> getAllAds() {
        List<AdsEntity> ads = new ArrayList<>();
        try {
            ads = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ads;
    }

    /**
     * Returns null both when no row has the id and when the query throws.
     */
    public AdsEntity getAdsById(int id){
        List<AdsEntity> ads = new ArrayList<>();
        try {
            ads = dao.queryBuilder().where().eq("id", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(ads.size() > 0){
            return ads.get(0);
        }else{
            return null;
        }
    }

    /**
     * ORMLite deletes by the entity's id field, so only the id of the passed object has to match a
     * stored row.
     */
    public void deleteAds(AdsEntity ads) {
        try {
            dao.delete(ads);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
