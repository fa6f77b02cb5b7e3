/*
 * Result of a usage check, passed back as a code and a message. Factory methods build each case:
 * code 1000 with remaining counts for success, 1001 to 1005 for errors with zero remaining. The
 * duplicated and antispam flags default to true and no factory sets them, so callers change them
 * through the setters.
 */
package org.miririo.api.strategy;

public class CheckResult {
	/**
	 * Remaining counts are filled only by create; every error factory leaves them at zero.
	 */
	private int currentHourRemainInvokeCount;
	private int currentHourRemainRecordCount;
	private int recCode;
	private String recInfo;
	private boolean duplicated = true;
	private boolean antispam = true;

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

	public int getCurrentHourRemainInvokeCount() {
		return currentHourRemainInvokeCount;
	}

	public void setCurrentHourRemainInvokeCount(int currentHourRemainInvokeCount) {
		this.currentHourRemainInvokeCount = currentHourRemainInvokeCount;
	}

	public int getCurrentHourRemainRecordCount() {
		return currentHourRemainRecordCount;
	}

	public void setCurrentHourRemainRecordCount(int currentHourRemainRecordCount) {
		this.currentHourRemainRecordCount = currentHourRemainRecordCount;
	}

	public int getRecCode() {
		return recCode;
	}

	public void setRecCode(int recCode) {
		this.recCode = recCode;
	}

	public String getRecInfo() {
		return recInfo;
	}

	public void setRecInfo(String recInfo) {
		this.recInfo = recInfo;
	}
	
	public static CheckResult ParamError(){
		CheckResult res = new CheckResult();
		res.currentHourRemainInvokeCount = 0;
		res.currentHourRemainRecordCount = 0;
		// Codes 1001 to 1005 are fixed per factory, so callers can tell the cases apart by recCode
		// alone.
		res.recCode = 1001;
		res.recInfo = "参数错误";
		return res;
	}
	
	public static CheckResult NoAuthority(){
		CheckResult res = new CheckResult();
		res.currentHourRemainInvokeCount = 0;
		res.currentHourRemainRecordCount = 0;
		res.recCode = 1002;
		res.recInfo = "指定客户没有权限调用api";
		return res;
	}
	
	public static CheckResult InvokeCountLimited(){
		CheckResult res = new CheckResult();
		res.currentHourRemainInvokeCount = 0;
		res.currentHourRemainRecordCount = 0;
		res.recCode = 1003;
		res.recInfo = "指定客户当前时段调用api次数已经用完";
		return res;
	}
	
	public static CheckResult RecordCountLimited(){
		CheckResult res = new CheckResult();
		res.currentHourRemainInvokeCount = 0;
		res.currentHourRemainRecordCount = 0;
		res.recCode = 1004;
		res.recInfo = "指定客户当前时段搜索微博数量已经用完";
		return res;
	}
	
	public static CheckResult TotalRecordCountLimited(){
		CheckResult res = new CheckResult();
		res.currentHourRemainInvokeCount = 0;
		res.currentHourRemainRecordCount = 0;
		res.recCode = 1005;
		res.recInfo = "指定客户搜索微博数量已达上限";
		return res;
	}
	
	/**
	 * The only success path; the remaining counts are stored as given, with no range check.
	 */
	public static CheckResult create(int remainInvokeCount,int remainRecordCount){
		CheckResult res = new CheckResult();
		res.currentHourRemainInvokeCount = remainInvokeCount;
		res.currentHourRemainRecordCount = remainRecordCount;
		res.recCode = 1000;
		res.recInfo = "ok";
		return res;
	}
	
	@Override
	public String toString(){
		// Only code and message appear; for example create(5, 10) renders as
		// {"retcode":1000,"recinfo":"ok"}, dropping the counts and the two flags.
		return "{\"retcode\":"+this.recCode+",\"recinfo\":\""+this.recInfo+"\"}";
	}
	
	
}
