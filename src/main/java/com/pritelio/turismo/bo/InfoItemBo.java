package com.pritelio.turismo.bo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pritelio.turismo.R;
import com.pritelio.turismo.activity.AppBaseActivity;
import com.pritelio.turismo.dao.InfoAttributeDao;
import com.pritelio.turismo.dao.InfoItemDao;
import com.pritelio.turismo.dto.InfoItem;
import com.pritelio.turismo.util.SortUtils;

import java.util.ArrayList;

public class InfoItemBo {

	/**
	 * This field stays null until begin() runs. saveLocal, deleteAll(Context, InfoItem) and
	 * deleteAllinTrasaction use it, so they need begin() first.
	 */
	public static InfoItemDao sqliteDao;
	
	public static void saveLocal(Context context, InfoItem info){
		splitInfoByLanguague(info);
		sqliteDao.save(info);
	}
	
	/**
	 * Each call replaces the shared DAO and opens a transaction on it. Pair it with end().
	 */
	public static void begin(Context context) {
		sqliteDao = new InfoItemDao(context);
		sqliteDao.begin();
	}
	
	public static void end() {
		if (sqliteDao != null) {
			sqliteDao.endTransaction();
		}
	}
	
	public static void saveUpdateLocal(Context context, InfoItem info){
		InfoItemDao sqliteDao = new InfoItemDao(context);
		if (sqliteDao.exists(info)) {
			sqliteDao.update(info);
		} else {
			sqliteDao.save(info);
		}
	}
	
	private static void splitInfoByLanguague(InfoItem info) {
		if (info.getTitle() != null) {
			String[] arrTitle = info.getTitle().split("/@01011010@/");
			if (arrTitle.length > 2) {
				info.setTitle(arrTitle[0]);
				info.setTitlePor(arrTitle[1]);
				info.setTitleEn(arrTitle[2]);
			} else if (arrTitle.length > 1) {
				info.setTitle(arrTitle[0]);
				info.setTitlePor(arrTitle[1]);
			} else {
				info.setTitle(arrTitle[0]);
			}
		}
		if (info.getSubTitle() != null) {
			String[] arrSubtitle = info.getSubTitle().split("/@01011010@/");
			if (arrSubtitle.length > 2) {
				info.setSubTitle(arrSubtitle[0]);
				info.setSubTitlePor(arrSubtitle[1]);
				info.setSubTitleEn(arrSubtitle[2]);
			} else if (arrSubtitle.length > 1) {
				info.setSubTitle(arrSubtitle[0]);
				info.setSubTitlePor(arrSubtitle[1]);
			} else {
				// With a single variant, only the separator marker is copied to the other
				// languages. Any other text leaves them unchanged.
				info.setSubTitle(arrSubtitle[0]);
				
				// Condición para separators
				if (info.getSubTitle().equalsIgnoreCase("[separador]")) {
					info.setSubTitlePor("[separador]");
					info.setSubTitleEn("[separador]");
				}
			}
		}
		if (info.getDesc() != null) {
			String[] arrDescription = info.getDesc().split("/@01011010@/");
			if (arrDescription.length > 2) {
				info.setDesc(arrDescription[0]);
				info.setDescPor(arrDescription[1]);
				info.setDescEn(arrDescription[2]);
			} else if (arrDescription.length > 1) {
				info.setDesc(arrDescription[0]);
				info.setDescPor(arrDescription[1]);
			} else {
				info.setDesc(arrDescription[0]);
			}
		}
	}
	
	/**
	 * The two deletes use separate DAOs, so the attribute table is cleared even when the item
	 * delete fails. Returns true only if both succeed.
	 */
	public static boolean deleteAll(Context context) {
		InfoItemDao itemDao = new InfoItemDao(context);
		boolean itemResult = itemDao.deleteAll();
		
		InfoAttributeDao attributeDao = new InfoAttributeDao(context);
		boolean attributeResult = attributeDao.deleteAll();
		
		return itemResult && attributeResult;
	}
	
	public static boolean deleteAll(Context context, InfoItem item) {
		return sqliteDao.delete(item);
	}
	
	/**
	 * Must run between begin() and end(). The attribute DAO shares the transaction's database, so
	 * both tables are cleared inside the same transaction.
	 */
	public static boolean deleteAllinTrasaction(Context context) {
		boolean itemResult = sqliteDao.deleteAll();
		
		InfoAttributeDao attributeDao = new InfoAttributeDao(context, sqliteDao.getDatabase());
		boolean attributeResult = attributeDao.deleteAll();
		
		return itemResult && attributeResult;
	}
	
	public static InfoItem get(Context context, String infoCodigo){
		InfoItemDao sqliteDao = new InfoItemDao(context);
		InfoItem info = (InfoItem) sqliteDao.getWithLocalId(infoCodigo);
		return info;
	}
	
	public static InfoItem getWithAttributes(Context context, String infoCodigo){
		InfoItem item = get(context, infoCodigo);
		if (item != null) {
			InfoAttributeBo.setAttributes(context, item);
		}
		return item;
	}
	
	public static ArrayList<InfoItem> get(Context context) {
		InfoItemDao sqliteDao = new InfoItemDao(context);
		ArrayList<InfoItem> map = sqliteDao.get();
		return map;
	}
	
	/**
	 * Consigue el primer InfoItem (orden 1) del menú main. Si no existe,
	 * devuelve un InfoItem vacío.
	 * @param context
	 * @return
	 */
	public static InfoItem getMenuInicioByMainLanguage(Context context) {
		InfoItem mainInfo = getMain(context);
		// getMain reports a missing main menu with an empty InfoItem, so the id check is what
		// catches that case.
		if (mainInfo == null || mainInfo.getId() == null) {
			return new InfoItem();
		}
		ArrayList<InfoItem> menuList = getByParentIdInOrder(context, mainInfo.getId(), 1);
		if (menuList == null || menuList.size() <= 0) {
			return new InfoItem();
		} else {
			return menuList.get(0);
		}
	}
	
	/**
	 * Consigue un listado de los id_info item pertenecientes a búsqueda
	 * @param context
	 * @return
	 */
	public static ArrayList<InfoItem> getMenuItemsBusqueda(Context context) {
		InfoItem mainInfo = getMain(context);
		if (mainInfo == null || mainInfo.getId() == null) {
			return new ArrayList<InfoItem>();
		}
		// Leaves out orders 1 and 9999. Order 1 is the start item returned by
		// getMenuInicioByMainLanguage.
		ArrayList<InfoItem> menuList = getByParentIdNotInTwoOrder(context, mainInfo.getId(), 1, 9999);
		SortUtils.sortByOrder(menuList);
		return menuList;
	}
	
	/**
	 * Consigue el menú drawer: los hijos del menú main ordenados.
	 * @param context
	 * @return
	 */
	public static ArrayList<InfoItem> getMenuDrawerByMainLanguage(Context context) {
		InfoItem mainInfo = getMain(context);
		if (mainInfo == null || mainInfo.getId() == null) {
			return new ArrayList<InfoItem>();
		}
		ArrayList<InfoItem> menuList = getByParentId(context, mainInfo.getId());
		SortUtils.sortByOrder(menuList);
		return menuList;
	}

	
	/**
	 * Consigue los menús principales (orden entre 10 y 20) del menú main.
	 * Si count es mayor a 0, devuelve como máximo 6.
	 * @param context
	 * @param count
	 * @return
	 */
	public static ArrayList<InfoItem> getMenuPrincipalesByMainLanguage(Context context, int count) {
		InfoItem mainInfo = getMain(context);
		if (mainInfo == null || mainInfo.getId() == null) {
			return new ArrayList<InfoItem>();
		}
		ArrayList<InfoItem> menuList = getByParentId(context, mainInfo.getId(), 10 , 20);
		SortUtils.sortByOrder(menuList);
		// count acts only as a flag. Any positive value caps the result at six, so count 3 with
		// eight items still returns six.
		if (count > 0) {
			ArrayList<InfoItem> returnList = new ArrayList<InfoItem>();
			if (menuList.size() > 6) {
				for (int i = 0; i < 6; i++) {
					InfoItem infoItem = menuList.get(i);
					returnList.add(infoItem);
				}
			} else {
				returnList.addAll(menuList);
			}
			return returnList;
		} else {
			return menuList;
		}
	}
	
	/**
	 * Obtiene el Menú Main ("turismo_es"). Si no existe, devuelve un InfoItem vacío.
	 * @param context
	 * @return
	 */
	public static InfoItem getMain(Context context) {
		InfoItemDao sqliteDao = new InfoItemDao(context);
		
		// If several rows match, the first one returned by the DAO is used as the main menu.
		ArrayList<InfoItem> map = sqliteDao.get("turismo_es");
		if (map != null && map.size() > 0) {
			return map.get(0);
		} else {
			return new InfoItem();
		}
	}
	
	/**
	 * Consigue los InfoItem de la db según el parentId. Si hay una sincronización en curso,
	 * muestra un diálogo de espera y devuelve un listado vacío.
	 * @param context
	 * @param parentId
	 * @return
	 */
	public static ArrayList<InfoItem> getByParentId(final Context context,final String parentId) {
		 ArrayList<InfoItem> list = new ArrayList<InfoItem>();
		// While a sync runs, the caller gets the empty list at once. The DAO is queried here only
		// when FLAG_SYNC is clear.
		if (AppBaseActivity.FLAG_SYNC) {
			class async extends AsyncTask<Void, Void, Void> {
				private ArrayList<InfoItem> items = new ArrayList<InfoItem>();
				private ProgressDialog progressDialog;
				public async() {
					// The dialog is built and shown in the constructor, so the task must be
					// created on the UI thread with a Context that can show dialogs.
					this.progressDialog = new ProgressDialog(context);
					this.progressDialog.setCancelable(false);
					this.progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
					this.progressDialog.show();
				}
				@Override
				protected Void doInBackground(Void... arg0) {
					// Spins on the background thread until the flag clears. onPostExecute then
					// dismisses the dialog on the UI thread and queries again.
					while(AppBaseActivity.FLAG_SYNC) {
						// espero a que termine
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					progressDialog.dismiss();
					getByParentId(context, parentId);
				}
			}
			async asinker = new async();
			asinker.execute();
		} else {
			InfoItemDao sqliteDao = new InfoItemDao(context);
			list =  sqliteDao.getWithParentId(parentId);
			InfoAttributeBo.setAttributes(context, list);
		}
		return list;
	}
	
	/**
	 * Consigue los infoItems en el orden seleccionado.
	 * @param context
	 * @param parentId
	 * @param order
	 * @return
	 */
	public static ArrayList<InfoItem> getByParentIdInOrder(Context context, String parentId, int order) {
		InfoItemDao sqliteDao = new InfoItemDao(context);
		ArrayList<InfoItem> list = sqliteDao.getWithParentIdInOrder(parentId, order);
		InfoAttributeBo.setAttributes(context, list);
		return list;
	}
	
	/**
	 * Consigue los Info items que no estén en un determinado orden.
	 * @param context
	 * @param parentId
	 * @param order
	 * @return
	 */
	public static ArrayList<InfoItem> getByParentIdNotInOrder(Context context, String parentId, int order) {
		InfoItemDao sqliteDao = new InfoItemDao(context);
		ArrayList<InfoItem> list = sqliteDao.getWithParentIdNotInOrder(parentId, order);
		InfoAttributeBo.setAttributes(context, list);
		return list;
	}
	
	/**
	 * Consigue los Info items que no estén en ninguno de dos órdenes determinados.
	 * @param context
	 * @param parentId
	 * @param order
	 * @param order2
	 * @return
	 */
	public static ArrayList<InfoItem> getByParentIdNotInTwoOrder(Context context, String parentId, int order, int order2) {
		InfoItemDao sqliteDao = new InfoItemDao(context);
		ArrayList<InfoItem> list = sqliteDao.getWithParentIdNotInTwoOrder(parentId, order, order2);
		InfoAttributeBo.setAttributes(context, list);
		return list;
	}
	
	/**
	 * Consigue los InfoItem de la db según el parentId, con orden entre startOrder y endOrder
	 * @param context
	 * @param parentId
	 * @param startOrder
	 * @param endOrder
	 * @return
	 */
	public static ArrayList<InfoItem> getByParentId(Context context, String parentId, int startOrder, int endOrder) {
		InfoItemDao sqliteDao = new InfoItemDao(context);
		ArrayList<InfoItem> list =  sqliteDao.getWithParentIdBetweenOrder(parentId, startOrder, endOrder);
		InfoAttributeBo.setAttributes(context, list);
		return list;
	}
	
	/**
	 * Consigue los InfoItems entrando a una búsqueda de categorías
	 * @param context
	 * @param list
	 * @return
	 */
	public static ArrayList<InfoItem> getFilterResult(Context context, ArrayList<InfoItem> list) {
		ArrayList<String> codigoList = new ArrayList<String>();
		// Only selected items contribute their ids. With none selected, the DAO receives an empty
		// id list.
		for (int i = 0; i < list.size(); i++) {
			InfoItem item = list.get(i);
			if (!item.isSelected()) continue;
			codigoList.add(item.getId());
		}
		
		InfoItemDao sqliteDao = new InfoItemDao(context);
		ArrayList<InfoItem> infoList =  sqliteDao.getInCategoryIdWithTypeNoSeparators(codigoList, "1");
		InfoAttributeBo.setAttributes(context, infoList);
		
		return infoList;
	}
	
	/**
	 * Crear una cadena con los títulos de los padres de la categoría
	 * @param context
	 * @param item
	 * @return
	 */
	public static String getTitleParents(Context context, InfoItem item) {
		return getTitleParents(context, item, getMain(context));
	}
	public static String getTitleParents(Context context, InfoItem item, InfoItem stopItem) {
		StringBuilder text = new StringBuilder();
		InfoItem parent = InfoItemBo.get(context, item.getParentId());
		// If the parent is not found, the result is an empty string.
		if (parent != null) {
			// Recursion stops when the parent sits directly under stopItem. The recursive call
			// uses the two-argument overload, so deeper levels always stop at getMain, not at the
			// caller's stopItem.
			if (!parent.getParentId().equalsIgnoreCase(stopItem.getId())) {
				text.append(getTitleParents(context, parent));
				text.append(" > ");
			}
			
			// The parent's title goes last, so the text reads from the top down. An item under B,
			// which is under A, gives "A > B".
			text.append(parent.getTitle());
		}
		return text.toString();
	}

	/**
	 * Consigue el título del InfoItem de agencias de turismo
	 * @param context
	 * @return
	 */
	public static String getTitleAgenciasDeTurismo(Context context) {
		InfoItem atributoOwner = InfoItemBo.get(context, "189");
		// Returns an empty string when item "189" is not stored.
		if (atributoOwner == null) {
			return "";
		} else {
			return atributoOwner.getTitle();
		}
	}
}
