/*
 * Plain holder of a push item's subtype, keyworduid and subid, with getters and setters and no
 * checks on the values.
 */
package org.miririo.api.strategy;

public class PushDataItem {
	private String subtype;
	private String keyworduid;
	private int subid;
	
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	public String getKeyworduid() {
		return keyworduid;
	}
	public void setKeyworduid(String keyworduid) {
		this.keyworduid = keyworduid;
	}
	public int getSubid() {
		return subid;
	}
	public void setSubid(int subid) {
		this.subid = subid;
	}
}
