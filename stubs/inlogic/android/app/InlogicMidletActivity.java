/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): the
 * launcher activity that hosts the MIDlet named by the manifest's MIDlet-1 meta-data.
 */
package inlogic.android.app;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class InlogicMidletActivity extends Activity
{
	public static InlogicMidletActivity DEFAULT_ACTIVITY;
	public static boolean bDisableWakeLock = false;

	private static final Vector<int[]> supportedResolutions = new Vector<int[]>();

	/** Set by MIDlet.notifyDestroyed, after which onDestroy does not call destroyApp again. */
	public boolean midletDestroyed = false;

	private MIDlet midlet;

	public static void addSupportedResolution(int w, int h)
	{
		for (int[] r : supportedResolutions)
			if (r[0] == w && r[1] == h)
				return;
		supportedResolutions.add(new int[] {w, h});
	}

	/**
	 * The supported size that fits the screen best: the largest that fits, else the smallest,
	 * else the screen itself. It is turned to landscape when the screen is wider than tall.
	 */
	public static int[] canvasSize()
	{
		DisplayMetrics m = DEFAULT_ACTIVITY.getResources().getDisplayMetrics();
		int shortSide = Math.min(m.widthPixels, m.heightPixels);
		int longSide = Math.max(m.widthPixels, m.heightPixels);
		int[] best = {shortSide, longSide};
		long bestScore = Long.MIN_VALUE;
		for (int[] r : supportedResolutions)
		{
			long area = (long) r[0] * r[1];
			long score = r[0] <= shortSide && r[1] <= longSide ? area : -area;
			if (score > bestScore)
			{
				bestScore = score;
				best = r;
			}
		}
		return m.widthPixels > m.heightPixels ? new int[] {best[1], best[0]} : new int[] {best[0], best[1]};
	}

	/** The meta-data of this activity in the manifest, as a JAD gives the MIDlet's properties. */
	public String getAppProperty(String key)
	{
		try
		{
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			Object value = info.metaData == null ? null : info.metaData.get(key);
			return value == null ? null : value.toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DEFAULT_ACTIVITY = this;
		// MIDlet-1 is "name, icon, class".
		String midletClass = getAppProperty("MIDlet-1").split(",")[2].trim();
		try
		{
			midlet = (MIDlet) Class.forName(midletClass).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new RuntimeException("Cannot create the MIDlet " + midletClass, e);
		}
		if (!bDisableWakeLock)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Display display = Display.getDisplay(midlet);
		setContentView(display);
		display.requestFocus();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		midlet.startApp();
	}

	@Override
	protected void onPause()
	{
		midlet.pauseApp();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		if (!midletDestroyed)
			midlet.destroyApp(true);
		super.onDestroy();
	}
}
