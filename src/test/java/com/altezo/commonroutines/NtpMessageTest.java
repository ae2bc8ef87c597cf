/*
 * Checks NtpMessage's 64-bit timestamps, whole seconds since 1900 followed by a 32-bit fraction,
 * the parsing of a 48-byte packet, the request from the no-argument constructor and the short
 * local time string.
 */
package com.altezo.commonroutines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class NtpMessageTest {

	@Test
	public void timestampsFollowTheNtpFormat() {
		byte[] b = new byte[48];
		NtpMessage.encodeTimestamp(b, 40, 2208988800.75); // 1970-01-01 plus three quarters of a second
		assertArrayEquals(new byte[] { (byte) 0x83, (byte) 0xAA, 0x7E, (byte) 0x80, (byte) 0xC0, 0, 0, 0 },
				java.util.Arrays.copyOfRange(b, 40, 48));
		assertEquals(2208988800.75, NtpMessage.decodeTimestamp(b, 40), 1e-9);
		NtpMessage.encodeTimestamp(b, 32, 1 + 1 / 4294967296.0); // lowest bits of seconds and fraction
		// 1 + 2^-32 sets only the lowest bit of each half, which shows the seconds come first and
		// both halves are big-endian.
		assertArrayEquals(new byte[] { 0, 0, 0, 1, 0, 0, 0, 1 }, java.util.Arrays.copyOfRange(b, 32, 40));
		NtpMessage.encodeTimestamp(b, 24, 4294967295.5); // all 32 bits of seconds
		assertArrayEquals(new byte[] { -1, -1, -1, -1, -128, 0, 0, 0 }, java.util.Arrays.copyOfRange(b, 24, 32));

		// Offsets 24, 32 and 40 hold the originate, receive and transmit timestamps, as the parsed
		// fields confirm.
		NtpMessage reply = new NtpMessage(b);
		assertEquals(4294967295.5, reply.originateTimestamp, 1e-9);
		assertEquals(1 + 1 / 4294967296.0, reply.receiveTimestamp, 1e-12);
		assertEquals(2208988800.75, reply.transmitTimestamp, 1e-9);

		NtpMessage request = new NtpMessage();
		byte[] out = request.toByteArray();
		assertEquals(48, out.length);
		assertEquals(0x1B, out[0]); // version 3, client mode
		// NTP seconds count from 1900, hence the 2208988800 added to Unix time; 2 s of slack
		// covers the time between building and checking.
		assertEquals(System.currentTimeMillis() / 1000.0 + 2208988800.0, NtpMessage.decodeTimestamp(out, 40), 2);

		TimeZone zone = TimeZone.getDefault();
		try {
			// The default zone is global to the JVM, so it is restored in finally; 3661 s past the
			// 1970 mark is 01:01:01 UT.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
			assertEquals("04:31:01", NtpMessage.timestampToStringShort(2208988800.0 + 3661)); // UT+3:30
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
