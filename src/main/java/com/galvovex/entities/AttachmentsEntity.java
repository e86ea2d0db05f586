/*
 * Maps the "attachments" table for ORMLite, holding image, PDF and thumbnail references, a type, a
 * medication id and a link to a RecordEntity. The class is Serializable, so an instance can be
 * written out whole, along with its linked record.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "attachments")
public class AttachmentsEntity extends BaseEntity implements Serializable{

    public static final String MEDICATION_ID = "medication_id";
    /**
     * The image column is named "images" and the PDF column "url", so queries must use these
     * constants rather than the field names.
     */
    public static final String IMAGE_URL = "images";
    public static final String TYPE = "type";
    public static final String PDF_URL = "url";
    public static final String THUMBNAILS = "thumbnail";
    public static final String RECORD = "records";

    @DatabaseField(columnName = MEDICATION_ID)
    private String medic_id;

    @DatabaseField(columnName = THUMBNAILS)
    private String thumbnail;

    @DatabaseField(columnName = IMAGE_URL)
    private String imageUrl;

    @DatabaseField(columnName = PDF_URL)
    private String pdfUrl;

    @DatabaseField(columnName = TYPE)
    private String types;

    /**
     * Stored as a foreign key to the record. foreignAutoRefresh makes ORMLite run an extra query
     * to fill the whole RecordEntity each time an attachment is loaded. Serializing an attachment
     * with a record set needs RecordEntity to be Serializable too.
     */
    @DatabaseField(columnName = RECORD, foreign = true, foreignAutoRefresh = true)
    private RecordEntity record;

    public String getMedic_id() {
        return medic_id;
    }

    public void setMedic_id(String medic_id) {
        this.medic_id = medic_id;
    }
    
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public RecordEntity getRecord() {
        return record;
    }

    public void setRecord(RecordEntity record) {
        this.record = record;
    }
}
