/*
 * Entry points for usage limits: check asks the customer's model loaded by APIEngine, and
 * addAPILog raises that model's hourly counters and posts an event to a static EventBus that has
 * an APILogHandler registered at class load.
 */
package org.miririo.api.strategy;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;

import java.util.Calendar;

public class APIManager {
	private static EventBus eventBus = null;
	
	static{
		eventBus = new EventBus();
		eventBus.register(new APILogHandler());
	}
	
	/**
	 * check the customerid
	 * @param customerid
	 * @return the check result of the customer's model, or NoAuthority if the customer has no model
	 */
	public static CheckResult check(int customerid){
		StrategyModel model = APIEngine.Instance().getModels().get(customerid);
		if(model != null){
			return model.check();
		}
		
		return CheckResult.NoAuthority();
	}
	
	public static void addAPILog(int customerid,int recordcount){
		// A negative count throws IllegalArgumentException before any counter or event changes.
		Preconditions.checkArgument(recordcount >= 0);
		StrategyModel model = APIEngine.Instance().getModels().get(customerid);
		if(model != null){
			model.getApiLog().increaseInvokeCount();
			model.getApiLog().increaseRecordCount(recordcount);
		}
	
		// The event is posted even for customers with no model.
		APILogAddedEvent log = new APILogAddedEvent();
		log.setCustomerid(customerid);
		log.setRecordcount(recordcount);
		log.setDate(Calendar.getInstance().getTime());
		eventBus.post(log);
	}
}
