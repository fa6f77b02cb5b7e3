/*
 * Short field names for stored documents; search and push share "c" for a fourteen-digit
 * timestamp, "ok" with 0 meaning unhandled, "nc" starting at 0, and "data" for the payload.
 */
package org.miririo.api.strategy;

public class MongoDataConstant {
	public static final String SearchFiled_CustomerID = "cusid";
	public static final String SearchFiled_Q = "q";
	public static final String SearchFiled_Date = "c";
	public static final String SearchFiled_Handled = "ok";
	public static final String SearchFiled_Data = "data";
	public static final String SearchFiled_AllCount = "ac";
	public static final String SearchFiled_NewCount = "nc";
	

	public static final String PushFiled_Date = "c";
	public static final String PushFiled_Status = "data";
	public static final String PushFiled_Handled = "ok";
	public static final String PushFiled_NewCount = "nc";
}
