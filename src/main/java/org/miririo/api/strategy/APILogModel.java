/*
 * Tracks one customer's API usage for the current clock hour, keyed by a yyyyMMddHH string, plus a
 * total used-record count set by the loader. The hourly getters and caculate first run
 * caculateCurrentHour, which zeroes both hourly counters when the hour string changes, so a read
 * in a new hour starts from zero. APIEngine calls caculate once per customer after loading to seed
 * the counters from the database, and APIManager then raises them through the synchronized
 * increase methods.
 */
package org.miririo.api.strategy;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class APILogModel {
	private int usedRecoredCount;
	private String currentHour;
	private int currentHourRecordCount;
	private int currentHourInvokeCount;
	/**
	 * SimpleDateFormat is not thread-safe; it is used only under this instance's lock.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
	
	public int getUsedRecoredCount() {
		return usedRecoredCount;
	}
	public void setUsedRecoredCount(int usedRecoredCount) {
		this.usedRecoredCount = usedRecoredCount;
	}
	public String getCurrentHour() {
		return currentHour;
	}
	public void setCurrentHour(String currentHour) {
		this.currentHour = currentHour;
	}
	public int getCurrentHourRecordCount() {
		caculateCurrentHour();
		return currentHourRecordCount;
	}
	public void setCurrentHourRecordCount(int currentHourRecordCount) {
		this.currentHourRecordCount = currentHourRecordCount;
	}
	public int getCurrentHourInvokeCount() {
		caculateCurrentHour();
		return currentHourInvokeCount;
	}
	public void setCurrentHourInvokeCount(int currentHourInvokeCount) {
		this.currentHourInvokeCount = currentHourInvokeCount;
	}
	
	/**
	 * Does not roll the hour itself; the reset happens on the next getter or caculate call.
	 */
	public synchronized void increaseInvokeCount(){
		currentHourInvokeCount++;
	}
	
	public synchronized void increaseRecordCount(int count){
		currentHourRecordCount += count;
	}
	
	/**
	 * currentHour starts null, so the first call always resets the counters and sets it.
	 */
	private synchronized void caculateCurrentHour(){
		String hour = format.format(Calendar.getInstance().getTime());
		// The comparison is under the lock, so the counters are reset once at an hour boundary.
		if(!hour.equals(currentHour)){
			currentHour = hour;
			currentHourRecordCount = 0;
			currentHourInvokeCount = 0;
		}
	}
	
	public void caculate(int customerid){
		caculateCurrentHour();
		
		Connection conn = null;
		CallableStatement stmt = null;
		try{
			conn = DBPoolUtil.weiboapidb.getConnection();
			stmt = conn.prepareCall("{call api_loadCustomerHourInfo(?,?,?,?)}");
		    stmt.setInt(1, customerid);
		    // Appending four zeros turns the ten-digit hour string into a fourteen-digit
		    // yyyyMMddHHmmss value at minute and second zero, the same layout as the timestamps
		    // MongoDataImpl stores.
		    long hourtime = Long.parseLong(currentHour) * 10000;
		    stmt.setLong(2, hourtime);
		    stmt.registerOutParameter(3, java.sql.Types.INTEGER);
		    stmt.registerOutParameter(4, java.sql.Types.INTEGER);
		    stmt.execute();
		    // On any database error these assignments are skipped and the counters keep their
		    // values from caculateCurrentHour.
		    currentHourInvokeCount = stmt.getInt(3);
		    currentHourRecordCount = stmt.getInt(4);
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
		
		
		System.out.println("customerid:"+customerid+",currentHour:"+currentHour+",currentHourInvokeCount:"+currentHourInvokeCount+",currentHourRecordCount:"+currentHourRecordCount);
	}
	
	
}
