package com.phonedata.sms.model;

import com.phone.sms.model.SmsMessage2;

/**
 * An SMS thread: its newest message and its message count.
 */
public class SmsSession {
    public SmsMessage2 lastSms;
    public int count;
}
