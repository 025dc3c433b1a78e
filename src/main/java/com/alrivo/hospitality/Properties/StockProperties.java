/*
 * Holds one stock row for the admin and order lists. Name and code are fixed at construction;
 * price, image and id are set afterwards from their columns.
 */
package com.alrivo.hospitality.Properties;

/**
 * One stock (menu) row. transId is the draft order the item is about to be added to.
 */
public class StockProperties {
    private int id;
    private String name;
    private String code;
    /**
     * price is a double, matching the REAL price column of stock.
     */
    private double price;
    private String image;
    /**
     * transId is not a column of the stock table and stays 0 until setTransId runs.
     */
    private int transId;

    public StockProperties(String name, String code) {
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getTransId() {
        return transId;
    }

    public void setTransId(int transId) {
        this.transId = transId;
    }
}
