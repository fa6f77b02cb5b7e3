/*
 * Keeps a map of push strategies loaded from the database and turns pushes that break their
 * strategy into subscription removals. Instance() hands out one shared engine holding the map and
 * two work queues. start() loads the map and launches three daemon threads. increasePushCount
 * counts each push against the entry keyed by subtype and keyword uid; once that entry is missing
 * or over its limit, it marks the subscription deleted and queues it for removal. Every half hour
 * one thread organizes the database, queues pending additions and removals, and reloads the map,
 * while the other two threads apply queued items through Subscribe.update_subscribe and record the
 * in-use state.
 */
package org.miririo.api.strategy;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import weibo4j.Subscribe;

public class PushEngine {

	// instance
	private static volatile PushEngine _instance = null;

	/**
	 * Capacity is Integer.MAX_VALUE, so offer does not block. It is filled by increasePushCount
	 * and handleUnHandledSubInfo and drained by RemoveSubThread.
	 */
	private BlockingQueue<PushDataItem> removeQueue;
	/**
	 * Filled only by handleUnHandledSubInfo, from rows with status "a", and drained by
	 * AddSubThread.
	 */
	private BlockingQueue<PushDataItem> addQueue;

	/**
	 * Lazy double-checked creation; _instance is volatile, so no thread sees the reference before
	 * construction has finished.
	 */
	public static PushEngine Instance() {
		if (_instance == null) {
			synchronized (PushEngine.class) {
				if (_instance == null) {
					_instance = new PushEngine();
				}
			}
		}
		return _instance;
	}

	/**
	 * True only while load() runs. getModels() polls it, and load() clears it in a finally block,
	 * so a failed query cannot leave readers waiting.
	 */
	private volatile boolean loading = false;

	private DaemonThread daemon;
	private RemoveSubThread remove;
	private AddSubThread add;

	// models
	private volatile HashMap<String, PushDataModel> models;
	/**
	 * Set once all three threads are running. It makes later start() calls return at once and lets
	 * increasePushCount queue removals only after startup.
	 */
	private boolean started = false;

	public HashMap<String, PushDataModel> getModels() {
		// Blocks callers while load() runs; load() swaps in a new map, so a map already handed out
		// is never changed by a reload.
		while (loading) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return models;
	}

	private PushEngine() {
		this.models = new HashMap<String, PushDataModel>();

		removeQueue = new LinkedBlockingQueue<PushDataItem>();
		addQueue = new LinkedBlockingQueue<PushDataItem>();

	}

	/**
	 * load() runs on the calling thread first, so the map is filled before pushes are counted; the
	 * daemon thread's first round then reloads it. Every thread is a daemon and does not keep the
	 * JVM alive.
	 */
	public void start() {
		if (started)
			return;

		load();

		/*
		 * daemon thread
		 */
		daemon = new DaemonThread();
		daemon.setDaemon(true);
		daemon.start();

		/*
		 * add sub thread
		 */
		add = new AddSubThread();
		add.setDaemon(true);
		add.start();

		/*
		 * remove sub thread
		 */
		remove = new RemoveSubThread();
		remove.setDaemon(true);
		remove.start();

		started = true;
	}

	public void increasePushCount(PushLog log) {
		/*
		 * key 由 subtype和keyword组成
		 */

		String key = log.getSubtype() + "-" + log.getKeyworduid();
		// The key must match the one load() builds: subtype "w" with keyworduid "123" gives
		// "w-123". During a reload getModels() waits, polling once a second.
		PushDataModel model = getModels().get(key);

		if (model != null)
			model.increaseOne();

		/*
		 * 如果没有策略，或者策略已经不符合，则需要移除
		 */
		if ((model == null || model.IsOutLimited()) && started == true) {
			// This runs again on each later push while the entry stays missing or over its limit,
			// so one subscription can be queued more than once.
			this.updateSubStatusDeleted(log.getSubtype(), log.getKeyworduid());

			PushDataItem item = new PushDataItem();
			/*
			 * 把需要删除的订阅放入移除队列
			 */
			item.setKeyworduid(log.getKeyworduid());
			item.setSubid(log.getSubid());
			item.setSubtype(log.getSubtype());
			this.removeQueue.offer(item);

		}
	}

	/**
	 * Passes keyworduid, subtype and status "d" to push_updatesubstatus. Errors are printed and
	 * swallowed, so the caller queues the removal either way.
	 */
	private void updateSubStatusDeleted(String subtype, String keyworduid) {
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			conn = DBPoolUtil.weiboapidb.getConnection();
			stmt = conn.prepareCall("{call push_updatesubstatus(?,?,?)}");
			stmt.setString(1, keyworduid);
			stmt.setString(2, subtype);
			stmt.setString(3, "d");

			stmt.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception ex2) {
				}
			if (conn != null)
				try {
					conn.close();
				} catch (Exception ex2) {
				}
		}
	}

	/**
	 * Called only after update_subscribe returns true. Errors are printed and not passed on.
	 */
	private void updateSubInuse(String subtype, String keyworduid, boolean inuse) {
		Connection conn = null;
		CallableStatement stmt = null;
		try {
			conn = DBPoolUtil.weiboapidb.getConnection();
			stmt = conn.prepareCall("{call push_updateusestate(?,?,?)}");
			stmt.setString(1, keyworduid);
			stmt.setString(2, subtype);
			stmt.setBoolean(3, inuse);

			stmt.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception ex2) {
				}
			if (conn != null)
				try {
					conn.close();
				} catch (Exception ex2) {
				}
		}
	}

	/**
	 * Fills a new map and swaps it in only once every row is read, so readers never see a partial
	 * map and a query error keeps the strategies loaded before.
	 */
	private void load() {

		try {
			loading = true;

			HashMap<String, PushDataModel> loaded = new HashMap<String, PushDataModel>();

			Connection conn = null;
			CallableStatement stmt = null;
			ResultSet rs = null;
			try {
				conn = DBPoolUtil.weiboapidb.getConnection();

				stmt = conn.prepareCall("{call push_loadstrategy()}");

				rs = stmt.executeQuery();

				// A row that repeats a subtype-keyworduid pair replaces the earlier one, because
				// the later put wins.
				while (rs.next()) {
					PushDataModel m = new PushDataModel();

					m.setBegintime(rs.getDate("begintime"));
					m.setEndtime(rs.getDate("endtime"));

					m.setKeyworduid(rs.getString("keyworduid"));
					m.setLimitCount(rs.getInt("totalcount"));
					m.setSubtype(rs.getString("subtype"));
					m.setUsedCount(rs.getInt("usedcount"));

					loaded.put(m.getSubtype() + "-" + m.getKeyworduid(), m);
				}
				this.models = loaded;
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (stmt != null)
					try {
						stmt.close();
					} catch (Exception ex2) {
					}

				if (conn != null)
					try {
						conn.close();
					} catch (Exception ex2) {
					}
			}

		} finally {
			loading = false;
		}

	}

	/**
	 * 将DB数据重新整理
	 */
	private void syncDB() {
		Connection conn = null;
		CallableStatement stmt = null;

		try {
			conn = DBPoolUtil.weiboapidb.getConnection();

			// Runs before handleUnHandledSubInfo and load in each daemon round. A failure is
			// printed and the round goes on.
			stmt = conn.prepareCall("{call push_organize()}");

			stmt.execute();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception ex2) {
				}

			if (conn != null)
				try {
					conn.close();
				} catch (Exception ex2) {
				}
		}
	}

	/**
	 * 读取待处理的订阅，按状态放入添加或移除队列
	 */
	private void handleUnHandledSubInfo() {

		Connection conn = null;
		CallableStatement stmt = null;
		ResultSet rs = null;

		try {
			conn = DBPoolUtil.weiboapidb.getConnection();

			stmt = conn.prepareCall("{call push_loadkeyworduid2handled()}");

			rs = stmt.executeQuery();

			while (rs.next()) {
				int subid = rs.getInt("subid");
				String keyworduid = rs.getString("keyworduid");
				String status = rs.getString("status");
				String subtype = rs.getString("subtype");

				PushDataItem item = new PushDataItem();
				item.setKeyworduid(keyworduid);
				item.setSubid(subid);
				item.setSubtype(subtype);

				// Statuses other than "a" and "d" are skipped. A null status throws, which ends
				// the loop and leaves later rows for the next round.
				if (status.equals("a")) {
					this.addQueue.offer(item);
				} else if (status.equals("d")) {
					this.removeQueue.offer(item);
				}
			}

			rs.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			if (stmt != null)
				try {
					stmt.close();
				} catch (Exception ex2) {
				}

			if (conn != null)
				try {
					conn.close();
				} catch (Exception ex2) {
				}
		}

	}

	class DaemonThread extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					/*
					 * 首先将DB的数据做一次整理
					 */
					syncDB();

					/*
					 * 检查一次未处理的订阅
					 */
					handleUnHandledSubInfo();

					// The reload comes last in the round, then the 1,800,000 ms (half-hour) sleep.
					// An interrupt during the sleep is caught and starts the next round at once.
					load();

					Thread.sleep(1800000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	class RemoveSubThread extends Thread {
		private String sina_client_id;

		@Override
		public void run() {
			// 创建实例
			Subscribe sub = new Subscribe();

			// Read once when the thread starts and reused for every call.
			sina_client_id = APIHelper.getSinaAppkey();

			while (true) {
				// take() blocks until an item arrives. An item whose call does not return true is
				// dropped without retry, and subtypes other than "w" and "u" are ignored.
				try {
					/*
					 * 一直等待需要移除的订阅
					 */
					PushDataItem item = removeQueue.take();

					// For "w" the keyword uid goes in the fourth argument, for "u" in the sixth.
					// The in-use flag is cleared only on success.
					if (item.getSubtype().equals("w")) {
						if (sub.update_subscribe(sina_client_id,
								item.getSubid(), null, item.getKeyworduid(),
								null, null) == true) {
							PushEngine.this.updateSubInuse(item.getSubtype(),
									item.getKeyworduid(), false);
						}

					} else if (item.getSubtype().equals("u")) {
						if (sub.update_subscribe(sina_client_id,
								item.getSubid(), null, null, null,
								item.getKeyworduid()) == true) {
							PushEngine.this.updateSubInuse(item.getSubtype(),
									item.getKeyworduid(), false);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	class AddSubThread extends Thread {
		private String sina_client_id;

		@Override
		public void run() {
			// 创建实例
			Subscribe sub = new Subscribe();

			sina_client_id = APIHelper.getSinaAppkey();

			while (true) {
				// take() blocks until an item arrives; failed and unknown-subtype items are
				// dropped, as in RemoveSubThread.
				try {
					/*
					 * 一直等待需要添加的订阅
					 */
					PushDataItem item = addQueue.take();

					// For "w" the keyword uid goes in the third argument, for "u" in the fifth.
					// Success sets the in-use flag.
					if (item.getSubtype().equals("w")) {
						if (sub.update_subscribe(sina_client_id,
								item.getSubid(), item.getKeyworduid(), null,
								null, null) == true) {
							PushEngine.this.updateSubInuse(item.getSubtype(),
									item.getKeyworduid(), true);
						}

					} else if (item.getSubtype().equals("u")) {
						if (sub.update_subscribe(sina_client_id,
								item.getSubid(), null, null,
								item.getKeyworduid(), null) == true) {
							PushEngine.this.updateSubInuse(item.getSubtype(),
									item.getKeyworduid(), true);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

}
