/*
 * Builds a crash folder by hand and lets MsoCrashBox.start, with an empty mode, trim it. The
 * folder holds 41 exit records one second apart, two traces, a managed record, an orphan
 * tombstone, a stale temp file and session.json. The checks follow eviction by kind rank, then
 * age, with a trace leaving together with its record. A second round calls trim directly to test
 * the byte bound.
 */
package com.jalvitix.starsoul.crashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvitix.starsoul.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** Job 15: the folder stays within 40 records and 4 MB, by kind, then age. */
@RunWith(RobolectricTestRunner.class)
public class MsoCrashBoxTrimTest {
    private static final long OLD = 1700000000000L;

    /**
     * setLength gives the file its size without writing data, so even the 4 MB file is cheap to
     * make; the modification time is set after the file is closed.
     */
    private static File file(File dir, String name, long modified, long bytes) throws Exception {
        File file = new File(dir, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        file.setLastModified(modified);
        return file;
    }

    private static String exit(int second) {
        // The second i goes into the name, so name order and age order agree: exit(3) ends in
        // "000003_anr".
        return String.format("exit_20250101-0000%02d_anr", second);
    }

    @Test
    public void folderIsBoundByCountAndBytesEvictingByKindThenAge() throws Exception {
        File dir = Files.createTempDirectory("crashbox").toFile();
        File session = file(dir, "session.json", OLD, 10);
        File managed = file(dir, "managed_20250101-000000_0.json", OLD + 90000, 10);
        // 41 exit records plus the managed one make 42, two over the bound of 40.
        for (int i = 0; i < 41; i++) file(dir, exit(i) + "_" + (i + 1) + ".json", OLD + i * 1000, 10);
        File oldestTrace = file(dir, exit(0) + ".trace.txt", OLD, 10);
        File keptTrace = file(dir, exit(1) + ".trace.txt", OLD, 10);
        // A tombstone whose record is gone and a leftover .tmp file are deleted whatever the
        // counts.
        File orphan = file(dir, "exit_20240101-000000_crash_native.tombstone.pb", OLD, 10);
        File staleTemp = file(dir, "java_20250101-000000.json.tmp", OLD, 10);

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("", MsoCrashBox.start(activity, dir.getPath(), "", "s-1", "b-2"));

        // 42 records: the managed_ one goes first, then the oldest exit_ with its trace.
        assertFalse(managed.exists());
        assertFalse(new File(dir, exit(0) + "_1.json").exists());
        assertFalse(oldestTrace.exists());
        assertTrue(new File(dir, exit(1) + "_2.json").exists());
        assertTrue(keptTrace.exists());
        assertFalse(orphan.exists());
        assertFalse(staleTemp.exists());
        assertTrue(session.exists());
        assertEquals(40, dir.list((folder, name) -> name.startsWith("exit_") && name.endsWith(".json")).length);

        // Within the count but over 4 MB: the stall record goes before any exit_ record.
        new File(dir, exit(40) + "_41.json").delete();
        File big = file(dir, "anr_watch_20250102-000000_50.json", OLD + 100000, 4L * 1024 * 1024);
        MsoCrashBox.trim();
        assertFalse(big.exists());
        assertEquals(39, dir.list((folder, name) -> name.startsWith("exit_") && name.endsWith(".json")).length);
    }
}
