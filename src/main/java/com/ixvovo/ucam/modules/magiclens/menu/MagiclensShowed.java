/*
 * Lets the user choose which lens effects are liked, and in what order, in a grid menu, keeping
 * the selected items at the front of the showed list. Showing the menu snapshots that list. A
 * click moves an item across the boundary at mSelectedNum, and drags reorder only within the
 * selected range; operatorType, deleteCount and mSelectedNum record whether anything changed.
 * Confirm rebuilds the resource's liked list from the front items, sends handler message 0, hides
 * the menu and writes the unselected items to preferences on a new thread. Cancel, back and
 * onDestroy send message 3 and, if the list was edited, restore the snapshot and its selection
 * flags.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.modules.magiclens.menu.MagiclensUIResource.ShaderItem;
import com.ixvovo.ucam.utils.UiUtils;

import java.util.ArrayList;

public class MagiclensShowed implements AdapterView.OnItemClickListener,
        MagiclensShowedAdapter.OnStateChangedListener{

    public interface MagiclensShowedCallBack {
        void effectMenuVisibleChanged(boolean show);
    }

    /**
     * Item edge length as a fraction of screen width; initMagiclensGridView derives the column gap
     * from it.
     */
    private static final float ITEM_PRECENT_SCREEN = 0.275f;
    /**
     * Lower bound for deleteSelectedItem: a removal is refused unless more than this many items
     * are selected, so at least this many stay selected.
     */
    private static final int DEFALUE_LIKED_SIZE = 8;

    private Context mContext;
    private GridView magiclensGridV;

    private MagiclensShowedAdapter mAdapter;
    private ArrayList<ShaderItem> mShaderItemsList;
    /**
     * Copy of the list taken each time the menu is shown, used by cancel to undo edits.
     */
    private ArrayList<ShaderItem> mOriginalShaderItemsList;
    private ViewGroup mViewGroup;
    private ViewGroup mMagiclensShowedLayout;

    private MagiclensShowedCallBack mCallBack;
    private MagiclensUIResource mUIResource;
    private Handler mHandler;

    /**
     * likedCount is the liked list size minus its trailing entry as of the last load or confirm.
     * mSelectedNum counts the selected items, which are kept at indices 0 to mSelectedNum-1.
     * deleteCount counts removals since then.
     */
    private int likedCount;
    private int deleteCount;
    private int mSelectedNum;

    // -1 -- unchanged  2 -- items selected, removed or reordered
    private int operatorType;

    /**
     * Assigned only by showTipDlg; saveUnlikeItems writes through it, so showTipDlg must be called
     * before a confirm saves.
     */
    private SharedPreferences mSp;
    private View mCancelBtn;
    private View mConfirmBtn;

    public MagiclensShowed(Context context, ViewGroup viewGrop, Handler mHdl) {
        mContext = context;
        mViewGroup = viewGrop;
        mHandler = mHdl;
        mUIResource = MagiclensUIResource.getInstance();
        mShaderItemsList = mUIResource.getMagiclensShowedList();

        mOriginalShaderItemsList = new ArrayList<ShaderItem>();
        operatorType = -1;

        mMagiclensShowedLayout = (ViewGroup) viewGrop.findViewById(R.id.show_magiclens_layout);

        mCancelBtn = mMagiclensShowedLayout.findViewById(R.id.magiclens_showed_close_btn);
        // Cancel discards any changes and closes this menu.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidShowedMagiclensImpl();
            }
        });

        // If user change something, apply and save the changes; otherwise just close.
        mConfirmBtn = mMagiclensShowedLayout.findViewById(R.id.magiclens_showed_right_btn);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A change means more items are selected than were liked, any removal happened, or
                // a click or exchange set operatorType to 2.
                if (mSelectedNum > likedCount || deleteCount > 0 || operatorType == 2) {
                    // Captured before updateLikedItems and initSelectedItems recompute likedCount,
                    // and handed to the save thread.
                    int prelikedCount = likedCount;
                    // The liked list is rebuilt before message 0 is sent, so it is already updated
                    // when the handler receives it.
                    updateLikedItems();
                    Message msg = Message.obtain(mHandler, 0);
                    msg.sendToTarget();
                    hidShowedMagiclens();
                    saveItemsInThread(prelikedCount);
                    // Recounts likedCount from the rebuilt liked list, so the next session
                    // compares against the confirmed state.
                    initSelectedItems();
                    operatorType = -1;
                } else {
                    hidShowedMagiclensImpl();
                }
            }
        });

        // Adjust button margins on KFTT devices.
        if("KFTT".equals(Models.getModel())){
            RelativeLayout.LayoutParams mConfirmBtnParams = (RelativeLayout.LayoutParams) mConfirmBtn.getLayoutParams();
            RelativeLayout.LayoutParams mCancelBtnParams = (RelativeLayout.LayoutParams) mCancelBtn.getLayoutParams();
            mConfirmBtnParams.rightMargin = 30;
            mCancelBtnParams.leftMargin = 30;
            mConfirmBtn.setLayoutParams(mConfirmBtnParams);
            mCancelBtn.setLayoutParams(mCancelBtnParams);
        }

        initMagiclensGridView(context, mMagiclensShowedLayout);

        initSelectedItems();
    }

    public void setListener(MagiclensShowedCallBack listener) {
        mCallBack = listener;
    }

    public void showMagiclens() {
        mMagiclensShowedLayout.setVisibility(View.VISIBLE);
        magiclensGridV.setVisibility(View.VISIBLE);
        if (mCallBack != null) {
            mCallBack.effectMenuVisibleChanged(true);
        }
        // Taken on every show, so a later cancel restores the list as it was at this call.
        addOriginalItemsList();
    }

    public void hidShowedMagiclens() {
        mMagiclensShowedLayout.setVisibility(View.GONE);

        if (mCallBack != null) {
            mCallBack.effectMenuVisibleChanged(false);
        }
    }

    public boolean isShowed() {
        // isShown is false when this layout or any ancestor is not visible.
        return mMagiclensShowedLayout.isShown();
    }

    /**
     * While the menu is shown, back cancels like the close button, and volume and menu keys are
     * consumed with no action. Otherwise it returns false, leaving the key to the caller.
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean handle = false;
        if (isShowed()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hidShowedMagiclensImpl();
                handle = true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    || keyCode == KeyEvent.KEYCODE_MENU) {
                handle = true;
            }
        }

        return handle;
    }

    /**
     * Snapshot the current items so that changes can be reverted.
     */
    private void addOriginalItemsList() {
        mOriginalShaderItemsList.clear();
        mOriginalShaderItemsList.addAll(0, mShaderItemsList);
        operatorType = -1;
    }

    private void initMagiclensGridView(Context context, ViewGroup layout) {
        int COLUMN_NUM = 3;
        magiclensGridV = (GridView) layout.findViewById(R.id.magiclens_showed_gridview_id);

        /**
         * Use four columns on KFTT devices.
         */
        if("KFTT".equals(Models.getModel())){
            COLUMN_NUM = 4;
            magiclensGridV.setNumColumns(COLUMN_NUM);
        }

        // With a 1000-pixel screen and 3 columns, items are 275 wide and the gap is (1000 - 825) /
        // 4 = 43.75, so the adapter's first margin is 21.875.
        float itemWH = ITEM_PRECENT_SCREEN * UiUtils.screenWidth();
        float space = (UiUtils.screenWidth() - COLUMN_NUM * itemWH) / ( COLUMN_NUM + 1);

        mAdapter = new MagiclensShowedAdapter(context, mShaderItemsList);
        mAdapter.setItemSize(itemWH, itemWH);
        mAdapter.setItemMargins(0.5f * space, 0.0f);
        mAdapter.setNumColumns(COLUMN_NUM);
        mAdapter.setOnStateChangedListener(this);

        magiclensGridV.setAdapter(mAdapter);
        magiclensGridV.setOnItemClickListener(this);
    }

    private void initSelectedItems() {
        // The liked list's last entry is not counted; updateLikedItems keeps that entry at the
        // end. A null list gives 0.
        likedCount = mUIResource.getLikedList(0) != null ? mUIResource.getLikedList(0).size() - 1 : 0;
        mSelectedNum = likedCount;
        deleteCount = 0;
    }

    public void onDestroy() {
        hidShowedMagiclensImpl();
    }

    private void hidShowedMagiclensImpl() {
        // Message 3 is sent on every cancel path, whether or not anything changed.
        Message msg = Message.obtain(mHandler, 3);
        msg.sendToTarget();

        // Only an edited list is restored. Flags in the snapshot are reset first because addAll
        // copied references, so clicks changed selectedIndex on the same objects.
        if (operatorType == 2) {
            resetOriginalItemsList();
            mShaderItemsList.clear();
            mShaderItemsList.addAll(0, mOriginalShaderItemsList);
        }
        operatorType = -1;

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Runs after resetOriginalItemsList, so that method still saw likedCount from the last
        // confirm.
        initSelectedItems();
        hidShowedMagiclens();
    }

    /**
     * Rebuilds selection flags on the snapshot by position: the first likedCount entries get their
     * own index and the rest get -1, relying on liked items sitting at the front. With likedCount
     * 9, entries 0 to 8 get 0 to 8 and later entries get -1.
     */
    private void resetOriginalItemsList() {
        ArrayList<ShaderItem> lList = mOriginalShaderItemsList;
        int size = lList.size();

        for (int i = 0; i < size; i++) {
            ShaderItem item = lList.get(i);
            if (item != null) {
                if (i < likedCount) {
                    item.selectedIndex = i;
                    continue;
                }
                item.selectedIndex = -1;
            }
        }
    }

    /**
     * Replaces the liked list's contents with every item whose selectedIndex is non-negative, in
     * list order, then re-appends the entry that was last before clearing. The liked list must be
     * non-empty, since its last element is read first.
     */
    private void updateLikedItems() {
        ArrayList<ShaderItem> likedList = mUIResource.getLikedList(0);

        ShaderItem lastItem = likedList.get(likedList.size() - 1);

        likedList.clear();
        int len = mShaderItemsList.size();
        for (int i = 0; i < len; ++i) {
            ShaderItem item = mShaderItemsList.get(i);
            if (item != null) {
                if (item.selectedIndex >= 0) {
                    likedList.add(item);
                }
            }
        }
        likedList.add(lastItem);
    }

    /**
     * Add new selected item.
     */
    private void addSeletcedItem(int pos, ShaderItem item) {
        if (mSelectedNum < mShaderItemsList.size()) {
            item.selectedIndex = mSelectedNum;
            if (pos != mSelectedNum) {
                exchangeSelectedItems(mSelectedNum, pos);
                mShaderItemsList.set(mSelectedNum, item);
            }
            ++mSelectedNum;
        }
    }

    /**
     * Delete a selected item.
     */
    private void deleteSelectedItem(int pos, ShaderItem item) {
        if (mSelectedNum > DEFALUE_LIKED_SIZE) {
            item.selectedIndex = -1;
            if (mSelectedNum > 0) {
                --mSelectedNum;
            }
            if (pos != mSelectedNum) {
                mShaderItemsList.remove(pos);
                mShaderItemsList.add(mSelectedNum, item);
            }

            ++deleteCount;
        }
    }

    /**
     * Shift items one place towards the end to make room at the start position.
     * @param from which item start to exchange
     * @param to which item end to exchange
     */
    private void exchangeSelectedItems(int from, int to) {
        // Walks from the end so each item is copied before its slot is overwritten; the item at to
        // is overwritten, so the caller must write it back.
        for (int i = to; i > from; --i) {
            ShaderItem itemI = mShaderItemsList.get(i - 1);
            mShaderItemsList.set(i, itemI);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
        ShaderItem item = mShaderItemsList.get(pos);
        if (item.selectedIndex >= 0) {
            deleteSelectedItem(pos, item);
        } else {
            addSeletcedItem(pos, item);
        }
        mAdapter.notifyDataSetChanged();
        // Set on every click, including one refused by the size checks, so confirm then takes the
        // save path.
        operatorType = 2;
    }

    /**
     * do when drag the item
     * @param pos drag start item position
     * @return true if check success
     */
    @Override
    public boolean checkBeforeDragItem(int pos) {
        return pos < mSelectedNum;
    }

    /**
     * do when exchange items
     * @param positon0 start position
     * @param positon1 end position
     * @return true if both positions are selected items
     */
    @Override
    public boolean checkExchangeItem(int positon0, int positon1) {
        return positon0 < mSelectedNum && positon1 < mSelectedNum;
    }

    /**
     * OnStateChangedListener, marks the list as changed when selected items are exchanged.
     */
    @Override
    public void onExchangeItem(int pos0, int pos1, ShaderItem item0, ShaderItem item1) {
        if (pos0 < mSelectedNum && pos1 < mSelectedNum) {
                operatorType = 2;
        }
    }

    private void saveLikedItems(int likedCount) {

    }

    /**
     * For every list index i, removes liked key i, then stores each unselected item under
     * consecutive showed indices from 0, followed by their count. With five items and the first
     * three selected, liked keys 0 to 4 are removed and the last two are saved as showed 0 and 1
     * with count 2.
     */
    private void saveUnlikeItems() {
        ArrayList<ShaderItem> selectedArr = mShaderItemsList;

        int len = selectedArr.size();
        int j = 0;
        for (int i = 0; i < len; i++) {
            MagiclensUIResource.removeSharedPreferencesLikedShaderi(mSp, i);
            ShaderItem item = selectedArr.get(i);
            if (item != null) {
                if (item.selectedIndex < 0) {
                    MagiclensUIResource
                            .saveSharedPreferencesShowedShaderi(mSp, j, item);
                    ++j;
                }
            }
        }
        MagiclensUIResource.saveSharedPreferencesShowedCount(mSp, j);
    }

    private void saveItemsInThread(final int likedCount) {
        // Started after the menu is hidden and the liked list rebuilt; it reads mShaderItemsList
        // when it runs.
        Thread t = new Thread() {
            @Override
            public void run() {
                saveUnlikeItems();
                saveLikedItems(likedCount);

            }
        };
        t.start();
    }

    public void showTipDlg(SharedPreferences sp) {
        mSp = sp;
        showTipDlgImpl(sp);
    }

    /**
     * Shows the full-screen tip only once: the flag is committed right after the first showing.
     */
    private void showTipDlgImpl(SharedPreferences sp) {
        String key = "Magiclens_Showed_Tip";
        boolean tipShowed = sp.getBoolean(key, false);
        if (!tipShowed) {
            int width = UiUtils.screenWidth();
            int height = UiUtils.screenHeight();
            MagiclensShowedTipDlg.createMagiclensSelectedDlg(mContext, 0, 0, width, height).show();
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, true);
            editor.commit();
        }
    }
}
