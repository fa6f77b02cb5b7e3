package org.miririo.api.strategy;

import java.util.Date;

/**
 * One API call logged by APIManager.addAPILog: who called, how many records it used, and when.
 */
public class APILogAddedEvent {
	private int customerid;
	private int recordcount;
	/**
	 * APILogHandler formats this date; a null date makes that store throw, so the call is not
	 * logged.
	 */
	private Date date;
	
	public int getCustomerid() {
		return customerid;
	}
	public void setCustomerid(int customerid) {
		this.customerid = customerid;
	}
	public int getRecordcount() {
		return recordcount;
	}
	public void setRecordcount(int recordcount) {
		this.recordcount = recordcount;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
}
