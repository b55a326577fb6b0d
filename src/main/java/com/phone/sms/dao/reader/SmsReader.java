/*
 * Reads SMS rows from the SMS content provider into SmsItem objects, newest first, and turns SIM
 * card messages into the same shape. Every provider query goes through read, which sorts by date
 * descending, seeks to an offset and copies rows until size items are gathered. Each address is
 * resolved to a display name by lookupName, which caches its answers in names for the life of the
 * reader. getSessions reads the whole table and groups it by thread id, so the first message it
 * meets for a thread is that thread's newest.
 */
package com.phone.sms.dao.reader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.mobile.data.contact.ContactHelper;
import com.phone.data.db.Cursors;
import com.phone.sms.model.SmsItem;
import com.phonedata.sms.model.SmsSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads SMS from content://sms, newest first, with the sender's contact name as showName.
 */
public class SmsReader {
    /**
     * Every query uses this order. Newest first is what makes offset and size count from the most
     * recent message, and what makes the first message getSessions sees per thread the newest one.
     */
    private static final String SORT = Sms.DATE + " DESC";

    private final Context context;
    /**
     * Maps a phone number to its contact name, or to the number itself when no contact matched.
     * Misses are cached too, and entries are only ever added.
     */
    private final Map<String, String> names = new HashMap<>();

    public SmsReader(Context context) {
        this.context = context;
    }

    /** size messages from position offset. */
    public List<SmsItem> getMessages(int offset, int size) {
        // There is no selection, so the page spans all threads and message types.
        return read(Sms.CONTENT_URI, null, null, offset, size);
    }

    public List<SmsItem> getRecentSms(int count) {
        return getMessages(0, count);
    }

    public SmsItem getSmsByUri(Uri uri) {
        // Size 1 keeps at most the first row. The result is null when the query gives no rows or
        // no cursor.
        List<SmsItem> list = read(uri, null, null, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<SmsItem> getSmsByIds(String[] ids) {
        // The ids are bound as selection arguments for the clause Cursors.in builds from the id
        // column and ids.length. Results come back in date order, not in the order of ids.
        return read(Sms.CONTENT_URI, Cursors.in(Sms._ID, ids.length), ids, 0, Integer.MAX_VALUE);
    }

    public List<SmsItem> getSmsByThread(String threadId) {
        // A size of Integer.MAX_VALUE reads the whole thread.
        return getSmsByThreadPaged(threadId, 0, Integer.MAX_VALUE);
    }

    public List<SmsItem> getSmsByThreadPaged(String threadId, int offset, int size) {
        return read(Sms.CONTENT_URI, Sms.THREAD_ID + "=?", new String[]{threadId}, offset, size);
    }

    /** Every thread with its newest message and its count, newest thread first. */
    public List<SmsSession> getAllSessions() {
        return getSessions(0, Integer.MAX_VALUE);
    }

    public List<SmsSession> getSessions(int offset, int size) {
        // LinkedHashMap keeps threads in the order their newest message first appears. For
        // example, rows A(thread 5), B(thread 3), C(thread 5) give thread 5 with lastSms A and
        // count 2, then thread 3 with count 1.
        Map<String, SmsSession> threads = new LinkedHashMap<>();
        // The full message list is grouped before paging, so the cost follows the total message
        // count rather than the page size. Every row also passes through lookupName.
        for (SmsItem sms : read(Sms.CONTENT_URI, null, null, 0, Integer.MAX_VALUE)) {
            SmsSession session = threads.get(sms.source);
            if (session == null) {
                session = new SmsSession();
                session.lastSms = sms;
                threads.put(sms.source, session);
            }
            session.count++;
        }
        List<SmsSession> all = new ArrayList<>(threads.values());
        // An offset past the end gives an empty list. The long sum keeps offset + size from
        // overflowing when size is Integer.MAX_VALUE: offset 10 gives min(all.size(), 2147483657),
        // which is all.size(). subList returns a view backed by all.
        return offset >= all.size() ? new ArrayList<SmsSession>()
                : all.subList(offset, (int) Math.min(all.size(), (long) offset + size));
    }

    /** Messages read from the SIM card (source "SIM", id = index on the card). */
    public List<SmsItem> toSmsMessages(List<SmsMessage> simMessages) {
        List<SmsItem> list = new ArrayList<>();
        for (SmsMessage message : simMessages) {
            SmsItem sms = new SmsItem();
            sms.source = "SIM";
            sms.id = message.getIndexOnIcc();
            sms.address = message.getOriginatingAddress();
            sms.showName = lookupName(sms.address);
            sms.body = message.getMessageBody();
            sms.date = message.getTimestampMillis();
            int status = message.getStatusOnIcc();
            // Both the sent and unsent SIM statuses map to the provider's sent type. Every other
            // status, read or unread, becomes inbox.
            sms.type = status == SmsManager.STATUS_ON_ICC_SENT || status == SmsManager.STATUS_ON_ICC_UNSENT
                    ? Sms.MESSAGE_TYPE_SENT : Sms.MESSAGE_TYPE_INBOX;
            // Only the unread SIM status gives read 0.
            sms.read = status == SmsManager.STATUS_ON_ICC_UNREAD ? 0 : 1;
            list.add(sms);
        }
        return list;
    }

    private List<SmsItem> read(Uri uri, String where, String[] args, int offset, int size) {
        List<SmsItem> list = new ArrayList<>();
        // A null projection fetches every column; the Cursors getters look columns up by name.
        Cursor c = context.getContentResolver().query(uri, null, where, args, SORT);
        // When the resolver returns no cursor, the result is an empty list rather than an error.
        if (c == null) {
            return list;
        }
        try {
            // moveToPosition returns false for a negative offset or one at or past the row count,
            // which leaves the list empty.
            if (c.moveToPosition(offset)) {
                do {
                    SmsItem sms = new SmsItem();
                    sms.id = Cursors.getLong(c, Sms._ID);
                    // source holds the thread id, the key getSessions groups on.
                    sms.source = Cursors.getString(c, Sms.THREAD_ID);
                    sms.address = Cursors.getString(c, Sms.ADDRESS);
                    sms.showName = lookupName(sms.address);
                    sms.body = Cursors.getString(c, Sms.BODY);
                    sms.date = Cursors.getLong(c, Sms.DATE);
                    sms.type = Cursors.getInt(c, Sms.TYPE);
                    sms.read = Cursors.getInt(c, Sms.READ);
                    // The size check runs after each add, so size 0 still yields one item when the
                    // row at offset exists.
                    list.add(sms);
                } while (list.size() < size && c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when a getter throws.
            c.close();
        }
        return list;
    }

    /** The contact name of a number, or the number itself when no contact has it. */
    private String lookupName(String number) {
        // Null or empty numbers skip both the cache and the contact query and are returned
        // unchanged.
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String name = names.get(number);
        if (name == null) {
            ContactHelper.Contact contact = ContactHelper.findByNumber(context, number);
            // A missing contact or an empty name falls back to the number. Because that fallback
            // is cached as well, the contact query runs at most once per number for each reader.
            name = contact != null && !TextUtils.isEmpty(contact.name) ? contact.name : number;
            names.put(number, name);
        }
        return name;
    }
}
