/*
 * Maps the country table with only the columns from BaseEntity.
 */
package com.galvovex.entities;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "country")
public class CountryEntity extends BaseEntity {
}
