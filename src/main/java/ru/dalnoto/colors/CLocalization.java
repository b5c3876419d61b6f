/*
 * Resolves strings for the current language from JSON files in data/localization/, falling back
 * first to the default language named in config.json and then to the key itself.
 */
package ru.dalnoto.colors;

import com.badlogic.gdx.Gdx;

import org.json.JSONObject;

public class CLocalization {
	final static String folder="data/localization/";
	final static String config_file="config";
	JSONObject def_data;
	JSONObject data;
	
	
	String def_lang;
	String cur_lang;
	
	
	public CLocalization(String lang) {
		def_lang = "ru";
		cur_lang = lang;
		init();
	}
	
	public void init() {
		init(null);
	}
	
	public void init(String section) {
		
		JSONObject tmp = loadData(config_file);
		
		try {
			def_lang = tmp.optString("default");
			
			def_data = loadData(def_lang);
			
			// Reuses the default object when both languages match, so no second file is loaded.
			data = (def_lang.equals(cur_lang))?def_data:loadData(cur_lang);
			
			
			if(section!=null) {
				// Narrows both maps to one section; a missing section gives null, and getString
				// then returns the key.
				def_data = def_data.optJSONObject(section);
				data = data.optJSONObject(section);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	public String getString(String key) {
		String s = key;
		try {
			s = data.optString(key,null);
			if(s==null) {
				s = def_data.optString(key,null);
			}
			// fall back to the key itself when no translation exists
			if(s==null) {
				s = key;
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = key;
		}
		
		return s;
	}
	
	private String getFileContent(String filename) {
		return Gdx.files.internal(filename).readString();
	}
	
	private JSONObject loadData(String lang) {
		JSONObject j = null;
		try {
			// Returns null when the file is missing or is not valid JSON.
			String s = getFileContent(folder+lang+".json");
			j = new JSONObject(s);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return j;
	}
	

}
