/*
 * Checks the JSON form of a NetworkMonitor record. Values that were set appear under short keys
 * and ts holds a time in whole seconds. dm and rip appear only after they have been set.
 */
package com.tencent.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class NetworkMonitorTest {

	@Test
	public void recordBecomesJsonWithDomainAndRemoteIpOnlyWhenSet() throws Exception {
		NetworkMonitor record = new NetworkMonitor();
		record.setMillisecondsConsume(250);
		record.setStatusCode(200);
		record.setPort(443);
		// before is in whole seconds like ts, so the bounds taken around toJSONObject must contain
		// ts.
		long before = System.currentTimeMillis() / 1000;
		JSONObject bare = record.toJSONObject();
		assertEquals(250, bare.getLong("tm"));
		assertEquals(200, bare.getInt("st"));
		assertEquals(443, bare.getInt("pt"));
		assertTrue(bare.getLong("ts") >= before && bare.getLong("ts") <= System.currentTimeMillis() / 1000);
		assertFalse(bare.has("dm") || bare.has("rip"));

		record.setDomain("example.com");
		record.setRemoteIp("203.0.113.7");
		JSONObject full = record.toJSONObject();
		assertEquals("example.com", full.getString("dm"));
		assertEquals("203.0.113.7", full.getString("rip"));
	}
}
