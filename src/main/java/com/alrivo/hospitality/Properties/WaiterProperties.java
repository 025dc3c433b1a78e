/*
 * Holds one waiter row of the user table. It is built empty and filled by setters from the id,
 * name and pass columns.
 */
package com.alrivo.hospitality.Properties;

/**
 * One user row of type 'waiter'.
 */
public class WaiterProperties {
    private int id;
    private String name;
    private String pass;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
