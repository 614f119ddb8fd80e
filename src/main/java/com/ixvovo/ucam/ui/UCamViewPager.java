/*
 * Shows module shortcut buttons across two pages inflated from the same layout, with the first
 * page's top row two buttons shorter. Buttons are filled in order from a fixed table of items,
 * each tagged with its item, and a click hands that item to the registered listener. The pages are
 * built in the constructor and rebuilt only if missing, the adapter is installed on each attach to
 * a window, and an optional first-launch hint swipes to page 1 and back, cancelled by a touch or
 * by detaching.
 */
package com.ixvovo.ucam.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvovo.ucam.R;

import java.util.ArrayList;
import java.util.List;

public class UCamViewPager extends ViewPager implements View.OnClickListener{
    private List<View> mListViews = null;
    /**
     * Ties a button's background, name and image resources to the moduleId that listeners and
     * setImageText use to identify it; the item is stored as the button's tag.
     */
    public class Item {
        int mBgColorRes;
        int mModuleNameRes;
        int mBmpRes;
        public int moduleId;
        
        public Item(int colorRes, int moduleNameRes, int bmpRes, int tmoduleId) {
            mBgColorRes = colorRes;
            mModuleNameRes = moduleNameRes;
            mBmpRes = bmpRes;
            moduleId = tmoduleId;
        }
    }
    
    /**
     * Table order is button order: the first page's top row, then its bottom row, then the second
     * page's rows, so moving an entry moves its module to another button. Both pages together must
     * hold no more buttons than the table's 14 entries, or initViews throws
     * ArrayIndexOutOfBoundsException.
     */
    Item[] mArrayItems = {
            // MODULE_ASD
            new Item(R.drawable.ic_item_asd_selector
                    ,R.string.text_module_ASD
                    ,R.drawable.ic_module_asdcamera
                    , 37),
            // MODULE_MAGIC_FILTER
            new Item(R.drawable.ic_item_beauty_selector
                    ,R.string.text_module_magicfilter
                    ,R.drawable.ic_module_beauty
                    , 32),
            // MODULE_UGALLERY
            new Item(R.drawable.ic_item_gallery_selector
                    ,R.string.text_ugallery_name
                    ,R.drawable.ic_mainact_gallery
                    , 41),
            // MODULE_STANDARD_EFFECTS
            new Item(R.drawable.ic_item_effect_selector
                    ,R.string.text_module_standard_effects
                    ,R.drawable.ic_module_effect
                    , 1),
            // MODULE_ENTRANCE_TO_TRENDYDS
            new Item(R.drawable.ic_item_shop_selector
                    ,R.string.text_module_shop
                    ,R.drawable.ic_mainact_shop
                    , 49),
         // MODULE_RECOMMEND
            new Item(R.drawable.ic_item_recommend_selector
                    ,R.string.text_module_recommend
                    ,R.drawable.ic_mainact_recommend
                    , 50),
            // MODULE_FOOD
            new Item(R.drawable.ic_item_food_selector
                    ,R.string.text_module_food
                    ,R.drawable.ic_module_food
                    , 33),
            // MODULE_FUNNY
            new Item(R.drawable.ic_item_funny_selector
                    ,R.string.text_module_gaoxiao
                    ,R.drawable.ic_module_funny
                    , 36),
            // MODULE_COLLAGE
            new Item(R.drawable.ic_item_collage_selector
                    ,R.string.text_module_collage
                    ,R.drawable.ic_module_collage
                    , 5),
            // MODULE_SCENERY
            new Item(R.drawable.ic_item_scenery_selector
                    ,R.string.text_module_scenery
                    ,R.drawable.ic_module_scenery
                    , 4),
             // MODULE_VIDEO
            new Item(R.drawable.ic_item_video_selector
                    ,R.string.text_module_video
                    ,R.drawable.ic_module_video
                    , 16),
            // MODULE_PANORAMA
            new Item(R.drawable.ic_item_panorama_selector
                    ,R.string.text_module_panorama
                    ,R.drawable.ic_module_panorama
                    , 38),
            // MODULE_EDITOR
            new Item(R.drawable.ic_item_galleryedit_selector
                    ,R.string.mainpage_mode_edit
                    ,R.drawable.ic_module_galleryedit
                    , 48),
            // MODULE_QR_CODE
            new Item(R.drawable.ic_item_qrcode_selector
                    ,R.string.text_module_qrcode
                    ,R.drawable.ic_module_qrcode
                    , 35)
    };

    private onModuleClickListener mOnItemClickListener = null;

    /**
     * Receives the tagged Item of a clicked button.
     */
    public interface onModuleClickListener {
        public void onModuleClick(Item item);
    }

    public UCamViewPager(Context context) {
        super(context);
        // Building the pages here lets setImageText work before the view is attached.
        initViews();
    }

    public UCamViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    @Override  
    protected void onAttachedToWindow() {  
        super.onAttachedToWindow();
        // Every attach installs a new adapter over the current pages.
        setDataAdapter();
    }
    
    public void setDataAdapter(){
        // Runs first so the adapter wraps two valid pages; the adapter's count is the list size,
        // so two pages.
        ensureListViews();
        super.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mListViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The modulo maps any position onto the two pages; with a count of 2 the pager
                // only asks for 0 and 1.
                position %= mListViews.size();
                container.removeView(mListViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                position %= mListViews.size();
                container.addView(mListViews.get(position), position);
                // The page view itself is the key object, which isViewFromObject matches by
                // identity.
                return mListViews.get(position);
            }
        });
    }
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The adapter is only set internally by setDataAdapter()
    }
    
    /**
     * Rebuilds only when the list is missing, not two pages long, or holds a null page; a rebuild
     * makes new views, losing image or text changes made by setImageText.
     */
    public void ensureListViews(){
        boolean blInitViews = true;
        if(mListViews != null){
            if(mListViews.size() == 2
                    && (mListViews.get(0)) != null
                    && (mListViews.get(1)) != null){
                blInitViews = false;
            }
        }
        if(blInitViews){
            initViews();
        }
    }
    /**
     * Replaces the page list on each call and fills every button from the table.
     */
    private void initViews(){
        mListViews = new ArrayList<View>(2);

        View viewPageFirst = LayoutInflater.from(getContext()).inflate(R.layout.layout_viewpager, null);
        // The first page drops the first two buttons of its top row
        ((LinearLayout) viewPageFirst.findViewById(R.id.layout_top)).removeViews(0, 2);

        View viewPageSecond = LayoutInflater.from(getContext()).inflate(R.layout.layout_viewpager, null);

        mListViews.add(viewPageFirst);
        mListViews.add(viewPageSecond);
        // Shared across both pages and rows, so the second page continues the table where the
        // first page ended.
        int index = 0;
        for (int j = 0; j < mListViews.size(); j++) {
            int len = ((LinearLayout)mListViews.get(j).findViewById(R.id.layout_top)).getChildCount();
            for(int i = 0; i < len; i++) {
                // Every child of both rows must be a ButtonEx, or the cast throws
                // ClassCastException.
                setItem(((ButtonEx)((LinearLayout)mListViews.get(j).findViewById(R.id.layout_top)).getChildAt(i))
                        ,mArrayItems[index]);

                index++;
            }
            len = ((LinearLayout)mListViews.get(j).findViewById(R.id.layout_bottom)).getChildCount();
            for(int i = 0; i < len; i++) {
                setItem(((ButtonEx)((LinearLayout)mListViews.get(j).findViewById(R.id.layout_bottom)).getChildAt(i))
                        ,mArrayItems[index]);

                index++;
            }
        }
    }

    private void setItem (ButtonEx buttonEx, Item item) {
        if(null == buttonEx || null == item) {
            return;
        }

        buttonEx.setGravity(Gravity.CENTER);
        buttonEx.setText(item.mModuleNameRes);
        buttonEx.setImageResource(item.mBmpRes);
        buttonEx.setBackgroundResource(item.mBgColorRes);

        // The tag is what onClick and setImageText read back to find the module.
        buttonEx.setTag(item);
        buttonEx.setOnClickListener(this);
    }
    
    /**
     * Changes the image or name of every button whose item has the given moduleId; a resource id
     * of 0 keeps the current value, so setImageText(0, strRes, 49) changes only the name of the
     * button for moduleId 49. Does nothing unless the two pages exist.
     */
    public void setImageText(int imgResId, int strResId, int tmoduleId){
        if(mListViews != null && mListViews.size() == 2){
            for (int j = 0; j < mListViews.size(); j++) {
                int len = ((LinearLayout)mListViews.get(j).findViewById(R.id.layout_top)).getChildCount();
                for(int i = 0; i < len; i++) {
                    ButtonEx buttonEx = (ButtonEx)((LinearLayout)mListViews.get(j).findViewById(R.id.layout_top)).getChildAt(i);
                    Item item = (Item)buttonEx.getTag();
                    if(item != null && item.moduleId == tmoduleId){
                        if(imgResId != 0){
                            buttonEx.setImageResource(imgResId);
                        }
                        if(strResId != 0){
                            buttonEx.setText(strResId);
                        }
                        // Ends only this row's loop, so the other rows and page are still
                        // searched; the table's ids are distinct, so at most one button matches.
                        break;
                    }
                }
                len = ((LinearLayout)mListViews.get(j).findViewById(R.id.layout_bottom)).getChildCount();
                for(int i = 0; i < len; i++) {
                    ButtonEx buttonEx = (ButtonEx)((LinearLayout)mListViews.get(j).findViewById(R.id.layout_bottom)).getChildAt(i);
                    Item item = (Item)buttonEx.getTag();
                    if(item != null && item.moduleId == tmoduleId){
                        if(imgResId != 0){
                            buttonEx.setImageResource(imgResId);
                        }
                        if(strResId != 0){
                            buttonEx.setText(strResId);
                        }
                        break;
                    }
                }
            }
            
        }
    }

    @Override
    public void onClick(View view) {
        // Only ButtonEx views carrying an Item are reported, and clicks are ignored while no
        // listener is set.
        if(view instanceof ButtonEx) {
            Item item = (Item)view.getTag();
            if(mOnItemClickListener != null && item != null) {
                mOnItemClickListener.onModuleClick(item);
            }
        }
    }  
       
    public void setOnModuleClickListener(onModuleClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Runs only with both pages present and a handler, which exists while attached; it moves to
     * page 1 after 700 ms and back to page 0 after 2000 ms, 1.3 s later.
     */
    public void startAnimatorWhenFirstLaunch(){
        if(mListViews != null && mListViews.size() == 2){
            if(this.getHandler() != null){
                this.getHandler().postDelayed(mPositionOneRunnable, 700);
                this.getHandler().postDelayed(mPositionZeroRunnable, 2000);
            }
        }
    }
    
    @Override
    protected void detachAllViewsFromParent() {
        // Pending page changes are removed so they cannot run after the pages are detached.
        if(this.getHandler() != null){
            this.getHandler().removeCallbacks(mPositionOneRunnable);
            this.getHandler().removeCallbacks(mPositionZeroRunnable);
        }
        super.detachAllViewsFromParent();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch cancels a pending hint so it does not move the page under the user's finger.
        if(this.getHandler() != null){
            this.getHandler().removeCallbacks(mPositionOneRunnable);
            this.getHandler().removeCallbacks(mPositionZeroRunnable);
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Held as fields so the same instances can be passed to removeCallbacks.
     */
    private Runnable mPositionOneRunnable = new Runnable() {
        public void run() {
            setCurrentItem(1);
        }
    };

    private Runnable mPositionZeroRunnable = new Runnable() {
        public void run() {
            setCurrentItem(0);
        }
    };

}
