package org.miririo.api.strategy;

import java.util.Calendar;
import java.util.Date;

/**
 * One push strategy: how many pushes a keyword or uid may get, and when.
 */
public class PushDataModel {
	private Date begintime;
	private Date endtime;
	private String keyworduid;
	private String subtype;
	private int limitCount;
	private int usedCount;

	public void setBegintime(Date begintime) {
		this.begintime = begintime;
	}

	public void setEndtime(Date endtime) {
		this.endtime = endtime;
	}

	public String getKeyworduid() {
		return keyworduid;
	}

	public void setKeyworduid(String keyworduid) {
		this.keyworduid = keyworduid;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}

	public synchronized void increaseOne() {
		// After limitCount calls usedCount reaches it. For example, with limitCount 2, two pushes
		// end the strategy.
		usedCount++;
	}

	/**
	 * The strategy no longer holds once its count is used up or now lies outside begintime..endtime.
	 */
	public boolean IsOutLimited() {
		Date now = Calendar.getInstance().getTime();
		// Both bounds count as inside: now equal to endtime still holds. A null begintime or
		// endtime makes before or after throw NullPointerException. A limitCount of 0 is always
		// out.
		return usedCount >= limitCount || now.before(begintime) || now.after(endtime);
	}
}
