/*
 * Loads shader source pairs from the assets folder and turns them into FilterShader objects. The
 * constructor lists the folder once and splits the names into a vertex list and a fragment list,
 * which every later lookup relies on. Each fragment file is paired with the same-named .vs file,
 * or with the first listed vertex file when there is no match. Sources for FilterShader objects go
 * through the native decrypt step, while getShaderString stores the raw text in static fields of
 * NormalModule.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.ixvovo.ucam.jni.ImageProcessJni;
import com.ixvovo.ucam.modules.NormalModule;
import com.ixvovo.ucam.variant.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class ImportShaders {


    /**
     * Asset subfolder holding every shader file; each open call puts it in front of the file name.
     */
    private final String SHADER_PATH = "magiclens";
    private final String SHADER_YUV2RGB = "yuv2rgb";
    private final String SHADER_VA = "aPosition";
    private final String SHADER_FA = "aTextureCoord";
    private static final String TAG = "ImportShaders";

    private AssetManager mAssetManager;
    private ArrayList<String> mFSArrays = new ArrayList<String>();
    private ArrayList<String> mVSArrays = new ArrayList<String>();

    private FilterShader mYuv2RGBShader = null;
    private HashMap<String, FilterShader> mMapFilterShaders = new HashMap<String, FilterShader>();


    public ImportShaders(Context context) {
        mAssetManager = context.getAssets();
        try {
            // If listing fails, the exception is printed and both lists stay empty, so later
            // lookups keep the .vs name derived from the fragment file.
            String[] arrFileNames = mAssetManager.list(SHADER_PATH);
            getVsAndFsNames(arrFileNames);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }
    
    /**
     * Returns the text after the last underscore, up to that part's first dot; for example
     * fx_warm.fs gives warm. That last part must contain a dot, since indexOf would return -1 and
     * substring would throw.
     */
    private String getLensName(String filterName){
        String[] strtemp = filterName.split("_");
        if (strtemp == null ) return null;
        strtemp[strtemp.length-1] = strtemp[strtemp.length-1].substring(0, strtemp[strtemp.length-1].indexOf("."));
        return strtemp[strtemp.length-1];
    }
    
    public void getShaderString(String effectsName){
        // Does nothing when the full-size build switch is off.
        if(!Build.UCAM_FULL_SIZE.isOff()){
            String fsfilename = null;
            String vsfilename = null;
            fsfilename = effectsName;
            vsfilename = effectsName.replace(".fs", ".vs");
            // Without a same-named vertex file, the first listed one is used; with an empty list,
            // the derived name is kept.
            if (!mVSArrays.contains(vsfilename) && mVSArrays.size() > 0) {
                vsfilename = mVSArrays.get(0);
            }
            try {
                // Stores the text exactly as read, with no decrypt step, unlike getFilterShader
                // and getShaderList.
                NormalModule.mMagiclensFragmengShader = getOrginStringFromFile(mAssetManager.open(SHADER_PATH + "/" + fsfilename));
                NormalModule.mMagiclensVetexShader = getOrginStringFromFile(mAssetManager.open(SHADER_PATH + "/" + vsfilename));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public FilterShader getFilterShader(String effectsName, String parentName){
        String strVS = null, strFS = null;
        String fsfilename = null;
        String vsfilename = null;
        
        FilterShader filterShader = null;
        fsfilename = effectsName;
        vsfilename = effectsName.replace(".fs", ".vs");
        if (!mVSArrays.contains(vsfilename) && mVSArrays.size() > 0) {
            vsfilename = mVSArrays.get(0);
        }
        
        try {
            // If either open fails, the exception is printed and a null source is still passed on
            // to createShader, whose result is checked below.
            strFS = getStringFromFile(mAssetManager.open(SHADER_PATH + "/" + fsfilename));
            strVS = getStringFromFile(mAssetManager.open(SHADER_PATH + "/" + vsfilename));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
        // The lens name comes from the fragment file name; parentName is passed through unchanged.
        filterShader = FilterUtil.createShader(strVS, strFS, SHADER_VA, SHADER_FA, getLensName(fsfilename), parentName);
        if(filterShader == null) {
            Log.v(TAG, "create shader failed! file: "+fsfilename);
        }
        
        return filterShader;
    }
    
    public ArrayList<FilterShader> getShaderList() {

        ArrayList<FilterShader> shaders = new ArrayList<FilterShader>();
        String strVS = null , strFS = null;
        String fsfilename = null;
        String vsfilename = null;
        // The try wraps the whole loop, so one unreadable file stops the loop and returns only the
        // shaders built before it.
        try {
            for (String filename : mFSArrays){
                fsfilename = filename;
                vsfilename = filename.replace(".fs", ".vs");
                if (!mVSArrays.contains(vsfilename) && mVSArrays.size() > 0) {
                    vsfilename = mVSArrays.get(0);
                }
                strFS = getStringFromFile(mAssetManager.open(SHADER_PATH + "/" + fsfilename));
                strVS = getStringFromFile(mAssetManager.open(SHADER_PATH + "/" + vsfilename));
                
                // Here the fragment file name itself serves as the parent name.
                FilterShader shader = FilterUtil.createShader(strVS, strFS, SHADER_VA, SHADER_FA, getLensName(filename), filename);
                if(shader == null) {
                    Log.v(TAG, "create shader failed! file: "+fsfilename);
                }else{
                    shaders.add(shader);
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return shaders;
    }

    public String getStringFromFile(InputStream ins) {
        String tempText = null;
        String strContent = null;
        
        tempText = getOrginStringFromFile(ins);
       
        try {
            // Any exception from decryption is printed and null is returned.
            strContent = ImageProcessJni.decrypt(tempText); //解密
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strContent;
    }
    
    /**
     * Joins lines with no separator, because readLine drops line ends; an empty stream gives an
     * empty string, and a read error stops reading and returns the text gathered so far.
     */
    public String getOrginStringFromFile(InputStream ins) {
        String tempText = "";
        BufferedReader bufferreader = new BufferedReader(new InputStreamReader(
                ins));
        String bufferLine = null;
        try {
            while ((bufferLine = bufferreader.readLine()) != null) {
                tempText += bufferLine;
            }
        } catch (IOException ex) {
        }
        return tempText;
    }

    /**
     * Any name containing .vs goes to the vertex list and every other name to the fragment list.
     * The yuv2rgb pair is removed from both lists, so it never appears in getShaderList.
     */
    private void getVsAndFsNames(String arrFileNames[]) {
        for (int index = 0; index < arrFileNames.length; index++) {
            String strTemp = arrFileNames[index];
            if (strTemp.contains(".vs")) {
                mVSArrays.add(strTemp);
            }else{
                mFSArrays.add(strTemp);
            }
            
            mVSArrays.remove(SHADER_YUV2RGB + ".vs");
            mFSArrays.remove(SHADER_YUV2RGB + ".fs");
        }
    }

    public FilterShader createYUV2RGBShader() {
        return null;
    }
}
