/*
 * Checks LoginCheckVild's input rules with accepted and refused values for each rule: CHECK_NAME,
 * CHECK_PASSWORD, CHECK_YYB_NAME, isMobileNO, isCheckNO and isQQ.
 */
package com.belrotec.sdk.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginCheckVildTest {

	@Test
	public void rulesTakeGoodAndRefuseBadInput() {
		assertTrue(LoginCheckVild.checkValid("player_01", StatusCode.CHECK_NAME));
		assertFalse(LoginCheckVild.checkValid("ab", StatusCode.CHECK_NAME));
		assertTrue(LoginCheckVild.checkValid("abc123", StatusCode.CHECK_PASSWORD));
		// An underscore passes CHECK_NAME and CHECK_YYB_NAME but fails CHECK_PASSWORD.
		assertFalse(LoginCheckVild.checkValid("abc_123", StatusCode.CHECK_PASSWORD));
		assertTrue(LoginCheckVild.checkValid("yyb_0123456789abcdef0123456789", StatusCode.CHECK_YYB_NAME));
		assertTrue(LoginCheckVild.checkValid("player_01", StatusCode.CHECK_YYB_NAME));
		assertFalse(LoginCheckVild.checkValid("bad name!", StatusCode.CHECK_YYB_NAME));
		assertTrue(LoginCheckVild.isMobileNO("13812345678"));
		assertFalse(LoginCheckVild.isMobileNO("23812345678"));
		assertTrue(LoginCheckVild.isCheckNO("123456"));
		assertFalse(LoginCheckVild.isCheckNO("12a4"));
		assertTrue(LoginCheckVild.isQQ("10001"));
		// A leading zero makes isQQ refuse a value made only of digits.
		assertFalse(LoginCheckVild.isQQ("01234"));
	}
}
