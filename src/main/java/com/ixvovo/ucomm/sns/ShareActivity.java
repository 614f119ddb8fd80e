/*
 * Share screen that shows a thumbnail of the image from the starting intent, a message box, a
 * location checkbox and a grid of ShareItemView buttons, one per ShareItem and four per row.
 * Static setters store options in static fields, so a value applies to every later instance.
 * onCreate builds the grid first, then starts loading the image, then wires each button to a
 * listener class that receives this activity. onResume unchecks items whose service is still
 * unbound. Picking another image goes through startActivityForResult with request code 1000 and
 * back into loadImageFromIntent.
 */
package com.ixvovo.ucomm.sns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ixvovo.ucam.CameraUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.ShareSender;
import com.ixvovo.ucam.sns.ShareItemView;

public class ShareActivity extends Activity {
    /** A variant's notice shown before sharing (VariantInitializer sets it). */
    public interface PermissionNotice {
        boolean showDialogIfNeeded(Activity activity, DialogInterface.OnClickListener listener);
    }

    /**
     * Static, so a notice set once applies to every later ShareActivity until it is replaced; null
     * means none has been set.
     */
    static PermissionNotice sPermissionNotice;
    static boolean sHideLocation;
    static boolean sShowLineShare;
    static boolean sShowNetPrintShare;
    /**
     * Unlike the other three flags, this one starts as true.
     */
    static boolean sShowTencentShare = true;

    public static void setPermissionNotice(PermissionNotice notice) {
        sPermissionNotice = notice;
    }

    public static void setHideLocation(boolean hide) {
        sHideLocation = hide;
    }

    public static void showLineShare(boolean show) {
        sShowLineShare = show;
    }

    public static void setShowNetPrintShare(boolean show) {
        sShowNetPrintShare = show;
    }

    public static void setShowTencentShare(boolean show) {
        sShowTencentShare = show;
    }

    // checkbox location
    CheckBox chkLocation;

    // edit box message
    EditText editMessage;

    String shareContent;

    String shareTitle;

    String shareUrl;

    // pound image
    private ImageView imgPound;

    // privacy button
    private Button btnPrivacy;

    // setting button
    private Button btnAccountSettings;

    // more share button
    private Button btnMoreShare;

    // share button
    private Button btnShare;

    // image thumb
    ImageView imgThumb;

    // image uri
    Uri imageUri;

    // all of share item
    ShareItemView[] shareItemViews;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupShareItems and the findViewById calls below, which
        // read views from it.
        setContentView(R.layout.sns_share);
        
        // setup
        setupShareItems();

        // load image passed by the intent
        loadImageFromIntent(getIntent());
        
        // find editbox message
        editMessage = (EditText) findViewById(R.id.edit_message);
        
        // find button share
        btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new ShareClickListener(this));
        
        // find button more share
        btnMoreShare = (Button) findViewById(R.id.btn_more_share);
        btnMoreShare.setOnClickListener(new MoreShareClickListener(this));
        
        // find imageview thumb
        imgThumb = (ImageView) findViewById(R.id.img_thumb);
        imgThumb.setOnClickListener(new ThumbClickListener(this));
        
        // find btn privacy
        btnPrivacy = (Button) findViewById(R.id.btn_privacy);
        btnPrivacy.setOnClickListener(new PrivacyClickListener(this));
        
        // find btn setting
        btnAccountSettings = (Button) findViewById(R.id.btn_account_settings);
        btnAccountSettings.setOnClickListener(new AccountSettingsClickListener(this));
        
        // find imageview pound
        imgPound = (ImageView) findViewById(R.id.img_pound);
        imgPound.setOnClickListener(new PoundClickListener(this));
        
        // find checkbox location
        chkLocation = (CheckBox) findViewById(R.id.chk_location);
        chkLocation.setOnCheckedChangeListener(new LocationCheckedListener(this));
        // GONE removes the checkbox from the layout, but its listener stays attached.
        if (sHideLocation) {
            chkLocation.setVisibility(View.GONE);
        }
        
        // for android 2.3 later
        try {
            // SDK_INT above 8 means API 9 or later. The thread policy allows disk reads and writes
            // but logs network access on this thread. The VM policy logs leaked SQLite objects and
            // then ends the process.
            if (Build.VERSION.SDK_INT > 8) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                        .permitDiskReads()
                        .permitDiskWrites()
                        .detectNetwork()
                        .penaltyLog()
                        .build());
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectLeakedSqlLiteObjects()
                        .penaltyLog()
                        .penaltyDeath()
                        .build());
            }
        } catch (Exception ex) {
            // A failure while setting the policies is only logged, so the screen still opens.
            Log.d("ShareActivity", "error on strickmode settings.");
        }

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // reset all of buttons out of bind state
        for (ShareItemView itemView : shareItemViews) {
            // Each time the screen returns, unbound items are unchecked and bound items keep their
            // state. shareItemViews holds only real items, not blank padding cells.
            if (!itemView.getService().isBound())
                itemView.setChecked(false);
        }
        
        CameraUtil.onActivityResume(this);
    }

    /*
     * load image from intent
     */
    private void loadImageFromIntent(Intent srcIntent) {
        // With no intent or no data, imageUri keeps its previous value and nothing is loaded.
        if (srcIntent == null || srcIntent.getData() == null) {
            Log.w("ShareActivity", "No image uri provided!");
            return;
        }
        
        // imageUri is set before loading finishes, so shareImage uses the new image even while its
        // thumbnail is still loading.
        imageUri = srcIntent.getData();
        // load image in thread
        new LoadImageTask(this).execute(srcIntent);
    }
    
    /*
     * load thumbnail from image file path
     */
    final Bitmap loadThumbnail(Uri uri) {
        
        // Returns null for a null uri, or when loading or thumbnail extraction throws, so callers
        // must handle null.
        if (uri == null)
            return null;
        Bitmap thumb = null;
        try {
            // The source is loaded with fixed loader options and then centre-cropped and scaled by
            // ThumbnailUtils to the sns_thumbnail dimensions.
            ImageLoaderOptions options = new ImageLoaderOptions(480, 320, 512 * 1024, 75);
            ImageLoader loader = ImageLoader.create(options);
            Bitmap src = loader.load(this, uri);
            thumb = ThumbnailUtils.extractThumbnail(src,
                    this.getResources().getDimensionPixelSize(R.dimen.sns_thumbnail_width),
                    this.getResources().getDimensionPixelSize(R.dimen.sns_thumbnail_height));
        } catch (Exception ex) {
            Log.w("ShareActivity", "Fail load bitmap from uri:" + uri);
        }
        return thumb;
    }

    /*
     * share image
     */
    final void shareImage() {
        //share image to server
        ShareSender shareSender = new ShareSender(this);
        // Sends the current imageUri as it is, even if null, with a callback built around this
        // activity.
        ShareResultCallback callback = new ShareResultCallback(this);
        shareSender.share(imageUri, callback);
    }
    
    /*
     * create share items with TableLayout
     */
    private void setupShareItems() {
        TableLayout shareItemsView = (TableLayout) findViewById(R.id.sns_share_items);
        ShareItem items[] = ShareItem.getAll();
        // The array length equals the item count, not the grid size, so blank padding views are
        // not stored in it.
        shareItemViews = new ShareItemView[items.length];
        
        // The row count is the ceiling of items / 4. For example, 6 items give 1 + 1 = 2 rows, the
        // second holding 2 items and 2 blank cells.
        int cols = 4, rows = items.length / cols + (items.length % cols == 0 ? 0 : 1);
        
        // seperate items into rows and columns
        for (int row = 0; row < rows; ++row) {
            TableRow tableRow = new TableRow(this);
            for (int col = 0; col < cols; ++col) {
                int index = row * cols + col;
                ShareItemView shareItemView;
                // Cells past the last item are filled with blank views, so every row has four
                // cells and the edge backgrounds line up.
                if (index < items.length) {
                    shareItemView = ShareItemView.create(this, items[index]);
                    shareItemViews[index] = shareItemView;
                } else
                    shareItemView = ShareItemView.create(this, null);
                
                // change item background
                if (row == (rows - 1)) {
                    // The last row uses bottom-edge backgrounds: column 0 gets the left piece,
                    // column 3 the right piece and the rest the centre piece.
                    if (col == 0)
                        shareItemView.setBackgroundResource(R.drawable.sns_bg_item_bottom_left);
                    else
                        if (col == cols - 1)
                            shareItemView.setBackgroundResource(R.drawable.sns_bg_item_bottom_right);
                        else
                            shareItemView.setBackgroundResource(R.drawable.sns_bg_item_bottom_center);
                } else {
                    // Every other row uses the matching top-edge set.
                    if (col == 0)
                        shareItemView.setBackgroundResource(R.drawable.sns_bg_item_top_left);
                    else
                        if (col == cols - 1)
                            shareItemView.setBackgroundResource(R.drawable.sns_bg_item_top_right);
                        else
                            shareItemView.setBackgroundResource(R.drawable.sns_bg_item_top_center);
                }
                // With baseline alignment off, cells whose labels sit at different heights are not
                // shifted vertically to line up their text.
                tableRow.setBaselineAligned(false);
                tableRow.addView(shareItemView);
            }
            // Each finished row is added at full width and wrapped height.
            shareItemsView.addView(tableRow, TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
        }
    }
    /*
     * pick image
     */
    final void pickImage() {
        // Request code 1000 ties the picker's result to onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 1000);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick changes nothing. Otherwise, code 1000 passes the returned intent to
        // loadImageFromIntent, which ignores it if it carries no data.
        if (resultCode != RESULT_CANCELED)
            switch (requestCode) {
                case 1000:
                    loadImageFromIntent(data);
                    break;
                default:
                    break;
            }
        else
            return;
    }
}
