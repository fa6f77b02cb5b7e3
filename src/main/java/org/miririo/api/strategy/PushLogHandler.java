/*
 * Event-bus subscriber that writes each PushLog through the push_addlog stored procedure on a
 * pooled connection, passing the push moment as a SQL timestamp; errors are printed and the event
 * is dropped.
 */
package org.miririo.api.strategy;

import com.google.common.eventbus.Subscribe;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Timestamp;

/**
 * Stores each push in the database, which also adds one to its strategy's usedcount.
 */
public class PushLogHandler {

	@Subscribe
	public void handle(PushLog log) {
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			conn = DBPoolUtil.weiboapidb.getConnection();
			stmt = conn.prepareCall("{call push_addlog(?,?,?,?,?)}");
			stmt.setInt(1, log.getSubid());
			stmt.setString(2, log.getSubtype());
			stmt.setString(3, log.getKeyworduid());
			stmt.setString(4, log.getDatatype());
			// The Timestamp keeps the push date's full millisecond instant, unlike the
			// seconds-level number used for API logs.
			stmt.setTimestamp(5, new Timestamp(log.getPushDate().getTime()));

			stmt.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception ex2) {
				}
			if (conn != null)
				try {
					conn.close();
				} catch (Exception ex2) {
				}
		}
	}
}
