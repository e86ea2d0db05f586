/*
 * Forwards log calls to android.util.Log only while a shared static switch, off by default, is on.
 * Each level v, d, i, w and e has four overloads, with or without a tag and with or without a
 * Throwable; the tagless ones use the default tag. When disabled, every call returns 0 without
 * touching the platform logger.
 */
package com.galvovex.fit.activeandroid.util;

public final class Log
{
	/**
	 * Read by every method; nothing reaches the platform log until setEnabled(true) runs.
	 */
	private static boolean sEnabled = false;
	/**
	 * Default tag for the overloads that take no tag; t uses its own fixed tag instead.
	 */
	private static String sTag = "ActiveAndroid";

	private Log()
	{
	}

    /**
     * Returns the same flag as isLoggingEnabled, so both always agree.
     */
    public static boolean isEnabled()
    {
        return sEnabled;
    }

	public static void setEnabled(boolean enabled)
	{
		// There is one static flag, so the change applies to every overload and caller in the
		// process.
		sEnabled = enabled;
	}

    public static boolean isLoggingEnabled()
    {
        return sEnabled;
    }

	//////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	//////////////////////////////////////////////////////////////////////////////////////

	public static int v(String msg)
	{
		// Stays 0 when disabled, in place of the byte count that android.util.Log returns.
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.v(sTag, msg);
		}

		return ret;
	}

	/**
	 * Overloads with a tag argument pass it through unchanged and ignore sTag.
	 */
	public static int v(String tag, String msg)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.v(tag, msg);
		}

		return ret;
	}

	public static int v(String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			// Passing the Throwable lets android.util.Log add its stack trace after the message.
			ret = android.util.Log.v(sTag, msg, thr);
		}

		return ret;
	}

	public static int v(String tag, String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.v(tag, msg, thr);
		}

		return ret;
	}

	public static int d(String msg)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.d(sTag, msg);
		}

		return ret;
	}

	public static int d(String tag, String msg)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.d(tag, msg);
		}

		return ret;
	}

	public static int d(String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.d(sTag, msg, thr);
		}

		return ret;
	}

	public static int d(String tag, String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.d(tag, msg, thr);
		}

		return ret;
	}

	public static int i(String msg)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.i(sTag, msg);
		}

		return ret;
	}

	public static int i(String tag, String msg)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.i(tag, msg);
		}

		return ret;
	}

	public static int i(String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.i(sTag, msg, thr);
		}

		return ret;
	}

	public static int i(String tag, String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.i(tag, msg, thr);
		}

		return ret;
	}

	public static int w(String msg)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.w(sTag, msg);
		}

		return ret;
	}

	public static int w(String tag, String msg)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.w(tag, msg);
		}

		return ret;
	}

	public static int w(String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.w(sTag, msg, thr);
		}

		return ret;
	}

	public static int w(String tag, String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.w(tag, msg, thr);
		}

		return ret;
	}

	public static int e(String msg)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.e(sTag, msg);
		}

		return ret;
	}

	public static int e(String tag, String msg)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.e(tag, msg);
		}

		return ret;
	}

	public static int e(String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.e(sTag, msg, thr);
		}

		return ret;
	}

	public static int e(String tag, String msg, Throwable thr)
	{
		int ret = 0;

		if (sEnabled)
		{
			ret = android.util.Log.e(tag, msg, thr);
		}

		return ret;
	}

    public static int t(String pattern, Object ... args)
    {
        int ret = 0;

        if (sEnabled)
        {
            // Formats only while enabled, so a disabled call does no formatting work, and a
            // pattern that does not match args throws only when logging is on; output goes to
            // verbose level under the tag test.
            ret = android.util.Log.v("test", String.format(pattern, args));
        }

        return ret;
    }
}
