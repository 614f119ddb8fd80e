/*
 * Shows a QR code for text passed in the fragment arguments. onCreate reads the contents to encode
 * and a caption from the arguments bundle, and onCreateView only inflates the layout. onResume
 * does the work: it sizes a square bitmap to the screen, encodes the contents into it and puts the
 * image and caption on screen. Any encoding failure ends in an error dialog instead of an image.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.modules.qrcode.decoding.FinishListener;
import com.ixvovo.ucam.modules.qrcode.encode.QRCodeEncoder;

public class EncodeFragment extends Fragment {
    private final static String TAG = "EncodeFragment";
    private QRCodeEncoder qrCodeEncoder;
    private String contents;
    private String subDisplay;
    private View qrcodeView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, because a null bundle makes the
        // next line throw. Missing keys just leave contents or subDisplay null.
        Bundle b  = this.getArguments();
        contents = b.getString("contents");
        subDisplay = b.getString("subDisplay");
        Log.d(TAG, "contents :"+contents+"subDisplay:"+subDisplay);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        qrcodeView = inflater.inflate(R.layout.qrcode_encode_fragment, container, false);
        return qrcodeView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final LinearLayout encode_view = (LinearLayout) qrcodeView.findViewById(R.id.encode_view);
        // Consume clicks so they don't reach views underneath
        encode_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        
        // Encoding runs again on every resume, so the bitmap is rebuilt for the current display
        // size each time the fragment comes back.
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int smallerDimension = width < height ? width : height;
        // Multiplying before dividing keeps integer division from losing more than it must. A 1080
        // x 1920 screen gives a smaller side of 1080, and 1080 * 7 / 8 = 945 pixels per side,
        // which leaves a margin around the code.
        smallerDimension = smallerDimension * 7 / 8;

        try {
            qrCodeEncoder = new QRCodeEncoder(getActivity(), smallerDimension, false);
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap(contents);
            // A null bitmap and a WriterException are handled the same way: log it, show the error
            // dialog and clear the encoder field.
            if (bitmap == null) {
                Log.w(TAG, "Could not encode barcode");
                showErrorMessage(R.string.msg_encode_contents_failed);
                qrCodeEncoder = null;
                return;
            }
            ImageView imageView = (ImageView) qrcodeView.findViewById(R.id.image_view);
            TextView qrcode_encode_title = (TextView) qrcodeView.findViewById(R.id.qrcode_encode_title);
            imageView.setImageBitmap(bitmap);
            qrcode_encode_title.setText(subDisplay);
        } catch (WriterException e) {
            Log.w(TAG, "Could not encode barcode: "+contents, e);
            showErrorMessage(R.string.msg_encode_contents_failed);
            qrCodeEncoder = null;
        }
    }
    
    /**
     * Builds a dialog whose OK button and cancel action are each handled by a FinishListener bound
     * to the hosting activity.
     */
    private void showErrorMessage(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, new FinishListener(getActivity()));
        builder.setOnCancelListener(new FinishListener(getActivity()));
        builder.show();
    }
}
