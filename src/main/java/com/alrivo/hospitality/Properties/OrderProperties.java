/*
 * Carries one sent order for the history list. Number, date and note are fixed at construction,
 * and only id is set afterwards, from the trans row's id column.
 */
package com.alrivo.hospitality.Properties;

/**
 * One sent order: its number, date and note (the customer's name).
 */
public class OrderProperties {
    private int id;
    private String number;
    private String date;
    private String note;

    public OrderProperties(String number, String date, String note) {
        this.number = number;
        this.date = date;
        this.note = note;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public String getDate() {
        return date;
    }

    public String getNote() {
        return note;
    }
}
