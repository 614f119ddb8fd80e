/*
 * Lists saved scan history and opens a result view for a tapped entry. onCreate builds the history
 * DAO, and onCreateView builds a fresh adapter over that DAO and wires up the list. onResume
 * reloads every item from the database into the adapter, so the list matches the stored rows each
 * time the fragment returns. The hosting screen can call clearHistory and hasHistoryItems, which
 * go straight to the same DAO.
 */
package com.ixvovo.ucam.modules.qrcode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.utils.LogUtils;

import java.util.List;

public class HistoryFragment extends Fragment {
    private static final String TAG = "HistoryFragment";
    private Context mContext;
    private QRCodeHistoryDao mDao;
    private HistoryItemAdapter mAdapter;
    private View mHistoryView;
    
    @Override
    public void onAttach(Activity activity) {
        LogUtils.debug(TAG, "entry onAttach()");
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "entry onCreate()");
        mContext = getActivity();
        // mDao must exist before onCreateView runs, because onCreateView hands it to the adapter.
        mDao = new QRCodeHistoryDao(mContext);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug(TAG, "entry onCreateView()");
        // The inflated view is kept across detach and reattach, so coming back from the result
        // screen reuses it. The adapter is still rebuilt on each call.
        if (mHistoryView == null) {
            mHistoryView = inflater.inflate(R.layout.qrcode_history_fragment, container, false);
        }
        ListView history_lv = (ListView) mHistoryView.findViewById(R.id.qrcode_history_listview);
        mAdapter = new HistoryItemAdapter(mContext, mDao);
        history_lv.setAdapter(mAdapter);
        history_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.debug(TAG,"click itemListener");
                // The chosen result reaches ResultFragment through a static field, which is set
                // before the new fragment is created.
                ResultFragment.result = mAdapter.getItem(position).getResult();
                // This fragment is detached rather than removed, and the transaction goes on the
                // back stack. Pressing Back therefore reattaches it, and onCreateView runs again.
                getFragmentManager().beginTransaction().detach(HistoryFragment.this)
                        .add(R.id.fragment_history_content, new ResultFragment())
                        .addToBackStack(null).commit();
            }
        });
        return mHistoryView;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // The count check comes first, so getItem is never called with an out-of-range position.
        if (position >= mAdapter.getCount() || mAdapter.getItem(position).getResult() != null) {
            // The list position is used as both the menu item id and its order, so the position
            // can be read back from whichever item is chosen.
            menu.add(R.id.fragment_history_content, position, position, R.string.qrcode_menu_delete_one);
        }
    }

    /**
     * onCreateView must have run before this is called, because reloading uses mAdapter.
     */
    public void clearHistory() {
        mDao.clearHistory();
        reloadHistoryItems();
    }
    
    public boolean hasHistoryItems() {
        return mDao.hasHistoryItems();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "entry onResume()");
        reloadHistoryItems();
    }
    
    /**
     * Replaces the adapter contents with a fresh read from the DAO. Each add notifies the list,
     * since ArrayAdapter notifies on change by default.
     */
    public void reloadHistoryItems() {
        List<HistoryItem> items = mDao.buildHistoryItems();
        mAdapter.clear();
        for (HistoryItem item : items) {
            mAdapter.add(item);
        }
    }
    
    /**
     * The remaining lifecycle overrides only log that they were entered and call the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug(TAG, "entry onPause()");
    }
    
    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug(TAG, "entry onStop()");
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.debug(TAG, "entry onDestroyView()");
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "entry onDestroy()");
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.debug(TAG, "entry onDetach()");
    }
}
