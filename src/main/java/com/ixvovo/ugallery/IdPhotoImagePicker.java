package com.ixvovo.ugallery;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixvovo.ugallery.crop.CropImageBitmapConstant;
import com.ixvovo.ugallery.util.ImageItem;

/**
 * Picks the photo for the ID-photo module (type: the ID photo's size). The picked photo goes on to
 * the smart cut, as the module's own "next" takes a captured one.
 */
public class IdPhotoImagePicker extends ImagePicker {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The base picker finishes once enough photos are picked, so the photo is passed on only
        // then, decoded by getBitmap(1024) and handed over through the shared holder. A missing
        // type becomes 1.
        if (isFinishing()) {
            CropImageBitmapConstant.setCropBitmap(((ImageItem) parent.getItemAtPosition(position)).getBitmap(1024));
            startActivity(new Intent().setClassName(this, "com.ixvovo.ucomm.smartcut.SmartCutActivity")
                    .putExtra("idphoto_type", getIntent().getIntExtra(EXTRA_TYPE, 1)));
        }
    }
}
