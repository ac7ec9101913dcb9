/*
 * Opens and versions the SQLite database jofom.db through ORMLite and hands out cached data access
 * objects for five entity tables. onCreate builds every table and fills the job-role table from
 * the map Utility.list_job returns. onUpgrade drops all five tables and calls onCreate, so a
 * version change discards the stored rows. Each table has a checked Dao getter and a
 * RuntimeExceptionDao getter; both build their object on the first call and keep it in a field
 * until close clears it, after which the next call builds a fresh one.
 */
package com.midedor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.midedor.helper.Utility;
import com.midedor.jofom.R;

import java.util.Map;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "jofom.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates
     * every table and loses the stored jobs and logs.
     */
    private static final int DATABASE_VERSION = 6;
    
    //########### Setup variable ###########//
    private Dao<JobDataTable, Integer> jobDAO = null;
    private Dao<JobHistoryTable, Integer> jobHistoryDAO = null;
    private Dao<PhoneLogTable, Integer> phoneLogDAO = null;
    private Dao<CallLogTable, Integer> callLogDAO = null;
    private Dao<JobRoleTable, Integer> jobRoleDAO = null;
    
    private RuntimeExceptionDao<JobDataTable, Integer> jobRuntimeDao = null;
    private RuntimeExceptionDao<JobHistoryTable, Integer> jobHistoryRuntimeDao = null;
    private RuntimeExceptionDao<PhoneLogTable, Integer> phoneLogRuntimeDao = null;
    private RuntimeExceptionDao<CallLogTable, Integer> callLogRuntimeDao = null;
    private RuntimeExceptionDao<JobRoleTable, Integer> jobRoleRuntimeDao = null;
    
    private DatabaseHelper databaseHelper = null;
    private Context mContext = null;
	
	public DatabaseHelper(Context context)
	{
		// Passing the raw ormlite_config resource makes ORMLite take table definitions from that
		// file, so it has to be regenerated when entity fields change.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
		mContext = context;
    }
	
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
	{	
	    try 
	    {
		  Log.i(DatabaseHelper.class.getName(), "onCreate");
		  TableUtils.createTable(connectionSource, JobDataTable.class);
		  TableUtils.createTable(connectionSource, JobHistoryTable.class);
		  TableUtils.createTable(connectionSource, PhoneLogTable.class);
		  TableUtils.createTable(connectionSource, CallLogTable.class);
		  TableUtils.createTable(connectionSource, JobRoleTable.class);
		  // the job roles of Job_Role_Array, ids in array order
		  Dao<JobRoleTable, Integer> roleDao = getDao(JobRoleTable.class);
		  // The entry value goes through String.valueOf and is passed ahead of the key, so a value
		  // of 3 reaches the JobRoleTable constructor as "3", giving one row per map entry.
		  for (Map.Entry<String, Integer> role : Utility.list_job(mContext).entrySet()) {
			  roleDao.create(new JobRoleTable(String.valueOf(role.getValue()), role.getKey()));
		  }
	    } 
		catch (SQLException e) 
		{
		  Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
		  // onCreate cannot declare SQLException, so the failure is rethrown unchecked and opening
		  // the database fails instead of continuing with missing tables.
		  throw new RuntimeException(e);
	    }	    
	}
	
	/**
	 * Looks up a helper through OpenHelperManager on the first call and caches it in
	 * databaseHelper, so later calls return that same instance.
	 */
	private DatabaseHelper getHelper() {
		  if (databaseHelper == null) {
			  databaseHelper =
		          OpenHelperManager.getHelper(mContext, DatabaseHelper.class);
		  }
		  return databaseHelper;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		Log.e(DatabaseHelper.class.getName(), "Upgrading");

	    try 
	    {
	      Log.i(DatabaseHelper.class.getName(), "onUpgrade");
		  // The true argument ignores drop errors, so an upgrade still proceeds when one of these
		  // tables does not exist yet.
		  TableUtils.dropTable(connectionSource, JobDataTable.class, true);
		  TableUtils.dropTable(connectionSource, JobHistoryTable.class, true);
		  TableUtils.dropTable(connectionSource, PhoneLogTable.class, true);
		  TableUtils.dropTable(connectionSource, CallLogTable.class, true);
		  TableUtils.dropTable(connectionSource, JobRoleTable.class, true);
	      // Rebuilding through onCreate reseeds the job roles, while every other table starts
	      // empty.
	      onCreate(db, connectionSource);
	    } 
	    catch (SQLException e) 
	    {
		  Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
		  throw new RuntimeException(e);
	    }
	}
	
	/**
	 * Checked variant: callers must handle SQLException, and the Dao is looked up once and reused
	 * until close.
	 */
	public Dao<JobDataTable, Integer> getDao() throws SQLException 
	{
	    if (jobDAO == null) 
	    {
	    	jobDAO = getDao(JobDataTable.class);
	    }
	    return jobDAO;
	}
	
	public Dao<JobHistoryTable, Integer> getHistoryDao() throws SQLException 
	{
	    if (jobHistoryDAO == null) 
	    {
	    	jobHistoryDAO = getDao(JobHistoryTable.class);
	    }
	    return jobHistoryDAO;
	}
	
	public Dao<PhoneLogTable, Integer> getPhoneLogDao() throws SQLException 
	{
	    if (phoneLogDAO == null) 
	    {
	    	phoneLogDAO = getDao(PhoneLogTable.class);
	    }
	    return phoneLogDAO;
	}
	
	
	public Dao<CallLogTable, Integer> getCallLogDao() throws SQLException 
	{
	    if (callLogDAO == null) 
	    {
	    	callLogDAO = getDao(CallLogTable.class);
	    }
	    return callLogDAO;
	}
	
	public Dao<JobRoleTable, Integer> getJobRoleDao() throws SQLException 
	{
	    if (jobRoleDAO == null) 
	    {
	    	jobRoleDAO = getDao(JobRoleTable.class);
	    }
	    return jobRoleDAO;
	}
	
	/**
	 * Same caching as getDao, but the RuntimeExceptionDao rethrows SQL errors as unchecked
	 * exceptions, so callers need no try block.
	 */
	public RuntimeExceptionDao<JobDataTable, Integer> getJobDataTableDao()
	{
		if(jobRuntimeDao == null)
		{
			jobRuntimeDao = getRuntimeExceptionDao(JobDataTable.class);
		}
		return jobRuntimeDao;
	}
	
	public RuntimeExceptionDao<JobHistoryTable, Integer> getJobHistoryTableDao()
	{
		if(jobHistoryRuntimeDao == null)
		{
			jobHistoryRuntimeDao = getRuntimeExceptionDao(JobHistoryTable.class);
		}
		return jobHistoryRuntimeDao;
	}
	
	public RuntimeExceptionDao<PhoneLogTable, Integer> getPhoneLogTableDao()
	{
		if(phoneLogRuntimeDao == null)
		{
			phoneLogRuntimeDao = getRuntimeExceptionDao(PhoneLogTable.class);
		}
		return phoneLogRuntimeDao;
	}
	
	public RuntimeExceptionDao<CallLogTable, Integer> getCallLogTableDao()
	{
		if(callLogRuntimeDao == null)
		{
			callLogRuntimeDao = getRuntimeExceptionDao(CallLogTable.class);
		}
		return callLogRuntimeDao;
	}
	
	public RuntimeExceptionDao<JobRoleTable, Integer> getJobRoleTableDao()
	{
		if(jobRoleRuntimeDao == null)
		{
			jobRoleRuntimeDao = getRuntimeExceptionDao(JobRoleTable.class);
		}
		return jobRoleRuntimeDao;
	}
	
	
	@Override
	public void close() {
	    // The cached DAOs are cleared after the connection closes, so the next getter call builds
	    // a fresh one instead of returning one tied to the closed connection.
	    super.close();
	    jobDAO = null;
	    jobHistoryDAO = null;
	    phoneLogDAO = null;
	    callLogDAO = null;
	    jobRoleDAO = null;
	    
		jobRuntimeDao = null;
		jobHistoryRuntimeDao = null;
		phoneLogRuntimeDao = null;
		callLogRuntimeDao = null;
		jobRoleRuntimeDao = null;
	}
}
