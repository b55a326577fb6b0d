/*
 * Saves two start and end time pairs through AppRunTimeStore and reads them back in saving order,
 * with the times as decimal strings in data1 and data2. It then deletes the first record through
 * DataItemDao and checks that only the second remains.
 */
package com.pelnemex.phonemanager.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.corelib.db.store.bean.DataItem;
import com.corelib.db.store.dao.DataItemDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRunTimeStoreTest {

    @Test
    public void runTimesAreKeptUntilTheUploaderRemovesThem() {
        Context context = RuntimeEnvironment.getApplication();
        AppRunTimeStore.saveRunTime(context, 100L, 250L);
        AppRunTimeStore.saveRunTime(context, 300L, 420L);

        List<DataItem> records = AppRunTimeStore.loadRunTimes(context);
        assertEquals(2, records.size());
        assertEquals("100", records.get(0).data1);
        assertEquals("250", records.get(0).data2);

        // Deleting with the loaded record removes only that row, which is how the uploader clears
        // a record it has sent.
        new DataItemDao(context).delete(records.get(0));
        records = AppRunTimeStore.loadRunTimes(context);
        assertEquals(1, records.size());
        assertEquals("300", records.get(0).data1);
    }
}
