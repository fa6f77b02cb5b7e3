-- Tables and stored procedures of the weiboapidb database, loaded by db/setup.sh.

CREATE TABLE IF NOT EXISTS api_strategy (
	customerid INT PRIMARY KEY,
	antispam BOOLEAN NOT NULL DEFAULT 1,
	dup BOOLEAN NOT NULL DEFAULT 1,
	begindate DATE NOT NULL,
	enddate DATE NOT NULL,
	countlimit INT NOT NULL,
	totalcount INT NOT NULL
);

-- logtime is a yyyyMMddHHmmss number, as api_loadCustomerHourInfo compares it.
CREATE TABLE IF NOT EXISTS api_log (
	id INT AUTO_INCREMENT PRIMARY KEY,
	customerid INT NOT NULL,
	recordcount INT NOT NULL,
	logtime BIGINT NOT NULL,
	INDEX (customerid, logtime)
);

CREATE TABLE IF NOT EXISTS push_strategy (
	subtype CHAR(1) NOT NULL,
	keyworduid VARCHAR(100) NOT NULL,
	begintime DATE NOT NULL,
	endtime DATE NOT NULL,
	totalcount INT NOT NULL,
	usedcount INT NOT NULL DEFAULT 0,
	PRIMARY KEY (subtype, keyworduid)
);

-- status: 'a' to add on the platform, 'd' to remove; inuse: whether it is on the platform.
CREATE TABLE IF NOT EXISTS push_sub (
	subid INT NOT NULL,
	subtype CHAR(1) NOT NULL,
	keyworduid VARCHAR(100) NOT NULL,
	status CHAR(1) NOT NULL DEFAULT 'a',
	inuse BOOLEAN NOT NULL DEFAULT 0,
	PRIMARY KEY (subtype, keyworduid)
);

CREATE TABLE IF NOT EXISTS push_log (
	id INT AUTO_INCREMENT PRIMARY KEY,
	subid INT NOT NULL,
	subtype CHAR(1) NOT NULL,
	keyworduid VARCHAR(100) NOT NULL,
	datatype VARCHAR(50),
	pushdate DATETIME NOT NULL
);

DELIMITER ;;

CREATE OR REPLACE PROCEDURE api_loadmodel()
	SELECT s.customerid, s.antispam, s.dup, s.begindate, s.enddate, s.countlimit, s.totalcount,
		(SELECT IFNULL(SUM(l.recordcount), 0) FROM api_log l WHERE l.customerid = s.customerid) AS usedrecordcount
	FROM api_strategy s;;

CREATE OR REPLACE PROCEDURE api_loadCustomerHourInfo(IN p_customerid INT, IN p_hourtime BIGINT,
	OUT p_invokecount INT, OUT p_recordcount INT)
	SELECT COUNT(*), IFNULL(SUM(recordcount), 0) INTO p_invokecount, p_recordcount
	FROM api_log WHERE customerid = p_customerid AND logtime >= p_hourtime;;

CREATE OR REPLACE PROCEDURE api_addlog(IN p_customerid INT, IN p_recordcount INT, IN p_logtime BIGINT)
	INSERT INTO api_log (customerid, recordcount, logtime) VALUES (p_customerid, p_recordcount, p_logtime);;

CREATE OR REPLACE PROCEDURE push_addlog(IN p_subid INT, IN p_subtype CHAR(1), IN p_keyworduid VARCHAR(100),
	IN p_datatype VARCHAR(50), IN p_pushdate DATETIME)
BEGIN
	INSERT INTO push_log (subid, subtype, keyworduid, datatype, pushdate)
		VALUES (p_subid, p_subtype, p_keyworduid, p_datatype, p_pushdate);
	UPDATE push_strategy SET usedcount = usedcount + 1 WHERE subtype = p_subtype AND keyworduid = p_keyworduid;
END;;

CREATE OR REPLACE PROCEDURE push_loadstrategy()
	SELECT subtype, keyworduid, begintime, endtime, totalcount, usedcount FROM push_strategy;;

CREATE OR REPLACE PROCEDURE push_updatesubstatus(IN p_keyworduid VARCHAR(100), IN p_subtype CHAR(1), IN p_status CHAR(1))
	UPDATE push_sub SET status = p_status WHERE keyworduid = p_keyworduid AND subtype = p_subtype;;

CREATE OR REPLACE PROCEDURE push_updateusestate(IN p_keyworduid VARCHAR(100), IN p_subtype CHAR(1), IN p_inuse BOOLEAN)
	UPDATE push_sub SET inuse = p_inuse WHERE keyworduid = p_keyworduid AND subtype = p_subtype;;

CREATE OR REPLACE PROCEDURE push_loadkeyworduid2handled()
	SELECT subid, keyworduid, status, subtype FROM push_sub
	WHERE (status = 'a' AND inuse = 0) OR (status = 'd' AND inuse = 1);;

CREATE OR REPLACE PROCEDURE push_organize()
	UPDATE push_sub s SET s.status = 'd'
	WHERE s.inuse = 1 AND NOT EXISTS (SELECT 1 FROM push_strategy p
		WHERE p.subtype = s.subtype AND p.keyworduid = s.keyworduid
		AND p.usedcount < p.totalcount AND p.endtime >= NOW());;

DELIMITER ;
