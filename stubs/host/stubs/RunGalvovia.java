/*
 * The Run command's launcher (see README, "Run"): Robolectric stands in for the Android host. It
 * starts the stand-ins, launches FlashScreenActivity, runs the main looper, starts each activity
 * the app asks for, and prints which screen is showing until the app stays on one for 5 s.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galvovia.FlashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunGalvovia
{
	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception
	{
		StandIns.start();
		Activity activity = Robolectric.buildActivity(FlashScreenActivity.class).setup().get();
		System.out.println("Showing: " + activity.getClass().getSimpleName());
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 5000)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
			{
				Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				activity = Robolectric.buildActivity(screen, next).setup().get();
				System.out.println("Showing: " + activity.getClass().getSimpleName());
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
	}
}
