/*
 * Checks that FrameworkLogger returns the java.util.logging logger named com.ibm.ui.framework,
 * that it logs a SEVERE version banner on the first getLogger call only, and that isLoggable
 * follows that logger's level. The handler must be attached before FrameworkLogger's first use, or
 * the banner is missed.
 */
package com.ibm.ui.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class FrameworkLoggerTest {

	@Test
	public void bannerOnceThenLoggerAndLevel() {
		// Held here so that the logger, and the handler on it, outlive the class's first use.
		Logger logger = Logger.getLogger("com.ibm.ui.framework");
		// Collects every record the logger publishes, so the banner can be counted.
		final List<LogRecord> records = new ArrayList<LogRecord>();
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}
			public void flush() {
			}
			public void close() {
			}
		});

		assertSame(logger, FrameworkLogger.getLogger());
		// A second call must not log the banner again, so the count stays at one.
		FrameworkLogger.getLogger();
		assertEquals(1, records.size());
		assertEquals(Level.SEVERE, records.get(0).getLevel());
		assertTrue(records.get(0).getMessage().contains("Version 8 Release 1 Modification 0.3"));

		// isLoggable must reflect level changes made on the logger after its first use.
		logger.setLevel(Level.WARNING);
		assertFalse(FrameworkLogger.isLoggable(Level.INFO));
		logger.setLevel(Level.FINE);
		assertTrue(FrameworkLogger.isLoggable(Level.INFO));
	}
}
