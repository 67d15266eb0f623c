package com.norvefen.sdk;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;

/** Starts the server stand-in and waits for the SDK's answers on the main looper. */
public final class PlatformTestSupport {

	private PlatformTestSupport() {
	}

	public static void startServer() throws Exception {
		PlatformServer.start();
	}

	/** Sets a private static field, for state that lasts from one test to the next. */
	public static void setStatic(Class<?> owner, String field, Object value) throws Exception {
		Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds, at most ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}
}
