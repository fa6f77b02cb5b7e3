package org.miririo.api.strategy;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbPoolDataSource;

/**
 * Connection pools, built from the JDBC URLs of config.properties.
 */
public class DBPoolUtil {
	public static DataSource weiboapidb = null;
	
	static{
		try{
			// Any failure here is only printed, and weiboapidb stays null.
			weiboapidb = new MariaDbPoolDataSource(APIHelper.getProperty("weiboapidb_url"));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
