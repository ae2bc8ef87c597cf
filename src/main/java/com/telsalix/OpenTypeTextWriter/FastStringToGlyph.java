/*
 * Shapes text by replacing each character with one of four forms (isolated, final, initial or
 * medial), chosen by whether its neighbours join it, and adds helpers that convert digits, swap
 * kaf and yeh variants, strip listed marks and drop parentheses. The static lookup tables are
 * built once, on the first call to Convert2, and the cached flag guards this. Convert2 writes its
 * result into the shared static out buffer with length out_n, and Convert2S copies that into a
 * String. Convert picks the same forms by scanning the form strings with indexOf instead of using
 * the tables.
 */
package com.telsalix.OpenTypeTextWriter;

public class FastStringToGlyph {

	static boolean cached = false;
	static String basic = "", avval = "", mid = "", _final = "", mofrd = "";
	public static String erab = "", erab_and_ZWJNJ = "";
	static String lstick = "", rstick = "";
	/**
	 * One slot for every char value, so any char indexes it directly; it holds -1 for characters
	 * outside basic and the character's position in basic otherwise.
	 */
	static int uni2asc[] = new int[65536];
	/**
	 * Both masks are indexed by position in basic; a 1 marks a character that joins a neighbour on
	 * that side.
	 */
	static byte lstick_mask[] = new byte[256], rstick_mask[] = new byte[256];

	public static class Forms {
		char frm;
		byte lst, rst;
	}

	/**
	 * Each basic character owns four entries starting at position*4, and Convert2 picks one with
	 * the offset r*2 + ll.
	 */
	static Forms all_forms[] = new Forms[1024];

	static String builder = "";
	static int out_n = 0;
	/**
	 * out only grows, so its length can exceed the result; readers must stop at out_n.
	 */
	static char[] out = new char[4096];

	private static boolean replace_aleflam = false;
	private static boolean arabizer_exists = false;

	/**
	 * Callers get a fresh String; out and out_n are overwritten by the next Convert2 call.
	 */
	public static String Convert2S(String st, boolean reverse) {
		if (!arabizer_exists) {
			if (replace_aleflam)
				st = st.replace("", "").replace("", "")
						.replace('\u200C', '\uFEFF');
			Convert2(st, reverse);

			StringBuilder sb = new StringBuilder(out_n);
			for (int i = 0; i < out_n; i++)
				sb.append(out[i]);
			return sb.toString();
		} else if (reverse) {
			String z = "";
			for (int i = st.length() - 1; i >= 0; i--) {
				z += st.charAt(i);
			}
			return z;
		} else
			return st;
	}

	public static void Convert2(String st, boolean reverse) {
		int ll = 0;
		char l = 0;
		byte r = 0;
		int i, j = 0;
		if (cached == false) {

			for (i = 0; i < 256; i++) {
				lstick_mask[i] = rstick_mask[i] = 0;
				builder += " ";
			}

			// All five form strings are filled with the same characters 33..127 in the same order,
			// so index i means the same basic character in each.
			for (i = 33; i < 128; i++) {
				String ch = (char) i + "";
				basic += ch;
				avval += ch;
				mid += ch;
				_final += ch;
				mofrd += ch;
			}

			// every char not in basic maps to -1
			for (i = 0; i < uni2asc.length; i++)
				uni2asc[i] = -1;

			for (i = 0; i < basic.length(); i++) {
				l = basic.charAt(i);
				uni2asc[l] = i;
				if (lstick.indexOf(l) != -1)
					lstick_mask[uni2asc[l]] = 1;
				if (rstick.indexOf(l) != -1)
					rstick_mask[uni2asc[l]] = 1;
				// For example, 'A' (65) sits at basic index 32, so its forms fill
				// all_forms[128..131].
				j = i * 4;

				all_forms[j] = new Forms();
				all_forms[j].lst = 0;
				all_forms[j].rst = 0;
				all_forms[j].frm = mofrd.charAt(i);
				all_forms[j + 1] = new Forms();
				all_forms[j + 1].lst = 0;
				all_forms[j + 1].rst = 1;
				all_forms[j + 1].frm = _final.charAt(i);
				all_forms[j + 2] = new Forms();
				all_forms[j + 2].lst = 1;
				all_forms[j + 2].rst = 0;
				all_forms[j + 2].frm = avval.charAt(i);
				all_forms[j + 3] = new Forms();
				all_forms[j + 3].lst = 1;
				all_forms[j + 3].rst = 1;
				all_forms[j + 3].frm = mid.charAt(i);
			}
			cached = true;
		}
		// In reverse mode the write position starts at the last slot and steps back, so the shaped
		// text comes out mirrored.
		int n = st.length(), pnt = 0, add = 1;
		out_n = n;
		if (out.length < n + 1)
			out = new char[n + 1];
		char J = 0, Jb = 0;
		if (reverse == true) {
			pnt = n - 1;
			add = -1;
		}
		// J is the current char, Jb the previous one and l the next one; each pass hands l on as
		// the new J, so each char is read from st only once.
		for (j = 0; j < n; j++) {
			if (j > 0)
				Jb = J;

			if (j > 0)
				J = l;
			else
				J = st.charAt(j);

			if (j < n - 1)
				l = st.charAt(j + 1);
			else
				l = 0;

			// Characters outside basic are copied unchanged and take no part in the joining check.
			if (uni2asc[J] < 0)
				out[pnt] = J;
			else {
				if (j > 0 && uni2asc[Jb] >= 0)
					ll = lstick_mask[uni2asc[Jb]];
				else
					ll = 0;
				if (j < n - 1 && uni2asc[l] >= 0)
					r = rstick_mask[uni2asc[l]];
				else
					r = 0;
				// With ll=1 (previous char joins) and r=1 (next char joins), 'A' picks index
				// 32*4+2+1 = 131, its mid form.
				out[pnt] = all_forms[uni2asc[J] * 4 + r * 2 + ll].frm;
				if (pnt + 1 > out.length)
					break;
			}

			pnt += add;
		}
		// out was sized to at least n+1, so this terminator always fits after the n shaped chars.
		out[n] = 0;
	}

	public static String Convert(String st) {
		String outs = "";
		int j, n;
		if (cached == false)
			Convert2("", false);
		st = st.replaceAll("", "").replaceAll("", "");
		n = st.length();
		for (j = 0; j < n; j++) {
			int ind = basic.indexOf(st.charAt(j));
			char c = '-';
			if (ind == -1) {
				outs += st.charAt(j);
				continue;
			}

			// Later rules override earlier ones: initial by default, then mid, then final, and
			// isolated last when neither neighbour joins.
			if ((j == 0) || (lstick.indexOf(st.charAt(j - 1)) == -1)) {
				// l->r
				c = avval.charAt(ind);
			}
			if ((j > 0) && (j < n - 1) && (lstick.indexOf(st.charAt(j - 1)) != -1)
					&& (rstick.indexOf(st.charAt(j + 1)) != -1)) { // l->m->r
				c = mid.charAt(ind);
			}
			if ((j > 0) && (lstick.indexOf(st.charAt(j - 1)) != -1)
					&& ((lstick.indexOf(st.charAt(j)) == -1) || (j == n - 1) || (rstick
							.indexOf(st.charAt(j + 1)) == -1))) {
				c = _final.charAt(ind);
			}
			if ((j == n - 1) || (rstick.indexOf(st.charAt(j + 1)) == -1)) {
				if ((j == 0) || (lstick.indexOf(st.charAt(j - 1)) == -1)) {
					c = mofrd.charAt(ind);
				}
			}
			outs += c;
		}
		return outs;
	}

	public static String FarsiNumbers(String pagest) {
		String outst = "";
		for (int p = 0; p < pagest.length(); p++)
			if (pagest.charAt(p) >= '0' && pagest.charAt(p) <= '9') {
				// 1776 is U+06F0, so '5' (53) becomes 53+1776-48 = U+06F5.
				char place = (char) (pagest.charAt(p) + 1776 - '0');
				outst += place;
			} else {
				outst += pagest.charAt(p);
			}
		return outst;
	}


	 static String InverseString(String st)
{
	String olst = "";
	for (int i = st.length() - 1; i >= 0; i--)
		olst += st.charAt(i);
	return olst;
}

	public static String EnglishNumbers(String pagest) {
		String outst = "";
		for (int p = 0; p < pagest.length(); p++)
			if (pagest.charAt(p) >= '\u06F0' && pagest.charAt(p) <= '\u06F9') {
				// U+06F0 (1776) minus 1728 gives 48, which is '0'; the U+0660 range uses 1632-1584
				// = 48 the same way.
				char place = (char) (pagest.charAt(p) - 1728);
				outst += place;
			}
			else if (pagest.charAt(p) >= '\u0660' && pagest.charAt(p) <= '\u0669') {
				char place = (char) (pagest.charAt(p) - 1584);
				outst += place;
			}
			else if (pagest.charAt(p) >= '\u06F0' && pagest.charAt(p) <= '\u06F9') {
				char place = (char) (pagest.charAt(p) - 1728);
				outst += place;
			}
			 else {
				outst += pagest.charAt(p);
			}

		return outst;
	}

	public static String ReplaceYehAndKaf(String st) {
		// Maps keheh and Farsi yeh to the Arabic kaf and yeh; InverseYehAndKaf maps them back.
		return st.replace('\u06A9', '\u0643').replace('\u06CC', '\u064A');
	}

	public static String InverseYehAndKaf(String st) {
		return st.replace('\u0643', '\u06A9').replace('\u064A', '\u06CC');
	}

	public static String NoErab(String erabdar) {
		if (replace_aleflam)
			erabdar = erabdar.replace("", "")
					.replace("", "").replace('\u200C', '\uFEFF');
		String outs = "";

		for (int j = 0; j < erabdar.length(); j++) {
			// Drops every character listed in erab_and_ZWJNJ and keeps the rest in order.
			if (erab_and_ZWJNJ.indexOf((erabdar.charAt(j))) != -1)
				continue;
			outs += erabdar.charAt(j);
		}

		return outs;
	}

	public static String NoErabButZWNJ(String erabdar) {
		if (replace_aleflam)
			erabdar = erabdar.replace("", "")
					.replace("", "").replace('\u200C', '\uFEFF');
		String outs = "";

		for (int j = 0; j < erabdar.length(); j++) {
			if (erab.indexOf((erabdar.charAt(j))) != -1)
				continue;
			outs += erabdar.charAt(j);
		}
		if (outs.indexOf("") == 0)
			outs = "" + outs.substring(2);
		outs = outs.replace("", "");
		return outs;
	}

	public static String NoErabAndNoFirstHamze(String erabdar) {
		String outs = NoErab(replace_aleflam ? erabdar.replace("", "")
				.replace("", "").replace('\u200C', '\uFEFF') : erabdar);

		// The three checks run in sequence, so a string starting with U+0623 followed by U+0624
		// loses both.
		if (outs.indexOf('\u0623') == 0)
			outs = "" + outs.substring(1);
		if (outs.indexOf('\u0625') == 0)
			outs = "" + outs.substring(1);
		if (outs.indexOf('\u0624') == 0)
			outs = "" + outs.substring(1);
		return outs;
	}

	
	public static String ReverseParantez(String st)
	{
		String olst="";
		// Each parenthesis and each guillemet (U+00AB, U+00BB) is replaced by a fixed literal, and
		// every other char is copied.
		for(int i =0;i<st.length();i++)
		{
			if(st.charAt(i)=='(')
				olst+="" ;
			else
				if(st.charAt(i)==')')
					olst+="" ;
				else if (st.charAt(i)=='\u00BB')
					olst+="" ;
				else if (st.charAt(i)=='\u00AB')
					olst+="" ;
			else
				olst+=st.charAt(i);
		}
		return olst;
	}
	
	public static String RemoveParantez(String st)
	{
		String olst="";
		for(int i =0;i<st.length();i++)
		{
			// Drops '(' and ')' only, so "(ab)" becomes "ab".
			if((st.charAt(i)=='(')||(st.charAt(i)==')'))
			{
				
			}
			else
				olst+=st.charAt(i);
		}
		return olst;
	}
}
