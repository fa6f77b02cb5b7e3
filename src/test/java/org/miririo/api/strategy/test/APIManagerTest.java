package org.miririo.api.strategy.test;

import java.sql.Connection;
import java.sql.PreparedStatement;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.miririo.api.strategy.APIEngine;
import org.miririo.api.strategy.APIManager;
import org.miririo.api.strategy.CheckResult;
import org.miririo.api.strategy.DBPoolUtil;

public class APIManagerTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test so every case checks against the freshly loaded test model.
		APIEngine.Instance().loadModel4Test();
	}
	
	@Test
	public void singleTest(){
		int customerid = 1;
		CheckResult result = APIManager.check(customerid);
		// With the test model loaded, customer 1 is expected to yield rec code 1002.
		Assert.assertEquals(1002, result.getRecCode());		
	}
	
	@Test
	public void multiTest() throws Exception{
		// 10 records in all, ending far off: the hour's share rounds to 0, so the hour gets them all
		addStrategy(9001, 1, 10);
		addStrategy(9002, 100, 10);
		addStrategy(9003, 2, 10);
		APIManager.addAPILog(9003, 3);
		APIEngine.Instance().loadModel4Test();
		
		// a passed check counts as a call: with one call an hour, the next check is refused
		CheckResult result = APIManager.check(9001);
		Assert.assertEquals(1000, result.getRecCode());
		Assert.assertEquals(1, result.getCurrentHourRemainInvokeCount());
		Assert.assertEquals(10, result.getCurrentHourRemainRecordCount());
		Assert.assertEquals(1003, APIManager.check(9001).getRecCode());
		
		// the call logged before the reload comes back from the database: 1 of 2 calls, 3 of 7 records
		result = APIManager.check(9003);
		Assert.assertEquals(1000, result.getRecCode());
		Assert.assertEquals(1, result.getCurrentHourRemainInvokeCount());
		Assert.assertEquals(4, result.getCurrentHourRemainRecordCount());
		
		// logged records use up the hour in memory, and the total once reloaded
		APIManager.addAPILog(9002, 10);
		Assert.assertEquals(1004, APIManager.check(9002).getRecCode());
		APIEngine.Instance().loadModel4Test();
		Assert.assertEquals(1005, APIManager.check(9002).getRecCode());
		
		try{
			APIManager.addAPILog(9002, -1);
			Assert.fail("a negative record count is refused");
		}catch(IllegalArgumentException e){}
		
		// a reload that cannot read the strategies keeps those loaded before it
		execute("RENAME TABLE api_strategy TO api_strategy_off");
		try{
			APIEngine.Instance().loadModel4Test();
		}finally{
			execute("RENAME TABLE api_strategy_off TO api_strategy");
		}
		Assert.assertEquals(1005, APIManager.check(9002).getRecCode());
	}
	
	private void execute(String sql) throws Exception{
		Connection conn = DBPoolUtil.weiboapidb.getConnection();
		try{
			conn.createStatement().execute(sql);
		}finally{
			conn.close();
		}
	}
	
	private void addStrategy(int customerid, int countlimit, int totalcount) throws Exception{
		long day = 24L * 60 * 60 * 1000;
		Connection conn = DBPoolUtil.weiboapidb.getConnection();
		try{
			PreparedStatement stmt = conn.prepareStatement("DELETE FROM api_log WHERE customerid = ?");
			stmt.setInt(1, customerid);
			stmt.execute();
			stmt = conn.prepareStatement("REPLACE INTO api_strategy (customerid, begindate, enddate, countlimit, totalcount) VALUES (?,?,?,?,?)");
			stmt.setInt(1, customerid);
			stmt.setDate(2, new java.sql.Date(System.currentTimeMillis() - day));
			stmt.setDate(3, new java.sql.Date(System.currentTimeMillis() + 1000 * day));
			stmt.setInt(4, countlimit);
			stmt.setInt(5, totalcount);
			stmt.execute();
		}finally{
			conn.close();
		}
	}

}
