/*
 * Maps a program to the ORMLite table "programcalendar", whose name differs from the class name,
 * so raw SQL must use the table name. Each field is stored in its own column, and the schedule
 * list is written as one serialized value.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "programcalendar")
public class ProgramEntity extends BaseEntity {
    public final static String NAME = "name";
    public final static String DESCRIPTION = "description";
    public final static String DURATION = "duration";
    public final static String REPEAT = "repeat";
    public final static String AUTHOR = "author";
    public final static String SCHEDULE = "schedules";
    public final static String CLINIC_ID = "clinic_id";

    /**
     * Clinic_id and Duration are boxed Integers, so an unset value is stored and read back as null
     * rather than 0.
     */
    @DatabaseField(columnName = "clinic_id")
    private Integer Clinic_id;

    @DatabaseField(columnName = "name")
    private String Name;

    @DatabaseField(columnName = "description")
    private String Description;

    @DatabaseField(columnName = "repeat")
    private String Repeat;

    @DatabaseField(columnName = "author")
    private String Author;

    @DatabaseField(columnName = "duration")
    private Integer Duration;

    // A List has no column type of its own; the ArrayList is stored serialized.
    @DatabaseField(columnName = "schedules", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> Schedule;

    public Integer getClinic_id() {
        return Clinic_id;
    }

    public void setClinic_id(Integer clinic_id) {
        Clinic_id = clinic_id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getRepeat() {
        return Repeat;
    }

    public void setRepeat(String repeat) {
        Repeat = repeat;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public Integer getDuration() {
        return Duration;
    }

    public void setDuration(Integer duration) {
        Duration = duration;
    }

    /**
     * Returns the stored ArrayList itself, not a copy. Adding to or removing from the result
     * changes this entity, and the change reaches the database only when the entity is saved
     * again.
     */
    public List<String> getSchedule() {
        return Schedule;
    }

    /**
     * The field is typed ArrayList so that it is Serializable for its column. Copying lets any
     * List be accepted and keeps later changes to the caller's list out of this entity; null stays
     * null. For example, passing Arrays.asList("Mon") stores a fresh one-element ArrayList.
     */
    public void setSchedule(List<String> schedule) {
        Schedule = schedule == null ? null : new ArrayList<>(schedule);
    }
}
