package com.jalvitix.starsoul.crashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules that the records and the folder bound rest on. */
public class MsoCrashBoxRulesTest {
    private static final long QUIT = 1765000000000L;

    @Test
    public void worthRecordingSkipsUnknownReasonsBackgroundDeathsAndOurOwnQuit() {
        assertFalse(MsoCrashBox.worthRecording(10, 100, QUIT, 0));             // user request
        assertTrue(MsoCrashBox.worthRecording(4, 400, QUIT, 0));               // a crash counts in the background too
        assertTrue(MsoCrashBox.worthRecording(3, 200, QUIT, 0));
        assertFalse(MsoCrashBox.worthRecording(3, 300, QUIT, 0));
        assertFalse(MsoCrashBox.worthRecording(2, 100, QUIT - 1000, QUIT));
        assertFalse(MsoCrashBox.worthRecording(2, 100, QUIT + 15000, QUIT));
        assertTrue(MsoCrashBox.worthRecording(2, 100, QUIT - 1001, QUIT));
        assertTrue(MsoCrashBox.worthRecording(2, 100, QUIT + 15001, QUIT));
        assertTrue(MsoCrashBox.worthRecording(6, 100, QUIT + 2000, QUIT));     // only a signal is our own close
        assertTrue(MsoCrashBox.worthRecording(2, 100, QUIT, 0));
    }

    @Test
    public void reasonNamesCoverTheRecordedReasonsOnly() {
        String[] names = {null, null, "signaled", "low_memory", "crash", "crash_native", "anr", "init_failure",
            null, "excessive_resource", null, null, null, null};
        for (int reason = 0; reason < names.length; reason++) assertEquals(names[reason], MsoCrashBox.reasonName(reason));
    }

    @Test
    public void trimRankAndTraceBaseFollowTheFileNames() {
        String[] order = {"managed_x_0.json", "anr_watch_x_1.json", "unity_freeze_x_2.json", "unclean_x_3.json",
            "java_x_4.json", "exit_x_anr_5.json", "session.json"};
        for (int rank = 0; rank < order.length; rank++) assertEquals(rank, MsoCrashBox.trimRank(order[rank]));
        assertEquals("exit_20250101-000000_anr", MsoCrashBox.traceBase("exit_20250101-000000_anr.trace.txt"));
        assertEquals("exit_20250101-000000_crash_native",
            MsoCrashBox.traceBase("exit_20250101-000000_crash_native.tombstone.pb"));
        assertNull(MsoCrashBox.traceBase("exit_20250101-000000_anr_3.json"));
    }

    @Test
    public void jstrEscapesQuotesControlAndNonAsciiCharacters() {
        assertEquals("\"a\\\"b\\\\c\\u000a\\u0009\\u00e9\\u007f~\"", MsoCrashBox.jstr("a\"b\\c\n\t\u00e9\u007f~"));
        assertEquals("\"\"", MsoCrashBox.jstr(null));
    }
}
