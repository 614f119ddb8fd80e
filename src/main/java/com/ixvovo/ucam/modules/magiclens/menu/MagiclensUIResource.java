/*
 * Builds the lists of filter menu entries for the magic-lens screen, seeds them from hard-coded
 * defaults and keeps them in SharedPreferences so that later launches reload the stored copies. A
 * single instance, from getInstance, holds every list as lazily filled fields: the init methods
 * must run before getLikedList, getMagiclensShowedList or getMangaShowItems return anything but
 * null. Each ShaderItem is stored as a JSON string under a key prefix followed by its list index,
 * beside an integer count key. Device model and GPU renderer checks drop some effects from the
 * default lists. The renderer check may briefly start a GL process to read the renderer name.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.util.SparseArray;

import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.modules.magiclens.glprocess.CaptureDataProcess;
import com.ixvovo.ucam.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片文字动态切换逻辑处理
 */
public class MagiclensUIResource {

    /**
     * Suffix joined into every liked-list key below. Changing it points every read at keys that
     * hold nothing, so each stored count reads as 0 and the init methods reseed their lists from
     * the defaults.
     */
    private static final String CATE_DATE = "150806C_";

    /**
     * Key for the total item count of the showed list. Only initMagiclensShowedList writes it, and
     * only when no positive value is stored yet.
     */
    private static final String MAGICLENS_NUMBER = "Magiclens_Number";

    /**
     * Count keys end in "COUNT" while item keys end in a decimal index (see LIKED_CATE1 and the
     * others), so a list's count and its entries can never share a key.
     */
    private static final String LIKED_COUNT_CATE1 = "Magiclens_Liked_01"
            + CATE_DATE + "COUNT";
    private static final String LIKED_COUNT_CATE2 = "Magiclens_Liked_02"
            + CATE_DATE + "COUNT";
    private static final String LIKED_COUNT_CATE3 = "Magiclens_Liked_03"
            + CATE_DATE + "COUNT";
    private static final String LIKED_COUNT_FILTERLIST = "Magiclens_Liked_FilterList"
            + CATE_DATE + "COUNT";
    private static final String LIKED_COUNT_FOODFILTERLIST = "Magiclens_Liked_FoodFilterList"
            + CATE_DATE + "COUNT";
    private static final String LIKED_COUNT_GAOXIAOFILTERLIST = "Magiclens_Liked_GaoxiaoFilterList"
            + CATE_DATE + "COUNT";

    /**
     * Item key prefixes: the item at index i of a list is stored as JSON under the prefix followed
     * by i. For example, index 3 of category 1 is kept under LIKED_CATE1 + "3".
     */
    private static final String LIKED_CATE1 = "Magiclens_Liked_01" + CATE_DATE;
    private static final String LIKED_CATE2 = "Magiclens_Liked_02" + CATE_DATE;
    private static final String LIKED_CATE3 = "Magiclens_Liked_03" + CATE_DATE;
    private static final String LIKED_FILTERLIST = "Magiclens_Liked_FilterList"
            + CATE_DATE;
    private static final String LIKED_FOODFILTERLIST = "Magiclens_Liked_FoodFilterList"
            + CATE_DATE;
    private static final String LIKED_GAOXIAOFILTERLIST = "Magiclens_Liked_GaoxiaoFilterList"
            + CATE_DATE;

    /**
     * Count of stored showed items. It is kept apart from the entries, and saving or removing an
     * entry never changes it.
     */
    private static final String SHOWED_COUNT = "Magiclens_Showed_COUNT";

    /**
     * Prefix for showed-list entries: index 4 is stored under "Magiclens_Showed_4". Index keys are
     * all digits after the prefix, so they cannot clash with SHOWED_COUNT.
     */
    private static final String SHOWED = "Magiclens_Showed_";

    /**
     * Created on the first getInstance call. Every list field below is state of this one object,
     * so all callers share the same lists.
     */
    private static MagiclensUIResource mInstance = null;

    /**
     * Built once by initMagiclensShowedList and null until then.
     */
    private ArrayList<ShaderItem> mShowedItemList;
    /**
     * Rebuilt by each initMangaList call that gets a non-null array.
     */
    private ArrayList<ShaderItem> defaultMangaItems;
    /**
     * Working lists returned by getLikedList for ids 1, 2 and 3. Each is null until initLikedList
     * fills it, and refreshSharedPreferenceItems sets one back to null to force a reload.
     */
    private ArrayList<ShaderItem> currentCategoryListCate1;
    private ArrayList<ShaderItem> currentCategoryListCate2;
    private ArrayList<ShaderItem> currentCategoryListCate3;
    /**
     * Working lists for ids -1, -2 and -3. Each is filled once by its own init method and never
     * reset here.
     */
    private ArrayList<ShaderItem> currentFilterList;
    private ArrayList<ShaderItem> currentFoodFilterList;
    private ArrayList<ShaderItem> currentGaoxiaoFilterList;
    /**
     * Cached default lists, each built on first request. A working list seeded from a default
     * holds the same ShaderItem objects (addAll copies references), so changing an item's mLocked
     * there also changes the cached default.
     */
    private ArrayList<ShaderItem> defaultLikedItemsFilterList;
    private ArrayList<ShaderItem> defaultLikedItemsFoodFilterList;
    private ArrayList<ShaderItem> defaultLikedItemsGaoxiaoFilterList;
    private ArrayList<ShaderItem> defaultLikedItemsCate1;
    private ArrayList<ShaderItem> defaultLikedItemsCate2;
    private ArrayList<ShaderItem> defaultLikedItemsCate3;
    private SparseArray<ArrayList<ShaderItem>> mArr = new SparseArray<ArrayList<ShaderItem>>();
    /**
     * Renderer name cached by getGPUinfoByGL. It stays null until a query returns a non-null
     * value.
     */
    String mGPUrenderer = null;

    /**
     * One menu entry. rStringName is the identity used by equals, and so by every contains check.
     * mStringValue holds the shader value, a ".fs" name in the default lists. rIconName names the
     * icon, selectedIndex is the entry's position in its default list or -1, and mLocked marks a
     * locked entry.
     */
    public static class ShaderItem {
        public String rStringName;
        public String mStringValue;
        public String rIconName;
        public int selectedIndex;
        public boolean mLocked;

        /**
         * Full constructor used by jsonToShaderItem and by the lock entries of category 2. It is
         * the only constructor shown that sets mLocked.
         */
        public ShaderItem(String stringName, String stringValue,
                String iconName, int index, boolean mL) {
            this.rStringName = stringName;
            this.mStringValue = stringValue;
            this.rIconName = iconName;
            this.selectedIndex = index;
            this.mLocked = mL;
        }

        /**
         * mLocked keeps the field default of false.
         */
        public ShaderItem(String stringName, String stringValue,
                String iconName, int index) {
            this.rStringName = stringName;
            this.mStringValue = stringValue;
            this.rIconName = iconName;
            this.selectedIndex = index;
        }

        /**
         * selectedIndex becomes -1, which is the value every getUnLikedItems entry carries.
         */
        public ShaderItem(String stringName, String stringValue, String iconName) {
            this(stringName, stringValue, iconName, -1);
        }

        /**
         * Icon name becomes the empty string and selectedIndex -1.
         */
        public ShaderItem(String stringName, String stringValue) {
            this(stringName, stringValue, "");
        }

        /**
         * Equality compares rStringName alone. Two items with the same name but different shaders
         * are equal, and an item whose name is null equals nothing, not even itself. An argument
         * that is not a ShaderItem throws ClassCastException.
         */
        public boolean equals(Object object) {
            if (object == null || this.rStringName == null) {
                return false;
            }
            ShaderItem item = (ShaderItem) object;
            return this.rStringName.equals(item.rStringName);
        }

        /**
         * Debug text, for example "[ rStringName=a , mStringValue=b.fs , rIconName=c ,
         * selectedIndex=0 , mLocked=false ]".
         */
        public String print() {
            StringBuffer buf = new StringBuffer();
            buf.append("[ ");
            buf.append("rStringName=");
            buf.append(this.rStringName);
            buf.append(" , mStringValue=");
            buf.append(this.mStringValue);
            buf.append(" , rIconName=");
            buf.append(this.rIconName);
            buf.append(" , selectedIndex=");
            buf.append(this.selectedIndex);
            buf.append(" , mLocked=");
            buf.append(this.mLocked);
            buf.append(" ]");
            return buf.toString();
        }

        /**
         * Delegates to print so that logging and string concatenation show every field.
         */
        public String toString() {
            return print();
        }

        /**
         * The JSON keys match the ones jsonToShaderItem reads, so a stored item round-trips.
         * org.json drops a key whose value is null. A null string field is therefore missing from
         * the stored text, reading it back throws, and readShaderItem returns null for that entry.
         */
        public String toJson() throws JSONException {
            JSONObject jobj = new JSONObject();
            jobj.put("rStringName", this.rStringName);
            jobj.put("mStringValue", this.mStringValue);
            jobj.put("rIconName", this.rIconName);
            jobj.put("selectedIndex", this.selectedIndex);
            jobj.put("mLocked", this.mLocked);
            return jobj.toString();
        }
    }

    /**
     * 滤镜列表的ID
     */
    public static final int FILTERID = -1;
    /**
     * 美食滤镜列表的ID
     */
    public static final int FOODID = -2;
    /**
     * 搞笑滤镜列表的ID
     */
    public static final int GAOXIAO = -3;

    /**
     * Private so that instances come only from getInstance.
     */
    private MagiclensUIResource() {
    }

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static MagiclensUIResource getInstance() {
        if (mInstance == null) {
            mInstance = new MagiclensUIResource();
        }
        return mInstance;
    }

    private void init() {
    }

    /**
     * 加载manga的模式的列表文字
     * 
     * @param mText
     */
    public void initMangaList(final String[] mText) {
        // A null array leaves any existing manga list untouched. Otherwise the list is created or
        // cleared before it is refilled, so repeated calls do not pile up entries.
        if (mText != null) {
            if (defaultMangaItems == null) {
                defaultMangaItems = new ArrayList<ShaderItem>();
            } else {
                defaultMangaItems.clear();
            }
            // Each entry gets the value "filter_200_manga.fs_" followed by its index. A
            // three-element array gives values ending in _0, _1 and _2, with icons taken from the
            // array. All entries share one rStringName, so equals treats them as equal to each
            // other.
            for (int i = 0; i < mText.length; i++) {
                StringBuffer filter = new StringBuffer();
                filter.append("filter_200_manga.fs_");
                filter.append(i);
                defaultMangaItems.add(new ShaderItem("text_magiclens_manga01",
                        filter + "", mText[i], 0));
            }
        }
    }

    /**
     * 初始化滤镜喜爱列表
     * 
     * @param sp
     */
    public void initFilterLinkedList(final SharedPreferences sp) {
        // Runs only while the list is null, so the filter list is loaded once per instance. Later
        // calls do nothing even if the stored data changes.
        if (currentFilterList == null) {
            currentFilterList = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp,
                    LIKED_COUNT_FILTERLIST);
            // getInt returns 0 for a missing key, so 0 or less means nothing is stored yet. In
            // that case the defaults are copied in and then persisted.
            if (len <= 0) {
                currentFilterList
                        .addAll(0, getFilterListLikedItems());
                // The count is written before the items. If an item write then fails, the stored
                // count can be larger than the number of readable entries, which the read branch
                // tolerates by skipping them.
                saveSharedPreferencesLikedCount(sp, currentFilterList.size(),
                        LIKED_COUNT_FILTERLIST);
                ShaderItem item;
                for (int i = 0; i < currentFilterList.size(); i++) {
                    item = currentFilterList.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item,
                                LIKED_FILTERLIST);
                    }
                }
            } else {
                // Reads exactly len indexes. A missing or unparsable entry comes back null and is
                // skipped, so the list can end up shorter than len; the stored count is not
                // corrected.
                for (int i = 0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i,
                            LIKED_FILTERLIST);
                    if (item != null) {
                        currentFilterList.add(item);
                    }
                }
            }
        }
    }

    /**
     * 初始化美食喜爱列表
     * 
     * @param sp
     */
    public void initFoodFilterLinkedList(final SharedPreferences sp) {
        // Same seed-or-load pattern as initFilterLinkedList, using the food keys. On a first run
        // this seeds the single default food entry.
        if (currentFoodFilterList == null) {
            currentFoodFilterList = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp,
                    LIKED_COUNT_FOODFILTERLIST);
            if (len <= 0) {
                currentFoodFilterList
                        .addAll(0, getFoodFilterListLikedItems());
                saveSharedPreferencesLikedCount(sp,
                        currentFoodFilterList.size(),
                        LIKED_COUNT_FOODFILTERLIST);
                ShaderItem item;
                for (int i = 0; i < currentFoodFilterList.size(); i++) {
                    item = currentFoodFilterList.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item,
                                LIKED_FOODFILTERLIST);
                    }
                }
            } else {
                for (int i = 0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i,
                            LIKED_FOODFILTERLIST);
                    if (item != null) {
                        currentFoodFilterList.add(item);
                    }
                }
            }
        }
    }

    /**
     * 初始化搞笑系列喜爱列表
     * 
     * @param sp
     */
    public void initGaoxiaoFilterLinkedList(final SharedPreferences sp) {
        // Same seed-or-load pattern using the gaoxiao keys. Which defaults get seeded depends on
        // the device checks inside getGaoxiaoFilterListLikedItems.
        if (currentGaoxiaoFilterList == null) {
            currentGaoxiaoFilterList = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp,
                    LIKED_COUNT_GAOXIAOFILTERLIST);
            if (len <= 0) {
                currentGaoxiaoFilterList.addAll(0,
                        getGaoxiaoFilterListLikedItems());
                saveSharedPreferencesLikedCount(sp,
                        currentGaoxiaoFilterList.size(),
                        LIKED_COUNT_GAOXIAOFILTERLIST);
                ShaderItem item;
                for (int i = 0; i < currentGaoxiaoFilterList.size(); i++) {
                    item = currentGaoxiaoFilterList.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item,
                                LIKED_GAOXIAOFILTERLIST);
                    }
                }
            } else {
                for (int i = 0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i,
                            LIKED_GAOXIAOFILTERLIST);
                    if (item != null) {
                        currentGaoxiaoFilterList.add(item);
                    }
                }
            }
        }
    }

    /**
     * 初始化喜爱列表
     * 
     * @param sp
     */
    public void initLikedList(final SharedPreferences sp) {
        // Each of the three categories is checked on its own. A category that is already loaded is
        // left as it is, and only null ones are seeded or read from preferences.
        if (currentCategoryListCate1 == null) {
            currentCategoryListCate1 = new ArrayList<ShaderItem>();
            // Count key for category 1. With no stored count, getLikedItems(1) supplies the nine
            // defaults.
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE1);
            if (len <= 0) {
                currentCategoryListCate1.addAll(0, getLikedItems(1));
                saveSharedPreferencesLikedCount(sp,
                        currentCategoryListCate1.size(), LIKED_COUNT_CATE1);
                ShaderItem item;
                for (int i = 0; i < currentCategoryListCate1.size(); i++) {
                    item = currentCategoryListCate1.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item,
                                LIKED_CATE1);
                    }
                }
            } else {
                for (int i = 0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i,
                            LIKED_CATE1);
                    if (item != null) {
                        currentCategoryListCate1.add(item);
                    }
                }
            }
        }
        // Category 2 follows the same steps using its own count and item keys.
        if (currentCategoryListCate2 == null) {
            currentCategoryListCate2 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE2);
            if (len <= 0) {
                currentCategoryListCate2.addAll(0, getLikedItems(2));
                saveSharedPreferencesLikedCount(sp,
                        currentCategoryListCate2.size(), LIKED_COUNT_CATE2);
                ShaderItem item;
                for (int i = 0; i < currentCategoryListCate2.size(); i++) {
                    item = currentCategoryListCate2.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item,
                                LIKED_CATE2);
                    }
                }
            } else {
                for (int i = 0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i,
                            LIKED_CATE2);
                    if (item != null) {
                        currentCategoryListCate2.add(item);
                    }
                }
            }
        }
        // Category 3 follows the same steps using its own count and item keys.
        if (currentCategoryListCate3 == null) {
            currentCategoryListCate3 = new ArrayList<ShaderItem>();
            int len = readSharedPreferencesLikedCount(sp, LIKED_COUNT_CATE3);
            if (len <= 0) {
                currentCategoryListCate3.addAll(0, getLikedItems(3));
                saveSharedPreferencesLikedCount(sp,
                        currentCategoryListCate3.size(), LIKED_COUNT_CATE3);
                ShaderItem item;
                for (int i = 0; i < currentCategoryListCate3.size(); i++) {
                    item = currentCategoryListCate3.get(i);
                    if (item != null) {
                        saveSharedPreferencesLikedShaderi(sp, i, item,
                                LIKED_CATE3);
                    }
                }
            } else {
                for (int i = 0; i < len; i++) {
                    ShaderItem item = readSharedPreferencesLikedShaderi(sp, i,
                            LIKED_CATE3);
                    if (item != null) {
                        currentCategoryListCate3.add(item);
                    }
                }
            }
        }
    }

    /**
     * 解锁分类中的项目并重新加载喜爱列表
     * 
     * @param sp
     * @param item
     * @param activeOptionListId
     * @param likedMove
     */
    public void refreshSharedPreferenceItems(final SharedPreferences sp,
            ShaderItem item, final int activeOptionListId,
            final int likedMove) {
        // Unlocks every locked item in one category, rewrites those items to preferences at their
        // current index, then drops the in-memory list and rebuilds it from the stored entries.
        try {
            // Ids outside 1 to 3 change nothing here; initLikedList still runs afterwards.
            switch (activeOptionListId) {
            case 1:
                // Only items that were locked get rewritten. They keep their index, so the stored
                // order is unchanged.
                for (int i = 0; i < currentCategoryListCate1.size(); i++) {
                    item = currentCategoryListCate1.get(i);
                    if (item.mLocked) {
                        item.mLocked = false;
                        saveSharedPreferencesLikedShaderi(sp, i, item,
                                LIKED_CATE1);
                    }
                }
                // Setting the list to null lets initLikedList rebuild it. Because the stored count
                // is positive by now, the rebuild reads the stored JSON, which has mLocked false
                // for the rewritten items.
                currentCategoryListCate1 = null;
                break;
            case 2:
                for (int i = 0; i < currentCategoryListCate2.size(); i++) {
                    item = currentCategoryListCate2.get(i);
                    if (item.mLocked) {
                        item.mLocked = false;
                        saveSharedPreferencesLikedShaderi(sp, i, item,
                                LIKED_CATE2);
                    }
                }
                currentCategoryListCate2 = null;
                break;
            case 3:
                for (int i = 0; i < currentCategoryListCate3.size(); i++) {
                    item = currentCategoryListCate3.get(i);
                    if (item.mLocked) {
                        item.mLocked = false;
                        saveSharedPreferencesLikedShaderi(sp, i, item,
                                LIKED_CATE3);
                    }
                }
                currentCategoryListCate3 = null;
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // If the chosen category was never initialised, the exception from reading its null
            // list lands here and is only printed. initLikedList below then builds the list
            // normally.
            e.printStackTrace();
        }
        // Rebuilds only the lists that are null, so the two categories not chosen keep their
        // in-memory state.
        initLikedList(sp);
    }

    /**
     * 获取最喜爱列表
     * 
     * @param listId
     * @return
     */
    public ArrayList<ShaderItem> getLikedList(final int listId) {
        // Ids 1 to 3 select the categories, and -1, -2 and -3 select the filter, food and gaoxiao
        // lists, matching FILTERID, FOODID and GAOXIAO. Any other id gives null, and so does a
        // listed id whose init method has not run yet.
        return (listId == 1) ? currentCategoryListCate1 : (listId == 2) ? currentCategoryListCate2
                : (listId == 3) ? currentCategoryListCate3
                        : (listId == -1) ? currentFilterList
                                : (listId == -2) ? currentFoodFilterList
                                        : (listId == -3) ? currentGaoxiaoFilterList
                                                : null;
    }

    /**
     * 最喜爱列表交换排序
     * 
     * @param position0
     * @param position1
     * @param item0
     * @param item1
     */
    public void exchangeLikedItems(int position0, int position1,
            ShaderItem item0, ShaderItem item1) {
    }

    /**
     * 更新最喜爱列表
     * 
     * @param id
     * @param item
     */
    public void updateLikedList(final int id, final ShaderItem item) {
    }

    /**
     * 更新最后的列表
     * 
     * @param items
     * @param len
     */
    public void updateLikedList(ShaderItem[] items, final int len) {
    }

    /**
     * 获取滤镜默认最喜爱列表
     * 
     * @return
     */
    private ArrayList<ShaderItem> getFilterListLikedItems() {

        // Built on the first call and cached. The eight entries take selectedIndex 0 to 7 from
        // value++ in the order they are added.
        if (this.defaultLikedItemsFilterList == null) {
            int value = 0;
            defaultLikedItemsFilterList = new ArrayList<ShaderItem>();
            defaultLikedItemsFilterList.add(new ShaderItem("filter_nofilter",
                    "filter_makeupnofilter.fs", "effect_nofilter", value++));
            defaultLikedItemsFilterList.add(new ShaderItem(
                    "filter_brightness40", "filter_makeupbrightness40.fs",
                    "effect_abs_bright", value++));
            defaultLikedItemsFilterList.add(new ShaderItem(
                    "magicfilter_048_instagram8",
                    "filter_048_makeupinstagram8.fs", "effect_filter_desert",
                    value++));
            defaultLikedItemsFilterList
                    .add(new ShaderItem("magicfilter_040_instagram0",
                            "filter_040_makeupinstagram0.fs",
                            "effect_filter_fresh", value++));
            defaultLikedItemsFilterList.add(new ShaderItem(
                    "magicfilter_089_rainbow0", "filter_089_makeuprainbow.fs",
                    "effect_filter_rainbrown", value++));
            defaultLikedItemsFilterList.add(new ShaderItem("filter_abao",
                    "filter_makeupabao.fs", "effect_abs", value++));
            defaultLikedItemsFilterList.add(new ShaderItem(
                    "magicfilter_049_instagram9",
                    "filter_044_makeupinstagram4.fs", "effect_filter_jiangnan",
                    value++));
            defaultLikedItemsFilterList.add(new ShaderItem(
                    "magicfilter_313_xpro0", "filter_313_makeupxpro.fs",
                    "effect_filter_xpro", value++));

        }
        return defaultLikedItemsFilterList;
    }

    /**
     * 获取美食滤镜默认最喜爱列表
     * 
     * @return
     */
    private ArrayList<ShaderItem> getFoodFilterListLikedItems() {
        // A single entry with selectedIndex 0, cached after the first call.
        if (this.defaultLikedItemsFoodFilterList == null) {
            int value = 0;
            defaultLikedItemsFoodFilterList = new ArrayList<ShaderItem>();
            defaultLikedItemsFoodFilterList
                    .add(new ShaderItem("text_magiclens_foodfilter",
                            "filter_food1.fs", "effect_instagram3", value++));
        }
        return defaultLikedItemsFoodFilterList;
    }

    /**
     * 获取搞笑滤镜默认最喜爱列表
     * 
     * @return
     */
    private ArrayList<ShaderItem> getGaoxiaoFilterListLikedItems() {
        // Up to fifteen entries, four of them conditional on device checks, so the list holds 11
        // to 15 items. selectedIndex counts only the items actually added: when swirl is excluded,
        // the horizontal-symmetry entry gets 0 instead of 1.
        if (this.defaultLikedItemsGaoxiaoFilterList == null) {
            int value = 0;
            defaultLikedItemsGaoxiaoFilterList = new ArrayList<ShaderItem>();
            // The device checks run only when the list is first built. Their outcome stays baked
            // into the cached list for the lifetime of the instance.
            if (!swirlNotCompitable()) {
                defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                        "text_magiclens_swirl", "filter_004_swirl.fs",
                        "effect_swirl", value++));
            }
            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_edit_symmetry_horizontal_left",
                    "filter_073_mirrorbottom2up.fs", "effect_h_symmetry",
                    value++));
            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_magiclens_thin", "filter_002_thin.fs",
                    "effect_thin", value++));
            if (!fatNotCompitable()) {
                defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                        "text_magiclens_fat", "filter_003_fat.fs",
                        "effect_fat", value++));
            }
            defaultLikedItemsGaoxiaoFilterList
                    .add(new ShaderItem("text_edit_symmetry_vertical_up",
                            "filter_070_mirrorleft2right.fs",
                            "effect_v_symmetry", value++));
            // waterNotCompitable may query the GPU renderer on its first use. That query builds
            // and releases a GL process (see getGPUinfoByGL).
            if (!waterNotCompitable()) {
                defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                        "text_magiclens_water", "filter_005_water.fs",
                        "effect_water", value++));
            }
            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_magiclens_draw", "filter_draw.fs", "effect_draw",
                    value++));
            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_magiclens_crayon", "filter_105_crayon.fs",
                    "effect_crayon", value++));
            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_magiclens_sketch", "filter_025_sketch.fs",
                    "effect_sketch", value++));
            if (!engravingNotCompitable()) {
                defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                        "text_magiclens_engraving", "filter_108_engraving.fs",
                        "effect_engraving", value++));
            }
            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_magiclens_nitewriterpen", "filter_028_pencil2.fs",
                    "effect_fluorescent", value++));
            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_magiclens_infrared", "filter_016_infrared.fs",
                    "effect_infrared", value++));

            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_magiclens_thermal", "filter_085_solorize.fs",
                    "effect_thermal", value++));
            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_magiclens_negativefilm", "filter_086_invert.fs",
                    "effect_negative", value++));
            defaultLikedItemsGaoxiaoFilterList.add(new ShaderItem(
                    "text_magiclens_mosaic", "filter_006_mosaic.fs",
                    "effect_mosaic", value++));
        }
        return defaultLikedItemsGaoxiaoFilterList;
    }

    /**
     * 获取分类的默认最喜爱列表
     * 
     * @return
     */
    private ArrayList<ShaderItem> getLikedItems(final int id) {
        // The value counter restarts at 0 on every call, but it is consumed only while a list is
        // being built for the first time.
        int value = 0;
        switch (id) {
        case 1:

            // Category 1 defaults: nine entries with selectedIndex 0 to 8.
            if (defaultLikedItemsCate1 == null) {
                defaultLikedItemsCate1 = new ArrayList<ShaderItem>();
                defaultLikedItemsCate1.add(new ShaderItem("filter_enhance_auto", "filter_enhance_auto.fs",
                        "effect_enhance_auto", value++));
                defaultLikedItemsCate1.add(new ShaderItem("filter_enhance_night",
                        "filter_enhance_night.fs", "effect_enhance_night", value++));
                defaultLikedItemsCate1.add(new ShaderItem("filter_enhance_indoor",
                        "filter_enhance_indoor.fs", "effect_enhance_indoor",
                        value++));
                defaultLikedItemsCate1.add(new ShaderItem("filter_enhance_warm",
                        "filter_enhance_warm.fs", "effect_enhance_warm", value++));
                defaultLikedItemsCate1.add(new ShaderItem("filter_enhance_cool",
                        "filter_enhance_cool.fs", "effect_enhance_cool", value++));
                defaultLikedItemsCate1.add(new ShaderItem("filter_enhance_inverse",
                        "filter_enhance_inverse.fs", "effect_enhance_inverse",
                        value++));
                defaultLikedItemsCate1.add(new ShaderItem("filter_enhance_intense",
                        "filter_enhance_intense.fs", "effect_enhance_intense",
                        value++));
                defaultLikedItemsCate1.add(new ShaderItem("filter_enhance_balance",
                        "filter_enhance_balance.fs", "effect_enhance_balance",
                        value++));
                defaultLikedItemsCate1.add(new ShaderItem("filter_enhance_cold",
                        "filter_enhance_cold.fs", "effect_enhance_cold",
                        value++));
            }
            return defaultLikedItemsCate1;
        case 2:

            // Category 2 defaults: sixteen entries with selectedIndex 0 to 15.
            if (this.defaultLikedItemsCate2 == null) {
                defaultLikedItemsCate2 = new ArrayList<ShaderItem>();
                defaultLikedItemsCate2.add(new ShaderItem("text_magiclens_normal",
                        "filter_001.fs", "effect_normal", value++));
                defaultLikedItemsCate2.add(new ShaderItem("filter_kabi_clut_before",
                        "filter_kabi_clut_before.fs", "effect_fresh",
                        value++));
                defaultLikedItemsCate2.add(new ShaderItem("filter_lookup_bri_2",
                        "filter_lookup_bri_2.fs", "effect_korea", value++));
                defaultLikedItemsCate2
                        .add(new ShaderItem("filter_lookup_champagne",
                                "filter_lookup_champagne.fs", "effect_jiangnan",
                                value++));
                // The five lock entries go through the five-argument constructor with mLocked
                // false, so they start out just like the other entries.
                defaultLikedItemsCate2.add(new ShaderItem("filter_lock_item1",
                        "filter_lock004.fs", "filter_lock004", value++, false));
                defaultLikedItemsCate2.add(new ShaderItem("filter_lock_item2",
                        "filter_lock007.fs", "filter_lock007", value++, false));
                defaultLikedItemsCate2.add(new ShaderItem("filter_lock_item3",
                        "filter_lock002.fs", "filter_lock002", value++, false));
                defaultLikedItemsCate2.add(new ShaderItem("filter_lock_item4",
                        "filter_lock006.fs", "filter_lock006", value++, false));
                defaultLikedItemsCate2.add(new ShaderItem("filter_lock_item5",
                        "filter_lock005.fs", "filter_lock005", value++, false));
                defaultLikedItemsCate2.add(new ShaderItem(
                        "filter_lookup_green_red", "filter_lookup_green_red.fs",
                        "effect_instagram3", value++));
                defaultLikedItemsCate2.add(new ShaderItem("filter_lookup_iceblue",
                        "filter_lookup_iceblue.fs", "effect_film", value++));
                defaultLikedItemsCate2.add(new ShaderItem(
                        "filter_lookup_pinkbaby", "filter_lookup_pinkbaby.fs",
                        "effect_pinkbaby", value++));
                defaultLikedItemsCate2.add(new ShaderItem("filter_lookup_pinkylove",
                        "filter_lookup_pinkylove.fs", "effect_old", value++));
                defaultLikedItemsCate2.add(new ShaderItem(
                        "filter_lookup_spotlight", "filter_lookup_spotlight.fs",
                        "effect_spotlight", value++));
                defaultLikedItemsCate2.add(new ShaderItem(
                        "filter_lookup_surgargold",
                        "filter_lookup_surgargold.fs", "effect_hudson",
                        value++));
                defaultLikedItemsCate2.add(new ShaderItem(
                        "filter_lookup_vintage_blue",
                        "filter_lookup_vintage_blue.fs", "effect_amaro",
                        value++));
            }
            return defaultLikedItemsCate2;
        case 3:

            // Category 3 defaults: eleven entries with selectedIndex 0 to 10.
            if (this.defaultLikedItemsCate3 == null) {
                defaultLikedItemsCate3 = new ArrayList<ShaderItem>();
                defaultLikedItemsCate3.add(new ShaderItem("filter_lookup",
                        "filter_lookup.fs", "effect_moon", value++));
                defaultLikedItemsCate3.add(new ShaderItem("filter_310_toaster",
                        "filter_310_toaster.fs", "effect_toaster", value++));
                defaultLikedItemsCate3.add(new ShaderItem("filter_sepia",
                        "filter_sepia.fs", "effect_sepia", value++));
                defaultLikedItemsCate3.add(new ShaderItem(
                        "filter_301_multires_brannan",
                        "filter_301_multires_brannan.fs", "effect_brannan",
                        value++));
                defaultLikedItemsCate3.add(new ShaderItem("filter_312_walden",
                        "filter_312_walden.fs", "effect_walden", value++));
                defaultLikedItemsCate3.add(new ShaderItem("filter_af_curve_ember",
                        "filter_af_curve_ember.fs", "effect_ember", value++));
                defaultLikedItemsCate3.add(new ShaderItem("filter_af_curve_bay",
                        "filter_af_curve_bay.fs", "effect_bay", value++));
                defaultLikedItemsCate3.add(new ShaderItem("filter_af_curve_schude",
                        "filter_af_curve_schude.fs", "effect_schude", value++));
                defaultLikedItemsCate3.add(new ShaderItem("filter_af_curve_hedge",
                        "filter_af_curve_hedge.fs", "effect_hedge", value++));
                defaultLikedItemsCate3.add(new ShaderItem("filter_nostralgia",
                        "filter_nostralgia.fs", "effect_nostralgia", value++));
                defaultLikedItemsCate3.add(new ShaderItem("filter_popstar",
                        "filter_popstar.fs", "effect_popstar", value++));
            }
            return defaultLikedItemsCate3;
        // Ids other than 1, 2 and 3 return null.
        default:
            break;
        }
        return null;
    }

    /**
     * 获取Manga的列表
     * 
     * @return
     */
    public ArrayList<ShaderItem> getMangaShowItems() {
        // Null until initMangaList has been called with a non-null array.
        return defaultMangaItems;
    }

    /**
     * 获取未喜爱的列表
     * 
     * @return
     */
    private ArrayList<ShaderItem> getUnLikedItems() {
        // Builds a new list on every call, with no caching. Each entry uses the three-argument
        // constructor, so selectedIndex is -1 and mLocked is false. Of 21 possible entries, five
        // depend on device checks, leaving 16 to 21.
        ArrayList<ShaderItem> unLikedList = new ArrayList<ShaderItem>();
        if (!fatNotCompitable()) {
            unLikedList.add(new ShaderItem("text_magiclens_fat",
                    "filter_003_fat.fs", "effect_fat"));
        }
        unLikedList.add(new ShaderItem("text_magiclens_thin",
                "filter_002_thin.fs", "effect_thin"));
        // Besides its model list, blur1NotCompitable is true on Inhon devices and on devices that
        // are not after ARMv6, so the circle blur is dropped there too.
        if (!blur1NotCompitable()) {
            unLikedList.add(new ShaderItem("text_magiclens_circleblur",
                    "filter_033_circleblur.fs", "effect_axis"));
        }
        unLikedList
                .add(new ShaderItem("text_edit_symmetry_horizontal_left",
                        "filter_073_mirrorbottom2up.fs", "effect_h_symmetry"));

        unLikedList.add(new ShaderItem("text_edit_symmetry_vertical_up",
                "filter_070_mirrorleft2right.fs", "effect_v_symmetry"));

        // dotNotCompitable may trigger the GL renderer query when the model is not in its list.
        if (!dotNotCompitable()) {
            unLikedList.add(new ShaderItem("text_magiclens_dot",
                    "filter_011_dot.fs", "effect_dot"));
        }

        unLikedList.add(new ShaderItem("text_magiclens_instagram3",
                "filter_043_instagram3.fs", "effect_reversal"));

        unLikedList.add(new ShaderItem("text_magiclens_instagram5",
                "filter_045_instagram5.fs", "effect_america"));

        unLikedList.add(new ShaderItem("text_magiclens_instagram7",
                "filter_047_instagram7.fs", "effect_france"));

        unLikedList.add(new ShaderItem("text_magiclens_instagram9",
                "filter_048_instagram8.fs", "effect_desert"));

        unLikedList
                .add(new ShaderItem("text_magiclens_cooling",
                        "filter_082_blue.fs", "effect_cool"));

        unLikedList.add(new ShaderItem("text_magiclens_negativefilm",
                "filter_086_invert.fs", "effect_negative"));

        unLikedList.add(new ShaderItem("text_magiclens_thermal",
                "filter_085_solorize.fs", "effect_thermal"));

        unLikedList.add(new ShaderItem("text_magiclens_1839",
                "filter_107_1839.fs", "effect_1839"));

        unLikedList.add(new ShaderItem("text_magiclens_sketch",
                "filter_025_sketch.fs", "effect_sketch"));

        unLikedList.add(new ShaderItem("text_magiclens_nitewriterpen",
                "filter_028_pencil2.fs", "effect_fluorescent"));

        if (!engravingNotCompitable()) {
            unLikedList.add(new ShaderItem("text_magiclens_engraving",
                    "filter_108_engraving.fs", "effect_engraving"));
        }

        unLikedList.add(new ShaderItem("text_magiclens_infrared",
                "filter_016_infrared.fs", "effect_infrared"));

        // Night vision is dropped on Qrd devices and on the single model listed in
        // nightVisionNotCompitable.
        if (!nightVisionNotCompitable()) {
            unLikedList.add(new ShaderItem("text_magiclens_nightmode",
                    "filter_017_nightvision.fs", "effect_night_vision"));
        }

        unLikedList.add(new ShaderItem("text_magiclens_colorful",
                "filter_099_colorful.fs", "effect_colorful"));

        unLikedList.add(new ShaderItem("text_magiclens_mosaic",
                "filter_006_mosaic.fs", "effect_mosaic"));

        return unLikedList;
    }

    /**
     * 获取当前显示的梦幻列表
     * 
     * @param sp
     */
    public void initMagiclensShowedList(final SharedPreferences sp) {
        // Builds the showed list once. Later calls do nothing while the field is non-null.
        if (mShowedItemList == null) {
            mShowedItemList = new ArrayList<ShaderItem>();
            // Id 0 matches none of the cases in getLikedList, so the call returns null and this
            // copy is skipped. For a non-null list, every item would be copied and then the last
            // one dropped.
            if (getLikedList(0) != null) {
                mShowedItemList.addAll(getLikedList(0));
                mShowedItemList.remove(mShowedItemList.size() - 1);
            }
            int unlikeItemNum = readSharedPreferencesShowedCount(sp);
            // With no stored showed count, the defaults from getUnLikedItems are appended.
            // contains uses name-only equality, so a default whose rStringName is already present
            // is not added twice.
            if (unlikeItemNum <= 0) {
                for (ShaderItem shader : getUnLikedItems()) {
                    if ((shader != null)
                            && (!mShowedItemList.contains(shader))) {
                        mShowedItemList.add(shader);
                    }
                }
            } else {
                // Otherwise the stored entries are read in index order. Missing or unparsable ones
                // come back null and are skipped, and duplicate names are dropped.
                for (int i = 0; i < unlikeItemNum; i++) {
                    ShaderItem item = readSharedPreferencesShowedShaderi(sp, i);
                    if ((item != null) && (!mShowedItemList.contains(item))) {
                        mShowedItemList.add(item);
                    }
                }
            }
            // The total is written only when no positive value is stored. Neither the showed items
            // nor SHOWED_COUNT are saved here.
            int allItemNum = readSharedPreferencesMagiclensNumber(sp);
            if (allItemNum <= 0) {
                saveSharedPreferencesMagiclensNumber(sp, mShowedItemList.size());
            }
        }
    }

    /**
     * Null until initMagiclensShowedList has run.
     */
    public ArrayList<ShaderItem> getMagiclensShowedList() {
        return mShowedItemList;
    }

    /**
     * Returns null for any key that has no entry in mArr.
     */
    public ArrayList<ShaderItem> getCateItems(final int key) {
        return mArr.get(key);
    }

    /**
     * 通过GL获取GPU渲染器名称，结果会被缓存
     * 
     * @return
     */
    private String getGPUinfoByGL() {
        // Returns the cached renderer name when there is one, so the GL work below runs at most
        // until the first non-null result.
        String info;
        if (mGPUrenderer != null) {
            info = mGPUrenderer;
        } else {
            // Without an application context it returns null and caches nothing, so a later call
            // tries again.
            if (AppUtils.mContext == null) {
                info = null;
            } else {
                // glGetString is issued only between init and uninit of a CaptureDataProcess, and
                // the process is released right after the read. A null renderer string is not
                // cached, so the next call repeats this work.
                CaptureDataProcess mProc = new CaptureDataProcess(
                        AppUtils.mContext);
                mProc.init();
                mGPUrenderer = GLES20.glGetString(GLES20.GL_RENDERER);
                mProc.uninit();
                info = mGPUrenderer;
            }
        }
        return info;
    }

    /**
     * True when the model is in the list or the renderer is one of the two named Mali GPUs.
     * Because || short-circuits, the GL query runs only for models not in the list.
     */
    private boolean waterNotCompitable() {
        return Arrays
                .asList("M030", "M031", "M032", "MEIZU_MX", "MX", "ISW11M",
                        "ISW13F", "SGH_I777", "SPHS_on_Hsdroid", "GT_I9100",
                        "GT_I9220", "GT_I9103", "GT_I9300", "Lenovo_K860i",
                        "M040", "sp7710ga", "Lenovo_A288t", "Lenovo_A390t",
                        "HTC_One_X", "CTB_702AK").contains(
                        Models.getModel())
                || Arrays.asList("Mali-450 MP", "Mali-400 MP").contains(
                        getGPUinfoByGL());
    }

    /**
     * Same shape as waterNotCompitable, with a longer model list. The renderer query runs only
     * when the model is not matched.
     */
    private boolean dotNotCompitable() {
        return Arrays.asList("M030", "M031", "M032", "MEIZU_MX", "MX",
                "ISW11M", "ISW13F", "SGH_I777", "SPHS_on_Hsdroid", "GT_I9100",
                "GT_I9220", "GT_I9103", "GT_I9300", "Lenovo_K860i", "M040",
                "Lenovo_A288t", "sp7710ga", "Lenovo_A390t", "IS11CA", "7260",
                "K3", "YUYI_D902", "CTB_702AK", "HM_NOTE_1TD").contains(
                Models.getModel())
                || Arrays.asList("Mali-450 MP", "Mali-400 MP").contains(
                        getGPUinfoByGL());
    }

    /**
     * Decided by device model alone, with no GL query.
     */
    private boolean swirlNotCompitable() {
        return Arrays.asList("L_01E", "Lenovo_K860i", "M040", "GT_I9300",
                "MI_2", "N_03E").contains(
                Models.getModel());
    }

    /**
     * True on any Inhon device or on a device that is not after ARMv6. Otherwise it is true only
     * for the four listed models.
     */
    private boolean blur1NotCompitable() {
        return (!Models.isInhon() && Models.afterARMv6()) ? Arrays.asList(
                "SPHS_on_Hsdroid", "Inhon_MA86", "P_04D", "GT_I9000").contains(
                Models.getModel()) : true;
    }

    /**
     * True on any Inhon device. Otherwise it is true only for the two listed models.
     */
    private boolean blur2NotCompitable() {
        return !Models.isInhon() ? Arrays.asList("SPHS_on_Hsdroid",
                "Inhon_MA86").contains(Models.getModel())
                : true;
    }

    /**
     * Decided by device model alone. It is used both for the gaoxiao defaults and for the unliked
     * list.
     */
    private boolean fatNotCompitable() {
        return Arrays.asList("GT_I9300", "Lenovo_K860i", "M040", "HTL21",
                "GT_I9500", "M031").contains(
                Models.getModel());
    }

    /**
     * Decided by device model alone against a one-entry list.
     */
    @SuppressWarnings("unused")
    private boolean reflectionNotCompitable() {
        return Arrays.asList("U9500").contains(
                Models.getModel());
    }

    /**
     * 获取变形模式列表
     * 
     * @return
     */
    private ArrayList<ShaderItem> getDeformType() {
        ArrayList<ShaderItem> unLikedList = new ArrayList<ShaderItem>();
        return unLikedList;
    }

    public void onSwitchCamera(boolean isFrontCamera) {
    }

    /**
     * 获取LOMO模式列表
     * 
     * @return
     */
    private ArrayList<ShaderItem> getLOMOType() {
        ArrayList<ShaderItem> unLikedList = new ArrayList<ShaderItem>();
        return unLikedList;
    }

    /**
     * 获取彩色模式列表
     * 
     * @return
     */
    private ArrayList<ShaderItem> getColorType() {
        ArrayList<ShaderItem> unLikedList = new ArrayList<ShaderItem>();
        return unLikedList;
    }

    /**
     * 获取线描模式列表
     */
    private ArrayList<ShaderItem> getLineType() {
        ArrayList<ShaderItem> unLikedList = new ArrayList<ShaderItem>();
        return unLikedList;
    }

    /**
     * Decided by device model alone against two models.
     */
    @SuppressWarnings("unused")
    private boolean peep2NotCompitable() {
        return Arrays.asList("SPHS_on_Hsdroid", "ISW13F").contains(
                Models.getModel());
    }

    /**
     * 获取趣味模式列表
     */
    private ArrayList<ShaderItem> getFunType() {
        ArrayList<ShaderItem> unLikedList = new ArrayList<ShaderItem>();
        return unLikedList;
    }

    /**
     * True when Models.isQrd() holds or the model is exactly "LG_P970".
     */
    private boolean nightVisionNotCompitable() {
        return (Models.isQrd())
                || ("LG_P970".equals(Models.getModel())) ? true
                : false;
    }

    /**
     * Decided by device model alone. It gates the engraving entry in both the gaoxiao defaults and
     * the unliked list.
     */
    private boolean engravingNotCompitable() {
        return Arrays.asList("HUAWEI_U8860", "HOSIN_V908").contains(
                Models.getModel());
    }

    /**
     * rStringName, mStringValue, rIconName and selectedIndex are required. A missing or mistyped
     * one throws JSONException to the caller, and readShaderItem turns that into a null item.
     */
    public static ShaderItem jsonToShaderItem(String jsonStr)
            throws JSONException {
        JSONObject jobj = new JSONObject(jsonStr);
        String rStringName = jobj.getString("rStringName");
        String mStringValue = jobj.getString("mStringValue");
        String rIconName = jobj.getString("rIconName");
        int selected = jobj.getInt("selectedIndex");
        boolean locked = false;
        // mLocked is optional. An entry stored without it, or with a value that is not a boolean,
        // still loads and comes back unlocked.
        try {
            locked = jobj.getBoolean("mLocked");
        } catch (JSONException e) {
        }
        ShaderItem item = new ShaderItem(rStringName, mStringValue, rIconName,
                selected, locked);
        return item;
    }

    /**
     * commit writes synchronously and returns whether the write succeeded. That result is what
     * saveShaderItem passes on.
     */
    public static boolean saveSharedPreferences(SharedPreferences sp,
            String name, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(name, value);
        return editor.commit();
    }

    public static String readSharedPreferences(SharedPreferences sp,
            String name) {
        // Null for a missing key, which readShaderItem treats as no stored item.
        return sp.getString(name, null);
    }

    /**
     * 读取保存的ShaderItem
     * 
     * @param sp
     * @param index
     * @return
     */
    private static ShaderItem readShaderItem(final SharedPreferences sp,
            final String index) {
        // The parameter named index is the full preference key, prefix plus index, as built by the
        // callers.
        String jstr = MagiclensUIResource.readSharedPreferences(sp, index);
        ShaderItem item;
        if (jstr == null) {
            item = null;
        } else {
            // Any parse failure is printed and turned into null, so list loaders skip the entry
            // instead of failing.
            try {
                item = jsonToShaderItem(jstr);
            } catch (Exception e) {
                e.printStackTrace();
                item = null;
            }
        }
        return item;
    }

    /**
     * 保存ShaderItem
     * 
     * @param sp
     * @param index
     * @param item
     * @return
     */
    private static boolean saveShaderItem(final SharedPreferences sp,
            final String index, final ShaderItem item) {
        String jstr;
        try {
            // If toJson throws, including on a null item, the failure is printed and false is
            // returned without touching preferences.
            jstr = item.toJson();
        } catch (Exception e) {
            e.printStackTrace();
            jstr = null;
        }
        return (jstr == null) ? false : MagiclensUIResource
                .saveSharedPreferences(sp, index, jstr);
    }

    /**
     * 保存梦幻列表总列表数
     * 
     * @param sp
     * @param number
     * @return
     */
    public static boolean saveSharedPreferencesMagiclensNumber(
            SharedPreferences sp, int number) {
        // Any exception from the editor is printed and reported as false.
        boolean commit;
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(MAGICLENS_NUMBER, number);
            commit = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            commit = false;
        }
        return commit;
    }

    /**
     * 获取梦幻列表：总列表数
     * 
     * @param sp
     * @return
     */
    public int readSharedPreferencesMagiclensNumber(SharedPreferences sp) {
        // 0 when nothing is stored, which initMagiclensShowedList reads as the signal to write the
        // total.
        return sp.getInt(MAGICLENS_NUMBER, 0);
    }

    /**
     * 获取最喜爱列表总列表数
     * 
     * @param sp
     * @return
     */
    public int readSharedPreferencesLikedCount(SharedPreferences sp, String str) {
        // str is the full count key, such as LIKED_COUNT_CATE1. 0 means nothing is stored, and the
        // init methods then seed from defaults.
        return sp.getInt(str, 0);
    }

    /**
     * 保存最喜爱列表总列表数
     * 
     * @param sp
     * @param count
     * @return
     */
    public static boolean saveSharedPreferencesLikedCount(SharedPreferences sp,
            int count, String str) {
        // Same editor, commit and catch pattern as saveSharedPreferencesMagiclensNumber, keyed by
        // the given count key.
        boolean commit;
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(str, count);
            commit = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            commit = false;
        }
        return commit;
    }

    /**
     * 动态获取最喜爱列表
     * 
     * @param sp
     * @param index
     * @return
     */
    public static ShaderItem readSharedPreferencesLikedShaderi(
            SharedPreferences sp, int index, String str) {
        // The key is the prefix followed by the decimal index: LIKED_FILTERLIST with index 2 reads
        // the key ending in "2". The result is null when the entry is missing or unparsable.
        String key = str + index;
        ShaderItem value = readShaderItem(sp, key);
        return value;
    }

    /**
     * 保存最喜爱列表的ShaderItem
     * 
     * @param sp
     * @param index
     * @param item
     * @return
     */
    public static boolean saveSharedPreferencesLikedShaderi(
            SharedPreferences sp, int index, ShaderItem item, String str) {
        // Overwrites any entry already stored at that key. The matching count key is not updated
        // here.
        String key = str + index;
        return saveShaderItem(sp, key, item);
    }

    public static boolean removeSharedPreferencesLikedShaderi(
            SharedPreferences sp, int index) {
        return false;
    }

    /**
     * 保存最喜爱列表
     * 
     * @param sp
     * @param indexes
     * @param items
     * @return
     */
    public static boolean saveSharedPreferencesLikedShaderv(SharedPreferences sp,
            int[] indexes, ShaderItem[] items) {
        return false;
    }

    /**
     * 获取show的ShaderItem列表总数
     * 
     * @param sp
     * @return
     */
    public int readSharedPreferencesShowedCount(SharedPreferences sp) {
        // 0 when nothing is stored, which makes initMagiclensShowedList fall back to the unliked
        // defaults.
        return sp.getInt(SHOWED_COUNT, 0);
    }

    /**
     * Stores only the count. Callers keep it in step with the entries written through the Shaderi
     * and Shaderv methods.
     */
    public static boolean saveSharedPreferencesShowedCount(SharedPreferences sp,
            int count) {
        boolean commit;
        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(SHOWED_COUNT, count);
            commit = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            commit = false;
        }
        return commit;
    }

    /**
     * 获取show的ShaderItem列表
     * 
     * @param sp
     * @param index
     * @return
     */
    public static ShaderItem readSharedPreferencesShowedShaderi(
            SharedPreferences sp, int index) {
        // Index 4 reads the key "Magiclens_Showed_4". The result is null when the entry is missing
        // or unparsable.
        String key = SHOWED + index;
        ShaderItem value = readShaderItem(sp, key);
        return value;
    }

    /**
     * 保存show的ShaderItem
     * 
     * @param sp
     * @param index
     * @param item
     * @return
     */
    public static boolean saveSharedPreferencesShowedShaderi(
            SharedPreferences sp, int index, ShaderItem item) {
        // Writes and commits a single entry. SHOWED_COUNT is left unchanged.
        String key = SHOWED + index;
        return saveShaderItem(sp, key, item);
    }

    /**
     * Removes one entry but leaves SHOWED_COUNT as it is. A later load still counts through that
     * index and skips it, because the read returns null.
     */
    public static boolean removeSharedPreferencesShowedShaderi(
            SharedPreferences sp, int index) {
        String key = SHOWED + index;
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Writes every pair through one editor and one commit, so either all of them are saved or, if
     * an exception is thrown first, none are. For example, indexes {0, 2} with items {a, b} store
     * a under "Magiclens_Showed_0" and b under "Magiclens_Showed_2".
     */
    public static boolean saveSharedPreferencesShowedShaderv(SharedPreferences sp,
            int[] indexes, ShaderItem[] items) {
        boolean commit;
        try {
            SharedPreferences.Editor editor = sp.edit();
            // Pairs are matched by position and the loop runs over indexes. Extra items are
            // ignored, while a shorter items array or a null item throws before commit and returns
            // false.
            for (int i = 0; i < indexes.length; i++) {
                String key = SHOWED + indexes[i];
                String value = items[i].toJson();
                editor.putString(key, value);
            }
            commit = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            commit = false;
        }
        return commit;
    }
}
