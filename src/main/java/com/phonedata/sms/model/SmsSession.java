package com.phonedata.sms.model;

import com.phone.sms.model.SmsItem;

/**
 * An SMS thread: its newest message and its message count.
 */
public class SmsSession {
    public SmsItem lastSms;
    public int count;
}
