/*
 * Prints a Unix-seconds window covering the last 15 minutes, then connects to MongoDB at the host
 * and port named in config.properties on the classpath. It prints every document of the "search"
 * collection in database weiboapidata_2014, each between separator lines.
 */
package org.miririo.api.strategy.test;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.util.Calendar;
import java.util.Properties;

public class test {
	

	public static void main(String[] args) throws Exception{
		Calendar ca = Calendar.getInstance();
		// Dividing milliseconds by 1000 gives seconds, so starttime ends up 900 below endtime.
		long endtime =  ca.getTimeInMillis() / 1000;
		ca.add(Calendar.MINUTE, -15);
		
		long starttime = ca.getTimeInMillis()  / 1000;
		
		System.out.println(starttime);
		System.out.println(endtime);
		
		Properties props = new Properties();
		props.load(test.class.getClassLoader().getResourceAsStream("config.properties"));
		Mongo mongo = new Mongo(props.getProperty("weibo_api_data_mongo_host"), Integer.parseInt(props.getProperty("weibo_api_data_mongo_port")));
		DB db = mongo.getDB("weiboapidata_2014");
		DBCollection coll = db.getCollection("search");
		DBCursor cur = coll.find();
		while(cur.hasNext()){
			DBObject obj = cur.next();
			System.out.println("---------------------");
			System.out.println(obj);
			System.out.println("---------------------");
		}
	}

}
