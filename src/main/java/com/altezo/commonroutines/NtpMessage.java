/*
 * Builds a client request stamped with the current time and turns it into 48 bytes, and reads a
 * reply back from its bytes. Only the first header byte and the timestamps at offsets 24, 32 and
 * 40 are read or written; toByteArray leaves every other byte zero. Timestamps travel as 64-bit
 * big-endian fixed-point numbers, converted to and from doubles by encodeTimestamp and
 * decodeTimestamp.
 */
package com.altezo.commonroutines;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An NTP message (RFC 5905): a client request, or the reply read from its 48 bytes. Timestamps
 * are seconds since 1900-01-01 00:00 UT, fraction included.
 */
public class NtpMessage {
	/** Seconds from 1900 to 1970. */
	public static final double NTP_TO_UNIX = 2208988800.0;

	public byte leapIndicator = 0;
	public byte version = 3;
	public byte mode = 0;
	/** When the request left the client, as the server echoes it back. */
	public double originateTimestamp = 0;
	/** When the request reached the server. */
	public double receiveTimestamp = 0;
	/** When the message left its sender. */
	public double transmitTimestamp = 0;

	/** A client request (mode 3) stamped with the present time. */
	public NtpMessage() {
		mode = 3;
		// Unix milliseconds to NTP seconds: e.g. 1,000 ms after 1970 gives 1 + 2,208,988,800.
		transmitTimestamp = System.currentTimeMillis() / 1000.0 + NTP_TO_UNIX;
	}

	/** Reads a message from its bytes. */
	public NtpMessage(byte[] array) {
		// The first byte packs LI in bits 7-6, the version in bits 5-3 and the mode in bits 2-0.
		// For example, 0x1C (00 011 100) reads as LI 0, version 3, mode 4.
		leapIndicator = (byte) ((array[0] >> 6) & 0x3);
		version = (byte) ((array[0] >> 3) & 0x7);
		mode = (byte) (array[0] & 0x7);
		originateTimestamp = decodeTimestamp(array, 24);
		receiveTimestamp = decodeTimestamp(array, 32);
		transmitTimestamp = decodeTimestamp(array, 40);
	}

	/** The 48 bytes of this message. */
	public byte[] toByteArray() {
		byte[] p = new byte[48];
		// The defaults version 3 and mode 3 give 3 << 3 | 3 = 0x1B.
		p[0] = (byte) (leapIndicator << 6 | version << 3 | mode);
		encodeTimestamp(p, 24, originateTimestamp);
		encodeTimestamp(p, 32, receiveTimestamp);
		encodeTimestamp(p, 40, transmitTimestamp);
		return p;
	}

	/** Reads the 64-bit timestamp at pointer: 32 bits of seconds, 32 bits of fraction. */
	public static double decodeTimestamp(byte[] array, int pointer) {
		long seconds = 0, fraction = 0;
		for (int i = 0; i < 4; i++) {
			// & 0xff undoes the sign extension of Java's signed byte, so a byte 0x80 adds 128
			// rather than -128.
			seconds = (seconds << 8) | (array[pointer + i] & 0xff);
			fraction = (fraction << 8) | (array[pointer + 4 + i] & 0xff);
		}
		// The fraction is in units of 2^-32 s, so 0x80000000 adds 0.5.
		return seconds + fraction / 4294967296.0;
	}

	/** Writes timestamp as a 64-bit NTP timestamp at pointer. */
	public static void encodeTimestamp(byte[] array, int pointer, double timestamp) {
		long seconds = (long) Math.floor(timestamp);
		// E.g. 10.25 gives seconds 10 and fraction 0x40000000.
		long fraction = (long) ((timestamp - seconds) * 4294967296.0);
		for (int i = 0; i < 4; i++) {
			// Most significant byte first; the byte cast keeps the low 8 bits of each shift.
			array[pointer + i] = (byte) (seconds >>> (24 - 8 * i));
			array[pointer + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
		}
	}

	/** The time of day of an NTP timestamp in the device's zone, as HH:mm:ss. */
	public static String timestampToStringShort(double timestamp) {
		// Back to Unix milliseconds, rounded, then formatted in the device's default zone.
		long millis = Math.round((timestamp - NTP_TO_UNIX) * 1000.0);
		return new SimpleDateFormat("HH:mm:ss").format(new Date(millis));
	}
}
