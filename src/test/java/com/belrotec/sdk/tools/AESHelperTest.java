/*
 * Checks AESHelper against the app's shared preferences. Text mixing ASCII and non-ASCII
 * characters comes back unchanged after encrypting and decrypting, and a token whose sign field
 * was replaced is refused.
 */
package com.belrotec.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AESHelperTest {

	@Test
	public void roundTripGivesTextBackAndChangedSignIsRefused() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences shared = context.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
		String encrypted = AESHelper.encrypt("pass1234密码", context, shared);
		assertEquals("pass1234密码", AESHelper.decrypt(encrypted, context, shared));

		// The encrypted token is Base64 of a JSON object. Replacing only its sign with another MD5
		// and re-encoding must make decrypt throw with the message isvalid mac.
		JsonObject obj = JsonParser.parseString(new String(Base64.decode(encrypted, Base64.DEFAULT))).getAsJsonObject();
		obj.addProperty("sign", Tool.Md5("forged"));
		try {
			AESHelper.decrypt(Base64.encodeToString(obj.toString().getBytes(), Base64.DEFAULT), context, shared);
			fail("changed sign accepted");
		} catch (Exception expected) {
			assertEquals("isvalid mac", expected.getMessage());
		}
	}
}
