/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): the MIDlet
 * base class, run by InlogicMidletActivity.
 */
package javax.microedition.midlet;

import inlogic.android.app.InlogicMidletActivity;

public abstract class MIDlet
{
	public static MIDlet DEFAULT_MIDLET;

	private final InlogicMidletActivity activity;

	protected MIDlet()
	{
		DEFAULT_MIDLET = this;
		activity = InlogicMidletActivity.DEFAULT_ACTIVITY;
	}

	/** Called on every resume of the activity. */
	public abstract void startApp();

	/**
	 * These are public and throw no checked exceptions here; MIDP's are protected, and startApp
	 * and destroyApp throw MIDletStateChangeException.
	 */
	public abstract void pauseApp();

	public abstract void destroyApp(boolean unconditional);

	public InlogicMidletActivity getActivity()
	{
		return activity;
	}

	public final String getAppProperty(String key)
	{
		return activity.getAppProperty(key);
	}

	/**
	 * Ends the MIDlet: the activity finishes without calling destroyApp again, and the process
	 * ends with it, as a MIDP device ends a destroyed MIDlet's VM; the next launch starts afresh.
	 */
	public final void notifyDestroyed()
	{
		activity.midletDestroyed = true;
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
