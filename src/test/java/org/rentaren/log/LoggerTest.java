/*
 * Checks through Robolectric's ShadowLog that Logger writes under Logger.TAG at the requested
 * priority and prefixes the caller's class, method and line. It also checks that Logger filters by
 * its static level field and that its enabled field silences all output.
 */
package org.rentaren.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @After
    public void restore() {
        // Logger's fields are static, so each test puts them back to keep them from leaking into
        // later tests.
        Logger.level = Log.VERBOSE;
        Logger.enabled = true;
    }

    private static List<ShadowLog.LogItem> logs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Logger.TAG);
        // Reset after reading, so the next call sees only new entries.
        ShadowLog.reset();
        return logs;
    }

    @Test
    public void writesAtTheGivenPriorityWithTheCallersFrame() {
        ShadowLog.reset();
        Logger.warn("careful");
        List<ShadowLog.LogItem> logs = logs();
        assertEquals(1, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        // Expects "[class#method():line] : text". The line may be negative, which
        // StackTraceElement reports when the number is unknown.
        assertTrue(logs.get(0).msg, logs.get(0).msg.trim().matches("\\[[\\w.$]+#[\\w$<>]+\\(\\):-?\\d+\\] : careful"));
    }

    @Test
    public void dropsMessagesBelowItsLevelAndAllWhenDisabled() {
        ShadowLog.reset();
        Logger.level = Log.INFO;
        Logger.verbose("v");
        Logger.debug("d");
        Logger.info("i");
        Logger.error("e");
        List<ShadowLog.LogItem> logs = logs();
        // With the level at INFO, verbose and debug are dropped, while info and error are kept in
        // call order.
        assertEquals(2, logs.size());
        assertEquals(Log.INFO, logs.get(0).type);
        assertTrue(logs.get(0).msg.endsWith("] : i"));
        assertEquals(Log.ERROR, logs.get(1).type);

        Logger.enabled = false;
        Logger.error("e");
        // Disabled output is dropped even at the ERROR level.
        assertEquals(0, logs().size());
    }
}
