/*
 * Keeps one Info in shared preferences as Gson JSON. saveNewInfo serializes it and stores the
 * text, getNewInfo reads that text back and deserializes it, and clearNewInfo stores null in its
 * place.
 */
package com.pritelio.turismo.bo;

import android.content.Context;

import com.google.gson.Gson;
import com.pritelio.turismo.dto.Info;
import com.pritelio.turismo.util.MySharedPref;

public class InfoBo {

	public static void clearNewInfo(Context context) {
		MySharedPref prefs = new MySharedPref(context);
		prefs.setNewInfoJson(null);
	}
	
	public static void saveNewInfo(Context context, Info info) {
		String newInfoJson = new Gson().toJson(info);
		MySharedPref prefs = new MySharedPref(context);
		prefs.setNewInfoJson(newInfoJson);
	}
	
	public static Info getNewInfo(Context context) {
		MySharedPref prefs = new MySharedPref(context);
		String newInfoJson = prefs.getNewInfoJson();
		Info info = new Gson().fromJson(newInfoJson, Info.class);
		return info;
	}
}
