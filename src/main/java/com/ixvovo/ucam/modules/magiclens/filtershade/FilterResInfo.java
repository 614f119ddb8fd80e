/*
 * Maps filter shader file names (strings ending in ".fs") to the Android drawable resource IDs
 * that each filter needs as textures, and answers per-filter questions for the rendering code. A
 * static initializer fills two maps once, when the class loads. One map holds filters with a
 * single drawable and the other holds filters with an ordered list of drawables; getDrawableID
 * checks the list map first, then wraps a single ID in a new one-element list, and throws for any
 * other name. A third map holds drawable names under generated keys and is empty until
 * initMangaFilterMap fills it. Separately, a list of mask IDs marks drawables to rotate, and four
 * filter names mark filters that need a touch view.
 */
package com.ixvovo.ucam.modules.magiclens.filtershade;

import com.ixvovo.ucam.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static, so every caller reads the same maps and no instance is needed; lookups
 * match on the string values below, never on the constant names.
 */
public class FilterResInfo {
    //no Filter
    public static final String FILTER_TYPE_NORMAL = "filter_001.fs";
    /**
     * THIN and FAT, together with CIRCLEBLUR and RECTBLUR, are the four names for which
     * isNeedTouchView returns true.
     */
    public static final String FILTER_TYPE_THIN = "filter_002_thin.fs";
    public static final String FILTER_TYPE_FAT = "filter_003_fat.fs";
    //night sky
    public static final String FILTER_TYPE_NIGHTVISION = "filter_017_nightvision.fs";
    
    /**
     * Not registered in either resource map, so this filter is treated as needing no texture.
     */
    public static final String FILTER_TYPE_SINGLECOLOR = "filter_029_singlecolor.fs";
    
    public static final String FILTER_TYPE_CIRCLEBLUR = "filter_033_circleblur.fs"; 
    public static final String FILTER_TYPE_RECTBLUR = "filter_034_rectblur.fs"; 
    
    /**
     * All ten INSTAGRAM_0 to INSTAGRAM_9 names map to the same lomocolor drawable in the static
     * initializer, so they share one texture resource.
     */
    public static final String FILTER_TYPE_INSTAGRAM_0= "filter_040_makeupinstagram0.fs";
    public static final String FILTER_TYPE_INSTAGRAM_1 = "filter_041_instagram1.fs";
    public static final String FILTER_TYPE_INSTAGRAM_2 = "filter_042_instagram2.fs";
    public static final String FILTER_TYPE_INSTAGRAM_3 = "filter_043_instagram3.fs";
    public static final String FILTER_TYPE_INSTAGRAM_4 = "filter_044_makeupinstagram4.fs";
    public static final String FILTER_TYPE_INSTAGRAM_5 = "filter_045_instagram5.fs";
    public static final String FILTER_TYPE_INSTAGRAM_6 = "filter_046_instagram6.fs";
    public static final String FILTER_TYPE_INSTAGRAM_7 = "filter_047_instagram7.fs";
    public static final String FILTER_TYPE_INSTAGRAM_8= "filter_048_makeupinstagram8.fs";
    public static final String FILTER_TYPE_INSTAGRAM_9 = "filter_049_instagram9.fs";   
    public static final String FILTER_TYPE_TOUCHMOSAIC = "filter_050_touchmosaic.fs";
    //filters from instagram  
    public static final String FILTER_TYPE_INSTAGRAM_AMARO = "filter_300_multires_amaro.fs";
    public static final String FILTER_TYPE_INSTAGRAM_BRANNAN = "filter_301_multires_brannan.fs";
    public static final String FILTER_TYPE_INSTAGRAM_EARLYBIRD = "filter_302_multires_earlybird.fs";
    public static final String FILTER_TYPE_INSTAGRAM_HEFE = "filter_303_multires_hefe.fs";
    public static final String FILTER_TYPE_INSTAGRAM_1977 = "filter_304_instagram1977.fs";  
    
    /**
     * Each of KWELL through HUDSON is registered in the list map, even KWELL and NASHVILLE, whose
     * lists hold a single drawable. That means getDrawableID hands back the stored list itself
     * rather than a fresh copy.
     */
    public static final String FILTER_TYPE_KWELL = "filter_306_kwell.fs";
    public static final String FILTER_TYPE_NASHVILLE = "filter_307_nashville.fs";
    public static final String FILTER_TYPE_RISE = "filter_308_rise.fs";
    public static final String FILTER_TYPE_SIERRA = "filter_309_sierra.fs";
    public static final String FILTER_TYPE_TOASTER = "filter_310_toaster.fs";
    public static final String FILTER_TYPE_VALENCIA = "filter_311_valencia.fs";
    public static final String FILTER_TYPE_WALDEN = "filter_312_walden.fs";
    public static final String FILTER_TYPE_XPRO = "filter_313_makeupxpro.fs";
    public static final String FILTER_TYPE_HUDSON = "filter_314_hudson.fs";
    
    /**
     * The numeric suffix in these constant names does not match the number in the file name
     * (AUTUMN_10 is "filter_088_autumn.fs"); only the string value is used as a key.
     */
    public static final String FILTER_TYPE_AUTUMN_10 = "filter_088_autumn.fs";
    public static final String FILTER_TYPE_RAINBOW_11 = "filter_089_makeuprainbow.fs";
    public static final String FILTER_TYPE_BLOOM_20 = "filter_090_bloom.fs";
    public static final String FILTER_TYPE_BRIGHT_22 = "filter_091_bright.fs";
    public static final String FILTER_TYPE_FLOWERINESS_12 = "filter_092_floweriness.fs";
    public static final String FILTER_TYPE_FLY_13 = "filter_093_fly.fs";
    public static final String FILTER_TYPE_LOTUS_14 = "filter_094_lotus.fs";       
    public static final String FILTER_TYPE_BLESS_15= "filter_095_bless.fs"; 
    public static final String FILTER_TYPE_SPARKLING_16 = "filter_096_sparkling.fs";  
    public static final String FILTER_TYPE_HOPE_17 = "filter_097_hope.fs";   
    public static final String FILTER_TYPE_HAPPY_18 = "filter_098_happy.fs";  
    public static final String FILTER_TYPE_CUTE_23 = "filter_100_cute.fs";
    public static final String FILTER_TYPE_GRAYSKETCH_25 = "filter_102_graysketch.fs";
    public static final String FILTER_TYPE_COLORPENCIL_26 = "filter_103_colorpencil.fs";
    public static final String FILTER_TYPE_DREAM = "filter_106_dream.fs";
    public static final String FILTER_TYPE_ITEM14 = "filter_item14.fs";
    public static final String FILTER_TYPE_ITEM17 = "filter_item17.fs";
    
    public static final String FILTER_MMO2_BREEZY = "filter_mmo2_breezy.fs";
    public static final String FILTER_DUSTY_04_SOFTLIGHT = "filter_dusty_04_softlight.fs";
    /**
     * The value contains "softLight" with a capital L. HashMap keys are case-sensitive, so callers
     * must pass exactly this spelling to find its drawable.
     */
    public static final String FILTER_DUSTY_03_SOFTLIGHT = "filter_dusty_03_softLight.fs";
    
    //abse
    public static final String FILTER_ABSE = "filter_makeupabao.fs";
    public static final String FILTER_ABSE_BRT40 = "filter_makeupbrightness40.fs";
    /**
     * Most scene names share drawables with an enhance counterpart. For example, SCENE_AUTO and
     * ENHANCE_AUTO are put with the very same list object, and SCENE_NIGHT and ENHANCE_NIGHT map
     * to the same single drawable.
     */
    public static final String FILTER_SCENE_AUTO = "filter_401_sceneauto.fs";
    public static final String FILTER_SCENE_NIGHT = "filter_402_scenenight.fs";
    public static final String FILTER_SCENE_BACKLIGHT = "filter_403_scenebacklight.fs";
    public static final String FILTER_SCENE_TEXT = "filter_404_scenetext.fs";
    public static final String FILTER_SCENE_LANDSCAPE = "filter_405_scenescene.fs";
    /**
     * FACE_FRONT has no texture entry, while FACE_BACK gets the two-element denoise list in the
     * static initializer.
     */
    public static final String FILTER_SCENE_FACE_FRONT = "filter_makeupnofilter.fs";
    public static final String FILTER_SCENE_FACE_BACK = "filter_makeup2nofilter.fs";

    /**
     * ENHANCE_AUTO, ENHANCE_COLD and ENHANCE_WARM all resolve to the same two-drawable list as
     * SCENE_AUTO.
     */
    public static final String FILTER_ENHANCE_AUTO = "filter_411_enhanceauto.fs";
    public static final String FILTER_ENHANCE_COLD = "filter_412_enhanceautocold.fs";
    public static final String FILTER_ENHANCE_WARM = "filter_413_enhanceautowarm.fs";
    public static final String FILTER_ENHANCE_BACKLIGHT = "filter_414_enhancebacklight.fs";
    public static final String FILTER_ENHANCE_NIGHT = "filter_415_enhancenight.fs";
    public static final String FILTER_ENHANCE_LANDSCAPE = "filter_416_enhancescene.fs";
    public static final String FILTER_ENHANCE_TEXT = "filter_417_enhancetext.fs";
    
    /**
     * Holds drawable names (strings, not IDs) under keys "filter_200_manga.fs_" followed by an
     * index. It starts empty, so isNeedMangaResourceTexture returns false and getDrawableName
     * returns null until initMangaFilterMap is called with frames.
     */
    private static HashMap<String, String> mMangaFilterMap = new HashMap<String, String>();
    /**
     * Filters that need exactly one drawable; getDrawableID copies the ID into a new list on every
     * call.
     */
    private static HashMap<String, Integer> mFilterMap = new HashMap<String, Integer>();
    /**
     * Filters that need an ordered list of drawables, kept in insertion order. getDrawableID
     * returns these stored lists themselves, so every caller and every key put with the same list
     * object sees the same instance.
     */
    private static HashMap<String, List<Integer>> mMultiResMap = new HashMap<String, List<Integer>>();
    /**
     * Drawable IDs, not filter names, for which isNeedRotateDrawable returns true; contains scans
     * the list linearly.
     */
    private static ArrayList<Integer> mRotateResMap = new ArrayList<Integer>();
    /**
     * Each VF filter is registered in the single-resource map with its own drawable.
     */
    public static final String FILTER_VF101 = "filter_vf101.fs";
    public static final String FILTER_VF103 = "filter_vf103.fs";
    public static final String FILTER_VF107 = "filter_vf107.fs";
    public static final String FILTER_VF120 = "filter_vf120.fs";
    public static final String FILTER_VF122 = "filter_vf122.fs";
    public static final String FILTER_VF133 = "filter_vf133.fs";
    public static final String FILTER_VF165 = "filter_vf165.fs";
    
    static {
        // Runs once when the class is first used, so every map below is filled before any static
        // method can read it.
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_0, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_1, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_2, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_3, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_4, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_5, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_6, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_7, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_8, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_9, R.drawable.res_instagram_lomocolor);
        mFilterMap.put(FILTER_TYPE_INSTAGRAM_1977, R.drawable.res_instagram1977);

        mFilterMap.put(FILTER_TYPE_NIGHTVISION, R.drawable.res_star);
        mFilterMap.put(FILTER_TYPE_AUTUMN_10, R.drawable.autumn_1);
        mFilterMap.put(FILTER_TYPE_RAINBOW_11, R.drawable.rainbow_1);
        mFilterMap.put(FILTER_TYPE_DREAM, R.drawable.dream_1);
        mFilterMap.put(FILTER_TYPE_ITEM14, R.drawable.texture_item_14);
        mFilterMap.put(FILTER_TYPE_ITEM17, R.drawable.texture_item_17);
        // Some keys are plain literals with no matching constant; a caller must pass the identical
        // string to get these drawables.
        mFilterMap.put("filter_darken.fs", R.drawable.res_darken);
        mFilterMap.put("filter_old.fs", R.drawable.res_old);
        mFilterMap.put("filter_greyscale.fs", R.drawable.res_greyscale);
        mFilterMap.put(FILTER_MMO2_BREEZY, R.drawable.mmo2_breezy);
        mFilterMap.put(FILTER_VF103, R.drawable.vf103);
        mFilterMap.put(FILTER_DUSTY_04_SOFTLIGHT, R.drawable.dusty04softlight);
        mFilterMap.put(FILTER_VF133, R.drawable.vf133);
        mFilterMap.put(FILTER_DUSTY_03_SOFTLIGHT, R.drawable.dusty03softlight);
        mFilterMap.put(FILTER_VF165, R.drawable.vf165);
        mFilterMap.put(FILTER_VF122, R.drawable.vf122);
        mFilterMap.put(FILTER_VF101, R.drawable.vf101);
        mFilterMap.put(FILTER_VF120, R.drawable.vf120);
        mFilterMap.put(FILTER_VF107, R.drawable.vf107);
        mFilterMap.put(FILTER_ABSE, R.drawable.abse);
        mFilterMap.put(FILTER_ABSE_BRT40, R.drawable.filter_abs_light);
        // These "magicfilter_" names reuse drawables already registered under the "filter_" names,
        // so both spellings resolve to the same resources.
        mFilterMap.put("magicfilter_048_instagram8.fs", R.drawable.res_instagram_lomocolor);
        mFilterMap.put("magicfilter_040_instagram0.fs", R.drawable.res_instagram_lomocolor);
        mFilterMap.put("magicfilter_089_rainbow0.fs", R.drawable.rainbow_1);
        mFilterMap.put("magicfilter_049_instagram9.fs", R.drawable.res_instagram_lomocolor);
        mFilterMap.put("magicfilter_043_instagram3.fs", R.drawable.res_instagram_lomocolor);
      
        // Refers to the private nested holder below; its constants are compile-time strings, so
        // the order of declaration does not matter here.
        mFilterMap.put(FILTER_MORE.FILTER_INKRED, R.drawable.inkel);
        mFilterMap.put(FILTER_MORE.FILTER_KABI, R.drawable.kabi_clut_before);
        mFilterMap.put(FILTER_MORE.FILTER_BRI2, R.drawable.lookup_bri_2);
        mFilterMap.put(FILTER_MORE.FILTER_CHAMPAGNE, R.drawable.lookup_champagne);
        mFilterMap.put(FILTER_MORE.FILTER_GRRED, R.drawable.lookup_green_red);
        mFilterMap.put(FILTER_MORE.FILTER_ICEBLUE, R.drawable.lookup_iceblue);
        mFilterMap.put(FILTER_MORE.FILTER_PINKBABY, R.drawable.lookup_pinkbaby);
        mFilterMap.put(FILTER_MORE.FILTER_PINKYLOVE, R.drawable.lookup_pinkylove);
        mFilterMap.put(FILTER_MORE.FILTER_SPOTLIGHT, R.drawable.lookup_spotlight);
        mFilterMap.put(FILTER_MORE.FILTER_SUGAR, R.drawable.lookup_surgargold);
        mFilterMap.put(FILTER_MORE.FILTER_VINTAGE, R.drawable.lookup_vintage_blue);
        mFilterMap.put("filter_enhance_balance.fs", R.drawable.filter_enhance_balance1);
        mFilterMap.put("filter_enhance_cold.fs", R.drawable.filter_enhance_cold1);
        mFilterMap.put("filter_food1.fs", R.drawable.filter_food1);
        // Scene and enhance variants of night and backlight map to the same drawable IDs.
        mFilterMap.put(FILTER_SCENE_NIGHT, R.drawable.res_402_night);
        mFilterMap.put(FILTER_SCENE_BACKLIGHT, R.drawable.res_403_backlight);
        mFilterMap.put(FILTER_ENHANCE_NIGHT, R.drawable.res_402_night);
        mFilterMap.put(FILTER_ENHANCE_BACKLIGHT, R.drawable.res_403_backlight);
        
        // The local list variable is reassigned to a new ArrayList before each group. Entries
        // therefore share a list only where the same list is put under several keys on purpose, as
        // at the scene/enhance groups.
        List<Integer> list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_denoise1);
        list.add(R.drawable.res_filter_denoise2);
        mMultiResMap.put(FILTER_SCENE_FACE_BACK, list);

        list = new ArrayList<Integer>();
        list.add(R.drawable.res_multires_amaro0);
        list.add(R.drawable.res_multires_amaro1);
        list.add(R.drawable.res_multires_amaro2);
        mMultiResMap.put(FILTER_TYPE_INSTAGRAM_AMARO, list);
      
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_mooncolor);  
        list.add(R.drawable.res_moonlight);
        mMultiResMap.put("filter_moon.fs", list);
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_timecolor);
        list.add(R.drawable.res_timelight);
        list.add(R.drawable.res_timescreen);
        mMultiResMap.put("filter_time.fs", list);
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_xpro0);
        list.add(R.drawable.res_filter_xpro1);
        // Holds the same two xpro drawables as FILTER_TYPE_XPRO further down, but in a separate
        // list object, so the two keys do not share an instance.
        mMultiResMap.put("magicfilter_313_xpro0.fs", list);
      
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_multires_brannan0);
        list.add(R.drawable.res_multires_brannan1);
        list.add(R.drawable.res_multires_brannan2);
        list.add(R.drawable.res_multires_brannan3);
        list.add(R.drawable.res_multires_brannan4);
        mMultiResMap.put(FILTER_TYPE_INSTAGRAM_BRANNAN, list);

        list = new ArrayList<Integer>();
        list.add(R.drawable.res_multires_earlybird0);
        list.add(R.drawable.res_multires_earlybird1);
        list.add(R.drawable.res_multires_earlybird2);
        list.add(R.drawable.res_multires_earlybird3);
        list.add(R.drawable.res_multires_earlybird4);
        mMultiResMap.put(FILTER_TYPE_INSTAGRAM_EARLYBIRD, list);              
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_multires_hefe0);
        list.add(R.drawable.res_multires_hefe1);
        list.add(R.drawable.res_multires_hefe2);
        list.add(R.drawable.res_multires_hefe3);
        list.add(R.drawable.res_multires_hefe4);
        mMultiResMap.put(FILTER_TYPE_INSTAGRAM_HEFE, list);

        // Although only one drawable is listed, this goes into the list map, so getDrawableID
        // returns this stored list and not a new one.
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_kelvin);
        mMultiResMap.put(FILTER_TYPE_KWELL, list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_nashville);
        mMultiResMap.put(FILTER_TYPE_NASHVILLE, list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_rise0);
        list.add(R.drawable.res_filter_rise1);
        list.add(R.drawable.res_filter_rise2);
        mMultiResMap.put(FILTER_TYPE_RISE, list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_sierra0);
        list.add(R.drawable.res_filter_sierra1);
        list.add(R.drawable.res_filter_sierra2);
        mMultiResMap.put(FILTER_TYPE_SIERRA, list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_toaster0);
        list.add(R.drawable.res_filter_toaster1);
        list.add(R.drawable.res_filter_toaster2);
        list.add(R.drawable.res_filter_toaster3);
        list.add(R.drawable.res_filter_toaster4);
        mMultiResMap.put(FILTER_TYPE_TOASTER, list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_valencia0);
        list.add(R.drawable.res_filter_valencia1);
        mMultiResMap.put(FILTER_TYPE_VALENCIA, list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_walden0);
        list.add(R.drawable.res_filter_walden1);
        mMultiResMap.put(FILTER_TYPE_WALDEN, list);
      
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_xpro0);
        list.add(R.drawable.res_filter_xpro1);
        mMultiResMap.put(FILTER_TYPE_XPRO, list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_filter_hudson0);
        list.add(R.drawable.res_filter_hudson1);
        list.add(R.drawable.res_filter_hudson2);
        mMultiResMap.put(FILTER_TYPE_HUDSON, list);
        
        // One list object is stored under four keys. Changing the list returned for any of them
        // would change what all four return.
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_401_autolight);
        list.add(R.drawable.res_401_autocontrast);
        mMultiResMap.put(FILTER_SCENE_AUTO, list);
        mMultiResMap.put(FILTER_ENHANCE_AUTO, list);
        mMultiResMap.put(FILTER_ENHANCE_COLD, list);
        mMultiResMap.put(FILTER_ENHANCE_WARM, list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_404_text);
        list.add(R.drawable.res_404_textcontrast);
        mMultiResMap.put(FILTER_SCENE_TEXT, list);
        mMultiResMap.put(FILTER_ENHANCE_TEXT, list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.res_405_scene);
        list.add(R.drawable.res_405_autocontrast);
        mMultiResMap.put(FILTER_SCENE_LANDSCAPE, list);
        mMultiResMap.put(FILTER_ENHANCE_LANDSCAPE, list);
        
        // Each "af_curve" filter gets four IDs in a fixed order, two curves of its own followed by
        // the shared curve3 and vignette drawables.
        list = new ArrayList<Integer>();
        list.add(R.drawable.curve1_ember);
        list.add(R.drawable.curve2_ember);
        list.add(R.drawable.curve3);
        list.add(R.drawable.vignette);
        mMultiResMap.put("filter_af_curve_ember.fs", list); 
        list = new ArrayList<Integer>();
        list.add(R.drawable.curve1_hedge);
        list.add(R.drawable.curve2_hedge);
        list.add(R.drawable.curve3);
        list.add(R.drawable.vignette);
        mMultiResMap.put("filter_af_curve_hedge.fs", list);
        list = new ArrayList<Integer>();
        list.add(R.drawable.curve1_bay);
        list.add(R.drawable.curve2_bay);
        list.add(R.drawable.curve3);
        list.add(R.drawable.vignette);
        mMultiResMap.put("filter_af_curve_bay.fs", list);
        list = new ArrayList<Integer>();
        list.add(R.drawable.curve1_schude);
        list.add(R.drawable.curve2_schude);
        list.add(R.drawable.curve3);
        list.add(R.drawable.vignette);
        mMultiResMap.put("filter_af_curve_schude.fs", list);
        list = new ArrayList<Integer>();
        list.add(R.drawable.nostralgia_curve1);
        list.add(R.drawable.nostralgia_curve2);
        list.add(R.drawable.nostralgia_curve3);
        mMultiResMap.put("filter_nostralgia.fs", list);
        list = new ArrayList<Integer>();
        list.add(R.drawable.popstar_curve1);
        list.add(R.drawable.popstar_curve2);
        mMultiResMap.put("filter_popstar.fs", list);
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_enhance_auto1);
        list.add(R.drawable.filter_enhance_auto2);
        // This literal key differs from FILTER_ENHANCE_AUTO ("filter_411_enhanceauto.fs"), so the
        // two names resolve to different drawable pairs.
        mMultiResMap.put("filter_enhance_auto.fs", list);       
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_enhance_night1);
        list.add(R.drawable.filter_enhance_night2);
        mMultiResMap.put("filter_enhance_night.fs", list);    
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_enhance_indoor1);
        list.add(R.drawable.filter_enhance_indoor2);
        mMultiResMap.put("filter_enhance_indoor.fs", list);
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_enhance_warm1);
        list.add(R.drawable.filter_enhance_warm2);
        mMultiResMap.put("filter_enhance_warm.fs", list);             
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_enhance_cool1);
        list.add(R.drawable.filter_enhance_cool2);
        mMultiResMap.put("filter_enhance_cool.fs", list); 
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_enhance_inverse1);
        list.add(R.drawable.filter_enhance_inverse2);
        mMultiResMap.put("filter_enhance_inverse.fs", list);  
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_enhance_intense1);
        list.add(R.drawable.filter_enhance_intense2);
        mMultiResMap.put("filter_enhance_intense.fs", list); 
                
        // Each "filter_lockNNN" list ends with a mask drawable (filter_lock003_03 in the third
        // case). Those final entries are exactly the IDs added to mRotateResMap below.
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_lock001_curve0);
        list.add(R.drawable.filter_lock001_mask);
        mMultiResMap.put("filter_lock001.fs", list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_lock002_curve0);
        list.add(R.drawable.filter_lock002_curve1);
        list.add(R.drawable.filter_lock002_mask);
        mMultiResMap.put("filter_lock002.fs", list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_lock003_curve0);
        list.add(R.drawable.filter_lock003_curve1);
        list.add(R.drawable.filter_lock003_03);
        mMultiResMap.put("filter_lock003.fs", list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_lock004_curve0);
        list.add(R.drawable.filter_lock004_curve1);
        list.add(R.drawable.filter_lock004_curve2);
        list.add(R.drawable.filter_lock004_mask);
        mMultiResMap.put("filter_lock004.fs", list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_lock005_curve0);
        list.add(R.drawable.filter_lock005_curve1);
        list.add(R.drawable.filter_lock005_curve2);
        list.add(R.drawable.filter_lock005_curve3);
        list.add(R.drawable.filter_lock005_mask);
        mMultiResMap.put("filter_lock005.fs", list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_lock006_curve0);
        list.add(R.drawable.filter_lock006_curve1);
        list.add(R.drawable.filter_lock006_curve2);
        list.add(R.drawable.filter_lock006_curve3);
        list.add(R.drawable.filter_lock006_mask);
        mMultiResMap.put("filter_lock006.fs", list);
        
        list = new ArrayList<Integer>();
        list.add(R.drawable.filter_lock007_curve0);
        list.add(R.drawable.filter_lock007_curve1);
        list.add(R.drawable.filter_lock007_curve2);
        list.add(R.drawable.filter_lock007_curve3);
        list.add(R.drawable.filter_lock007_mask);
        mMultiResMap.put("filter_lock007.fs", list);
        
        mRotateResMap.clear();
        // Seven IDs, one per lock filter, each the last element of that filter's list;
        // isNeedRotateDrawable returns true for these drawables and no others.
        mRotateResMap.add(R.drawable.filter_lock001_mask);
        mRotateResMap.add(R.drawable.filter_lock002_mask);
        mRotateResMap.add(R.drawable.filter_lock003_03);
        mRotateResMap.add(R.drawable.filter_lock004_mask);
        mRotateResMap.add(R.drawable.filter_lock005_mask);
        mRotateResMap.add(R.drawable.filter_lock006_mask);
        mRotateResMap.add(R.drawable.filter_lock007_mask);
        
    }
    
    /**
     * Holds the lookup-filter names registered above. Being private, these constants are not
     * reachable from outside, so other code must pass the literal strings.
     */
    private static final class FILTER_MORE {
       public static  final String FILTER_INKRED = "filter_lookup.fs";
       public static  final String FILTER_KABI = "filter_kabi_clut_before.fs";
       public static  final String FILTER_BRI2 = "filter_lookup_bri_2.fs";
       public static  final String FILTER_CHAMPAGNE = "filter_lookup_champagne.fs";
       public static  final String FILTER_GRRED = "filter_lookup_green_red.fs";
       public static  final String FILTER_ICEBLUE = "filter_lookup_iceblue.fs";
       public static  final String FILTER_PINKBABY = "filter_lookup_pinkbaby.fs";
       public static  final String FILTER_PINKYLOVE = "filter_lookup_pinkylove.fs";
       public static  final String FILTER_SPOTLIGHT = "filter_lookup_spotlight.fs";
       public static  final String FILTER_SUGAR = "filter_lookup_surgargold.fs";
       public static  final String FILTER_VINTAGE = "filter_lookup_vintage_blue.fs";
    }
    
    /**
     * Replaces the whole content of the name map: old entries are removed first, so frames from an
     * earlier call do not survive. The key for index i is "filter_200_manga.fs_" plus i. For
     * example, frames {"a","b"} yields "filter_200_manga.fs_0" to "a" and "filter_200_manga.fs_1"
     * to "b". A null array leaves the map empty, and null elements are stored as null values.
     */
    public static void initMangaFilterMap(String[] frames){
        if(mMangaFilterMap == null){
            mMangaFilterMap = new HashMap<String,String>();
        }else{
            mMangaFilterMap.clear();
        }
        if(frames != null){
            for(int i=0;i<frames.length;i++){
                // Builds the key fresh for each index, so each entry gets its own prefix plus
                // decimal index, with no leftover characters from the previous iteration.
                StringBuffer filter = new StringBuffer("filter_200_manga.fs_");
                filter.append(i);
                mMangaFilterMap.put(filter.toString(), frames[i]);
            }
        }
    }
    
    /**
     * True exactly when getDrawableID would return rather than throw, since it checks the same two
     * maps. Names in the manga map are not considered here.
     */
    public static boolean isNeedResourceTexture(String effectid){
        return mFilterMap.containsKey(effectid) || mMultiResMap.containsKey(effectid);
    }
    
    /**
     * Reflects only the last initMangaFilterMap call. For example, "filter_200_manga.fs_2" is true
     * only if that call had at least three frames.
     */
    public static boolean isNeedMangaResourceTexture(String effectid){
        return mMangaFilterMap.containsKey(effectid);
    }
    
    /**
     * Returns the stored drawable name for a generated key, or null when the key is absent, as
     * HashMap.get does.
     */
    public static String getDrawableName(String effectid){
        return mMangaFilterMap.get(effectid);
    }
    
    /**
     * The list map is checked first, so if a name were present in both maps its list would win.
     */
    public static List<Integer> getDrawableID(String effectid){
        List<Integer> resIDs = null;
        if(mMultiResMap.containsKey(effectid)){
            resIDs = mMultiResMap.get(effectid);
        }else if(mFilterMap.containsKey(effectid)) {
            // A new one-element list is built on each call, so a caller may modify it without
            // touching the map, unlike the stored lists returned from the branch above.
            resIDs = new ArrayList<Integer>();
            resIDs.add(mFilterMap.get(effectid));
        }else {
            // Unchecked exception for names with no resources; callers can avoid it by calling
            // isNeedResourceTexture first.
            throw new RuntimeException("The effect "+effectid+" has no resource!");
        }
        return resIDs;
    }
    
    /**
     * The int is boxed and compared with Integer.equals, so matching is by value. For example,
     * passing R.drawable.filter_lock001_mask returns true.
     */
    public static boolean isNeedRotateDrawable(int drawableId){
        return mRotateResMap.contains(Integer.valueOf(drawableId));
    }
    
    /**
     * The constants are the receivers of equals, so a null effectid returns false instead of
     * throwing.
     */
    public static boolean isNeedTouchView(String effectid){
        return FILTER_TYPE_THIN.equals(effectid) || FILTER_TYPE_FAT.equals(effectid) ||
                FILTER_TYPE_CIRCLEBLUR.equals(effectid) || FILTER_TYPE_RECTBLUR.equals(effectid);
    }
}
