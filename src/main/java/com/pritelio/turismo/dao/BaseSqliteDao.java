/*
 * Gives subclasses generic table access once they supply a table name, a key column and the
 * two-way mapping between entities and rows. exists, update and getWithLocalId fetch the shared
 * connection from DatabaseHelper on each call. save, delete and deleteAll use the database field
 * instead, which only the two-argument constructor or begin sets. A batch is written by calling
 * begin, then any number of save or delete calls, then endTransaction to commit. Entities are
 * matched by their string id against the column named by getLocalIdName.
 */
package com.pritelio.turismo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritelio.turismo.dto.BaseEntity;

public abstract class BaseSqliteDao {	
	public Context context;
	/**
	 * Stays null after the one-argument constructor until begin assigns it.
	 */
	private SQLiteDatabase database;
	
	public BaseSqliteDao(Context context) {
		this.context = context;
	}
	
	public BaseSqliteDao(Context context, SQLiteDatabase database) {
		this.context = context;
		this.database = database;
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	/**
	 * An entity with a null id has no selection, so it is reported as absent without running a
	 * query.
	 */
	public synchronized boolean exists(BaseEntity entity) {
		SQLiteDatabase database = DatabaseHelper.getWritable(context);
		String selectionString = getSelectionString(entity);
		String[] selectionArgs = getSelectionArgs(entity);
		
		if (selectionString == null) {
			return false;
		}
		
		Cursor cursor = database.query(getTableName(), null, selectionString, selectionArgs, null, null, null);
		try {
			// True when at least one row matches; the cursor is closed before the result leaves
			// the method.
			return cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Opens the shared writable database, takes a reference on it and starts a transaction. save,
	 * delete and deleteAll use the database set here or by the two-argument constructor, so one of
	 * them must come first.
	 */
	public synchronized void begin() {
		database = DatabaseHelper.getWritable(context);		
		database.acquireReference();
		database.beginTransaction();
	}
	
	/**
	 * Marks the transaction successful before ending it, so everything since begin commits; the
	 * reference taken by begin is then released, and the shared database stays open for others.
	 */
	public synchronized void endTransaction() {
		database.setTransactionSuccessful();
		database.endTransaction();	
		database.close();
	}

	public synchronized void save(BaseEntity hit) {
		ContentValues contentValues = getContentValues(hit);
		database.insert(getTableName(), null, contentValues);
	}
		
	public synchronized void update(BaseEntity hit) {
		SQLiteDatabase database = DatabaseHelper.getWritable(context);
		String selectionString = getSelectionString(hit);
		String[] selectionArgs = getSelectionArgs(hit);
		ContentValues contentValues = getContentValues(hit);
		database.update(getTableName(), contentValues, selectionString, selectionArgs);
	}
	
	public synchronized boolean delete(BaseEntity hit) {
		String selectionString = getSelectionString(hit);
		String[] selectionArgs = getSelectionArgs(hit);
		try {
			// True only when at least one row was removed; a failing delete is printed and
			// reported as false, the same as when nothing matched.
			return database.delete(getTableName(), selectionString, selectionArgs) > 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	public synchronized boolean deleteAll() {
		try {
			// A null where clause removes every row of the table, so true means the table held
			// rows before the call.
			return database.delete(getTableName(), null, null) > 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Builds "column = ?", for example "id = ?" when the key column is id, or null when the entity
	 * has no id; getSelectionArgs pairs with it by returning the id as the one argument.
	 */
	public String getSelectionString(BaseEntity entity) {
		return (entity.getId() != null) ? getLocalIdName() + " = ?" : null;
	}
	
	public String[] getSelectionArgs(BaseEntity entity) {
		return (entity.getId() != null) ? new String[] { entity.getId()} : null;
	}
	
	/**
	 * Matches the given value against the key column and maps only the first row through
	 * getEntity; returns null when nothing matches, and the cursor is closed on both paths.
	 */
	public BaseEntity getWithLocalId(String serviceId) {
		SQLiteDatabase database = DatabaseHelper.getReadable(context);
		String selectionString = getLocalIdName() + " = ?";
		String selectionArgs[] = new String[]{serviceId};
		Cursor cursor = database.query(getTableName(), null, selectionString, selectionArgs, null, null, null);
		
		BaseEntity entity = null;
		if (cursor != null && cursor.moveToFirst()) {
			try {
				entity = getEntity(cursor);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (cursor != null) {
			cursor.close();
		}
		
		return entity;
	}
	
	/**
	 * Subclasses supply the table, the key column and the row mapping used by every method above.
	 */
	public abstract String getTableName();
	public abstract String getLocalIdName();
	protected abstract ContentValues getContentValues(BaseEntity hit);
	protected abstract BaseEntity getEntity(Cursor cursor);
}
