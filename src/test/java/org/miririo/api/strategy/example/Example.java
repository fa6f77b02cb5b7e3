/*
 * Runs one pass through the library: starts the push engine and checks a customer's quota. If the
 * check passes, it stores a search result and logs the call. It then stores push data and its log,
 * and marks every unhandled search and push document as handled. Each step prints what it sees,
 * and the run ends with the number of unhandled documents left.
 */
package org.miririo.api.strategy.example;

import java.util.Properties;

import org.miririo.api.strategy.APIManager;
import org.miririo.api.strategy.CheckResult;
import org.miririo.api.strategy.DataHandler;
import org.miririo.api.strategy.MongoDataConstant;
import org.miririo.api.strategy.PushDataManager;
import org.miririo.api.strategy.PushEngine;

import com.mongodb.DBObject;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The library as its callers use it. Arguments: customerid q recordcount subid subtype keyworduid.
 */
public class Example {

	/**
	 * Expects six arguments: fewer throw ArrayIndexOutOfBoundsException, and non-numeric ids throw
	 * NumberFormatException before anything starts.
	 */
	public static void main(String[] args) throws Exception {
		int customerid = Integer.parseInt(args[0]);
		String q = args[1];
		int recordcount = Integer.parseInt(args[2]);
		int subid = Integer.parseInt(args[3]);
		String subtype = args[4];
		String keyworduid = args[5];

		// the in-memory MongoDB stand-in, where config.properties points DataHandler
		Properties props = new Properties();
		props.load(Example.class.getClassLoader().getResourceAsStream("config.properties"));
		MongoServer server = new MongoServer(new MemoryBackend());
		// Binds to the host and port that DataHandler reads, so this server must be up before the
		// first DataHandler call below.
		server.bind(props.getProperty("weibo_api_data_mongo_host"), Integer.parseInt(props.getProperty("weibo_api_data_mongo_port")));
		PushEngine.Instance().start();

		CheckResult result = APIManager.check(customerid);
		print("check", result);
		// Only result code 1000 lets the search be saved and logged; any other code skips straight
		// to the push part.
		if (result.getRecCode() == 1000) {
			DataHandler.saveSearchResult(customerid, q, "[{\"text\":\"" + q + "\"}]", recordcount);
			APIManager.addAPILog(customerid, recordcount);
			print("check again", APIManager.check(customerid));
		}

		DataHandler.savePushData("{\"text\":\"" + keyworduid + "\"}");
		PushDataManager.addLog(subid, subtype, keyworduid, "status");

		for (DBObject doc : DataHandler.getUnHandleSearchData()) {
			System.out.println("search data: " + doc);
			// The handled flag is set and the document written back, so later unhandled queries no
			// longer return it.
			doc.put(MongoDataConstant.SearchFiled_Handled, 1);
			DataHandler.updateSearchResult(doc);
		}
		for (DBObject doc : DataHandler.getUnHandlePushData()) {
			System.out.println("push data: " + doc);
			doc.put(MongoDataConstant.PushFiled_Handled, 1);
			DataHandler.updatePushData(doc);
		}
		System.out.println("unhandled left: " + DataHandler.getUnHandleSearchData().size() + " search, "
				+ DataHandler.getUnHandlePushData().size() + " push");

		// gives the subscription threads time to reach the platform; the engines' threads never end
		Thread.sleep(2000);
		System.exit(0);
	}

	private static void print(String what, CheckResult result) {
		System.out.println(what + ": " + result + ", calls left " + result.getCurrentHourRemainInvokeCount()
				+ ", records left " + result.getCurrentHourRemainRecordCount());
	}
}
