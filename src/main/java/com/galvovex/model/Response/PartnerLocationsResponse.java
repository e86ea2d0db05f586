/*
 * Read-only holder for a location: a name, address parts, coordinates, an online flag, a partner
 * id, a loosely typed owner and attachments, and status and timestamp strings.
 */
package com.galvovex.model.Response;

public class PartnerLocationsResponse {
    private int id;
    private String resource_status;
    private String name;
    private String address;
    private String city;
    private String province;
    private String country;
    /**
     * Latitude and longitude are strings and need parsing before they can be used as numbers.
     */
    private String latitude;
    private String longitude;
    /**
     * Primitive, so it reads false when no value was given.
     */
    private boolean online;
    /**
     * Typed as Object, so callers must check the runtime type before casting, because this class
     * does not fix its shape.
     */
    private Object owner;
    private int partner_id;
    private Object attachments;
    private String created_at;
    private String updated_at;

    public int getId() {
        return id;
    }

    public String getResource_status() {
        return resource_status;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isOnline() {
        return online;
    }

    public Object getOwner() {
        return owner;
    }

    public int getPartner_id() {
        return partner_id;
    }

    public Object getAttachments() {
        return attachments;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
