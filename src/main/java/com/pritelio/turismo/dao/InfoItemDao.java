/*
 * Stores and loads tour information rows in a local SQLite table, mapping each row to an InfoItem
 * and back. Every public query opens a readable database through DatabaseHelper and filters by
 * parent, order, title or category. It then hands the cursor to get(Cursor) and closes it in a
 * finally block, even when mapping throws. get(Cursor) calls getEntity once per row, and getEntity
 * swaps in the Portuguese or English title, subtitle and description according to the locale held
 * in MySharedPref. getContentValues maps the other way, and getTableName and getLocalIdName supply
 * the table name and key column name.
 */
package com.pritelio.turismo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pritelio.turismo.dto.BaseEntity;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.util.MySharedPref;
import com.pritelio.turismo.util.StringUtils;

import java.util.ArrayList;

public class InfoItemDao extends BaseSqliteDao{
	
	/**
	 * Every column name here must match a constant below, because getEntity finds each column by
	 * name with getColumnIndex. order_ is the only NUMERIC column; the rest, including left, right
	 * and depth, are TEXT.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE InfoItem(id TEXT PRIMARY KEY, parent_id TEXT,left TEXT,right TEXT,depth TEXT,title TEXT,title_por TEXT,title_en TEXT,desc TEXT,desc_por TEXT,desc_en TEXT,address TEXT,type TEXT,sub_title TEXT,sub_title_por TEXT,sub_title_en TEXT,web TEXT,order_ NUMERIC,value TEXT,created_at TEXT,updated_at TEXT,category_id TEXT,category_ur TEXT);";

	private static final String TABLE_NAME = "InfoItem";

	protected static final String ID = "id";
	protected static final String PARENT_ID = "parent_id";
	protected static final String LEFT = "left";
	protected static final String RIGHT = "right";
	protected static final String DEPTH = "depth";
	protected static final String TITLE = "title";
	protected static final String TITLE_POR = "title_por";
	protected static final String TITLE_EN = "title_en";	
	protected static final String DESC = "desc";
	protected static final String DESC_POR = "desc_por";
	protected static final String DESC_EN = "desc_en";
	protected static final String ADDRESS = "address";
	protected static final String TYPE = "type";
	protected static final String SUB_TITLE = "sub_title";
	protected static final String SUB_TITLE_POR = "sub_title_por";
	protected static final String SUB_TITLE_EN = "sub_title_en";
	protected static final String WEB = "web";
	/**
	 * The column is order_ rather than order because ORDER is an SQL keyword and would otherwise
	 * need quoting in every statement.
	 */
	protected static final String ORDER = "order_";
	protected static final String VALUE = "value";
	protected static final String CREATED_AT = "created_at";
	protected static final String UPDATED_AT = "updated_at";
	protected static final String CATEGORY_ID = "category_id";
	/**
	 * Maps to the column category_ur, the spelling used in CREATE_TABLE, so renaming one without
	 * the other breaks reads and writes of this field.
	 */
	protected static final String CATEGORY_URL = "category_ur";
	/**
	 * Source of the current locale, read again for every row that getEntity maps.
	 */
	private MySharedPref mySharedPref;
	
	public InfoItemDao(Context context) {
		super(context);
		this.mySharedPref = new MySharedPref(context);
	}


	/**
	 * Returns every row with no filter or sort, so list order is whatever SQLite yields; an empty
	 * table gives an empty list, not null.
	 */
	public ArrayList<InfoItem> get(){
		Cursor cursor = DatabaseHelper.getReadable(context).query(getTableName(), null, null, null, null, null, null);
		
		ArrayList<InfoItem> infoItems = null;
		
		try {
			
			infoItems = get(cursor);
			
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return infoItems;

	}


	/**
	 * An equality test never matches NULL, so rows with no parent_id are returned by none of the
	 * parent queries.
	 */
	private static final String selectionByParentId =  PARENT_ID+ " =? ";
	private String[] getIdSelectionArgs(String parentId) {
		return new String[]{parentId};
	}


	/**
	 * Returns the direct children of one parent in unspecified order, since no ORDER BY is passed.
	 */
	public ArrayList<InfoItem> getWithParentId(String parentId) {
		Cursor cursor = DatabaseHelper.getReadable(context).query(getTableName(), null, 
				selectionByParentId, getIdSelectionArgs(parentId), 
				null, null,null);
		ArrayList<InfoItem> infoItems = null;
		
		try {			
			infoItems = get(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
		return infoItems;
	}
	
	private static final String selectionByParentIdInOrder =  PARENT_ID + " = ? AND "+ORDER+" = ? ";
	/**
	 * Orders are bound as text; because order_ has NUMERIC affinity, SQLite converts the bound
	 * text before comparing, so order 3 binds "3" and still matches a stored 3.
	 */
	private String[] getIdSelectionArgs(String parentId, int order) {
		return new String[]{parentId, String.valueOf(order)};
	}

	/**
	 * Returns the children of parentId whose order_ equals order; for example parentId "10" with
	 * order 0 selects only the child at position 0.
	 */
	public ArrayList<InfoItem> getWithParentIdInOrder(String parentId, int order) {
		Cursor cursor = DatabaseHelper.getReadable(context).query(getTableName(), null, 
				selectionByParentIdInOrder, getIdSelectionArgs(parentId,order), 
				null, null,null);
		ArrayList<InfoItem> infoItems = null;
		
		try {			
			infoItems = get(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
		return infoItems;
	}
	
	/**
	 * Reuses the two-argument getIdSelectionArgs, so the placeholders must stay in the order
	 * parent, then order.
	 */
	private static final String selectionByParentIdNotInOrder =  PARENT_ID + " = ? AND "+ORDER+" <> ? ";	
	public ArrayList<InfoItem> getWithParentIdNotInOrder(String parentId, int order) {
		Cursor cursor = DatabaseHelper.getReadable(context).query(getTableName(), null, 
				selectionByParentIdNotInOrder, getIdSelectionArgs(parentId,order), 
				null, null,null);
		ArrayList<InfoItem> infoItems = null;
		
		try {			
			infoItems = get(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
		return infoItems;
	}
	
	/**
	 * Both exclusions must hold: parentId "10" with orders 0 and 1 returns the children at every
	 * other position. Passing the same order twice behaves like getWithParentIdNotInOrder, and
	 * rows with a NULL order_ are dropped because a comparison with NULL is never true.
	 */
	private static final String selectionByParentIdNotInTwoOrder =  PARENT_ID + " = ? AND "+ORDER+" <> ? AND "+ ORDER+" <> ? ";
	private String[] getIdSelectionArgs(String parentId, int order1, int order2) {
		return new String[]{parentId, String.valueOf(order1), String.valueOf(order2)};
	}
	public ArrayList<InfoItem> getWithParentIdNotInTwoOrder(String parentId, int order1, int order2) {
		Cursor cursor = DatabaseHelper.getReadable(context).query(getTableName(), null, 
				selectionByParentIdNotInTwoOrder, getIdSelectionArgs(parentId,order1, order2), 
				null, null,null);
		ArrayList<InfoItem> infoItems = null;
		
		try {			
			infoItems = get(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
		return infoItems;
	}
	
	/**
	 * BETWEEN is inclusive and expects the lower bound first: orders 2 and 5 return positions 2,
	 * 3, 4 and 5, while 5 and 2 return nothing.
	 */
	private static final String selectionByParentIdBetweenOrder =  PARENT_ID + " = ? AND "+ ORDER+" BETWEEN ? AND ? ";
	public ArrayList<InfoItem> getWithParentIdBetweenOrder(String parentId, int order1, int order2) {
		Cursor cursor = DatabaseHelper.getReadable(context).query(getTableName(), null, 
				selectionByParentIdBetweenOrder, getIdSelectionArgs(parentId,order1, order2), 
				null, null,null);
		ArrayList<InfoItem> infoItems = null;		
		try {			
			infoItems = get(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
		return infoItems;
	}
	

	private static final String selectionByTitle =  TITLE + " = ? ";
	private String[] getTitleArgs(String title) {
		return new String[]{title};
	}
	/**
	 * Matches the title column, not title_por or title_en, so a title read under a Portuguese or
	 * English locale may not find its own row.
	 */
	public ArrayList<InfoItem> get(String title){
		Cursor cursor = DatabaseHelper.getReadable(context).query(getTableName(), null, selectionByTitle, getTitleArgs(title), null, null, null);
		
		ArrayList<InfoItem> infoItems = null;
		
		try {			
			infoItems = get(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return infoItems;
	}

	/**
	 * Category ids are written into the SQL text by StringUtils.argsArrayToString rather than
	 * bound, so only type and subtitle are placeholders, in that order. The != test also drops
	 * rows whose sub_title is NULL, because a comparison with NULL is never true.
	 */
	private String getSelectionInCategoryIdWithTypeNotSubtitle(ArrayList<String> categories) {
		return String.format("%s IN %s", CATEGORY_ID, StringUtils.argsArrayToString(categories))+ " AND " +
	         TYPE + " = ? " + " AND " + SUB_TITLE + " != ? " ;
	}


	private String[] getTypeSubtitleArgs(String type, String subTitle) {
		return new String[]{type, subTitle};
	}


	/**
	 * Excludes rows whose sub_title is the "[separador]" marker, the same marker that getEntity
	 * leaves untranslated.
	 */
	public ArrayList<InfoItem> getInCategoryIdWithTypeNoSeparators(ArrayList<String> categories, String type){
		return getInCategoryIdWithTypeNotSubtitle(categories, type, "[separador]");
	}
	
	private ArrayList<InfoItem> getInCategoryIdWithTypeNotSubtitle(ArrayList<String> categories, String type, String subtitle) {
		Cursor cursor = DatabaseHelper.getReadable(context).query(getTableName(), null, 
				getSelectionInCategoryIdWithTypeNotSubtitle(categories), getTypeSubtitleArgs(type, subtitle), 
				null, null, null);
		ArrayList<InfoItem> infoItems = null;
		
		try {			
			infoItems = get(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
		return infoItems;
	}


	/**
	 * moveToFirst returns false on an empty result, so the loop is skipped and an empty list is
	 * returned. The cursor is not closed here; each caller closes its own.
	 */
	private ArrayList<InfoItem> get(Cursor cursor) {
		ArrayList<InfoItem> items= new ArrayList<InfoItem>();		
		if (cursor.moveToFirst()) {

			do {
				items.add((InfoItem) getEntity(cursor));
			} while (cursor.moveToNext());
		}	
		return items;
	}


	@Override
	protected BaseEntity getEntity(Cursor cursor) {
		// Read for each row; any value other than turismo_por or turismo_en leaves the title,
		// subtitle and description as stored in their base columns.
		String currentLanguage = mySharedPref.getCurrentLocale();
		InfoItem item = new InfoItem();
		// The id is set even when it is NULL. The other text columns are set only when non-null,
		// so the InfoItem otherwise keeps its own default.
		int index = cursor.getColumnIndex(ID);
		item.setId(cursor.getString(index));
		
		index = cursor.getColumnIndex(PARENT_ID);
		String value= cursor.getString(index);
		if(value!=null)
			item.setParentId(value);
		
		index = cursor.getColumnIndex(LEFT);
		value= cursor.getString(index);
		if(value!=null)
			item.setLeft(value);
		
		index = cursor.getColumnIndex(RIGHT);
		value= cursor.getString(index);
		if(value!=null)
			item.setRight(value);
		
		index = cursor.getColumnIndex(DEPTH);
		value= cursor.getString(index);
		if(value!=null)
			item.setDepth(value);
		
		index = cursor.getColumnIndex(TITLE);
		value= cursor.getString(index);
		if(value!=null)
			item.setTitle(value);
		
		index = cursor.getColumnIndex(SUB_TITLE);
		value= cursor.getString(index);
		if(value!=null){
			item.setSubTitle(value);			
		}
		
		index = cursor.getColumnIndex(DESC);
		value= cursor.getString(index);
		if(value!=null)
			item.setDesc(value);
		
		index = cursor.getColumnIndex(TITLE_POR);
		value= cursor.getString(index);
		if(value!=null)
			item.setTitlePor(value);
		
		index = cursor.getColumnIndex(SUB_TITLE_POR);
		value= cursor.getString(index);
		if(value!=null)
			item.setSubTitlePor(value);
		
		
		index = cursor.getColumnIndex(DESC_POR);
		value= cursor.getString(index);
		if(value!=null)
			item.setDescPor(value);
		
		index = cursor.getColumnIndex(TITLE_EN);
		value= cursor.getString(index);
		if(value!=null)
			item.setTitleEn(value);
		
		index = cursor.getColumnIndex(SUB_TITLE_EN);
		value= cursor.getString(index);
		if(value!=null)
			item.setSubTitleEn(value);
		

		index = cursor.getColumnIndex(DESC_EN);
		value= cursor.getString(index);
		if(value!=null)
			item.setDescEn(value);
		
		// Separator rows keep their marker subtitle in every language
		if(currentLanguage.equalsIgnoreCase("turismo_por")){
			item.setTitle(item.getTitlePor());
			// The marker test uses the base sub_title read earlier; a null base subtitle also
			// takes the localized value.
			if(item.getSubTitle()==null || !item.getSubTitle().equalsIgnoreCase("[separador]"))
				item.setSubTitle(item.getSubTitlePor());
			item.setDesc(item.getDescPor());
		}else if(currentLanguage.equalsIgnoreCase("turismo_en")){
			item.setTitle(item.getTitleEn());
			if(item.getSubTitle()==null || !item.getSubTitle().equalsIgnoreCase("[separador]"))
				item.setSubTitle(item.getSubTitleEn());
			item.setDesc(item.getDescEn());
		}		
		
		index = cursor.getColumnIndex(ADDRESS);
		value= cursor.getString(index);
		if(value!=null)
			item.setAddress(value);
		
		index = cursor.getColumnIndex(TYPE);
		value= cursor.getString(index);
		if(value!=null)
			item.setType(value);
		
		index = cursor.getColumnIndex(WEB);
		value= cursor.getString(index);
		if(value!=null)
			item.setWeb(value);
		
		// Read with getInt and no null check, unlike the text columns; getContentValues writes
		// order_ unconditionally to match.
		index = cursor.getColumnIndex(ORDER);	
		item.setOrder(cursor.getInt(index));
		
		index = cursor.getColumnIndex(VALUE);
		value= cursor.getString(index);
		if(value!=null)
			item.setValue(value);
		
		index = cursor.getColumnIndex(CREATED_AT);
		value= cursor.getString(index);
		if(value!=null)
			item.setCreatedAt(value);
		
		index = cursor.getColumnIndex(UPDATED_AT);
		value= cursor.getString(index);
		if(value!=null)
			item.setUpdatedAt(value);
		
		index = cursor.getColumnIndex(CATEGORY_ID);
		value= cursor.getString(index);
		if(value!=null)
			item.setCategoryId(value);
		
		index = cursor.getColumnIndex(CATEGORY_URL);
		value= cursor.getString(index);
		if(value!=null)
			item.setCategoryUrl(value);
		
		return item;		
	}


	@Override
	protected ContentValues getContentValues(BaseEntity entity) {
		// The cast is unchecked, so passing any other BaseEntity throws ClassCastException.
		InfoItem item = (InfoItem) entity;

		ContentValues values = new ContentValues();
		// Null fields are left out of the map rather than stored as NULL. An insert then gets NULL
		// for that column, and an SQLiteDatabase update leaves that column unchanged.
		String value = item.getId();
		if(value!=null)
			values.put(ID, value);

		value = item.getParentId();
		if(value!=null)
			values.put(PARENT_ID, value);

		value = item.getLeft();
		if(value!=null)
			values.put(LEFT, value);

		value = item.getRight();
		if(value!=null)
			values.put(RIGHT, value);

		value = item.getDepth();
		if(value!=null)
			values.put(DEPTH, value);

		// Writes whatever getTitle holds, so an item read under turismo_por stores its Portuguese
		// title in title as well; sub_title and desc behave the same way.
		value = item.getTitle();
		if(value!=null)
			values.put(TITLE, value);
		
		value = item.getTitlePor();
		if(value!=null)
			values.put(TITLE_POR, value);
		
		value = item.getTitleEn();
		if(value!=null)
			values.put(TITLE_EN, value);

		value = item.getDesc();
		if(value!=null)
			values.put(DESC, value);

		value = item.getDescPor();
		if(value!=null)
			values.put(DESC_POR, value);

		value = item.getDescEn();
		if(value!=null)
			values.put(DESC_EN, value);

		value = item.getAddress();
		if(value!=null)
			values.put(ADDRESS, value);

		value = item.getType();
		if(value!=null)
			values.put(TYPE, value);

		value = item.getSubTitle();
		if(value!=null)
			values.put(SUB_TITLE, value);

		value = item.getSubTitlePor();
		if(value!=null)
			values.put(SUB_TITLE_POR, value);

		value = item.getSubTitleEn();
		if(value!=null)
			values.put(SUB_TITLE_EN, value);

		value = item.getWeb();
		if(value!=null)
			values.put(WEB, value);

		// Written unconditionally, unlike the text fields, so every saved row carries an order_
		// value.
		values.put(ORDER, item.getOrder());

		value = item.getValue();
		if(value!=null)
			values.put(VALUE, value);

		value = item.getCreatedAt();
		if(value!=null)
			values.put(CREATED_AT, value);

		value = item.getUpdatedAt();
		if(value!=null)
			values.put(UPDATED_AT, value);

		value = item.getCategoryId();
		if(value!=null)
			values.put(CATEGORY_ID, value);

		value = item.getCategoryUrl();
		if(value!=null)
			values.put(CATEGORY_URL, value);
		return values;
	}



	@Override
	public String getTableName() {
		return TABLE_NAME;
	}


	/**
	 * Names the primary-key column declared in CREATE_TABLE.
	 */
	@Override
	public String getLocalIdName() {
		return ID;
	}
	
}
