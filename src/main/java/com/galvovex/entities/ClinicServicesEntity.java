/*
 * Maps one row of the services table through ORMLite, holding a name beside whatever BaseEntity
 * declares.
 */
package com.galvovex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "services")
public class ClinicServicesEntity extends BaseEntity {

    public static final String NAME = "name";
    @DatabaseField(columnName = NAME)
    private String Name;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
