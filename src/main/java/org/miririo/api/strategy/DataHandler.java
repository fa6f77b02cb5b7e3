/*
 * Static facade over the MongoDataImpl singleton: each method forwards its arguments unchanged,
 * with the same signatures as IDataHandler, so callers need no instance.
 */
package org.miririo.api.strategy;

import com.mongodb.DBObject;

import java.util.List;

public class DataHandler {
	
	public static void saveSearchResult(int customerid,String q,String result,int count){
		MongoDataImpl.Instance().saveSearchResult(customerid, q, result, count);
	}
	
	public static void savePushData(String status){
		MongoDataImpl.Instance().savePushData(status);
	}
	
	/**
	 * Returns at most 10001 unhandled documents from the current year's search collection.
	 */
	public static List<DBObject> getUnHandleSearchData(){
		return MongoDataImpl.Instance().getUnHandleSearchData();
	}
	
	public static void updateSearchResult(DBObject data){
		MongoDataImpl.Instance().updateSearchResult(data);
	}
	
	public static List<DBObject> getUnHandlePushData(){
		return MongoDataImpl.Instance().getUnHandlePushData();
	}
	
	public static void updatePushData(DBObject data){
		MongoDataImpl.Instance().updatePushData(data);
	}
}
