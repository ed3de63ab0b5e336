/*
 * Reads configuration from the app's assets, either as one string or as a key-value map parsed in
 * Java properties format. It also looks up one key in a fixed properties file and resolves a class
 * by name. Failures are printed and returned as null rather than thrown.
 */
package com.tormerel.jtlyanalytics.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AssetsUtil {

    /**
     * Joins the asset's lines with no separator, so line breaks are dropped (lines "a" and "b"
     * give "ab"). Returns null if opening or reading fails.
     */
    public static String getAssetConfigs(Context context, String path) {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStreamReader = new InputStreamReader(context.getAssets().open(path));
            reader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     * Parses the asset as UTF-8 properties into a new map with trimmed keys and values. Returns
     * null if the file is missing or cannot be parsed.
     */
    public static Map<String,String> getAssetPropConfig(Context context,String confName){
        Map<String,String> conf=null;
        try {
            Properties prop = new Properties();
            try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(confName), "UTF-8")) {
                prop.load(reader);
            }

            conf=new HashMap<>();
            for (Map.Entry<Object, Object> entry : prop.entrySet()) {
                String key=entry.getKey().toString().trim();
                String value =entry.getValue().toString().trim();
                // Two keys can become equal after trimming; the first one met in the Properties
                // iteration order, which is unspecified, is kept.
                if(!conf.containsKey(key))
                    conf.put(key,value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            conf=null;
        }
        return conf;
    }

    public static String getChannelSortId(Context context){
        // Null when the file is missing or unreadable, or when it has no "channelSortId" key.
        Map<String,String> config=getAssetPropConfig(context,"jtly_sdk_config.properties");
        if(null!=config){
            return config.get("channelSortId");
        }
        return null;
    }

    /**
     * Null for a null name or when the class cannot be found or loaded; the exception is
     * discarded.
     */
    public static Class<?> getClass(String className){
        if(null==className)return null;
        Class<?> clazz=null;
        try {
            clazz=Class.forName(className);
        }catch (Exception e){

        }
        return clazz;
    }
}
