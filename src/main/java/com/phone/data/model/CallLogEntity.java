package com.phone.data.model;

/**
 * A call log row (CallLog.Calls); type is the Calls.TYPE value.
 */
public class CallLogEntity {
    public String id;
    public String name;
    public String number;
    public int duration;
    public long date;
    public int type;
}
