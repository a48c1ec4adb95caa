/*
 * Seeds the "mso_crashbox" preferences with one already-recorded exit timestamp and a clean-quit
 * time, and places four past exits in the ActivityManager shadow. It then runs MsoCrashBox.start
 * in "exit" mode. Only the ANR should become a record, and its JSON and trace file are the only
 * files in the folder. Every exit timestamp, written or skipped, ends up in seen_exit_ts, so a
 * later start reconsiders none of them.
 */
package com.jalvitix.starsoul.crashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;

import com.jalvitix.starsoul.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** Job 11: past exits as Android keeps them, read at the start of the next run. */
@RunWith(RobolectricTestRunner.class)
public class MsoCrashBoxExitTest {
    private static final long ANR_AT = 1765000000000L;      // 2025-12-06 05:46:40 UTC
    /**
     * Already in seen_exit_ts, so the crash at this time is skipped.
     */
    private static final long SEEN_AT = 1764000000000L;
    /**
     * Clean-quit time; a signal exit close to it counts as the app's own close.
     */
    private static final long QUIT_AT = 1763000000000L;

    /**
     * Builds an exit with no description, state summary or trace.
     */
    private static ApplicationExitInfo exit(int reason, int importance, long timestamp) {
        return ApplicationExitInfoBuilder.newBuilder().setReason(reason).setImportance(importance)
            .setTimestamp(timestamp).setPid(4242).setProcessName("com.jalvitix.starsoul").build();
    }

    @Test
    public void eachRelevantPastExitIsRecordedOnceWithItsTrace() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // What an earlier run left: one exit already recorded, and a clean quit.
        app.getSharedPreferences("mso_crashbox", Context.MODE_PRIVATE).edit()
            .putString("seen_exit_ts", String.valueOf(SEEN_AT)).putLong("clean_quit_ts", QUIT_AT).commit();
        ActivityManager am = app.getSystemService(ActivityManager.class);
        // The only exit with a description, a state summary and a trace stream, each checked in
        // the record below.
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
            .setReason(ApplicationExitInfo.REASON_ANR).setImportance(100).setTimestamp(ANR_AT).setPid(4242)
            .setProcessName("com.jalvitix.starsoul").setDescription("Input dispatching timed out")
            .setProcessStateSummary("level 3".getBytes(StandardCharsets.UTF_8))
            .setTraceInputStream(new ByteArrayInputStream("\"main\" blocked".getBytes(StandardCharsets.UTF_8)))
            .build());
        shadowOf(am).addApplicationExitInfo(exit(ApplicationExitInfo.REASON_CRASH, 100, SEEN_AT));
        // A signal at importance 400 is treated as a background death and skipped.
        shadowOf(am).addApplicationExitInfo(exit(ApplicationExitInfo.REASON_SIGNALED, 400, ANR_AT - 5000));
        // 2000 ms after the clean quit lies inside the window that worthRecording treats as the
        // app's own quit, from 1000 ms before to 15000 ms after, so this exit is skipped.
        shadowOf(am).addApplicationExitInfo(exit(ApplicationExitInfo.REASON_SIGNALED, 100, QUIT_AT + 2000));
        File dir = Files.createTempDirectory("crashbox").toFile();

        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // "exit 1;" reports the mode and the one record written.
        assertEquals("exit 1;", MsoCrashBox.start(activity, dir.getPath(), "exit", "s-1", "b-2"));

        String[] names = dir.list();
        Arrays.sort(names);
        // The trace sorts first because '.' comes before '_'; the trace name has no index, while
        // the record ends in _0.
        assertEquals(Arrays.asList("exit_20251206-054640_anr.trace.txt", "exit_20251206-054640_anr_0.json"),
            Arrays.asList(names));
        assertEquals("\"main\" blocked", Files.readString(new File(dir, names[0]).toPath()));
        String record = Files.readString(new File(dir, names[1]).toPath());
        // Reason 6 is ApplicationExitInfo.REASON_ANR, and time_utc is ANR_AT formatted in UTC.
        assertTrue(record, record.startsWith("{\"kind\":\"exit_anr\",\"reason\":6,\"time_utc\":\"2025-12-06T05:46:40Z\","
            + "\"description\":\"Input dispatching timed out\",\"status\":0,\"importance\":100,\"pid\":4242,"
            + "\"process\":\"com.jalvitix.starsoul\""));
        // state is the summary bytes as text, and trace_file names the trace written beside the
        // record.
        assertTrue(record, record.contains("\"state\":\"level 3\",\"trace_file\":\"exit_20251206-054640_anr.trace.txt\","
            + "\"session\":\"s-1\",\"build\":\"b-2\""));

        String seen = app.getSharedPreferences("mso_crashbox", Context.MODE_PRIVATE).getString("seen_exit_ts", "");
        // Compared as a set, so the order of the comma-separated list does not matter; the old
        // SEEN_AT entry stays beside the three new ones.
        assertEquals(Set.of(String.valueOf(SEEN_AT), String.valueOf(ANR_AT), String.valueOf(ANR_AT - 5000),
            String.valueOf(QUIT_AT + 2000)), new TreeSet<>(Arrays.asList(seen.split(","))));
    }
}
