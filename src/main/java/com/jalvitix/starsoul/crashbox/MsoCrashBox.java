package com.jalvitix.starsoul.crashbox;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Forensics for the Android shell: captures the process-exit reasons Android keeps
 * across runs (ApplicationExitInfo: native tombstone/trace, ANR, low-memory kill,
 * signal), JVM crashes, and stalls of the main thread and Unity's game thread,
 * one JSON record per event in the folder given to start().
 * Inert until start() is called.
 */
public final class MsoCrashBox {
  private static final String TAG = "CrashBox";
  private static final long MAIN_STALL_MS = 5000;     // foreground beat-ping deadline (~5 s)
  private static final long UNITY_STALL_MS = 8000;    // Unity game-thread beat deadline
  // Trim triggers above these (≤40 records, ≤4 MB on disk); the seen-exit set is also bounded.
  private static final int MAX_RECORDS = 40;
  private static final long MAX_DIR_BYTES = 4L * 1024 * 1024;
  private static final int SEEN_KEEP = 64;
  private static final int MAX_TRACE_BYTES = 768 * 1024;
  // Process importance at or below which a signal / low-memory exit counts as an incident.
  private static final int IMPORTANCE_VISIBLE = ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
  private static final long QUIT_WINDOW_MS = 15000;   // signal exit this close to a clean quit = our own close

  private static final Object LOCK = new Object();
  private static final Charset UTF8 = Charset.forName("UTF-8");
  /**
   * Earlier prefixes are evicted first, so exit_ records are kept longest.
   */
  private static final String[] TRIM_ORDER = {"managed_", "anr_watch_", "unity_freeze_", "unclean_", "java_", "exit_"};

  private static boolean sStarted;
  private static Context sApp;
  private static File sDir;
  private static String sSession = "";
  private static String sBuild = "";
  private static int sSeq;
  private static int sWritten;
  private static Thread.UncaughtExceptionHandler sPrevious;
  private static volatile boolean sForeground = true;   // only the foreground process is watched
  private static volatile long sMainPong;               // main thread answered this (uptimeMillis)
  private static volatile long sUnityBeat;              // Unity main-loop beat (uptimeMillis); 0 = not started
  private MsoCrashBox() {
  }

  /** Arm the features listed in `features` (space-separated: exit, java, watch). */
  public static String start(Activity activity, String crashDir, String features,
                             String session, String build) {
    synchronized (LOCK) {
      if (sStarted) return "already started";
      // Set before the folder checks, so a start that fails or finds no folder still counts: later
      // calls return "already started".
      sStarted = true;
      try {
        sApp = activity.getApplicationContext();
        sDir = new File(crashDir);
        if (!sDir.isDirectory() && !sDir.mkdirs()) return "no folder";
        sSession = session == null ? "" : session;
        sBuild = build == null ? "" : build;
      } catch (Throwable error) {
        return "start failed: " + error.getClass().getSimpleName();
      }
    }
    // Padding with spaces makes only whole words match, so " java watch " arms java and watch,
    // while "exits" or "javax" arms nothing.
    String mode = " " + (features == null ? "" : features) + " ";
    StringBuilder out = new StringBuilder();
    if (mode.contains(" exit ")) out.append("exit ").append(collectExits()).append("; ");
    if (mode.contains(" java ")) out.append("java ").append(installJavaHandler()).append("; ");
    if (mode.contains(" watch ")) out.append("watch ").append(startWatchdog()).append("; ");
    // Runs even when no feature is armed, so the folder is bounded from start-up.
    trim();
    return out.toString().trim();
  }

  /** Good-health beat from the Unity main loop. */
  public static void beat() {
    sUnityBeat = SystemClock.uptimeMillis();
  }

  /**
   * Tell the watchdog whether the app is in the foreground; stalls are only checked
   * while it is. Resetting both timers gives a freshly foregrounded app a full
   * deadline before any check can fire.
   */
  public static void setForeground(boolean foreground) {
    long now = SystemClock.uptimeMillis();
    // Both timestamps are written before the flag flips, so the watchdog never sees foreground
    // with stale timers.
    sMainPong = now;
    sUnityBeat = now;
    sForeground = foreground;
  }

  /**
   * Record a clean, intended quit. collectExits() then skips a signal exit that
   * follows this marker closely instead of recording it. Best-effort and
   * synchronous (commit()).
   */
  public static void markCleanQuit() {
    try {
      if (sApp != null) {
        sApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
          .edit().putLong(CLEAN_QUIT, System.currentTimeMillis()).commit();
      }
    } catch (Throwable ignored) {
      // best-effort marker
    }
  }

  /**
   * Publish the app's process-state text to the OS (ApplicationExitInfo
   * getProcessStateSummary) so later exit records carry it. Android 11+.
   * Truncated to 128 bytes.
   */
  public static boolean setState(String state) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || sApp == null) return false;
    try {
      byte[] bytes = (state == null ? "" : state).getBytes(UTF8);
      // The cut is on bytes, not characters, so the last UTF-8 character can be split.
      if (bytes.length > 128) bytes = Arrays.copyOf(bytes, 128);
      ActivityManager am = (ActivityManager) sApp.getSystemService(Context.ACTIVITY_SERVICE);
      // Looked up by reflection. Any failure, including a missing method, returns false.
      ActivityManager.class.getMethod("setProcessStateSummary", byte[].class).invoke(am, (Object) bytes);
      return true;
    } catch (Throwable error) {
      return false;
    }
  }

  /**
   * The relevance policy for one exit-history entry. Unknown reasons are ignored;
   * signal and low-memory exits are recorded only when the process was at least
   * visible, and a signal exit close to a clean-quit marker is treated as our own close.
   *
   * @param lastCleanQuitMs the launcher's own clean-quit marker, or <=0 when none is known
   */
  static boolean worthRecording(int reason, int importance, long exitTimestamp, long lastCleanQuitMs) {
    if (reasonName(reason) == null) return false;                          // unknown reason: ignored
    if (reason == ApplicationExitInfo.REASON_SIGNALED || reason == ApplicationExitInfo.REASON_LOW_MEMORY) {
      // Lower importance numbers mean more visible. A foreground process (100) or a visible one
      // (200) is recorded; a cached one (400) is not.
      if (importance > IMPORTANCE_VISIBLE) return false;                   // an expected death, not an incident
    }
    // a signal exit right after markCleanQuit() is our own close
    if (reason == ApplicationExitInfo.REASON_SIGNALED
        && lastCleanQuitMs > 0 && exitTimestamp >= lastCleanQuitMs - 1000
        && exitTimestamp - lastCleanQuitMs <= QUIT_WINDOW_MS) return false;
    return true;
  }

  // ───────── process-death exit history ─────────

  private static String collectExits() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return "n/a (API " + Build.VERSION.SDK_INT + ")";
    try {
      ActivityManager am = (ActivityManager) sApp.getSystemService(Context.ACTIVITY_SERVICE);
      // pid 0 = every process of this package; at most 16 entries.
      List<?> exits = (List<?>)
        ActivityManager.class
          .getMethod("getHistoricalProcessExitReasons", String.class, int.class, int.class)
          .invoke(am, sApp.getPackageName(), 0, 16);
      if (exits == null) return "0";
      SharedPreferences prefs = sApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
      LinkedHashSet<String> seen = new LinkedHashSet<>();
      // An empty saved value splits to a single "", which is dropped here.
      for (String part : prefs.getString(SEEN, "").split(",")) {
        if (part.length() > 0) seen.add(part);
      }
      long lastCleanQuit = prefs.getLong(CLEAN_QUIT, 0);
      int written = 0;
      boolean changed = false;
      for (Object exit : exits) {
        Class<?> type = exit.getClass();
        long timestamp = (Long) type.getMethod("getTimestamp").invoke(exit);
        // Exits are keyed by timestamp. An entry already in the set from an earlier run is
        // skipped, so each OS exit is recorded at most once across launches.
        if (!seen.add(String.valueOf(timestamp))) continue;
        int reason = (Integer) type.getMethod("getReason").invoke(exit);
        int importance = (Integer) type.getMethod("getImportance").invoke(exit);
        // Entries that are filtered out are still marked changed, so their timestamp is saved and
        // the policy is not applied to them again.
        if (!worthRecording(reason, importance, timestamp, lastCleanQuit)) { changed = true; continue; }
        String kind = reasonName(reason);
        Object description = type.getMethod("getDescription").invoke(exit);
        Object processName = type.getMethod("getProcessName").invoke(exit);
        StringBuilder record = new StringBuilder();
        record.append("{\"kind\":\"exit_").append(kind).append("\",")
          .append("\"reason\":").append(reason).append(",")
          .append("\"time_utc\":\"").append(utc(timestamp)).append("\",")
          .append("\"description\":").append(jstr(description == null ? "" : String.valueOf(description))).append(",")
          .append("\"status\":").append(type.getMethod("getStatus").invoke(exit)).append(",")
          .append("\"importance\":").append(importance).append(",")
          .append("\"pid\":").append(type.getMethod("getPid").invoke(exit)).append(",")
          .append("\"process\":").append(jstr(processName == null ? "" : String.valueOf(processName))).append(",")
          .append("\"pss_kb\":").append(type.getMethod("getPss").invoke(exit)).append(",")
          .append("\"rss_kb\":").append(type.getMethod("getRss").invoke(exit)).append(",");
        Object summary = type.getMethod("getProcessStateSummary").invoke(exit);
        record.append("\"state\":").append(
          jstr(summary instanceof byte[] ? new String((byte[]) summary, UTF8) : ""));
        // ANR trace or native tombstone (Android 12+) saved next to the record.
        String base = "exit_" + stamp(timestamp) + "_" + kind;
        String traceFile = "";
        if ((reason == ApplicationExitInfo.REASON_ANR
            || (reason == ApplicationExitInfo.REASON_CRASH_NATIVE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S))) {
          try {
            InputStream trace = (InputStream) type.getMethod("getTraceInputStream").invoke(exit);
            if (trace != null) {
              traceFile = base + (reason == ApplicationExitInfo.REASON_ANR ? ".trace.txt" : ".tombstone.pb");
              copyCapped(trace, new File(sDir, traceFile));
            }
          } catch (Throwable ignored) {
            // A trace failure does not drop the record, which is still written with an empty
            // trace_file.
            traceFile = "";
          }
        }
        record.append(",\"trace_file\":").append(jstr(traceFile));
        appendCommon(record);
        record.append('}');
        write(base + ".json", record.toString());
        written++;
        changed = true;
      }
      if (changed) {
        List<String> keep = new ArrayList<>(seen);
        // The set keeps insertion order, older saved keys first and then this run's keys. Only the
        // newest 64 survive: 70 keys keep the last 64.
        if (keep.size() > SEEN_KEEP) keep = keep.subList(keep.size() - SEEN_KEEP, keep.size());
        StringBuilder joined = new StringBuilder();
        for (String k : keep) joined.append(joined.length() > 0 ? "," : "").append(k);
        prefs.edit().putString(SEEN, joined.toString()).apply();
      }
      return String.valueOf(written);
    } catch (Throwable error) {
      return "failed " + error.getClass().getSimpleName();
    }
  }

  // ───────── JVM crashes ─────────

  private static String installJavaHandler() {
    try {
      sPrevious = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable error) {
          try {
            StringWriter sw = new StringWriter();
            error.printStackTrace(new PrintWriter(sw));
            StringBuilder record = new StringBuilder("{\"kind\":\"java_crash\",\"thread\":" + jstr(thread.getName())
              + ",\"time_utc\":\"" + utc(System.currentTimeMillis()) + "\""
              + ",\"stack\":" + jstr(clip(sw.toString(), 60000)));
            appendCommon(record);
            record.append('}');
            write("java_" + stamp(System.currentTimeMillis()) + ".json", record.toString());
          } catch (Throwable ignored) {
          }
          // Chain the previous handler; without one, terminate the process here.
          if (sPrevious != null) sPrevious.uncaughtException(thread, error);
          else {
            // With no previous handler, the process is ended here; System.exit is a fallback if
            // the kill returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
          }
        }
      });
      return "on";
    } catch (Throwable error) {
      return "failed " + error.getClass().getSimpleName();
    }
  }

  // ───────── stall watch: main thread ping-pong + Unity game-thread beat ─────────

  private static String startWatchdog() {
    try {
      final Handler main = new Handler(Looper.getMainLooper());
      final Runnable pong = new Runnable() {
        @Override public void run() {
          sMainPong = SystemClock.uptimeMillis();
        }
      };
      sMainPong = SystemClock.uptimeMillis();
      Thread watchdog = new Thread(new Runnable() {
        @Override
        public void run() {
          boolean reportedMain = false;
          boolean reportedUnity = false;
          while (true) {
            try {
              // Checks run about once a second, so a stall is noticed up to about 1 s after its
              // deadline.
              Thread.sleep(1000);
            } catch (InterruptedException ignored) {
              return;
            }
            long answered = sMainPong;        // read BEFORE asking: late answers count
            long now = SystemClock.uptimeMillis();
            // The ping is posted even in the background, so sMainPong stays fresh while checks are
            // paused.
            main.post(pong);
            // One record per stall; going to the background re-arms both checks.
            if (!sForeground) {
              reportedMain = false;
              reportedUnity = false;
              continue;
            }
            // For example, answered at 1000 and now 7000 gives 6000 > 5000, so the main thread is
            // reported stuck.
            boolean mainStuck = now - answered > MAIN_STALL_MS;
            if (mainStuck && !reportedMain) {
              stall("anr_watch",
                "the Android main thread has not answered for " + (now - answered) + " ms",
                "main");
            }
            long lastBeat = sUnityBeat;
            // A value of 0 means no beat yet, and then no Unity check runs. setForeground() also
            // sets this value, which arms the check.
            boolean unityStuck = lastBeat > 0 && now - lastBeat > UNITY_STALL_MS;
            if (unityStuck && !reportedUnity) {
              stall("unity_freeze",
                "Unity's game thread has not beaten for " + (now - lastBeat) + " ms",
                "UnityMain");
            }
            // The flags follow the current stuck state. Once a thread recovers, its next stall is
            // reported again.
            reportedMain = mainStuck;
            reportedUnity = unityStuck;
          }
        }
      }, "MsoCrashBoxWatch");
      watchdog.setDaemon(true);
      watchdog.setPriority(Thread.MIN_PRIORITY);
      watchdog.start();
      return "on";
    } catch (Throwable error) {
      return "failed " + error.getClass().getSimpleName();
    }
  }

  private static void stall(String kind, String why, String focusedThread) {
    try {
      StringBuilder stacks = new StringBuilder();
      // The main thread is matched by identity as well as name, so it is marked even if it is not
      // named "main".
      Thread main = Looper.getMainLooper().getThread();
      for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
        Thread thread = entry.getKey();
        boolean focus = thread.getName().equals(focusedThread)
          || ("main".equals(focusedThread) && thread == main);
        stacks.append(focus ? ">>> " : "").append(thread.getName())
          .append(" (").append(thread.getState()).append(")\n");
        StackTraceElement[] frames = entry.getValue();
        for (int i = 0; i < frames.length && i < 40; i++) {   // at most 40 frames per thread
          stacks.append("    at ").append(frames[i]).append('\n');
        }
      }
      StringBuilder record = new StringBuilder();
      record.append("{\"kind\":\"").append(kind).append("\",")
        .append("\"why\":").append(jstr(why)).append(",")
        .append("\"time_utc\":\"").append(utc(System.currentTimeMillis())).append("\"")
        .append(",\"threads\":").append(jstr(clip(stacks.toString(), 200000)));
      appendCommon(record);
      record.append('}');
      write(kind + "_" + stamp(System.currentTimeMillis()) + ".json", record.toString());
      Log.w(TAG, kind + ": " + why);
    } catch (Throwable ignored) {
    }
  }

  // ───────── storage ─────────

  private static void appendCommon(StringBuilder record) {
    record.append(",\"session\":").append(jstr(sSession))
      .append(",\"build\":").append(jstr(sBuild))
      .append(",\"device\":").append(jstr(Build.MANUFACTURER + " " + Build.MODEL))
      .append(",\"api\":").append(Build.VERSION.SDK_INT)
      .append(",\"schema\":\"mso.crashbox/1\"");
  }

  private static void write(String name, String record) {
    synchronized (LOCK) {
      // The count rises before the write is tried, so failed writes also use up the 200-per-run
      // allowance.
      if (sDir == null || sWritten >= 200) return;   // per-run ceiling
      sWritten++;
      OutputStream out = null;
      try {
        // Writing to ".tmp" and then renaming means a ".json" record is never seen half-written.
        // trim() removes ".tmp" files older than 60 s.
        File tmp = new File(sDir, name + ".tmp");
        out = new FileOutputStream(tmp);
        out.write(record.getBytes(UTF8));
        out.close();
        out = null;
        // Every written name ends in "_<seq>.json", and the sequence separates records stamped in
        // the same second. traceBase() and hasRecordFor() rely on this suffix.
        String shown = name.replace(".json", "") + "_" + (sSeq++) + ".json";
        if (!tmp.renameTo(new File(sDir, shown))) tmp.delete();
      } catch (Throwable error) {
        Log.w(TAG, "write failed: " + error.getClass().getSimpleName());
      } finally {
        if (out != null) {
          try {
            out.close();
          } catch (Throwable ignored) {
          }
        }
      }
      // Keep the folder bounded (count and bytes) after every write.
      trim();
    }
  }

  private static void copyCapped(InputStream in, File out) throws Exception {
    OutputStream os = null;
    try {
      os = new FileOutputStream(out);
      byte[] buffer = new byte[16 * 1024];
      int total = 0;
      int read;
      // A trace is kept up to 768 KiB (786432 bytes). A 1 MiB trace is cut there, and the last
      // chunk is shortened to fit.
      while (total < MAX_TRACE_BYTES && (read = in.read(buffer)) > 0) {
        int chunk = Math.min(read, MAX_TRACE_BYTES - total);
        os.write(buffer, 0, chunk);
        total += chunk;
      }
    } finally {
      try {
        in.close();
      } catch (Throwable ignored) {
      }
      if (os != null) os.close();
    }
  }

  /** Trace/tombstone sibling → its record's base name; null for other files. */
  static String traceBase(String name) {
    // 10 and 13 are the lengths of ".trace.txt" and ".tombstone.pb".
    if (name.endsWith(".trace.txt")) return name.substring(0, name.length() - 10);
    if (name.endsWith(".tombstone.pb")) return name.substring(0, name.length() - 13);
    return null;
  }

  /** Eviction priority (index in TRIM_ORDER); unknown prefixes rank last. */
  static int trimRank(String name) {
    // The first matching prefix decides the rank.
    for (int i = 0; i < TRIM_ORDER.length; i++) if (name.startsWith(TRIM_ORDER[i])) return i;
    return TRIM_ORDER.length;
  }

  /**
   * Bound the folder by count AND bytes, evicting records by trim rank and then age,
   * with each record's trace sibling deleted along with it. session.json is never touched.
   */
  static void trim() {
    synchronized (LOCK) {
      if (sDir == null) return;
      File[] entries = sDir.listFiles();
      if (entries == null) return;
      List<File> files = new ArrayList<>(Arrays.asList(entries));
      long directoryBytes = 0;
      int records = 0;
      List<String> recordNames = new ArrayList<>();
      for (File entry : files) {
        // The byte total counts every file in the folder, including session.json and temp files,
        // even though those are never evicted as records.
        directoryBytes += entry.length();
        String name = entry.getName();
        if (name.endsWith(".json") && !name.equals("session.json")) {
          records++;
          recordNames.add(name);
        }
      }
      // Stale temp leftovers always go; siblings whose record is gone go when over budget.
      for (File entry : files) {
        String name = entry.getName();
        String base = traceBase(name);
        boolean orphan = base != null && !hasRecordFor(recordNames, base);
        boolean staleTemp = name.endsWith(".tmp")
            && System.currentTimeMillis() - entry.lastModified() > 60 * 1000;
        if (!orphan && !staleTemp) continue;
        // Orphaned trace files go only while the folder is over a bound. Stale temp files always
        // go.
        if (records <= MAX_RECORDS && directoryBytes <= MAX_DIR_BYTES && !staleTemp) continue;
        long size = entry.length();
        if (entry.delete()) directoryBytes -= size;
      }
      if (records <= MAX_RECORDS && directoryBytes <= MAX_DIR_BYTES) return;
      List<File> candidates = new ArrayList<>();
      for (File entry : files) {
        String name = entry.getName();
        // Skips files already deleted by the orphan pass above.
        if (!entry.exists() || !name.endsWith(".json") || name.equals("session.json")) continue;
        candidates.add(entry);
      }
      Collections.sort(candidates, new Comparator<File>() {
        @Override public int compare(File a, File b) {
          int pa = trimRank(a.getName()), pb = trimRank(b.getName());
          if (pa != pb) return pa < pb ? -1 : 1;
          // Oldest first; the file name only breaks ties on equal timestamps.
          long aa = a.lastModified(), bb = b.lastModified();
          if (aa != bb) return aa > bb ? 1 : -1;
          return a.getName().compareTo(b.getName());
        }
      });
      for (File entry : candidates) {
        if (records <= MAX_RECORDS && directoryBytes <= MAX_DIR_BYTES) break;
        String name = entry.getName();
        long size = entry.length();
        if (entry.delete()) {
          directoryBytes -= size;
          records--;
          // Cascade: drop the record's forensic dumps with it (no orphans).
          int lastUnderscore = name.lastIndexOf('_');
          if (lastUnderscore > 0) {
            String base = name.substring(0, lastUnderscore);
            for (String suffix : new String[]{".trace.txt", ".tombstone.pb"}) {
              File sibling = new File(sDir, base + suffix);
              // The length is read before deletion; it reads 0 if the file does not exist.
              long siblingBytes = sibling.length();
              if (sibling.exists() && sibling.delete()) directoryBytes -= siblingBytes;
            }
          }
        }
      }
    }
  }

  private static boolean hasRecordFor(List<String> recordNames, String base) {
    for (String record : recordNames) if (record.startsWith(base + "_")) return true;
    return false;
  }

  // ───────── small format helpers ─────────

  static String jstr(String value) {
    if (value == null) return "\"\"";
    StringBuilder out = new StringBuilder(value.length() + 16).append('"');
    for (int i = 0; i < value.length(); i++) {
      char character = value.charAt(i);
      if (character == '"' || character == '\\') out.append('\\').append(character);
      else if (character < 0x20 || character > 0x7e) out.append(String.format(Locale.US, "\\u%04x", (int) character));
      else out.append(character);
    }
    return out.append('"').toString();
  }

  static String clip(String value, int limit) {
    if (value == null) return "";
    return value.length() > limit ? value.substring(0, limit) : value;
  }

  private static String utc(long ms) {
    // A new formatter is made on every call because SimpleDateFormat is not thread-safe, and this
    // runs on the watchdog and crash threads.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(ms));
  }

  /**
   * The stamp has one-second resolution; write() adds the sequence number to tell records apart.
   */
  private static String stamp(long ms) {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(ms));
  }

  /** ApplicationExitInfo reason code → record name; null for reasons not recorded. */
  static String reasonName(int reason) {
    switch (reason) {
      case ApplicationExitInfo.REASON_SIGNALED: return "signaled";
      case ApplicationExitInfo.REASON_LOW_MEMORY: return "low_memory";
      case ApplicationExitInfo.REASON_CRASH: return "crash";
      case ApplicationExitInfo.REASON_CRASH_NATIVE: return "crash_native";
      case ApplicationExitInfo.REASON_ANR: return "anr";
      case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE: return "init_failure";
      case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE: return "excessive_resource";
      default: return null;
    }
  }

  private static final String PREFS = "mso_crashbox";
  private static final String SEEN = "seen_exit_ts";
  private static final String CLEAN_QUIT = "clean_quit_ts";
}
