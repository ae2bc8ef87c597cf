/*
 * Checks the main screen when the NTP lookup gets no reply. The offset stays at the error marker,
 * the two labels show fixed fallback texts, and sync opens only a not-available message.
 */
package com.altezo.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.altezo.hengaamlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs in its own JVM whose hosts file sends pool.ntp.org where no server answers (pom.xml). */
@RunWith(RobolectricTestRunner.class)
public class AtomicTimeUnreachableTest {

	@Test
	public void withNoServerTheTimeIsNotAvailable() throws Exception {
		TheMainActivity main = Robolectric.buildActivity(TheMainActivity.class).setup().get();
		AppTestSupport.run(4500); // past the task's 3.5 s wait for a reply
		assertSame(TheMainActivity.error_in_atomic_time, TheMainActivity.localClockOffset);
		assertEquals("Atomic Time", ((TextView) main.findViewById(R.id.lblAtomicTime)).getText().toString());
		assertEquals("Not Available", ((TextView) main.findViewById(R.id.lblDeviceTime)).getText().toString());
		// With no offset known, the button shows this message instead of asking to sync.
		main.findViewById(R.id.btnSyncClock).performClick();
		assertEquals(main.getString(R.string.lbl_atomic_time_NA),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
