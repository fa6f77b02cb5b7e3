/*
 * Records one push: builds a PushLog with the given fields and the current time, posts it to a
 * static EventBus with a PushLogHandler registered at class load, then passes the same log to
 * PushEngine.
 */
package org.miririo.api.strategy;

import com.google.common.eventbus.EventBus;

import java.util.Calendar;

public class PushDataManager {
	private static EventBus eventBus = null;
	
	static{
		eventBus = new EventBus();
		eventBus.register(new PushLogHandler());
	}
	
	public static void addLog(int subid,String subtype,String keyworduid,String datatype){
		PushLog log = new PushLog();
		log.setDatatype(datatype);
		log.setKeyworduid(keyworduid);
		log.setPushDate(Calendar.getInstance().getTime());
		log.setSubid(subid);
		log.setSubtype(subtype);
		eventBus.post(log);
		PushEngine.Instance().increasePushCount(log);
	}
	
}
