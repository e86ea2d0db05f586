/*
 * Maps one row of the heartrateentity table through ORMLite, with six string columns: a profile
 * id, a JSON string, and the is_terkirim, tgl_simpan, tgl_terkirim and retry values. Every column
 * is a String, so whatever callers put in is_terkirim, tgl_simpan or retry is compared and sorted
 * by the database as text, not as a number or date. Callers must parse and format those values
 * themselves.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "heartrateentity")
public class HeartRateEntity extends BaseEntity implements Serializable {
    /**
     * The column names are public constants so that ORMLite queries elsewhere use the same names
     * the field annotations use. Changing one renames the column in the schema.
     */
    public final static String PROFILE_ID = "profile_id";
    public final static String JSON_HEART = "json_heart";
    public final static String IS_TERKIRIM = "is_terkirim";
    public final static String TGL_SIMPAN = "tgl_simpan";
    public final static String TGL_TERKIRIM = "tgl_terkirim";
    public final static String RETRY = "retry";

    @DatabaseField(columnName = PROFILE_ID)
    private String profileId;
    @DatabaseField(columnName = JSON_HEART)
    private String jsonHeart;
    @DatabaseField(columnName = IS_TERKIRIM)
    private String isTerkirim;
    @DatabaseField(columnName = TGL_SIMPAN)
    private String tglSimpan;
    @DatabaseField(columnName = TGL_TERKIRIM)
    private String tglTerkirim;
    /**
     * Retry is stored as text, so in SQL ordering "10" sorts before "9".
     */
    @DatabaseField(columnName = RETRY)
    private String retry;

    /**
     * ORMLite creates rows through a no-argument constructor, so this constructor must stay even
     * though it does nothing.
     */
    public HeartRateEntity() {
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getIsTerkirim() {
        return isTerkirim;
    }

    public void setIsTerkirim(String isTerkirim) {
        this.isTerkirim = isTerkirim;
    }

    public String getTglSimpan() {
        return tglSimpan;
    }

    public void setTglSimpan(String tglSimpan) {
        this.tglSimpan = tglSimpan;
    }

    public String getTglTerkirim() {
        return tglTerkirim;
    }

    public void setTglTerkirim(String tglTerkirim) {
        this.tglTerkirim = tglTerkirim;
    }

    public String getRetry() {
        return retry;
    }

    public void setRetry(String retry) {
        this.retry = retry;
    }

    public String getJsonHeart() {
        return jsonHeart;
    }

    public void setJsonHeart(String jsonHeart) {
        this.jsonHeart = jsonHeart;
    }
}
