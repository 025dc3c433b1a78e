package com.alrivo.hospitality.meaforhospitality.Model;

import java.io.Serializable;

public class DataSetting implements Serializable {
    private int data;
    private String host;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public String getHost() {
        // Falls back to the default API host when none is set
        if (host == null || host.isEmpty()){
            // Written back into the field, so after the first read the object keeps this default
            // until setHost.
            host = "http://service.example/api/";
        }
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
