package com.corelib.db.store.bean;

/**
 * A typed row of the app's own store: mimeType names the kind, data1/data2 hold its values.
 */
public class DataItem {
    public long id;
    public String mimeType;
    public String data1;
    public String data2;
}
