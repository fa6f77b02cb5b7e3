/*
 * Spreads a customer's record quota over the hours left until endDate and gates each API call
 * against hourly limits. caculate() resets the hourly record quota from the records apiLog has not
 * yet used. check() compares apiLog's counts for the current hour with the limits and returns a
 * CheckResult, counting an invoke only when both limits have room. Both methods are synchronized
 * on the instance, so a check never sees a half-updated quota.
 */
package org.miririo.api.strategy;

import java.util.Calendar;
import java.util.Date;

/**
 * 策略实现的主要操作类
 */
public class StrategyModel {
	/**
	 * API调用计数实例
	 */
	private APILogModel apiLog = new APILogModel();

	/**
	 * 策略开始结束时间
	 */
	private Date startDate;
	private Date endDate;

	/**
	 * 策略控制最大记录总数
	 */
	private int recoredLimit;

	private boolean duplicated = true;

	public boolean isDuplicated() {
		return duplicated;
	}

	public void setDuplicated(boolean duplicated) {
		this.duplicated = duplicated;
	}

	public boolean isAntispam() {
		return antispam;
	}

	public void setAntispam(boolean antispam) {
		this.antispam = antispam;
	}

	public int getCustomerid() {
		return customerid;
	}

	public void setCustomerid(int customerid) {
		this.customerid = customerid;
	}

	private boolean antispam = true;

	/**
	 * 小时内能接受的最大记录数
	 */
	private int hourRecordCount;

	/**
	 * 小时内最大调用API接口次数
	 */
	private int hourInvokeCount;

	private int customerid = 0;

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getRecoredLimit() {
		return recoredLimit;
	}

	public void setRecoredLimit(int recoredLimit) {
		this.recoredLimit = recoredLimit;
	}

	public int getHourRecordCount() {
		return hourRecordCount;
	}

	public void setHourRecordCount(int hourRecordCount) {
		this.hourRecordCount = hourRecordCount;
	}

	public int getHourInvokeCount() {
		return hourInvokeCount;
	}

	public void setHourInvokeCount(int hourInvokeCount) {
		this.hourInvokeCount = hourInvokeCount;
	}

	public synchronized void caculate() {
		/*
		 * 如果hourRecordCount不是正值，即0或负数，则表示这个小时内不能返回任何记录
		 */

		hourRecordCount = 0;

		// Example: a limit of 1000 with 400 used leaves 600 remaining.
		int totalremainrecord = recoredLimit - apiLog.getUsedRecoredCount();

		if (totalremainrecord > 0) {
			Date now = Calendar.getInstance().getTime();

			// endDate must be set before this runs; the span is in milliseconds.
			long span = this.endDate.getTime() - now.getTime();

			// Truncates toward zero, so 90 minutes gives 1 hour, and a past endDate gives zero or
			// less.
			int hour = (int) (span / 1000 / 60 / 60);

			// With 600 remaining and 10 hours left, each hour gets 60. With less than an hour
			// left, or a share that rounds to zero (5 records over 10 hours), the whole remainder
			// is allowed this hour.
			if (hour > 0) {
				/*
				 * 本时段记录配额：剩余记录数按剩余小时数平均分配
				 */
				hourRecordCount = totalremainrecord / hour;
			}

			/**
			 * 不足一小时或平均配额为零时，直接设置为totalremainrecord
			 */
			if (hourRecordCount <= 0)
				hourRecordCount = totalremainrecord;
		}

		System.out.println("customerid:" + customerid + ",hourRecordCount:"
				+ hourRecordCount + ",allused:"
				+ apiLog.getUsedRecoredCount() + ",hourInvokeCount:" + hourInvokeCount);

	}

	public synchronized CheckResult check() {

		CheckResult res = null;

		// Zero or less, as caculate() leaves it when no records remain.
		if (this.hourRecordCount <= 0) {
			res = CheckResult.TotalRecordCountLimited();
			res.setCurrentHourRemainRecordCount(hourRecordCount);
		} else {
			int remainInvoke = this.hourInvokeCount
					- apiLog.getCurrentHourInvokeCount();
			int remainRecord = this.hourRecordCount
					- apiLog.getCurrentHourRecordCount();

			// The invoke limit is tested before the record limit, so when both are spent the
			// result reports invoke limiting.
			if (remainInvoke <= 0) {
				res = CheckResult.InvokeCountLimited();
				res.setCurrentHourRemainRecordCount(remainRecord);

				System.out.println(this.customerid+",overinvoke:"+ this.hourInvokeCount
						+ ","
						+ apiLog.getCurrentHourInvokeCount());
			} else {
				if (remainRecord <= 0) {
					res = CheckResult.RecordCountLimited();
					res.setCurrentHourRemainInvokeCount(remainInvoke);

					System.out.println(this.customerid+",overrecord:" + this.hourRecordCount
							+ ","
							+ apiLog.getCurrentHourRecordCount());
				} else {
					// Example: hourInvokeCount 100 with 40 used gives 60 remaining invokes.
					res = CheckResult.create(remainInvoke, remainRecord);

					// Only a passing check counts as an invoke; rejected checks leave apiLog
					// unchanged.
					apiLog.increaseInvokeCount();
				}
			}
		}

		return res;
	}

	public APILogModel getApiLog() {
		return apiLog;
	}

	public void setApiLog(APILogModel apiLog) {
		this.apiLog = apiLog;
	}

}
