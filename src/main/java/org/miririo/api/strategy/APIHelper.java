/*
 * Loads config.properties from the classpath once, when the class initialises, and answers lookups
 * by key; a failed load is only printed, so lookups may then return null.
 */
package org.miririo.api.strategy;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from config.properties on the classpath.
 */
public class APIHelper {
	private static Properties props = new Properties();
	
	static{
		try{
			InputStream is = APIHelper.class.getClassLoader().getResourceAsStream("config.properties");
			props.load(is);
			is.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	static String getProperty(String key){
		return props.getProperty(key);
	}
	
	public static String getSinaAppkey(){
		return getProperty("sina_appkey");
	}
}
