/*
 * A static logging front end: each call is first dropped if logging is off, then dropped if the
 * current level ranks below the message's level, and only then sent on. Messages go to the
 * pluggable LogImpl when one is set and to android.util.Log otherwise. The current time in
 * milliseconds is appended in brackets to the tag. The enable flag, level and LogImpl are static
 * fields shared by every caller, and each log call reads them again, so a setter takes effect on
 * the very next call.
 */
package com.drarelio.api.iminect;

import android.util.Log;

import java.util.NoSuchElementException;

public final class ImiLog {

	/**
	 * Tag used by the overloads that take only a message.
	 */
	public static final String LOG_TAG = "@@@@@";

	private static boolean ENABLE_LOG = true;

	/**
	 * The default DEBUG (4) is below VERBOSE (5), so v() output is dropped until the level is
	 * raised to VERBOSE.
	 */
	private static ImiLogLevel CURRENT_LOG_LEVEL = ImiLogLevel.LOG_LEVEL_DEBUG;
	
	/**
	 * While this is null, output goes to android.util.Log.
	 */
	private static LogImpl mLogImpl = null;
	
	/**
	 * Implementations get the tag with its timestamp already appended, e.g. "Cam[12345]", and a
	 * throwable that may be null.
	 */
	public interface LogImpl{
		public void v(String tag, String msg, Throwable tr);
		public void d(String tag, String msg, Throwable tr);
		public void i(String tag, String msg, Throwable tr);
		public void w(String tag, String msg, Throwable tr);
		public void e(String tag, String msg, Throwable tr);
	}
	
	/**
	 * Replaces any earlier implementation; passing null sends output back to android.util.Log.
	 */
	public static void setLogImpl(LogImpl logImpl) {
		mLogImpl = logImpl;
	}
	
	public static void setLogEnable(boolean bEnable) {
		ENABLE_LOG = bEnable;
	}

	public static boolean isLogEnabled() {
		return ENABLE_LOG;
	}

	public static void setLogLevel(ImiLogLevel logLevel) {
		CURRENT_LOG_LEVEL = logLevel;
	}

	public static ImiLogLevel getLogLevel() {
		return CURRENT_LOG_LEVEL;
	}

	public static void v(String msg) {
		v(LOG_TAG, msg, null);
	}

	public static void v(String tag, String msg) {
		v(tag, msg, null);
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (!ENABLE_LOG) {
			return;
		}

		// A message passes only when the current level's value is at least the message level's
		// value; a higher value means more verbose output.
		if (CURRENT_LOG_LEVEL.toNative() < ImiLogLevel.LOG_LEVEL_VERBOSE.toNative()) {
			return;
		}
		
		// If the custom LogImpl throws an Exception, the same message is written to
		// android.util.Log so it is not lost. The timestamp is read again, so it may differ from
		// the one the custom call built. An Error is not caught and propagates.
		try{
			if (null != mLogImpl) {
				mLogImpl.v(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			} else {
				Log.v(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			}
		} catch (Exception e) {
			Log.v(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
		}
	}

	public static void d(String msg) {
		d(LOG_TAG, msg, null);
	}

	public static void d(String tag, String msg) {
		d(tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (!ENABLE_LOG) {
			return;
		}

		if (CURRENT_LOG_LEVEL.toNative() < ImiLogLevel.LOG_LEVEL_DEBUG.toNative()) {
			return;
		}

		try{
			if (null != mLogImpl) {
				mLogImpl.d(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			} else {
				Log.d(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			}
		} catch (Exception e) {
			Log.d(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
		}
	}

	public static void i(String msg) {
		i(LOG_TAG, msg, null);
	}

	public static void i(String tag, String msg) {
		i(tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (!ENABLE_LOG) {
			return;
		}

		if (CURRENT_LOG_LEVEL.toNative() < ImiLogLevel.LOG_LEVEL_INFO.toNative()) {
			return;
		}

		try{
			if (null != mLogImpl) {
				mLogImpl.i(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			} else {
				Log.i(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			}
		} catch (Exception e) {
			Log.i(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
		}
	}

	public static void w(String msg) {
		w(LOG_TAG, msg, null);
	}

	public static void w(String tag, String msg) {
		w(tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (!ENABLE_LOG) {
			return;
		}

		if (CURRENT_LOG_LEVEL.toNative() < ImiLogLevel.LOG_LEVEL_WARN.toNative()) {
			return;
		}
		
		try{
			if (null != mLogImpl) {
				mLogImpl.w(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			} else {
				Log.w(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			}
		} catch (Exception e) {
			Log.w(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
		}
	}

	public static void e(String msg) {
		e(LOG_TAG, msg, null);
	}

	public static void e(String tag, String msg) {
		e(tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (!ENABLE_LOG) {
			return;
		}

		// ERROR has the lowest value (1), so error messages pass at every level; only the enable
		// flag suppresses them.
		if (CURRENT_LOG_LEVEL.toNative() < ImiLogLevel.LOG_LEVEL_ERROR.toNative()) {
			return;
		}
		
		try{
			if (null != mLogImpl) {
				mLogImpl.e(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			} else {
				Log.e(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
			}
		} catch (Exception e) {
			Log.e(tag + "[" + System.currentTimeMillis() + "]", msg, tr);
		}
	}

	/**
	 * Values rise with verbosity from ERROR (1) to VERBOSE (5), and the log methods' threshold
	 * checks depend on that order.
	 */
	public enum ImiLogLevel {
		LOG_LEVEL_ERROR(1), LOG_LEVEL_WARN(2), LOG_LEVEL_INFO(3), LOG_LEVEL_DEBUG(
				4), LOG_LEVEL_VERBOSE(5);
		private final int mValue;

		private ImiLogLevel(int value) {
			mValue = value;
		}

		public int toNative() {
			return mValue;
		}

		/**
		 * Does a linear search over the five values and throws NoSuchElementException for anything
		 * outside 1 to 5, e.g. 0.
		 */
		public static ImiLogLevel fromNative(int value) {
			for (ImiLogLevel type : ImiLogLevel.values()) {
				if (type.toNative() == value) {
					return type;
				}
			}
			throw new NoSuchElementException();
		}
	}
}
