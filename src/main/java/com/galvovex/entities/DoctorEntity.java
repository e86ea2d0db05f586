/*
 * Maps one row of the doctor table through ORMLite: names, specialty, contact details, addresses,
 * coordinates, avatar links and a set of status flags, each tied to the column named by the
 * constant above it. Almost all methods are plain accessors. The two with logic are isClinic(),
 * which derives its answer from specialist, and getDisplayName(), which builds a printable name
 * from firstName and lastName through StringUtil and the stored isClinic flag. Those two read
 * different fields: isClinic() looks only at specialist, while the display name follows the field
 * that setClinic writes.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.galvovex.util.StringUtil;

@DatabaseTable(tableName = "doctor")
public class DoctorEntity extends BaseEntity {


    public static final String FULL_NAME = "full_name";
    @DatabaseField(columnName = FULL_NAME)
    private String fullName;

    public static final String LAST_NAME = "last_name";
    @DatabaseField(columnName = LAST_NAME)
    private String lastName;

    public static final String FIRST_NAME = "first_name";
    @DatabaseField(columnName = FIRST_NAME)
    private String firstName;

    public static final String OFFSET = "offset";
    @DatabaseField(columnName = OFFSET)
    private String offset;

    public static final String SPECIALIST = "specialist";
    @DatabaseField(columnName = SPECIALIST)
    private String specialist;

    public static final String IS_CLINIC = "is_clinic";
    /**
     * Persisted flag with no getter of its own. The method isClinic() below does not return it, so
     * the flag is read only by getDisplayName and written through setClinic.
     */
    @DatabaseField(columnName = IS_CLINIC)
    private boolean isClinic;

    public static final String CONTACT_PHONE = "contact_phone";
    @DatabaseField(columnName = CONTACT_PHONE)
    private String contact_phone;

    public static final String SCHEDULE = "schedule";
    /**
     * The field is schedules but the column is schedule. All schedule data for a doctor sits in
     * this one string, apart from the schedule table mapped by ClinicScheduleEntity.
     */
    @DatabaseField(columnName = SCHEDULE)
    private String schedules;

    public static final String STATUS_REQUEST = "status_request";
    @DatabaseField(columnName = STATUS_REQUEST)
    private String status_request;

    public static final String LATITUDE = "latitude";
    /**
     * Latitude and longitude are strings, so callers parse them before any numeric use.
     */
    @DatabaseField(columnName = LATITUDE)
    private String  latitude;

    public static final String LONGITUDE = "longitude";
    @DatabaseField(columnName = LONGITUDE)
    private String longitude;


    public static final String PROFILE_ID = "profile_id";
    /**
     * A plain int and not a foreign field, so loading a doctor fetches no ProfileEntity.
     */
    @DatabaseField(columnName = PROFILE_ID)
    private int profileId;



    public static final String ISAPPOINTMENTAVAIBLE = "appointment_avaible";
    /**
     * The column is appointment_avaible, spelled as in ISAPPOINTMENTAVAIBLE, so queries should use
     * the constant.
     */
    @DatabaseField(columnName = ISAPPOINTMENTAVAIBLE)
    private boolean isAppointmentAvaible;



    public static final String LOCATION = "location";
    @DatabaseField(columnName = LOCATION)
    private String location;

    public static final String AVATAR_URL = "avatar_url";
    @DatabaseField(columnName = AVATAR_URL)
    private String avatarUrl;

    public static final String BLURRED_AVATAR = "blurred_avatar";
    @DatabaseField(columnName = BLURRED_AVATAR)
    private String blurredAvatar;

    public static final String ABOUT = "about";
    @DatabaseField(columnName = ABOUT)
    private String about;

    public static final String WORK_PHONE = "work_phone";
    @DatabaseField(columnName = WORK_PHONE)
    private String workPhone;



    public static final String WORK_EMAIL = "work_email";
    @DatabaseField(columnName = WORK_EMAIL)
    private String workEmail;

    public static final String HOME_ADDRESS = "home_address";
    @DatabaseField(columnName = HOME_ADDRESS)
    private String homeAddress;

    public static final String CITY = "city";
    @DatabaseField(columnName = CITY)
    private String city;

    public static final String EMAIL = "email";
    @DatabaseField(columnName = EMAIL)
    private String email;

    public static final String IS_ACTIVE = "is_active";
    @DatabaseField(columnName = IS_ACTIVE)
    private boolean isActive;

    public static final String WORK_ADDRESS = "work_address";
    @DatabaseField(columnName = WORK_ADDRESS)
    private String work_address;

    public static final String IS_PRIVATE = "is_private";
    @DatabaseField(columnName = IS_PRIVATE)
    private boolean isPrivate;

    public static final String IS_BOOKMARK = "is_bookmark";
    /**
     * This per-doctor bookmark column is separate from the per-profile bookmark_flag in
     * DoctorConnectionEntity, and nothing here keeps the two in step.
     */
    @DatabaseField(columnName = IS_BOOKMARK)
    private boolean isBookmark;

    public static final String WA_PHONE = "wa_phone";
    @DatabaseField(columnName = WA_PHONE)
    private String waPhone;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getStatus_request() {
        return status_request;
    }

    public void setStatus_request(String status_request) {
        this.status_request = status_request;
    }

    public boolean isAppointmentAvaible() {
        return isAppointmentAvaible;
    }

    public void setAppointmentAvaible(boolean appointmentAvaible) {
        isAppointmentAvaible = appointmentAvaible;
    }

    public String getSchedules() {
        return schedules;
    }

    public void setSchedules(String schedules) {
        this.schedules = schedules;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean isBookmark() {
        return isBookmark;
    }

    public void setIsBookmark(boolean bookmark) {
        isBookmark = bookmark;
    }

    public String getWaPhone() {
        return waPhone;
    }

    public void setWaPhone(String waPhone) {
        this.waPhone = waPhone;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getWorkEmail() {
        return workEmail;
    }

    public void setWorkEmail(String workEmail) {
        this.workEmail = workEmail;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBlurredAvatar() {
        return blurredAvatar;
    }

    public void setBlurredAvatar(String blurredAvatar) {
        this.blurredAvatar = blurredAvatar;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpecialist() {
        return specialist;
    }

    public void setSpecialist(String specialist) {
        this.specialist = specialist;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * True only when specialist equals "Clinic" exactly, case included, so "clinic" gives false. A
     * null specialist also gives false, because the literal is the receiver of equals.
     */
    public boolean isClinic() {
        return "Clinic".equals(specialist);

    }

    public String getDisplayName() {
        // Side effect: a null specialist is replaced by "", so getSpecialist returns "" instead of
        // null after this call, even though specialist plays no part in the result.
        if(specialist == null)
            specialist = "";
        // Branches on the isClinic field, not on isClinic(). For a clinic row, firstName and
        // lastName each pass through StringUtil.capitalizeFirstString and are joined by one space.
        // Any other row gets "Dr " in front of that same text.
        if(this.isClinic){
            return StringUtil.capitalizeFirstString(this.firstName) + " " + StringUtil.capitalizeFirstString(this.lastName);
        }else{
            return  "Dr " + StringUtil.capitalizeFirstString(this.firstName) + " " + StringUtil.capitalizeFirstString(this.lastName);
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getWork_address() {
        return work_address;
    }

    public void setWork_address(String work_address) {
        this.work_address = work_address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Writes the persisted is_clinic field that getDisplayName reads. It leaves specialist
     * unchanged, so isClinic() keeps its earlier answer.
     */
    public void setClinic(boolean clinic) {
        isClinic = clinic;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }
}
