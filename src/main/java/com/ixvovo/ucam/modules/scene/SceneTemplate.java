/*
 * Parses the scene's config file under the template root as a JSON array of element objects on
 * first use. It serves those objects by index, plus images and typefaces read from the same root.
 * mbAsset selects whether paths are asset paths or file paths.
 */
package com.ixvovo.ucam.modules.scene;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.ixvovo.ucam.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneTemplate extends Template {

    private JSONArray mJson = null;

    public SceneTemplate(String path) {
        super(path);
    }
    
    private void load() {
        if (mJson == null) {
            String json = loadConfigJson();
            try {
                // If the text does not parse, mJson stays null and the next call tries again.
                mJson = new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    public int getElementCount() {
        load();
        return mJson.length();
    }
    
    public JSONObject getElementJSON(int index) {
        load();
        // Returns null when index is outside the array or that entry is not an object.
        JSONObject jo = null;
        try {
            jo = mJson.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }
    
    public Bitmap getImage(String imgName) {
        // Joins root and name with '/', e.g. root scenes/a and name icon.png give
        // scenes/a/icon.png.
        String path = mRoot + '/' + imgName;
        return createBitmap(path);
    }
    
    public Typeface getTypeface(String name) {
        String path = mRoot + '/' + name;
        Typeface tf = mbAsset 
                ? Typeface.createFromAsset(AppConfig.getInstance().appContext.getAssets(), path)
                : Typeface.createFromFile(path);
        return tf;
    }
}
