/*
 * Shows media buckets in a grid and reports a tapped bucket to the hosting activity. onAttach
 * takes the activity as the OnPageLoadingClickListener. onActivityCreated finds the grid, shows a
 * non-cancelable loading dialog and wires item clicks. OnRefreshCompleted later receives the
 * buckets from GalleryDataServer, closes the dialog and installs a BucketGridAdapter. Because it
 * uses the grid, OnRefreshCompleted needs onActivityCreated to have run first.
 */
package com.cydelor.ugallery.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvovo.ucam.R;
import com.cydelor.ugallery.module.BucketInfo;
import com.cydelor.ugallery.module.GalleryDataServer;
import com.cydelor.ugallery.ui.activity.GalleryActivity;
import com.cydelor.ugallery.ui.adapter.BucketGridAdapter;

import java.util.List;

/**
 *  The Photo Folder Fragment
 */
public class PhotoFolderFragment extends Fragment implements GalleryDataServer.OnRefreshCompleteListener {

    //The Triggered Event Listener Instance of Clicking to Open Page Loading
    private OnPageLoadingClickListener onPageLodingClickListener;
    public interface OnPageLoadingClickListener {public void onPageLoadingClickListener(BucketInfo bucketInfo);}

    private Activity mActivity = null;

    //The GridView Instance of Showing Folder List
    private GridView mGvBucket = null;
    //The Data Buckets Instance
    private List<BucketInfo> mDataBuckets = null;

    private Dialog loadingDialog = null;

    //The ContentResolver Instance
    private ContentResolver mContentResolver = null;

    @Override
    public void OnRefreshCompleted(GalleryDataServer galleryDataServer) {
        // The same list object goes to the adapter and to the click handler, so a grid position
        // indexes it directly.
        mDataBuckets = galleryDataServer.getDataBuckets();

        // Checked because the refresh may complete before the dialog exists or after it has been
        // closed.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        //The Adapter of Folder GridView Instance
        BucketGridAdapter bucketGridAdapter = null;
        // A new adapter is built on every refresh; without an attached activity the buckets are
        // stored but the grid is left as it was.
        if (null != mActivity) {
            bucketGridAdapter = new BucketGridAdapter(mActivity, mDataBuckets);
            mGvBucket.setAdapter(bucketGridAdapter);
            bucketGridAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("PhotoFolderFragment", "on Attach");
        mActivity = activity;

        if(onPageLodingClickListener == null){
            // The host must implement OnPageLoadingClickListener or this cast throws
            // ClassCastException; a listener that is already set is kept.
            onPageLodingClickListener = (OnPageLoadingClickListener) activity;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PhotoFolderFragment", "on Create");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("PhotoFolderFragment", "on CreateView");
        //Inflate the layout of this fragment by assigned layout id
        return inflater.inflate(R.layout.fragment_photofolder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("PhotoFolderFragment", "on Activity Created");

        // Relies on the view returned by onCreateView, which exists by this callback.
        mGvBucket = (GridView) getView().findViewById(R.id.gridview_bucket);

        //Open the Loading Dialog Before Opening GridView
        loadingDialog = new Dialog(getActivity(), R.style.Theme_dialog);
        loadingDialog.setContentView(R.layout.camera_panel_progress);
        // Made non-cancelable, so the user can't close it; only OnRefreshCompleted dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();


        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host is also cast to GalleryActivity, and a tap is ignored once getActivity
                // returns null after the fragment detaches.
                GalleryActivity mActivity = (GalleryActivity)getActivity();

                if ((mActivity != null)&&(onPageLodingClickListener != null)) {
                    BucketInfo bucketInfo = mDataBuckets.get(position);
                    onPageLodingClickListener.onPageLoadingClickListener(bucketInfo);
                }
            }
        };

        mGvBucket.setOnItemClickListener(listener);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("PhotoFolderFragment", "on Start");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("PhotoFolderFragment", "on Resume");

    }
}
