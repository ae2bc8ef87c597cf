/*
 * Checks atomic time against a real NTP reply: the offset the main activity finds, its two time
 * labels, and the sync flow of confirm dialog, toast and result dialog. The static
 * TheMainActivity.localClockOffset is the shared state. error_in_atomic_time marks that no offset
 * is known, and each test sets the offset first so the result does not depend on earlier runs.
 */
package com.altezo.clockwidget;

import static com.altezo.clockwidget.AppTestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.widget.TextView;

import com.altezo.hengaamlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.org.amip.MarketAccess.utils.ShellInterface;

/** Needs an NTP server as pool.ntp.org: chrony on 127.0.0.1:123 (.ci/setup). */
@RunWith(RobolectricTestRunner.class)
public class AtomicTimeTest {

	@Test
	public void offsetFromNtpShowsAtomicTimeAndSyncsTheClock() throws Exception {
		// Starting from the error marker lets the wait below see when the lookup has replaced it.
		TheMainActivity.localClockOffset = TheMainActivity.error_in_atomic_time;
		TheMainActivity main = Robolectric.buildActivity(TheMainActivity.class).setup().get();
		AppTestSupport.runUntil(() -> TheMainActivity.localClockOffset != TheMainActivity.error_in_atomic_time);
		assertNotSame(TheMainActivity.error_in_atomic_time, TheMainActivity.localClockOffset);
		// A server on the same machine should disagree with the local clock by under a second. The
		// -60 used below stands for one minute.
		assertTrue("offset " + TheMainActivity.localClockOffset, Math.abs(TheMainActivity.localClockOffset) < 1);
		// Waits just over a second so both labels have ticked since the offset arrived.
		run(1100);
		String atomic = ((TextView) main.findViewById(R.id.lblAtomicTime)).getText().toString();
		String device = ((TextView) main.findViewById(R.id.lblDeviceTime)).getText().toString();
		assertTrue(atomic, atomic.matches("\\d\\d:\\d\\d:\\d\\d \\(Atomic\\)"));
		assertTrue(device, device.matches("\\d\\d:\\d\\d:\\d\\d"));

		main.findViewById(R.id.btnSyncClock).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.lbl_do_sync), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertEquals(main.getString(R.string.lbl_time_will_sync), ShadowToast.getTextOfLatestToast());
		// The outcome arrives in a new dialog, so waiting until the latest dialog is no longer the
		// confirm one waits for the background change.
		AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != ask);
		String result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// The outcome depends on whether su exists where the test runs, so both branches are
		// accepted.
		if (ShellInterface.isSuAvailable()) {
			assertEquals(main.getString(R.string.lbl_time_syncs), result);
			// A successful change leaves a zero offset.
			assertEquals(0.0, TheMainActivity.localClockOffset, 0);
		} else
			assertEquals("Can't change time on NON-ROOTED devices", result);
	}

	@Test
	public void aRefusedClockChangeIsReportedAndKeepsTheOffset() throws Exception {
		TheMainActivity.localClockOffset = -60.0; // the device runs a minute ahead
		TheMainActivity main = Robolectric.buildActivity(TheMainActivity.class).setup().get();
		// The time to set is computed from the current wall time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // Robolectric's clock never goes back
		main.findViewById(R.id.btnSyncClock).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.runUntil(() -> ShadowDialog.getLatestDialog() != ask);
		assertEquals(ShellInterface.isSuAvailable() ? "Error while setting clock" : "Can't change time on NON-ROOTED devices",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused change must keep the offset as it was.
		assertEquals(-60, TheMainActivity.localClockOffset, 0);
	}
}
