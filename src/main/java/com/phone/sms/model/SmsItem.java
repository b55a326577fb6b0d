package com.phone.sms.model;

/**
 * One SMS: a row of content://sms (source = its thread id) or a SIM message (source = "SIM").
 * type is the Telephony.Sms type (1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued); a
 * caller may set its own message code before handing it on.
 */
public class SmsItem {
    public long id;
    public String source;
    public String address;
    public String showName;
    public String body;
    public long date;
    public int type;
    public int read;

    @Override
    public String toString() {
        return "SmsItem{id=" + id + ", source=" + source + ", address=" + address + ", date=" + date
                + ", type=" + type + ", read=" + read + "}";
    }
}
