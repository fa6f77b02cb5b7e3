/*
 * JUnit tests for DataHandler against an in-memory MongoDB server that is bound once for the whole
 * class, with a separate client for inspecting the stored collections. Each test saves a document,
 * reads it back through the unhandled query and checks its fields. It then sets the handled flag
 * and expects the unhandled query to come back empty.
 */
package org.miririo.api.strategy.test;

import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.miririo.api.strategy.DataHandler;
import org.miririo.api.strategy.MongoDataConstant;

import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class DataHandlerTest {
	private static MongoServer server;
	/**
	 * A direct driver connection, used only to count stored documents without going through
	 * DataHandler.
	 */
	private static MongoClient client;

	/**
	 * Starts the in-memory MongoDB stand-in where config.properties points DataHandler.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		Properties props = new Properties();
		props.load(DataHandlerTest.class.getClassLoader().getResourceAsStream("config.properties"));
		String host = props.getProperty("weibo_api_data_mongo_host");
		int port = Integer.parseInt(props.getProperty("weibo_api_data_mongo_port"));
		server = new MongoServer(new MemoryBackend());
		server.bind(host, port);
		client = new MongoClient(host, port);
	}

	/**
	 * The client is closed before the server shuts down, so no open connection is left pointing at
	 * a stopped server.
	 */
	@AfterClass
	public static void tearDown() {
		client.close();
		server.shutdown();
	}

	@Test
	public void testSearchResult() {
		DataHandler.saveSearchResult(9001, "test_q", "[{}]", 3);
		List<DBObject> list = DataHandler.getUnHandleSearchData();
		// Expects exactly one unhandled document, so this relies on the database starting empty
		// and no other test leaving unhandled search data.
		Assert.assertEquals(1, list.size());
		DBObject doc = list.get(0);
		Assert.assertEquals(9001, doc.get(MongoDataConstant.SearchFiled_CustomerID));
		Assert.assertEquals("test_q", doc.get(MongoDataConstant.SearchFiled_Q));
		Assert.assertEquals("[{}]", doc.get(MongoDataConstant.SearchFiled_Data));
		Assert.assertEquals(3, doc.get(MongoDataConstant.SearchFiled_AllCount));
		// Search results land in a database named weiboapidata_ followed by the current four-digit
		// year, in the collection search.
		Assert.assertEquals(1, client.getDB("weiboapidata_" + Calendar.getInstance().get(Calendar.YEAR))
				.getCollection("search").count());

		doc.put(MongoDataConstant.SearchFiled_Handled, 1);
		DataHandler.updateSearchResult(doc);
		Assert.assertTrue(DataHandler.getUnHandleSearchData().isEmpty());
	}

	@Test
	public void testPushData() {
		DataHandler.savePushData("test_status");
		List<DBObject> list = DataHandler.getUnHandlePushData();
		Assert.assertEquals(1, list.size());
		DBObject doc = list.get(0);
		Assert.assertEquals("test_status", doc.get(MongoDataConstant.PushFiled_Status));

		doc.put(MongoDataConstant.PushFiled_Handled, 1);
		DataHandler.updatePushData(doc);
		Assert.assertTrue(DataHandler.getUnHandlePushData().isEmpty());
	}
}
