/*
 * Wraps the native_ads layout in a RelativeLayout so a caller can fill one ad slot. The
 * constructor inflates the layout and caches its child views. Getters hand out the image views for
 * the caller to load, setters write the title, description and action text, and setAdChoice swaps
 * in the ad-choice view and shows its background.
 */
package com.ixvovo.ads;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.ixtanex.selfportrait.util.DensityUtil;
import com.ixvovo.ucam.R;

public class NativeAdsView extends RelativeLayout {
    private ImageView mImage,mIcon,mAdIcon;
    private LinearLayout mAdChoice;
    private TextView mTitle,mDescription,mAction;
    private Context mContext;
    private View mRootView;
    public NativeAdsView(Context context,@Nullable AttributeSet attrs){
        super(context,attrs);
        // The application context is kept and used both for inflating and for the pixel conversion
        // in setAdChoice.
        mContext = context.getApplicationContext();
        initView();
    }

    private void initView(){
        // Inflating with this as parent attaches the layout under this view, so the findViewById
        // calls below search that tree and must run after it.
        mRootView = View.inflate(mContext, R.layout.native_ads,this);
        mImage = (ImageView)findViewById(R.id.image);
        mIcon = (ImageView)findViewById(R.id.icon);
        mAdChoice = (LinearLayout)findViewById(R.id.adchoice);
        mAdIcon = (ImageView)findViewById(R.id.adicon);
        mTitle = (TextView)findViewById(R.id.title);
        mDescription = (TextView)findViewById(R.id.description);
        mAction = (TextView)findViewById(R.id.action);
    }

    public ImageView getImage(){
        return mImage;
    }

    public ImageView getIcon(){
        return mIcon;
    }

    public void setAdChoice(AdChoicesView ad){
        mAdChoice.removeAllViews();
        // The incoming view must already have layout parameters; its height becomes
        // DensityUtil.dip2px(mContext, 15). removeAllViews keeps at most one ad-choice view in the
        // container.
        ad.getLayoutParams().height = DensityUtil.dip2px(mContext,15);
        mAdChoice.addView(ad);
        findViewById(R.id.adchoice_bg).setVisibility(View.VISIBLE);
    }

    public ImageView getAdIcon(){
        return mAdIcon;
    }

    public void setTitle(String title){
        // String concatenation turns a null argument into the text "null" instead of throwing.
        mTitle.setText(""+title);
    }

    public void setDescription(String des){
        mDescription.setText(""+des);
    }

    public void setAction(String text){
        mAction.setText(""+text);
    }

}
