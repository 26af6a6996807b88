/*
 * Keeps one SQLiteOpenHelper per process for the app database, built lazily from the application
 * context so that every DAO shares one connection. Static getters hand out that connection.
 * onCreate builds both tables from the DAOs' CREATE_TABLE statements when the file is first
 * created. Other static methods close the helper, delete the database file, or copy it to external
 * storage.
 */
package com.pritelio.turismo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DatabaseHelper extends SQLiteOpenHelper {	
	private static final String TAG = DatabaseHelper.class.getName();

	// Database Name
	private static final String DATABASE_NAME = "PritelioTurismo.db";

	// Database Version
	private static final int DATABASE_VERSION = 1;

	/**
	 * Created on first use by getInstance and cleared by dropDatabase; getInstance is the only
	 * synchronized access to it.
	 */
	private static DatabaseHelper sInstance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private static synchronized DatabaseHelper getInstance(Context context) {
		// Use the application context, which will ensure that you 
		// don't accidentally leak an Activity's context.
		if (sInstance == null) {
			sInstance = new DatabaseHelper(context.getApplicationContext());
		}
		
		return sInstance;
	}
	
	public static SQLiteDatabase getWritable(Context context) {
		return getInstance(context).getWritableDatabase();
	}
	
	public static SQLiteDatabase getReadable(Context context) {
		return getInstance(context).getWritableDatabase();
	}
	
	/**
	 * Closing the helper closes its open database but keeps sInstance, so a later getter reopens
	 * the file through the same helper.
	 */
	public static void closeInstanceEnd() {
		if (sInstance != null) {
			sInstance.close();
		}
	}
	
	/**
	 * Closes the helper, deletes the file and forgets the helper, so the next access builds a new
	 * one and onCreate runs again.
	 */
	public static void dropDatabase(Context context) {
		Context appContext = context.getApplicationContext();
		closeInstanceEnd();
		appContext.deleteDatabase(DATABASE_NAME);
		sInstance = null;
	}
	
	public static void exportDB(Context context) {
		File sd = Environment.getExternalStorageDirectory();
		File data = Environment.getDataDirectory();
		FileChannel source = null;
		FileChannel destination = null;
		// On a device whose data directory is /data this resolves to
		// /data/data/<package>/databases/PritelioTurismo.db.
		String currentDBPath = "/data/"+ context.getPackageName() +"/databases/" + DATABASE_NAME;
		File currentDB = new File(data, currentDBPath);

		File backupDB = new File(sd, DATABASE_NAME);

		try {
			source = new FileInputStream(currentDB).getChannel();
			destination = new FileOutputStream(backupDB).getChannel();
			// Copies the whole file in one channel transfer to a same-named file at the top of
			// external storage, overwriting any earlier copy.
			destination.transferFrom(source, 0, source.size());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both channels are closed whether or not the copy failed; an error while closing is
			// only printed.
			try {
				if (source != null) source.close();
				if (destination != null) destination.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, creating both tables from the
		// statements the DAOs expose.
		db.execSQL(InfoAttributeDao.CREATE_TABLE);
		db.execSQL(InfoItemDao.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
