/*
 * Stores search results and push statuses in MongoDB, in one database per calendar year named
 * weiboapidata_ plus the year, each holding a search and a push collection. The singleton is built
 * eagerly at class load and connects with the host and port from config.properties on the
 * classpath. Every read and write first goes through setCurrentDB, which picks the year's database
 * and creates missing collections with their indexes. Writers insert documents with ok set to 0;
 * the readers return those, and callers save them back through the update methods after changing
 * them.
 */
package org.miririo.api.strategy;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class MongoDataImpl implements IDataHandler{
	private static Logger LOG = LogManager.getLogger(MongoDataImpl.class);
	private static MongoDataImpl _instance = new MongoDataImpl();
	
	public static MongoDataImpl Instance(){
		return _instance;
	}

	private static final String SearchCollName = "search";
	private static final String PushCollName = "push";
	private Mongo mongo = null;
	private DB currentDB = null;
	private int currentYear = 0;
	
	
	/**
	 * If the config file is absent the port stays 27017; any exception, including a non-numeric
	 * port, is printed and leaves mongo null.
	 */
	private MongoDataImpl(){
		try {
			InputStream is = MongoDataImpl.class.getClassLoader().getResourceAsStream("config.properties");
			String host = "";
			int port = 27017;
			if(is != null){
				Properties props = new Properties();
				props.load(is);
				is.close();
				host = props.getProperty("weibo_api_data_mongo_host","192.168.5.33");
				port = Integer.parseInt(props.getProperty("weibo_api_data_mongo_port","27017"));
			}
			mongo = new Mongo(host,port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void saveSearchResult(int customerid,String q,String result,int count){
		DBCollection coll = getSearchDBCollection();
		DBObject obj = new BasicDBObject();
		// A new formatter per call, so concurrent writers share no SimpleDateFormat.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		// The yyyyMMddHHmmss text parsed as a long makes later times compare as larger numbers, so
		// the index on c orders documents by time.
		obj.put(MongoDataConstant.SearchFiled_Date, Long.parseLong(format.format(Calendar.getInstance().getTime())));
		obj.put(MongoDataConstant.SearchFiled_CustomerID, customerid);
		obj.put(MongoDataConstant.SearchFiled_Data, result);
		// 0 marks the document unhandled, which is what getUnHandleSearchData queries for.
		obj.put(MongoDataConstant.SearchFiled_Handled, 0);
		obj.put(MongoDataConstant.SearchFiled_NewCount, 0);
		obj.put(MongoDataConstant.SearchFiled_Q, q);
		obj.put(MongoDataConstant.SearchFiled_AllCount, count);
		coll.insert(obj);
		
		String log = "saveSearchResult,q:"+q+",customer:"+customerid+",count:"+count;
		LOG.info(log);
		System.out.println(log);
	}
	
	@Override
	public void savePushData(String status){
		DBCollection coll = getPushDBCollection();
		DBObject obj = new BasicDBObject();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		obj.put(MongoDataConstant.PushFiled_Date, Long.parseLong(format.format(Calendar.getInstance().getTime())));
		obj.put(MongoDataConstant.PushFiled_Status, status);
		obj.put(MongoDataConstant.PushFiled_Handled, 0);
		obj.put(MongoDataConstant.PushFiled_NewCount, 0);
		coll.insert(obj);
	}
	
	private DBCollection getSearchDBCollection(){
		setCurrentDB();
		return currentDB.getCollection(SearchCollName);
	}
	
	private DBCollection getPushDBCollection(){
		setCurrentDB();
		return currentDB.getCollection(PushCollName);
	}
	
	private synchronized void setCurrentDB(){
		// Switches databases only when the year increases; the check is under the lock, so only
		// one thread runs the switch.
		if(currentDB == null || Calendar.getInstance().get(Calendar.YEAR) > currentYear){
			currentYear = Calendar.getInstance().get(Calendar.YEAR);
			String dbname = "weiboapidata_"+currentYear;
			currentDB = mongo.getDB(dbname);
			// Collections and indexes are made only when missing, so a restart within the same
			// year reuses the existing ones.
			if(!currentDB.getCollectionNames().contains(SearchCollName)){
				DBCollection coll = currentDB.createCollection(SearchCollName, null);
				coll.createIndex(new BasicDBObject(MongoDataConstant.SearchFiled_CustomerID,1));
				coll.createIndex(new BasicDBObject(MongoDataConstant.SearchFiled_Date,1));
				coll.createIndex(new BasicDBObject(MongoDataConstant.SearchFiled_Handled,1));
			}
			if(!currentDB.getCollectionNames().contains(PushCollName)){
				DBCollection coll = currentDB.createCollection(PushCollName, null);
				coll.createIndex(new BasicDBObject(MongoDataConstant.PushFiled_Date,1));
				coll.createIndex(new BasicDBObject(MongoDataConstant.PushFiled_Handled,1));
			}
		}
	}

	
	@Override
	public List<DBObject> getUnHandleSearchData() {
		DBCollection coll = getSearchDBCollection();
		DBObject query = new BasicDBObject();
		query.put(MongoDataConstant.SearchFiled_Handled, 0);
		DBCursor cur = coll.find(query);
		List<DBObject> list = new ArrayList<DBObject>();
		while(cur.hasNext()){
			DBObject obj = cur.next();
			list.add(obj);
			// The size check runs after adding, so the list stops at 10001 documents before the
			// cursor is closed.
			if(list.size() > 10000){
				break;
			}
		}
		cur.close();
		return list;
	}

	@Override
	public void updateSearchResult(DBObject data) {
		DBCollection coll = getSearchDBCollection();
		// save replaces the document with the same _id, so a document from getUnHandleSearchData
		// with changed fields is updated in place; one without _id is inserted.
		coll.save(data);
	}

	@Override
	public List<DBObject> getUnHandlePushData() {
		DBCollection coll = getPushDBCollection();
		DBObject query = new BasicDBObject();
		query.put(MongoDataConstant.PushFiled_Handled, 0);
		// Only the current year's database is queried, so unhandled documents left in an earlier
		// year's push collection are not returned.
		DBCursor cur = coll.find(query);
		List<DBObject> list = new ArrayList<DBObject>();
		while(cur.hasNext()){
			DBObject obj = cur.next();
			list.add(obj);
			if(list.size() > 10000){
				break;
			}
		}
		cur.close();
		return list;
	}

	@Override
	public void updatePushData(DBObject data) {
		DBCollection coll = getPushDBCollection();
		coll.save(data);
	}
}
