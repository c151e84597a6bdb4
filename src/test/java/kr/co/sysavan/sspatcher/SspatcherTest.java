/*
 * Checks, under Robolectric, three parts of the patcher package. The two executors must run work
 * on threads with the expected names and priorities. The shared app context must wrap the
 * application and run work on the main thread, either at once or later through the main looper.
 * The web-log database helper must create its table and empty it on upgrade. Each executor is used
 * for a single task through runOn, which shuts it down afterwards.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SspatcherTest {
    /**
     * Submits a task that returns the thread it ran on and waits at most 5 seconds for it;
     * shutdown sits in finally so the executor ends even when get times out or throws, and no
     * worker thread outlives the test.
     */
    private static Thread runOn(ExecutorService executor) throws Exception {
        Callable<Thread> current = Thread::currentThread;
        try {
            return executor.submit(current).get(5, TimeUnit.SECONDS);
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void executorsRunTasksOnNamedThreads() throws Exception {
        Thread pooled = runOn(new DefaultThreadPoolExecutor());
        assertTrue(pooled.getName().startsWith("SSThreadExecutor #"));
        // Priority 4 is one step below Thread.NORM_PRIORITY (5), so pooled work runs just under
        // normal priority.
        assertEquals(4, pooled.getPriority());

        SingleThreadExecutor single = new SingleThreadExecutor();
        single.setPriority(Thread.MAX_PRIORITY);
        Thread worker = runOn(single);
        // The single executor numbers its thread from 1 and, as the next assertions show, applies
        // the priority set before the task and keeps the worker in its thread field.
        assertEquals("SSOneThreadExecutor #1", worker.getName());
        assertEquals(Thread.MAX_PRIORITY, worker.getPriority());
        assertSame(worker, single.thread);

        // A name passed to the constructor replaces the numbered default name.
        assertEquals("downloads", runOn(new SingleThreadExecutor("downloads")).getName());
    }

    @Test
    public void sharedAppContextWrapsTheApplicationAndReachesTheMainThread() {
        Application app = RuntimeEnvironment.getApplication();
        SharedAppContext.initialize(app);
        assertSame(app, SharedAppContext.getInstance().getBaseContext());

        List<String> ran = new ArrayList<>();
        SharedAppContext.Companion.runOnMainThread(() -> ran.add("now"));
        SharedAppContext.Companion.postToMainThread(() -> ran.add("posted"));
        // The test already runs on the main thread, so runOnMainThread ran its task at once; the
        // posted task waits in the looper queue until idle() drains it.
        assertEquals(List.of("now"), ran);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("now", "posted"), ran);
    }

    @Test
    public void webLogTableIsCreatedAndUpgradeEmptiesIt() {
        WebLogDatabaseHelper helper = new WebLogDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT INTO weblog (_status, _data) VALUES (?, ?)", new Object[] {"ready", "{}"});
        assertEquals(1, count(db));

        // onUpgrade is called directly from version 1 to 2; the stored row is dropped rather than
        // migrated, and count still succeeds afterwards, so the table exists again.
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, count(db));
        helper.close();
    }

    private static int count(SQLiteDatabase db) {
        // Naming both columns makes the query fail if either column is missing; try-with-resources
        // closes the cursor.
        try (Cursor cursor = db.rawQuery("SELECT _status, _data FROM " + WebLogDatabaseHelper.TABLE_NAME, null)) {
            return cursor.getCount();
        }
    }
}
