/*
 * Turns a string into Arabic presentation-form code units, choosing each letter's glyph by its
 * place in a word. shape passes the text to shapeString, which pads it with a Latin letter at each
 * end and sends every original character, with its two raw neighbours, through shapeChar,
 * appending each result to the shared output buffer. When an alef variant follows lam, shapeChar
 * deletes the lam glyph just appended and returns one ligature instead, so it relies on the
 * buffer's last character being the result for the previous input character. The finished text
 * then goes through fixLamAlefLigatures, which changes a ligature to its other code when nothing
 * before it joins.
 */
package unnamed;

/**
 * All members are static and callers go through shape, so no instance is needed to shape text.
 */
public final class ArabicShaper {
	/**
	 * Collects the shaped characters of the call in progress. removeLastChar edits its tail, and
	 * shapeString empties it before returning; shapeString runs one call at a time.
	 */
	private static StringBuffer output = new StringBuffer();

	/**
	 * Maps one character to its output code from the raw previous and next characters; it never
	 * looks at already shaped output, except that the lam-alef cases edit it through
	 * removeLastChar. The return type is int, but every value fits in a char, and the caller casts
	 * it back.
	 */
	private static int shapeChar(char prev, char cur, char next) {
		// Handles mirrored characters
		if (cur == '(') return ')';
		// The parenthesis swap runs before any other check, so it applies to brackets in Latin
		// text as well as in Arabic.
		if (cur == ')') return '(';

		// Joining form of the current character
		boolean isolated = false;
		boolean initial = false;
		boolean medial = false;
		boolean finalForm = false;

		boolean prevJoining = false;
		boolean nextJoining = false;

		if (cur < 0x600) return cur; // early exit if we have latin text
		// Worked example: 0x6F5 gives 0x6F5 - 0x6F0 + 0x80 = 0x85, so the ten digits land on 0x80
		// to 0x89.
		if (cur >= 0x6f0 && cur <= 0x6f9) return (char)((int)cur - 0x6f0 + 0x80); // Eastern Arabic numbers

      	// This only checks the range, less the Arabic-Indic digits. Whether the previous letter
      	// actually connects forward is settled per letter by the isNonJoining checks further down.
      	if (prev >= 0x620 && prev <= 0x6d0 && (prev < 0x660 || prev > 0x669))    prevJoining = true;
      	if (next >= 0x620 && next <= 0x6d0 && (next < 0x660 || next > 0x669))    nextJoining = true;

      	// The padding 'a' is below 0x620, so the first real character is never final or medial.
      	// For the input 0x628 0x62A 0x627, 0x628 is initial (65169), 0x62A is medial (65176) and
      	// 0x627 is final (65166).
      	if ( prevJoining == true  && nextJoining == true) medial 	= true;
      	else if ( prevJoining == true  && nextJoining == false) finalForm 	= true;
      	else if ( prevJoining == false  && nextJoining == true) initial 	= true;
      	else isolated 							= true;


	  	// First, evaluate the Arabic Unicode Characters

		if(cur == 0x60C) return 1548;
		// Like the comma check above, these return their input unchanged (1600 is 0x640, 1567 is
		// 0x61F) whatever the neighbours.
		if(cur == 0x640) return 1600;
		if(cur == 0x61F) return 1567;

		// Alef-type letters only join backwards: with no join, or after a letter listed by
		// isNonJoining, they keep the isolated code, and the initial case also maps to it. The
		// non-joiner checks come first, so a letter such as 0x627 does not take the ligature or
		// the final code.
		if(cur == 0x622 && isolated == true) return 65153;
    	if(cur == 0x622 && isNonJoining(prev) && medial == true) return 65153;
    	if(cur == 0x622 && isNonJoining(prev) && finalForm == true) return 65153;
    	// prev is lam, so prevJoining is true and this case is never isolated or initial. The lam
    	// glyph is the last character in output, because each loop step appends exactly one
    	// character.
    	if(cur == 0x622 && prev == 0x644) {removeLastChar(); return 65270;}
    	if(cur == 0x622 && (medial == true || finalForm == true)) return 65154;
    	if(cur == 0x622 && initial == true) return 65153;

    	// Pattern for letters that join on both sides: after a non-joining letter, final becomes
    	// the isolated code and medial becomes the initial code. These checks must precede the
    	// plain final and medial checks, which would otherwise match first.
    	if(cur == 0x626 && isolated == true) return 1574;
    	if(cur == 0x626 && isNonJoining(prev) && finalForm == true) return 65161;
    	if(cur == 0x626 && finalForm == true) return 65162;
    	if(cur == 0x626 && isNonJoining(prev) && medial == true) return 65163;
    	if(cur == 0x626 && medial == true) return 65164;
    	if(cur == 0x626 && initial == true) return 65163;


    	// The hamza returns its own code (1569 is 0x621) in every position.
    	if(cur == 0x621) return 1569;

    	if(cur == 0x627 && isolated == true) return 65165;
    	if(cur == 0x627 && isNonJoining(prev) && medial == true) return 65165;
    	if(cur == 0x627 && isNonJoining(prev) && finalForm == true) return 65165;
    	// Worked trace for 0x644 0x627 alone: the lam is initial and appends 65247; the alef is
    	// final, prev is 0x644, so 65247 is removed and 65276 (0xFEFC) is returned. The output is
    	// that single character.
    	if(cur == 0x627 && prev == 0x644) {removeLastChar(); return 65276;}
    	if(cur == 0x627 && (medial == true || finalForm == true)) return 65166;
    	if(cur == 0x627 && initial == true) return 65165;

    	if(cur == 0x623 && isolated == true) return 65155;
    	if(cur == 0x623 && isNonJoining(prev) && medial == true) return 65155;
    	if(cur == 0x623 && isNonJoining(prev) && finalForm == true) return 65155;
    	if(cur == 0x623 && prev == 0x644) {removeLastChar(); return 65272;}
    	if(cur == 0x623 && (medial == true || finalForm == true)) return 65156;
    	if(cur == 0x623 && initial == true) return 65155;

    	if(cur == 0x625 && isolated == true) return 65159;
    	if(cur == 0x625 && isNonJoining(prev) && medial == true) return 65159;
    	if(cur == 0x625 && isNonJoining(prev) && finalForm == true) return 65159;
    	if(cur == 0x625 && prev == 0x644) {removeLastChar(); return 65274;}
    	if(cur == 0x625 && (medial == true || finalForm == true)) return 65160;
    	if(cur == 0x625 && initial == true) return 65159;

    	// Same both-sides pattern as 0x626, ending on the initial and medial codes 65169 and
    	// 65170.
    	if(cur == 0x628 && isolated == true) return 65167;
    	if(cur == 0x628 && isNonJoining(prev) && finalForm == true) return 65167;
    	if(cur == 0x628 && finalForm == true) return 65168;
    	if(cur == 0x628 && isNonJoining(prev) && medial == true) return 65169;
    	if(cur == 0x628 && medial == true) return 65170;
    	if(cur == 0x628 && initial == true) return 65169;

    	// Only the isolated case and the final case after a non-joiner return the input itself
    	// (1662 is 0x67E); every other form returns the same code as 0x628.
    	if(cur == 0x67E && isolated == true) return 1662;
    	if(cur == 0x67E && isNonJoining(prev) && finalForm == true) return 1662;
    	if(cur == 0x67E && finalForm == true) return 65168;
    	if(cur == 0x67E && isNonJoining(prev) && medial == true) return 65169;
    	if(cur == 0x67E && medial == true) return 65170;
    	if(cur == 0x67E && initial == true) return 65169;

    	if(cur == 0x62A && isolated == true) return 65173;
    	if(cur == 0x62A && isNonJoining(prev) && finalForm == true) return 65173;
    	if(cur == 0x62A && finalForm == true) return 65174;
    	if(cur == 0x62A && isNonJoining(prev) && medial == true) return 65175;
    	if(cur == 0x62A && medial == true) return 65176;
    	if(cur == 0x62A && initial == true) return 65175;

    	if(cur == 0x62B && isolated == true) return 65177;
    	if(cur == 0x62B && isNonJoining(prev) && finalForm == true) return 65177;
    	if(cur == 0x62B && finalForm == true) return 65178;
    	if(cur == 0x62B && isNonJoining(prev) && medial == true) return 65179;
    	if(cur == 0x62B && medial == true) return 65180;
    	if(cur == 0x62B && initial == true) return 65179;

    	if(cur == 0x62C && isolated == true) return 65181;
    	if(cur == 0x62C && isNonJoining(prev) && finalForm == true) return 65181;
    	if(cur == 0x62C && finalForm == true) return 65182;
    	if(cur == 0x62C && isNonJoining(prev) && medial == true) return 65183;
    	if(cur == 0x62C && medial == true) return 65184;
    	if(cur == 0x62C && initial == true) return 65183;

    	// Returns exactly the codes used for 0x62C in every position.
    	if(cur == 0x686 && isolated == true) return 65181;
    	if(cur == 0x686 && isNonJoining(prev) && finalForm == true) return 65181;
    	if(cur == 0x686 && finalForm == true) return 65182;
    	if(cur == 0x686 && isNonJoining(prev) && medial == true) return 65183;
    	if(cur == 0x686 && medial == true) return 65184;
    	if(cur == 0x686 && initial == true) return 65183;

    	if(cur == 0x62D && isolated == true) return 65185;
    	if(cur == 0x62D && isNonJoining(prev) && finalForm == true) return 65185;
    	if(cur == 0x62D && finalForm == true) return 65186;
    	if(cur == 0x62D && isNonJoining(prev) && medial == true) return 65187;
    	if(cur == 0x62D && medial == true) return 65188;
    	if(cur == 0x62D && initial == true) return 65187;

    	if(cur == 0x62E && isolated == true) return 65189;
    	if(cur == 0x62E && isNonJoining(prev) && finalForm == true) return 65189;
    	if(cur == 0x62E && finalForm == true) return 65190;
    	if(cur == 0x62E && isNonJoining(prev) && medial == true) return 65191;
    	if(cur == 0x62E && medial == true) return 65192;
    	if(cur == 0x62E && initial == true) return 65191;

    	// Letters that join only backwards: medial returns the same code as final and initial the
    	// same as isolated, since nothing attaches after them.
    	if(cur == 0x62F && isolated == true) return 65193;
    	if(cur == 0x62F && isNonJoining(prev) && finalForm == true) return 65193;
    	if(cur == 0x62F && finalForm == true) return 65194;
    	if(cur == 0x62F && isNonJoining(prev) && medial == true) return 65193;
    	if(cur == 0x62F && medial == true) return 65194;
    	if(cur == 0x62F && initial == true) return 65193;

    	if(cur == 0x630 && isolated == true) return 65195;
    	if(cur == 0x630 && isNonJoining(prev) && finalForm == true) return 65195;
    	if(cur == 0x630 && finalForm == true) return 65196;
    	if(cur == 0x630 && isNonJoining(prev) && medial == true) return 65195;
    	if(cur == 0x630 && medial == true) return 65196;
    	if(cur == 0x630 && initial == true) return 65195;

    	if(cur == 0x631 && isolated == true) return 65197;
    	if(cur == 0x631 && isNonJoining(prev) && finalForm == true) return 65197;
    	if(cur == 0x631 && finalForm == true) return 65198;
    	if(cur == 0x631 && isNonJoining(prev) && medial == true) return 65197;
    	if(cur == 0x631 && medial == true) return 65198;
    	if(cur == 0x631 && initial == true) return 65197;

    	if(cur == 0x632 && isolated == true) return 65199;
    	if(cur == 0x632 && isNonJoining(prev) && finalForm == true) return 65199;
    	if(cur == 0x632 && finalForm == true) return 65200;
    	if(cur == 0x632 && isNonJoining(prev) && medial == true) return 65199;
    	if(cur == 0x632 && medial == true) return 65200;
    	if(cur == 0x632 && initial == true) return 65199;

    	// Returns its own code (1688 is 0x698) whatever the neighbours.
    	if(cur == 0x698) return 1688;

    	if(cur == 0x633 && isolated == true) return 65201;
    	if(cur == 0x633 && isNonJoining(prev) && finalForm == true) return 65201;
    	if(cur == 0x633 && finalForm == true) return 65202;
    	if(cur == 0x633 && isNonJoining(prev) && medial == true) return 65203;
    	if(cur == 0x633 && medial == true) return 65204;
    	if(cur == 0x633 && initial == true) return 65203;

    	if(cur == 0x634 && isolated == true) return 65205;
    	if(cur == 0x634 && isNonJoining(prev) && finalForm == true) return 65205;
    	if(cur == 0x634 && finalForm == true) return 65206;
    	if(cur == 0x634 && isNonJoining(prev) && medial == true) return 65207;
    	if(cur == 0x634 && medial == true) return 65208;
    	if(cur == 0x634 && initial == true) return 65207;

    	if(cur == 0x635 && isolated == true) return 65209;
    	if(cur == 0x635 && isNonJoining(prev) && finalForm == true) return 65209;
    	if(cur == 0x635 && finalForm == true) return 65210;
    	if(cur == 0x635 && isNonJoining(prev) && medial == true) return 65211;
    	if(cur == 0x635 && medial == true) return 65212;
    	if(cur == 0x635 && initial == true) return 65211;


    	if(cur == 0x636 && isolated == true) return 65213;
    	if(cur == 0x636 && isNonJoining(prev) && finalForm == true) return 65213;
    	if(cur == 0x636 && finalForm == true) return 65214;
    	if(cur == 0x636 && isNonJoining(prev) && medial == true) return 65215;
    	if(cur == 0x636 && medial == true) return 65216;
    	if(cur == 0x636 && initial == true) return 65215;

    	if(cur == 0x637 && isolated == true) return 65217;
    	if(cur == 0x637 && isNonJoining(prev) && finalForm == true) return 65217;
    	if(cur == 0x637 && finalForm == true) return 65218;
    	if(cur == 0x637 && isNonJoining(prev) && medial == true) return 65219;
    	if(cur == 0x637 && medial == true) return 65220;
    	if(cur == 0x637 && initial == true) return 65219;

    	if(cur == 0x638 && isolated == true) return 65221;
    	if(cur == 0x638 && isNonJoining(prev) && finalForm == true) return 65221;
    	if(cur == 0x638 && finalForm == true) return 65222;
    	if(cur == 0x638 && isNonJoining(prev) && medial == true) return 65223;
    	if(cur == 0x638 && medial == true) return 65224;
    	if(cur == 0x638 && initial == true) return 65223;

    	if(cur == 0x639 && isolated == true) return 65225;
    	if(cur == 0x639 && isNonJoining(prev) && finalForm == true) return 65225;
    	if(cur == 0x639 && finalForm == true) return 65226;
    	if(cur == 0x639 && isNonJoining(prev) && medial == true) return 65227;
    	if(cur == 0x639 && medial == true) return 65228;
    	if(cur == 0x639 && initial == true) return 65227;

    	if(cur == 0x63A && isolated == true) return 65229;
    	if(cur == 0x63A && isNonJoining(prev) && finalForm == true) return 65229;
    	if(cur == 0x63A && finalForm == true) return 65230;
    	if(cur == 0x63A && isNonJoining(prev) && medial == true) return 65231;
    	if(cur == 0x63A && medial == true) return 65232;
    	if(cur == 0x63A && initial == true) return 65231;

    	if(cur == 0x641 && isolated == true) return 65233;
    	if(cur == 0x641 && isNonJoining(prev) && finalForm == true) return 65233;
    	if(cur == 0x641 && finalForm == true) return 65234;
    	if(cur == 0x641 && isNonJoining(prev) && medial == true) return 65235;
    	if(cur == 0x641 && medial == true) return 65236;
    	if(cur == 0x641 && initial == true) return 65235;


    	if(cur == 0x642 && isolated == true) return 65237;
    	if(cur == 0x642 && isNonJoining(prev) && finalForm == true) return 65237;
    	if(cur == 0x642 && finalForm == true) return 65238;
    	if(cur == 0x642 && isNonJoining(prev) && medial == true) return 65239;
    	if(cur == 0x642 && medial == true) return 65240;
    	if(cur == 0x642 && initial == true) return 65239;

    	// 0x6A9, 0x643 and 0x6AF share the four codes 65241 to 65244.
    	if(cur == 0x6A9 && isolated == true) return 65241;
    	if(cur == 0x6A9 && isNonJoining(prev) && finalForm == true) return 65241;
    	if(cur == 0x6A9 && finalForm == true) return 65242;
    	if(cur == 0x6A9 && isNonJoining(prev) && medial == true) return 65243;
    	if(cur == 0x6A9 && medial == true) return 65244;
    	if(cur == 0x6A9 && initial == true) return 65243;

    	if(cur == 0x643 && isolated == true) return 65241;
    	if(cur == 0x643 && isNonJoining(prev) && finalForm == true) return 65241;
    	if(cur == 0x643 && finalForm == true) return 65242;
    	if(cur == 0x643 && isNonJoining(prev) && medial == true) return 65243;
    	if(cur == 0x643 && medial == true) return 65244;
    	if(cur == 0x643 && initial == true) return 65243;

    	if(cur == 0x6AF && isolated == true) return 65241;
    	if(cur == 0x6AF && isNonJoining(prev) && finalForm == true) return 65241;
    	if(cur == 0x6AF && finalForm == true) return 65242;
    	if(cur == 0x6AF && isNonJoining(prev) && medial == true) return 65243;
    	if(cur == 0x6AF && medial == true) return 65244;
    	if(cur == 0x6AF && initial == true) return 65243;

    	// When an alef variant comes next, its own step removes the glyph returned here and
    	// replaces it with a ligature.
    	if(cur == 0x644 && isolated == true) return 65245;
    	if(cur == 0x644 && isNonJoining(prev) && finalForm == true) return 65245;
    	if(cur == 0x644 && finalForm == true) return 65246;
    	if(cur == 0x644 && isNonJoining(prev) && medial == true) return 65247;
    	if(cur == 0x644 && medial == true) return 65248;
    	if(cur == 0x644 && initial == true) return 65247;

    	if(cur == 0x645 && isolated == true) return 65249;
    	if(cur == 0x645 && isNonJoining(prev) && finalForm == true) return 65249;
    	if(cur == 0x645 && finalForm == true) return 65250;
    	if(cur == 0x645 && isNonJoining(prev) && medial == true) return 65251;
    	if(cur == 0x645 && medial == true) return 65252;
    	if(cur == 0x645 && initial == true) return 65251;

    	if(cur == 0x646 && isolated == true) return 65253;
    	if(cur == 0x646 && isNonJoining(prev) && finalForm == true) return 65253;
    	if(cur == 0x646 && finalForm == true) return 65254;
    	if(cur == 0x646 && isNonJoining(prev) && medial == true) return 65255;
    	if(cur == 0x646 && medial == true) return 65256;
    	if(cur == 0x646 && initial == true) return 65255;

    	// Only joins backwards, like 0x62F: medial maps to 65262 and initial to 65261.
    	if(cur == 0x648 && isolated == true) return 65261;
    	if(cur == 0x648 && isNonJoining(prev) && finalForm == true) return 65261;
    	if(cur == 0x648 && finalForm == true) return 65262;
    	if(cur == 0x648 && isNonJoining(prev) && medial == true) return 65261;
    	if(cur == 0x648 && medial == true) return 65262;
    	if(cur == 0x648 && initial == true) return 65261;

    	if(cur == 0x647 && isolated == true) return 65257;
    	if(cur == 0x647 && isNonJoining(prev) && finalForm == true) return 65257;
    	if(cur == 0x647 && finalForm == true) return 65258;
    	if(cur == 0x647 && isNonJoining(prev) && medial == true) return 65259;
    	if(cur == 0x647 && medial == true) return 65260;
    	if(cur == 0x647 && initial == true) return 65259;

    	// Only the isolated and final cases are handled here and for 0x649; in initial or medial
    	// position neither letter matches any check, so it reaches the last return unchanged.
    	if(cur == 0x6CC && isolated == true) return 65263;
    	if(cur == 0x6CC && isNonJoining(prev) && finalForm == true) return 65263;
    	if(cur == 0x6CC && finalForm == true) return 65264;

    	if(cur == 0x649 && isolated == true) return 65263;
    	if(cur == 0x649 && isNonJoining(prev) && finalForm == true) return 65263;
    	if(cur == 0x649 && finalForm == true) return 65264;

    	if(cur == 0x64A && isolated == true) return 65265;
    	if(cur == 0x64A && isNonJoining(prev) && finalForm == true) return 65265;
    	if(cur == 0x64A && finalForm == true) return 65266;
    	if(cur == 0x64A && isNonJoining(prev) && medial == true) return 65267;
    	if(cur == 0x64A && medial == true) return 65268;
    	if(cur == 0x64A && initial == true) return 65267;

    	// Follows the backward-only pattern: medial gives the final code 65172, and initial gives
    	// the isolated code 65171.
    	if(cur == 0x629 && isolated == true) return 65171;
    	if(cur == 0x629 && isNonJoining(prev) && finalForm == true) return 65171;
    	if(cur == 0x629 && finalForm == true) return 65172;
    	if(cur == 0x629 && isNonJoining(prev) && medial == true) return 65171;
    	if(cur == 0x629 && medial == true) return 65172;
    	if(cur == 0x629 && initial == true) return 65171;


    	// Everything from 0x600 up that no check matched, such as 0x624, the harakat 0x64B to
    	// 0x652 or the digits 0x660 to 0x669, comes out unchanged.
    	return cur; // fall back to latin after trying with Arabic
    }


	/**
	 * Padding puts an 'a' before and after the text, so buf[i - 1] and buf[i + 1] exist for every
	 * real character, and the pad, being below 0x620, counts as non-joining. An empty string
	 * leaves a two-character buffer, the loop does not run, and the result is empty.
	 */
	private static synchronized String shapeString(String s) {
		s = "a" + s + "a";
		char[] buf = s.toCharArray();

    	// Make a loop for all characters from position 1 to length -2
    	for (int i = 1; i < (buf.length - 1); ++i) output.append((char)shapeChar(buf[i - 1], buf[i], buf[i + 1]));
      	// The text is copied out before the buffer is cleared, because delete works on the same
      	// buffer that holds the result.
      	String tmp = new String(output);
		output.delete(0, output.length());
		// The ligature correction runs on the whole string only after every character has been
		// shaped and every lam removed, because each ligature needs its final left-hand neighbour.
		return fixLamAlefLigatures(tmp);
	}


	/**
	 * deleteCharAt throws if the buffer is empty. Callers only come here when prev is lam, and
	 * prev can be lam only from the second real character on, so output then holds at least the
	 * lam's result.
	 */
	private static void removeLastChar() {
		output.deleteCharAt((output.length() -1));
	}


	/**
	 * Lists the 13 raw letters that do not join to a following letter. shapeChar uses it on prev
	 * so that a letter after one of these takes the form it would have with nothing joining before
	 * it.
	 */
	private static boolean isNonJoining(char c) {
		if (c == 0x621) return true;
		if (c == 0x622) return true;
		if (c == 0x623) return true;
		if (c == 0x624) return true;
		if (c == 0x625) return true;
		if (c == 0x627) return true;
		if (c == 0x629) return true;
		if (c == 0x62F) return true;
		if (c == 0x630) return true;
		if (c == 0x631) return true;
		if (c == 0x632) return true;
		if (c == 0x648) return true;
		if (c == 0x649) return true;
		return false;
	}

	// True for characters that do not join to the following letter; the tatweel joins both ways
	private static boolean isPresentationNonJoiner(char c) {
		if (c == 0xFE80) return true;
		// Every code up to 0xFE8A except the tatweel counts as a non-joiner, so Latin text,
		// spaces, digits and any Arabic letter left at its base code all lead to the isolated
		// ligature. The checks after this one list higher presentation codes.
		if (c <= 0xFE8A && c != 0x640) return true;
		if (c == 0xFE8D) return true;
		if (c == 0xFE8E) return true;
		if (c == 0xFE93) return true;
		if (c == 0xFE94) return true;
		if (c == 0xFEA9) return true;
		if (c == 0xFEAA) return true;
		if (c == 0xFEAB) return true;
		if (c == 0xFEAC) return true;
		if (c == 0xFEAD) return true;
		if (c == 0xFEAE) return true;
		if (c == 0xFEAF) return true;
		if (c == 0xFEB0) return true;
		if (c == 0xFEED) return true;
		if (c == 0xFEEE) return true;
		if (c == 0xFEEF) return true;
		if (c == 0xFEF0) return true;
		return false;
	}

	// Turns final lam-alef ligatures into isolated ones when nothing joins from before
	private static String fixLamAlefLigatures(String s) {
       	char []buf = s.toCharArray();

       	for (int i = 0; i < buf.length; ++i) {
       		if ((buf[i] == 0xFEF6) || (buf[i] == 0xFEF8) || (buf[i] == 0xFEFA) || (buf[i] == 0xFEFC)) {
       			// The four codes are the ligature forms used after a joining letter. Lowering the
       			// value by one gives the neighbouring code for the same ligature, for example
       			// 0xFEFC becomes 0xFEFB. This applies at the start of the string, or when the
       			// character before it, looking past the harakat (0x64B to 0x652) that sit on a
       			// letter, is listed by isPresentationNonJoiner.
       			int j = i - 1;
       			while (j > 0 && buf[j] >= 0x64B && buf[j] <= 0x652) --j;
       			// The i == 0 case is tested first, because j is then -1 and buf[j] would be out of
       			// range. In the lam-alef trace, the single 0xFEFC sits at index 0 and becomes
       			// 0xFEFB.
       			if (i == 0) --buf[i];
       			else if (isPresentationNonJoiner(buf[j])) --buf[i];
       		}
       	}
       	return new String(buf);
	}

	/**
	 * Public entry. A null argument is not rejected: string concatenation turns it into "null",
	 * whose characters are all below 0x600, so the result is the text "null".
	 */
	public static String shape(String s) {
		return shapeString(s);
	}
}
