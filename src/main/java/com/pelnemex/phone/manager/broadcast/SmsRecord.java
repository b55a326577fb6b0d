package com.pelnemex.phone.manager.broadcast;

/** One SMS sent for the PC client, while its sent/delivered result is awaited. */
class SmsRecord {
	String uniqueId;
	String number;
	String content;
	String contentHash;
	long sendTime;
}
