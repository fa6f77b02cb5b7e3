/*
 * Carries one push: PushEngine.increasePushCount joins its subtype and keyword uid into the
 * strategy key and copies them, with the subscription id, into a removal item. The data type and
 * push date are only stored here.
 */
package org.miririo.api.strategy;

import java.util.Date;

public class PushLog {
	private String keyworduid;
	private String subtype;
	private String datatype;
	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	private Date pushDate;
	private int subid;

	public int getSubid() {
		return subid;
	}

	public void setSubid(int subid) {
		this.subid = subid;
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

	public Date getPushDate() {
		return pushDate;
	}

	public void setPushDate(Date pushDate) {
		this.pushDate = pushDate;
	}
}
