package com.jalvitix.starsoul.crashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvitix.starsoul.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 12: an uncaught exception is recorded, then handed to the handler that was there before. */
@RunWith(RobolectricTestRunner.class)
public class MsoCrashBoxJavaCrashTest {
    @Test
    public void uncaughtExceptionIsRecordedThenHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        File dir = Files.createTempDirectory("crashbox").toFile();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals("java on;", MsoCrashBox.start(activity, dir.getPath(), "java", "s-1", "b-2"));

        IllegalStateException boom = new IllegalStateException("boom \"level 3\"");
        Thread worker = new Thread(() -> {
            throw boom;
        }, "GameWorker");
        worker.start();
        worker.join();

        assertEquals(List.of(boom), handedOn);
        File[] records = dir.listFiles((folder, name) -> name.startsWith("java_") && name.endsWith("_0.json"));
        assertEquals(1, records.length);
        String record = Files.readString(records[0].toPath());
        assertTrue(record, record.startsWith("{\"kind\":\"java_crash\",\"thread\":\"GameWorker\","));
        assertTrue(record, record.contains("java.lang.IllegalStateException: boom \\\"level 3\\\"\\u000a\\u0009at "));
        assertTrue(record, record.contains("\"session\":\"s-1\",\"build\":\"b-2\""));
    }
}
