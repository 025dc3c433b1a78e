/*
 * Holds one row of the tables table: id comes from tables_id, name from tables_name and code from
 * tables_code, as MainAdminActivity reads them.
 */
package com.alrivo.hospitality.Properties;

/**
 * One row of the tables table.
 */
public class TableProperties {
    private int id;
    private String name;
    private String code;

    public TableProperties(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
