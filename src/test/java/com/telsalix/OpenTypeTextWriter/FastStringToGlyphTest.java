/*
 * Checks that Convert2S with false hands back a 6000-character ASCII text unchanged, so long input
 * is not cut short.
 */
package com.telsalix.OpenTypeTextWriter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FastStringToGlyphTest {

	@Test
	public void textsLongerThanTheBufferAreConverted() {
		String text = "12:30 ".repeat(1000);
		assertEquals(text, FastStringToGlyph.Convert2S(text, false));
	}
}
