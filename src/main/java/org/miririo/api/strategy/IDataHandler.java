package org.miririo.api.strategy;

import com.mongodb.DBObject;

import java.util.List;

/**
 * Storage for search results and push data, each record carrying a handled flag that the unhandled
 * queries select on.
 */
public interface IDataHandler {
	/**
	 * save the searching result
	 * @param customerid
	 * @param q
	 * @param result the search result data
	 * @param count the weibo count of this search result
	 */
	public void saveSearchResult(int customerid, String q, String result,int count);
	
	
	/**
	 * save the push data
	 * @param status
	 */
	public void savePushData(String status);
	
	/**
	 * get a list of unhandled searching result(data field)
	 * @return list of unhandled searching result
	 */
	public List<DBObject> getUnHandleSearchData();
	
	/**
	 * update the searching result(data field)
	 * @param data
	 */
	public void updateSearchResult(DBObject data);

	
	/**
	 * get a list of unhandled push data
	 * @return list of unhandled push data
	 */
	public List<DBObject> getUnHandlePushData();
	
	/**
	 * update the push data
	 * @param data
	 */
	public void updatePushData(DBObject data);
}
