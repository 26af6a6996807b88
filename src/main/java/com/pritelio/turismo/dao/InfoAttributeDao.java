/*
 * Maps InfoAttribute entities to the InfoAttribute table, whose text columns hold the entity's id,
 * data, type and three related ids. getEntity and getContentValues convert between rows and
 * entities for the inherited save, update and lookup methods. The list queries share one
 * cursor-walking helper. Each one opens the shared connection and queries with no filter, a type
 * filter or an info item id filter. It turns every row into an entity and closes the cursor even
 * if mapping throws.
 */
package com.pritelio.turismo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritelio.turismo.dto.BaseEntity;
import com.pritelio.turismo.dto.InfoAttribute;

import java.util.ArrayList;

public class InfoAttributeDao extends BaseSqliteDao{
	// Table Name
	private static final String TABLE_NAME = "InfoAttribute";
	
	// Table Columns names
	protected static final String ID = "id";
	protected static final String DATA = "data";
	protected static final String INFORMATIONS_ID = "informations_id";
	protected static final String TYPE = "type";
	protected static final String COMPLAINS_ID = "complains_id";
	protected static final String INFO_ITEM_ID = "info_item_id";

	/**
	 * Every column is TEXT and id is the primary key, so inserting a second row with an existing
	 * id is rejected rather than duplicated.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE "
			+ TABLE_NAME
			+ "(" 
				+ ID + " TEXT PRIMARY KEY, " 
				+ DATA + " TEXT," 
				+ INFORMATIONS_ID + " TEXT,"
				+ TYPE + " TEXT," 
				+ COMPLAINS_ID + " TEXT,"
				+ INFO_ITEM_ID + " TEXT"
			+ ");";
	
	public InfoAttributeDao(Context context) {
		super(context);
	}

	public InfoAttributeDao(Context context, SQLiteDatabase database) {
		super(context, database);
	}
	
	public ArrayList<InfoAttribute> get() {
		SQLiteDatabase database = DatabaseHelper.getReadable(context);		
		Cursor cursor = database.query(getTableName(), null, null, null, null, null, null);
		try {
			return get(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	private static final String selectionByType = TYPE + " = ?";
	/**
	 * A null type becomes the text "null", so it matches only rows storing that word, never SQL
	 * NULL.
	 */
	private String[] getIdSelectionArgsType(String type) {
		return new String[] { String.valueOf(type) };
	}
	
	/**
	 * Uses the same conversion as for type: a null id is searched for as the text "null".
	 */
	private static final String selectionByInfoItemId = INFO_ITEM_ID + " = ? ";
	private String[] getIdSelectionArgsId(String id) {
		return new String[] { String.valueOf(id) };
	}
	
	/**
	 * Returns an empty list for a cursor with no rows, otherwise one entity per row in cursor
	 * order; the caller owns and closes the cursor.
	 */
	private ArrayList<InfoAttribute> get(Cursor cursor) {
		ArrayList<InfoAttribute> result = new ArrayList<InfoAttribute>();
		if (cursor.moveToFirst()) {
			do {
				InfoAttribute hit = (InfoAttribute) getEntity(cursor);
				result.add(hit);
			} while (cursor.moveToNext());
		}
		
		return result;
	}

	@Override
	protected BaseEntity getEntity(Cursor cursor) {
		InfoAttribute entity = new InfoAttribute();
		// Columns are looked up by name, so table column order does not matter. id and type are
		// copied even when null, and the other fields only when the column holds a value.
		entity.setId(cursor.getString(cursor.getColumnIndex(ID)));
		
		String dataStr = cursor.getString(cursor.getColumnIndex(DATA));
		if (dataStr != null) {
			entity.setData(dataStr);
		}
		
		String informationsIdStr = cursor.getString(cursor.getColumnIndex(INFORMATIONS_ID));
		if (informationsIdStr != null) {
			entity.setInformationsId(informationsIdStr);
		}
		
		entity.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
		
		String complainsIdStr = cursor.getString(cursor.getColumnIndex(COMPLAINS_ID));
		if (complainsIdStr != null) {
			entity.setComplainsId(complainsIdStr);
		}
		
		String infoItemIdStr = cursor.getString(cursor.getColumnIndex(INFO_ITEM_ID));
		if (infoItemIdStr != null) {
			entity.setInfoItemId(infoItemIdStr);
		}
		
		return entity;
	}

	@Override
	protected ContentValues getContentValues(BaseEntity entity) {
		// Fields that are null are left out of the values. An insert then stores SQL NULL in those
		// columns, while an update leaves their stored values unchanged.
		InfoAttribute hit = (InfoAttribute) entity;
		ContentValues contentValues = new ContentValues();
		
		String idStr = hit.getId();
		if (idStr != null) {
			contentValues.put(ID, idStr);
		}
		
		String dataStr = hit.getData();
		if (dataStr != null) {
			contentValues.put(DATA, dataStr);
		}

		String informationsIdStr = hit.getInformationsId();
		if (informationsIdStr != null) {
			contentValues.put(INFORMATIONS_ID, informationsIdStr);
		}
		
		String typeStr = hit.getType();
		if (typeStr != null) {
			contentValues.put(TYPE, typeStr);
		}
		
		String complainsIdStr = hit.getComplainsId();
		if (complainsIdStr != null) {
			contentValues.put(COMPLAINS_ID, complainsIdStr);
		}
		
		String infoItemIdStr = hit.getInfoItemId();
		if (infoItemIdStr != null) {
			contentValues.put(INFO_ITEM_ID, infoItemIdStr);
		}

		return contentValues;
	}
	
	public ArrayList<InfoAttribute> getForType(String type) {
		SQLiteDatabase database = DatabaseHelper.getReadable(context);		
		// For example getForType("x") runs WHERE type = ? with argument "x" and returns every
		// matching row, or an empty list when none match.
		Cursor cursor = database.query(getTableName(), null, selectionByType, getIdSelectionArgsType(type), null, null, null);
		try {
			return get(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public ArrayList<InfoAttribute> getForInfoItemId(String id) {
		SQLiteDatabase database = DatabaseHelper.getReadable(context);		
		Cursor cursor = database.query(getTableName(), null, selectionByInfoItemId, getIdSelectionArgsId(id), null, null, null);
		try {
			return get(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * The inherited exists, update, delete and getWithLocalId all match rows on this id column.
	 */
	@Override
	public String getLocalIdName() {
		return ID;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
}
