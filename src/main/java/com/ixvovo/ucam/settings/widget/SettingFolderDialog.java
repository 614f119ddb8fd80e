/*
 * Lets the user browse writable folders, starting from the storage root, and saves the chosen
 * folder as the picture save path. The constructor resolves the root and builds the views, and
 * showDialog resets the browser to the root and fills the list. A tap on an item moves into that
 * folder, Back climbs one level, and Confirm checks that the folder accepts a new file before
 * storing its path in preferences and telling the listener. All these handlers share mCurrentDir,
 * mFolderList and folderAdapter. clear() resets the current folder and drops the list and adapter,
 * which the next updateAdapter call recreates.
 */
package com.ixvovo.ucam.settings.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtanex.selfportrait.util.ToastUtil;
import com.ixvovo.ucam.R;
import com.ixvovo.ucam.compatible.Models;
import com.ixvovo.ucam.compatible.params.StorageDirectory;
import com.ixvovo.ucam.settings.ComboPreferences;
import com.ixvovo.ucam.settings.custom.FileListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class SettingFolderDialog {
	private Context mContext;
	
	private SettingOtherActivity.FolderDirListeren mListeren;
	//dialog
	private Dialog mDialog;
	//Dialog's 3 Button 
	private Button mBtnBack = null;
	private Button mBtnConfirm = null;
	//current path
	private TextView mCurrentDirTextView = null;
	//list view
	private ListView mFolderListView = null;
	private FileListAdapter folderAdapter = null;
	private List<String> mFolderList = null;
	//root dir
	private String ROOT_DIR = null;
	//current path
	private String mCurrentDir = null;
	//whether single sdcard
	private boolean mIsSingleSdcard = false;
	
	/**
	 * getRootDir must run first because it sets ROOT_DIR, which the current folder then copies.
	 */
	public SettingFolderDialog(Context context,SettingOtherActivity.FolderDirListeren listeren){
		mContext = context;
		mListeren = listeren;
		getRootDir();
		mCurrentDir = ROOT_DIR;
		initView();
	}
	//judge which directory is root directory
	public void getRootDir(){
		ROOT_DIR = StorageDirectory.instance().getRootStorageDir();
		List<String> list = getAllFolderItems(ROOT_DIR);
		if(list != null && list.size() == 1){
			ROOT_DIR = list.get(0);
			mIsSingleSdcard = true;
		}
	}
	//init dialog
	private void initView() {
		mDialog =  new Dialog(mContext, R.style.Theme_dialog);
		mDialog.setContentView(R.layout.folder_dialog);
		mDialog.setCanceledOnTouchOutside(true);
		// On one device model the bottom button bar is raised by a 30-pixel bottom margin.
		if(Models.getModel().equals("KFTT")){
			LinearLayout ll_bottom = (LinearLayout)mDialog.findViewById(R.id.ll_bottom);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_bottom.getLayoutParams();
			params.bottomMargin = 30;
			ll_bottom.setLayoutParams(params);
		}
		//find compound
		mFolderListView = (ListView)mDialog.findViewById(R.id.lv_folder);
		mCurrentDirTextView = (TextView)mDialog.findViewById(R.id.tv_view_current_dir);
		TextView title = (TextView)mDialog.findViewById(R.id.titleTextView);
		title.setText(mContext.getResources().getText(R.string.text_save_path));
		mFolderListView.setOnItemClickListener(new FolderOnItemClickListener());
		folderAdapter = new FileListAdapter(mContext);
		mBtnBack = (Button)mDialog.findViewById(R.id.btn_back_to_parent_dir);
		mBtnBack.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				onClickBackBtn();
			}
		});
		mBtnConfirm = (Button)mDialog.findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				FileOutputStream outTestFile = null;
				// For paths under the storage/sdcard0 prefix, the prefix is replaced by the
				// platform's external storage directory, so prefix + "/DCIM" becomes that
				// directory + "/DCIM"; one model keeps the path unchanged.
				String sdprefix = StorageDirectory.createPath("storage", "sdcard0");
				if (mCurrentDir.startsWith(sdprefix)) {
					String path = "";
					if("H60_L02".equals(Models.getModel()))
						path = mCurrentDir;
					else
						path = Environment.getExternalStorageDirectory().toString() +
							mCurrentDir.substring(sdprefix.length(), mCurrentDir.length());

					// Opening a hidden test file for writing shows that the folder accepts new
					// files; any failure shows a toast and returns, with the dialog already
					// dismissed and nothing saved.
					try {
						outTestFile = new FileOutputStream(path+"/.testusefull");
					} catch (Exception e) {
						ToastUtil.showShortToast(mContext, R.string.fold_pic_savepath_unavailable);
						return;
					} finally {
						try {
							outTestFile.close();
						} catch (Exception e) {
						}
					}

					// Even after the write succeeds, the folder must also report both read and
					// write permission.
					File testFile = new File(path);
					if (!testFile.canRead() || !testFile.canWrite()) {
						ToastUtil.showShortToast(mContext, R.string.fold_pic_savepath_unavailable);
						return;
					}

					// The rewritten path is what gets stored, while the listener below still
					// receives mCurrentDir.
					SharedPreferences prefs = ComboPreferences.get(mContext);
					String folderPath = "sf_pref_ucam_select_path_key";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(folderPath, path);
					editor.commit();
				}else {
					try {
						outTestFile = new FileOutputStream(mCurrentDir+"/.testusefull");
					} catch (Exception e) {
						ToastUtil.showShortToast(mContext, R.string.fold_pic_savepath_unavailable);
						return;
					} finally {
						try {
							outTestFile.close();
						} catch (Exception e) {
						}
					}

					// On this branch the check is that the folder is a directory and writable, not
					// that it is readable.
					File testFile = new File(mCurrentDir);
					if (!testFile.isDirectory() || !testFile.canWrite()) {
						ToastUtil.showShortToast(mContext, R.string.fold_pic_savepath_unavailable);
						return;
					}

					SharedPreferences prefs = ComboPreferences.get(mContext);
					String folderPath = "sf_pref_ucam_select_path_key";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(folderPath, mCurrentDir);
					editor.commit();
				}
				// The listener is reached only after a successful save, because every failed check
				// returns earlier.
				if(mListeren != null){
					mListeren.setDirPath(mCurrentDir);
				}
				clear();
			}
		});
		Button btnCancel = (Button)mDialog.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				clear();
			}
		});
	}
	//show dialog
	public void showDialog(){
		// With several volumes, the root is only a list of volumes and not a target, so Confirm
		// stays disabled until an item is picked.
		if(!mIsSingleSdcard){
			mBtnConfirm.setEnabled(false);
		}
		mCurrentDir = ROOT_DIR;
		updateAdapter(ROOT_DIR);
		// The adapter is attached again on each show, because clear() nulls folderAdapter and
		// updateAdapter builds a new one.
		mFolderListView.setAdapter(folderAdapter);
		mCurrentDirTextView.setText(mCurrentDir);
		mDialog.show();
	}
	//update ListView item
	private void updateAdapter(String Path){
		if(mFolderList != null){
			mFolderList.clear();
		}else {
			mFolderList = new ArrayList<String>();
		}
		// The list is replaced by a fresh result, which is null after a listing error; that value
		// is passed to addItems as is.
		mFolderList = getAllFolderItems(Path);
		if(folderAdapter != null){
			folderAdapter.clear();
		}else {
			folderAdapter = new FileListAdapter(mContext);
		}
		folderAdapter.addItems(mFolderList);
		folderAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Any exception from listing shows an error alert and yields null instead of a list.
	 */
	private List<String> getAllFolderItems(String strPath){
		List<String> tmp = null;
		try{
			//get the folder list of the path
			tmp = getAllFolders(strPath);
		}catch(Exception e){
			new AlertDialog.Builder(mContext)
			.setTitle(R.string.text_folder_dialog_error_title)
			.setMessage(R.string.text_folder_dialog_error_message)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			e.printStackTrace();
		}
		return tmp;
	}
	/**
	 * Keeps the non-hidden children that exist, are writable directories and contain no entry
	 * starting with ".nomedia", then sorts them; if the path cannot be listed, the root's folders
	 * are returned instead.
	 */
	private List<String> getAllFolders(String filePath) throws Exception{
		File file = new File(filePath);
		String[] listDirStrings = file.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return !filename.startsWith(".");//skip hidden entries named .***
			}
		});
		List<String> lstFiles = null;
		if (listDirStrings == null) {//this path can't be listed
			// The recursion into ROOT_DIR ends here, because an unlistable root yields an empty
			// list.
			if(ROOT_DIR.equals(filePath)){//the ROOT_DIR can't be listed either
				lstFiles = new ArrayList<String>();
			}else {
				lstFiles = getAllFolders(ROOT_DIR);
			}
		}else {
			//add the folder paths of this path
			lstFiles = new ArrayList<String>();			
			for (String strFileName : listDirStrings) {
				String strTmpFolderPath = filePath + File.separator + strFileName;
				File tmpFile = new File(strTmpFolderPath);
				if(tmpFile.exists() && tmpFile.isDirectory() && tmpFile.canWrite()
						&& !(strTmpFolderPath != null 
						&& strTmpFolderPath.equals(StorageDirectory.createPath("storage", "sdcard1")) && "SH_02E".equalsIgnoreCase(Models.getModel()))){//the directory is accessible,filter the sdcard1 in SH_02E
					// Reassigning listDirStrings to the child's ".nomedia" entries does not
					// disturb the loop, because the for-each already holds the outer array.
					listDirStrings = tmpFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return filename.startsWith(".nomedia");//get the .nomedia entries
						}
					});
					boolean existnomeidaDirFlag = false;
					if (listDirStrings != null && listDirStrings.length > 0) {
						existnomeidaDirFlag = true;
					}
					// A child whose contents cannot be listed (null) is still offered.
					if (listDirStrings == null || existnomeidaDirFlag == false) {
						lstFiles.add(strTmpFolderPath);
					}
				}
			}
			Comparator c = new ComparatorByFileName();
			// If sorting fails, the stack trace is printed and the folders stay in listing order.
			try{
				sort(lstFiles, c);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return lstFiles;
	}
	//sort the folder name
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> void sort(List<T> list, Comparator<? super T> c) {
	    T[] array = (T[]) list.toArray();
		Arrays.sort(array, c);
		int i = 0;
		ListIterator<T> iter = list.listIterator();
		while(iter.hasNext()) {
		    iter.next();
		    iter.set(array[i++]);
		}
	}
	//define Comparator 
	private class ComparatorByFileName implements Comparator{
		@Override
		public int compare(Object left, Object right) {
			File file = new File((String)left);
			File anotherFile = new File((String)right);
			int result = 0;
			boolean isDirectory = file.isDirectory();
	        boolean isAnotherDirectory = anotherFile.isDirectory();
	        if(isDirectory ^ isAnotherDirectory) {
	        	result = isDirectory ? -1 : 1;
	        }else {
	            String fileName = file.getName().toLowerCase();
	            String anotherFileName = anotherFile.getName().toLowerCase();
	            result = fileName.compareTo(anotherFileName);
	        }
	        return result;
		}
		
	}
	//deal with back-button
	private void onClickBackBtn(){
		// At the root, Back closes the dialog just as Cancel does.
		if(ROOT_DIR.equals(mCurrentDir)){
			mDialog.dismiss();
			clear();
		}else{
			// The parent is the text before the last separator, so "/storage/sdcard0/DCIM" becomes
			// "/storage/sdcard0"; reaching the root again disables Confirm unless there is a
			// single card.
			mCurrentDir = mCurrentDir.substring(0, mCurrentDir.lastIndexOf(File.separator));		
			updateAdapter(mCurrentDir);
			mFolderListView.setSelection(0);
			if(ROOT_DIR.equals(mCurrentDir) && !mIsSingleSdcard){
				mBtnConfirm.setEnabled(false);
				mBtnConfirm.setBackgroundColor(mContext.getResources().getColor(R.color.color_select_green_disable));
			}
			mCurrentDirTextView.setText(mCurrentDir);
		}
	}
	//when exit Folder Dialog clear ListView and reset current dir
	private void clear(){
		mCurrentDir = ROOT_DIR;
		if(mFolderList != null){
			mFolderList.clear();
			mFolderList = null;
		}
		if(folderAdapter != null){
			folderAdapter.clear();
			folderAdapter = null;
		}
	}
	
	//folder directory change listener
	private class FolderOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			String filename = null;
			if(mFolderList != null){
				filename = mFolderList.get(position);
			}
			mCurrentDir = filename;
			if(mCurrentDirTextView != null){
				mCurrentDirTextView.setText(mCurrentDir);
				if(!mIsSingleSdcard){
					if(mBtnConfirm == null){
						return;
					}
					mBtnConfirm.setEnabled(true);
					mBtnConfirm.setBackgroundColor(mContext.getResources().getColor(R.color.color_select_green));
				}
				updateAdapter(filename);
			}
		}
	}
}
