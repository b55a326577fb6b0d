package com.phonedata.media.query.stats;

import android.content.Context;

import com.device.data.model.FileEntry;
import com.media.library.data.query.DocQuery;

import java.util.List;

/**
 * Counts the documents of one volume and their total size.
 */
public class MediaCounter extends DocQuery {

    /** A kind of document to count; DocQuery.DocType is one. */
    public interface Filter {
    }

    public MediaCounter(Context context, boolean internal) {
        super(context, internal);
    }

    /** {count, total size} of the documents of the given types (all types when null). */
    public long[] count(Filter[] filters) {
        DocType[] types = DocType.values();
        if (filters != null) {
            types = new DocType[filters.length];
            for (int i = 0; i < filters.length; i++) {
                types[i] = (DocType) filters[i];
            }
        }
        long[] result = new long[2];
        List<FileEntry> items = find(null, types);
        if (items != null) {
            for (FileEntry item : items) {
                result[0]++;
                result[1] += item.size;
            }
        }
        return result;
    }
}
