/*
 * Holds one order line as read from trans_item. Only name and code are set at construction; every
 * other field stays at zero or null until its setter runs.
 */
package com.alrivo.hospitality.Properties;

/**
 * One line of an order: id is the trans_item row, tId the order (trans row) it belongs to.
 */
public class ItemOrderProperties {
    private int id;
    private int tId;
    private String name;
    private String code;
    /**
     * qty and price are doubles, matching the REAL columns of the trans_item table, so fractional
     * quantities pass through unchanged.
     */
    private double qty;
    private double price;
    private double subtotal;
    private String img;
    private String note;

    public ItemOrderProperties(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessor keeps a lowercase t after get and set, so callers use gettId and settId.
     */
    public int gettId() {
        return tId;
    }

    public void settId(int tId) {
        this.tId = tId;
    }

    public String getName() {
        return name;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
