/*
 * Arms MsoCrashBox in "watch" mode before each test, on a fixed folder. The stall watch is then
 * driven by advancing the shadow system clock while real time passes for the watchdog thread. A
 * stall is recorded only in the foreground. Silent game beats while the main thread still answers
 * give a unity_freeze_ record, and a main thread that stops answering gives an anr_watch_ record.
 */
package com.jalvitix.starsoul.crashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvitix.starsoul.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Jobs 13 and 14: the stall watch and the state summary, on one start for the process. */
@RunWith(RobolectricTestRunner.class)
public class MsoCrashBoxWatchTest {
    /**
     * A fixed folder keeps records across tests, so the stall test empties it first.
     */
    private static final File DIR = new File("target/crashbox-watch");

    @Before
    public void armOncePerProcess() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        MsoCrashBox.start(activity, DIR.getPath(), "watch", "s-1", "b-2");
    }

    private static List<String> records() {
        String[] names = DIR.list((folder, name) -> name.endsWith(".json"));
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** Waits, idling the main looper when it answers, until the watchdog has written `count` records. */
    private static List<String> awaitRecords(int count, boolean mainAnswers) throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s of real time, before returning whatever exists.
        for (int i = 0; i < 100 && records().size() < count; i++) {
            // Skipping idle() leaves posted asks unrun, which is how a blocked main thread is
            // simulated.
            if (mainAnswers) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return records();
    }

    @Test
    public void stallsAreRecordedOnlyInTheForeground() throws Exception {
        for (File old : DIR.listFiles()) old.delete();
        // In the background nothing is checked, however long both threads are silent.
        MsoCrashBox.setForeground(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // Real time for the watchdog thread to run its checks while the clock already reads 30 s
        // later.
        Thread.sleep(2500);
        assertEquals(List.of(), records());

        MsoCrashBox.setForeground(true);
        MsoCrashBox.beat();
        // Right after the watchdog has asked the main thread, the game thread stops beating for 9 s
        // while the main thread goes on answering.
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        // Running the queued ask is the main thread answering.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = awaitRecords(1, true);
        assertEquals(1, names.size());
        assertTrue(names.get(0), names.get(0).startsWith("unity_freeze_"));

        // Then the main thread stops answering as well: one record for it, none more for Unity.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        names = awaitRecords(2, false);
        assertEquals(2, names.size());
        // anr_watch_ sorts before unity_freeze_, so the new record is first.
        assertTrue(names.get(0), names.get(0).startsWith("anr_watch_"));
        String record = Files.readString(new File(DIR, names.get(0)).toPath());
        assertTrue(record, record.contains("\"why\":\"the Android main thread has not answered for "));
        assertTrue(record, record.contains(">>> main ("));
    }

    @Test
    public void stateSummaryIsPublishedOnApi30AndUp() {
        // Over 200 characters are passed, and only the return value is checked.
        assertTrue(MsoCrashBox.setState("level 3 boss fight " + "x".repeat(200)));
    }
}
