package org.miririo.api.strategy;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide holder of per-customer strategy models, loaded from the database at construction
 * and reloaded every 30 minutes by a background thread.
 */
public class APIEngine {
	private static volatile APIEngine _instance = null;
	
	/**
	 * The check-lock-check is only done under the class lock on first creation; the field is
	 * volatile, so no thread sees the engine before construction has finished.
	 */
	public static APIEngine Instance(){
		if(_instance == null){
			synchronized(APIEngine.class){
				if(_instance == null){
					_instance = new APIEngine();
				}
			}
		}
		return _instance;
	}
	
	private volatile Map<Integer,StrategyModel> models = null;
	private StrategyModel baseModel = null;
	
	/**
	 * The daemon is started before the first load, so its first reload happens 30 minutes after
	 * construction.
	 */
	private APIEngine(){
		models = new HashMap<Integer,StrategyModel>();
		baseModel = new StrategyModel();
		daemon = new DaemonThread();
		daemon.setDaemon(true);
		daemon.start();
		load();
	}
	
	/**
	 * Blocks in 1-second steps while a load is running, so callers get the map it swaps in; an
	 * interrupt is printed and the wait continues.
	 */
	public Map<Integer,StrategyModel> getModels(){
		while(loading){
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return models;
	}
	
	public StrategyModel getBaseModel(){
		return baseModel;
	}
	
	private volatile boolean loading = false;
	
	/**
	 * Builds the full list before touching the map; a failed query keeps the map loaded before,
	 * and a new map is swapped in, so readers never see it partly filled.
	 */
	private void load(){
		try{
			loading = true;
			// The base model gets a fixed total record limit of 100000000.
			baseModel.setRecoredLimit(100000000);
			List<StrategyModel> list = new ArrayList<StrategyModel>();
			Connection conn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			try{
				conn = DBPoolUtil.weiboapidb.getConnection();
				stmt = conn.prepareCall("{call api_loadmodel()}");
				rs = stmt.executeQuery();
				while(rs.next()){
					StrategyModel m = new StrategyModel();
					m.setAntispam(rs.getBoolean("antispam"));
					m.setCustomerid(rs.getInt("customerid"));
					m.setDuplicated(rs.getBoolean("dup"));
					m.setEndDate(rs.getDate("enddate"));
					m.setHourInvokeCount(rs.getInt("countlimit"));
					m.setRecoredLimit(rs.getInt("totalcount"));
					m.setStartDate(rs.getDate("begindate"));
					APILogModel log = new APILogModel();
					log.setUsedRecoredCount(rs.getInt("usedrecordcount"));
					m.setApiLog(log);
					list.add(m);
				}
			}catch(Exception e){
				e.printStackTrace();
				return;
			}finally{
				if(stmt != null){
					try{
						stmt.close();
					}catch(Exception e){}
				}
				if(conn != null){
					try{
						conn.close();
					}catch(Exception e){}
				}
			}
			// Each model's hour counters are reloaded from the database before the model computes
			// its own derived values.
			for(StrategyModel m : list){
				m.getApiLog().caculate(m.getCustomerid());
				m.caculate();
			}
			// The new map is filled under the loading flag, which getModels waits on.
			Map<Integer,StrategyModel> loaded = new HashMap<Integer,StrategyModel>();
			for(StrategyModel m : list){
				// A duplicate customerid keeps the last row read.
				loaded.put(m.getCustomerid(), m);
			}
			models = loaded;
		}finally{
			loading = false;
		}
	}
	
	
	public void loadModel4Test(){
		load();
	}
	
	
	/**
	 * daemon thread,check model change every 30 minutes
	 */
	private DaemonThread daemon;
	
	/**
	 * Any exception in a reload is printed and the loop keeps running.
	 */
	private class DaemonThread extends Thread{
		@Override
		public void run() {
			while(true){
				try{
					Thread.sleep(30*60*1000);
					load();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
}
