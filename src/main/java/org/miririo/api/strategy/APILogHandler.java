/*
 * Event-bus subscriber that writes each APILogAddedEvent through the api_addlog stored procedure,
 * borrowing a pooled connection per event and closing it afterwards; failures are printed, not
 * rethrown.
 */
package org.miririo.api.strategy;

import com.google.common.eventbus.Subscribe;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.text.SimpleDateFormat;

/**
 * Stores each logged API call in the database, its date as a yyyyMMddHHmmss number.
 */
public class APILogHandler {
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
	
	@Subscribe
	public void handle(APILogAddedEvent log){
		Connection conn = null;
		CallableStatement stmt = null;
		try{
			conn = DBPoolUtil.weiboapidb.getConnection();
			stmt = conn.prepareCall("{call api_addlog(?,?,?)}");
			stmt.setInt(1, log.getCustomerid());
			stmt.setInt(2, log.getRecordcount());
			// The date becomes fourteen digits, year first down to seconds, parsed into one long,
			// so a later time always gives a larger number.
			stmt.setLong(3, Long.parseLong(format.format(log.getDate())));
			stmt.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(stmt != null){
				try{
					stmt.close();
				}catch(Exception e){}
			}
			if(conn != null){
				try{
					conn.close();
				}catch(Exception e){}
			}
		}
	}
}
