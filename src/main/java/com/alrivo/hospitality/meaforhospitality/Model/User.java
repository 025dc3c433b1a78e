package com.alrivo.hospitality.meaforhospitality.Model;

import java.io.Serializable;

/**
 * The logged-in user: a row of the user table, user_type 'admin' or 'waiter'.
 */
public class User implements Serializable {
    private int id;
    private String name;
    private String pass;
    private String user_type;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }
}
