/*
 * Stores, looks up and lists attribute records through InfoAttributeDao, and spreads an item's
 * attributes into typed lists on an InfoItem so the app can show them. Most methods build a fresh
 * DAO from the context. The overloads that take an InfoItemDao instead reuse its database, or call
 * it directly, so the work can share an open item transaction. setAttributes loads the attributes
 * by item id, sorts them into lists by type and takes map coordinates from GPS data.
 */
package com.pritelio.turismo.bo;

import android.content.Context;

import com.pritelio.turismo.dao.InfoAttributeDao;
import com.pritelio.turismo.dao.InfoItemDao;
import com.pritelio.turismo.dto.InfoAttribute;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.util.NumberUtils;

import java.util.ArrayList;

public class InfoAttributeBo {

	public static void saveLocal(Context context, InfoAttribute info){
		InfoAttributeDao sqliteDao = new InfoAttributeDao(context);
		sqliteDao.save(info);
	}
	
	public static void saveLocal(Context context, InfoAttribute info, InfoItemDao itemDao){
		// Building the DAO on the item DAO's database makes this save run on the same connection
		// as the item writes.
		InfoAttributeDao sqliteDao = new InfoAttributeDao(context, itemDao.getDatabase());
		sqliteDao.save(info);
	}
	
	public static void delete(InfoAttribute info, InfoItemDao itemDao) {
		// Removal goes through the item DAO passed in; no attribute DAO is created here.
		itemDao.delete(info);
	}
	
	public static void saveUpdateLocal(Context context, InfoAttribute info){
		InfoAttributeDao sqliteDao = new InfoAttributeDao(context);
		// An insert-or-update: an existing record is updated, and a save happens only when exists
		// reports false.
		if (sqliteDao.exists(info)) 
			sqliteDao.update(info);
		else
			sqliteDao.save(info);
	}
	
	public static InfoAttribute get(Context context, String attributeCodigo){
		InfoAttributeDao sqliteDao = new InfoAttributeDao(context);
		InfoAttribute info = (InfoAttribute) sqliteDao.getWithLocalId(attributeCodigo);
		return info;
	}
	
	public static ArrayList<InfoAttribute> get(Context context) {
		InfoAttributeDao sqliteDao = new InfoAttributeDao(context);
		ArrayList<InfoAttribute> infoList = sqliteDao.get();
		return infoList;
	}
	
	public static ArrayList<InfoAttribute> getAttributesInfoItem(Context context, String itemId) {
		InfoAttributeDao sqliteDao = new InfoAttributeDao(context);
		ArrayList<InfoAttribute> infoList = sqliteDao.getForInfoItemId(itemId);
		return infoList;
	}
	
	public static ArrayList<InfoAttribute> getAttributesInfoItemAudios(Context context) {
		return getAttributesByType(context, InfoAttribute.TYPE_AUDIO);
	}
	
	/**
	 * Consigue un listado de infoattributes según el tipo de attributo.
	 * @param context
	 * @param type tipo de atributo
	 * @return
	 */
	public static ArrayList<InfoAttribute> getAttributesByType(Context context, String type) {
		InfoAttributeDao sqliteDao = new InfoAttributeDao(context);
		ArrayList<InfoAttribute> infoList =  sqliteDao.getForType(type);
		return infoList;
	}
	
	/**
	 * Setear los attributes dentro del InfoItem para que se muestre en la App
	 * @param context
	 * @param items
	 */
	public static void setAttributes(Context context, ArrayList<InfoItem> items) {
		for (int i = 0; i < items.size(); i++) {
			setAttributes(context, items.get(i));
		}
	}
	
	/**
	 * Setear los attributes dentro del InfoItem para que se muestre en la App
	 * @param context
	 * @param item
	 */
	public static void setAttributes(Context context, InfoItem item) {
		ArrayList<InfoAttribute> attributes = getAttributesInfoItem(context, item.getId());
		// When an item has no attributes (null or empty), its lists and coordinates are left
		// exactly as they were, not cleared.
		if (attributes != null && attributes.size() > 0) {
			
			// The lists are replaced, not appended to, so calling this twice on one item does not
			// duplicate entries.
			item.setImages(new ArrayList<InfoAttribute>());
			item.setAudios(new ArrayList<InfoAttribute>());
			item.setEmails(new ArrayList<InfoAttribute>());
			item.setGps(new ArrayList<InfoAttribute>());
			item.setPhones(new ArrayList<InfoAttribute>());
			item.setVideos(new ArrayList<InfoAttribute>());
			
			for (int v = 0; v < attributes.size(); v++) {
				InfoAttribute attribute = attributes.get(v);
				// The checks are independent ifs, so an attribute that passes more than one check
				// is added to each matching list.
				if (attribute.isAudio()) {
					item.getAudios().add(attribute);
				} 
				
				if (attribute.isImage()) {
					item.getImages().add(attribute);
				}
				
				if (attribute.isEmails()) {
					item.getEmails().add(attribute);
				}
				
				if (attribute.isGps()) {
					item.getGps().add(attribute);
					String data = attribute.getData();
					// For "-34.6,-58.4" the parts are "-34.6" and "-58.4", giving latitude -34.6
					// and longitude -58.4. Any parts after the second are ignored. Data without a
					// comma leaves the coordinates unchanged. A later valid GPS attribute
					// overwrites an earlier one.
					String[] latlong = data.split(",");
					if (latlong.length > 1) {
						String strLat = latlong[0];
						String strLong = latlong[1];
						// Both parts must pass this check before either is parsed, so a half-valid
						// pair changes neither coordinate.
						if (NumberUtils.isFloat(strLat) && NumberUtils.isFloat(strLong)) {
							float lat = Float.parseFloat(strLat);
							float longi = Float.parseFloat(strLong);
							item.setLatitude(lat);
							item.setLongitude(longi);
						}
					}
				}
				
				if (attribute.isPhone()) {
					item.getPhones().add(attribute);
				}
				
				if (attribute.isVideo()) {
					item.getVideos().add(attribute);
				}
			}
		}
	}
	
	
}
