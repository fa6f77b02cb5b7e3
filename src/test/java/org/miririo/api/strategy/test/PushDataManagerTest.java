/*
 * Tests the push subscription engine against the database that DBPoolUtil.weiboapidb connects to.
 * setUp writes push_strategy and push_sub rows, starts PushEngine and polls until its daemon has
 * handled every pending subscription. Each test then calls PushDataManager.addLog or the engine's
 * private load, and reads the rows back through query. The tests share these rows and
 * PushEngine.Instance(), and one test renames push_strategy while it runs.
 */
package org.miririo.api.strategy.test;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.miririo.api.strategy.DBPoolUtil;
import org.miririo.api.strategy.PushDataManager;
import org.miririo.api.strategy.PushEngine;

public class PushDataManagerTest {
	/**
	 * Milliseconds in one day; addStrategy uses it to set a window from one day back to 1000 days
	 * ahead, so every test strategy is active whenever the tests run.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Writes the test's strategies and subscriptions, starts the engine and waits for its daemon's
	 * first pass to leave no test subscription unhandled.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		// All test keyworduids start with "test", so these deletes clear rows left by earlier runs
		// and each run starts from the same rows.
		query("DELETE FROM push_sub WHERE keyworduid LIKE ?", "test%");
		query("DELETE FROM push_strategy WHERE keyworduid LIKE ?", "test%");
		query("DELETE FROM push_log WHERE keyworduid LIKE ?", "test%");
		addStrategy("w", "test_keepword", 5, 0);
		addStrategy("w", "test_overword", 5, 5);
		addStrategy("w", "test_pushword", 2, 0);
		addStrategy("w", "test_reloadword", 5, 0);
		// Subscriptions 101 to 104 are pending: added but not in use, or deleted but still in use;
		// 105 to 109 are already in use, so the daemon's tidy decides whether they stay.
		addSub(101, "w", "test_addword", "a", false);
		addSub(102, "u", "test_adduid", "a", false);
		addSub(103, "w", "test_delword", "d", true);
		addSub(104, "u", "test_deluid", "d", true);
		addSub(105, "w", "test_keepword", "a", true);
		addSub(106, "w", "test_overword", "a", true);
		addSub(107, "w", "test_pushword", "a", true);
		addSub(109, "w", "test_reloadword", "a", true);

		PushEngine.Instance().start();
		// Polls up to 100 times, 100 ms apart (about 10 s), until the count of pending test
		// subscriptions reads "0"; it gives up silently, leaving the assertions to report what was
		// left.
		for (int i = 0; i < 100 && !"0".equals(query("SELECT COUNT(*) FROM push_sub WHERE keyworduid LIKE ?"
				+ " AND ((status = 'a' AND inuse = 0) OR (status = 'd' AND inuse = 1))", "test%")); i++)
			Thread.sleep(100);
	}

	@Test
	public void testStartHandlesSubscriptions() throws Exception {
		Assert.assertEquals("a1", state("w", "test_addword"));
		Assert.assertEquals("a1", state("u", "test_adduid"));
		Assert.assertEquals("d0", state("w", "test_delword"));
		Assert.assertEquals("d0", state("u", "test_deluid"));
		// tidied: an in-use subscription stays while its strategy holds, and goes once it is used up
		Assert.assertEquals("a1", state("w", "test_keepword"));
		// test_overword's strategy was written with usedcount equal to its totalcount of 5.
		Assert.assertEquals("d0", state("w", "test_overword"));
	}

	@Test
	public void testAddLog() throws Exception {
		PushDataManager.addLog(107, "w", "test_pushword", "status");
		// Each addLog raises usedcount by one and writes one push_log row.
		Assert.assertEquals("1", query("SELECT usedcount FROM push_strategy WHERE keyworduid = ?", "test_pushword"));
		Assert.assertEquals("1", query("SELECT COUNT(*) FROM push_log WHERE keyworduid = ?", "test_pushword"));
		Assert.assertEquals("a1", state("w", "test_pushword"));

		// the second of two pushes uses the strategy up, and the subscription is removed
		PushDataManager.addLog(107, "w", "test_pushword", "status");
		Assert.assertEquals("2", query("SELECT usedcount FROM push_strategy WHERE keyworduid = ?", "test_pushword"));
		// Removal is not read back at once here, so the state is polled until it reads "d0".
		Assert.assertEquals("d0", awaitState("w", "test_pushword", "d0"));

		// a push for a uid with no strategy is removed too
		addSub(108, "u", "test_nouid", "a", true);
		PushDataManager.addLog(108, "u", "test_nouid", "status");
		Assert.assertEquals("1", query("SELECT COUNT(*) FROM push_log WHERE keyworduid = ?", "test_nouid"));
		Assert.assertEquals("d0", awaitState("u", "test_nouid", "d0"));
	}

	@Test
	public void testFailedReloadKeepsStrategies() throws Exception {
		// the daemon's reload, when it cannot read the strategies, keeps those loaded before it
		query("RENAME TABLE push_strategy TO push_strategy_off");
		try {
			// load is private, so it is reached by reflection; the rename back sits in finally so
			// the table is restored even when invoke throws.
			Method load = PushEngine.class.getDeclaredMethod("load");
			load.setAccessible(true);
			load.invoke(PushEngine.Instance());
		} finally {
			query("RENAME TABLE push_strategy_off TO push_strategy");
		}
		PushDataManager.addLog(109, "w", "test_reloadword", "status");
		// A push with no known strategy would remove the subscription, as for test_nouid; "a1"
		// shows test_reloadword's strategy outlived the failed reload.
		Assert.assertEquals("a1", state("w", "test_reloadword"));
	}

	private static String awaitState(String subtype, String keyworduid, String expected) throws Exception {
		// Returns the last state read even after a timeout, so a failing assertion shows the
		// actual value.
		for (int i = 0; i < 100 && !expected.equals(state(subtype, keyworduid)); i++)
			Thread.sleep(100);
		return state(subtype, keyworduid);
	}

	private static String state(String subtype, String keyworduid) throws Exception {
		return query("SELECT status, inuse FROM push_sub WHERE subtype = ? AND keyworduid = ?", subtype, keyworduid);
	}

	private static void addStrategy(String subtype, String keyworduid, int totalcount, int usedcount) throws Exception {
		query("INSERT INTO push_strategy (subtype, keyworduid, begintime, endtime, totalcount, usedcount) VALUES (?,?,?,?,?,?)",
				subtype, keyworduid, new java.sql.Date(System.currentTimeMillis() - DAY),
				new java.sql.Date(System.currentTimeMillis() + 1000 * DAY), totalcount, usedcount);
	}

	private static void addSub(int subid, String subtype, String keyworduid, String status, boolean inuse) throws Exception {
		query("INSERT INTO push_sub (subid, subtype, keyworduid, status, inuse) VALUES (?,?,?,?,?)",
				subid, subtype, keyworduid, status, inuse);
	}

	/**
	 * the first row's columns run together, such as "a1" for status a in use
	 */
	private static String query(String sql, Object... params) throws Exception {
		Connection conn = DBPoolUtil.weiboapidb.getConnection();
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			// execute returns false for DELETE, INSERT and RENAME, which give update counts, so
			// those calls return null.
			if (!stmt.execute())
				return null;
			ResultSet rs = stmt.getResultSet();
			// Only the first row is read; each SELECT here expects one row.
			rs.next();
			String res = "";
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				res += rs.getString(i);
			return res;
		} finally {
			conn.close();
		}
	}
}
