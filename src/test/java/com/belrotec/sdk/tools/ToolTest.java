package com.belrotec.sdk.tools;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class ToolTest {

	@Test
	public void savedAccountListRoundTrip() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String[] user : new String[][] { { "player_01", "abc123" }, { "老玩家", "" } }) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", user[0]);
			map.put("userpass", user[1]);
			list.add(map);
		}
		List<HashMap<String, String>> back = Tool.String2WeatherList(Tool.WeatherList2String(list));
		assertEquals(list, back);
		back.add(0, new HashMap<String, String>());
		assertEquals(3, back.size());
	}
}
