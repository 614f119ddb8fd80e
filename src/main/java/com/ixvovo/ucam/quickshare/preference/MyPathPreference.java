/*
 * Lets the user browse folders below a root derived from external storage and pick one in a custom
 * dialog. onCreateDialogView inflates the folder layout into the dialog's content view, and
 * onBindDialogView wires the list, buttons and listeners (each given this instance), then shows
 * the root. Navigation shares currentPath, rootPath and the adapter: loadFolder refills the
 * adapter through listSubdirs, collectDirs and sort, while goToParent walks up or dismisses at the
 * root. clear drops the adapter, so onBindDialogView must run again before loadFolder.
 */
package com.ixvovo.ucam.quickshare.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.ucam.R;
import com.ixvovo.ucam.settings.custom.FileListAdapter;
import com.ixvovo.ucam.settings.custom.MyAlertDialog;
import com.ixvovo.ucam.settings.custom.MyDialogPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class MyPathPreference extends MyDialogPreference {
    private Context mContext;
    
    Button confirmButton = null;
    MyAlertDialog dialog;
    TextView currentDirView = null;
    String currentPath = null;
    private ListView folderList = null;

    private FileListAdapter adapter = null;
    
    private Button parentButton = null;
    List pathList = null;

    String rootPath = null;
    boolean isSingleRoot = false;

    public MyPathPreference(Context context) {
        this(context, null);
    }
   
    public MyPathPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initRootPath();
        currentPath = rootPath;
    }

    // Uses the parent of the external storage as root, or the storage itself
    // when it is the only folder there.
    public void initRootPath() {
        String sdcardPath = Environment.getExternalStorageDirectory().toString();
        // Strips the last path segment, e.g. "/storage/emulated/0" gives "/storage/emulated";
        // "/sdcard" gives an empty string, replaced by "/".
        rootPath = sdcardPath.substring(0, sdcardPath.lastIndexOf("/"));
        if (rootPath == null || rootPath.length() == 0) {
            rootPath = "/";
        }
        List list = listSubdirs(rootPath);
        // A parent holding exactly one subdirectory is skipped, and the storage directory becomes
        // the root.
        if (list != null && list.size() == 1) {
            rootPath = sdcardPath;
            isSingleRoot = true;
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        folderList = (ListView) view.findViewById(R.id.lv_folder);
        currentDirView = (TextView) view.findViewById(R.id.tv_view_current_dir);
        // Each bind restarts browsing at the root, whatever folder was open last time.
        currentPath = rootPath;
        currentDirView.setText(currentPath);
        
        folderList.setOnItemClickListener(new ItemClickListener(this));

        adapter = new FileListAdapter(mContext);
        folderList.setAdapter(adapter);
        loadFolder(rootPath);
        

        parentButton = (Button) view.findViewById(R.id.btn_back_to_parent_dir);
        parentButton.setOnClickListener(new BackListener(this)); 
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new ConfirmListener(this));
        // With a multi-entry root, the confirm button starts disabled, and goToParent disables it
        // again on returning to the root.
        if (!isSingleRoot) {
            confirmButton.setEnabled(false);
        }
       
        ((Button)view.findViewById(R.id.btn_cancel)).setOnClickListener(new CancelListener(this));
    }

    @Override
    protected View onCreateDialogView() {
        super.onCreateDialogView();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The cast requires getAlertDialog to return a MyAlertDialog, or a ClassCastException is
        // thrown.
        dialog = (MyAlertDialog) getAlertDialog();
        View vContent = dialog.getContentView();

        inflater.inflate(R.layout.folder_dialog,
                (ViewGroup) vContent.findViewById(R.id.custom_dialog_content));
        return vContent;
    }

    final void loadFolder(String path) {
        if (pathList != null) {
            pathList.clear();
        } else {
            pathList = new ArrayList();
        }

        // Replaces the list with the sorted full paths of the subdirectories of path.
        pathList = listSubdirs(path);
        adapter.clear();
        adapter.addItems(pathList);
        adapter.notifyDataSetChanged();
    }

    final void goToParent() {
        // Going back from the root closes the dialog and resets state instead of leaving the root.
        if (rootPath.equals(currentPath)) {
            dialog.dismiss();
            clear();
        } else {
            // Drops the last segment, e.g. "/storage/emulated/0/DCIM" becomes
            // "/storage/emulated/0"; the root check above stops the walk from going past the root.
            String tempPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
            currentPath = tempPath;
            loadFolder(currentPath);
            // Scrolls the refreshed list back to its first entry.
            folderList.setSelection(0);
            if (rootPath.equals(currentPath) && !isSingleRoot) {
                confirmButton.setEnabled(false);
            }
            currentDirView.setText(currentPath);
        }
    }

    final void clear() {
        currentPath = rootPath;
        if (pathList != null) {
            pathList.clear();
            pathList = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

    }

    /**
     * Any exception from collectDirs shows an error dialog and yields null instead of a list.
     */
    private List listSubdirs(String currentPath) {
        List subDirs = null;
        try {
            subDirs =  collectDirs(currentPath);
        } catch (Exception e) {
            new AlertDialog.Builder(mContext)
            .setTitle(R.string.text_folder_dialog_error_title)
            .setMessage(R.string.text_folder_dialog_error_message)
            .setPositiveButton(android.R.string.ok, new ErrorOkListener (this)).show();
            e.printStackTrace();
        }
        return subDirs;

    }

    private List collectDirs(String path) {
        File file = new File(path);
        // File.list returns null when path cannot be listed as a directory.
        String[] files = file.list(new DirFilter(this));
        // if the folder can't be listed, fall back to the root folder.
        if (files == null) {
            // Reaching the root ends the recursion, so an unlistable root gives an empty list.
            if (rootPath.equals(path)) {
                return new ArrayList();
            } else {
                return collectDirs(rootPath);
            }
        }

        List fileList = new ArrayList();

        for (String fileName : files) {
            // Stores full paths and re-checks each entry, so only existing directories are kept.
            String filePath = path + File.separator + fileName;
            file = new File(filePath);
            if(file.exists()){
                if (file.isDirectory()) {
                    fileList.add(filePath);
                }
            }
        }
         
        FolderComparator cmpor = new FolderComparator(this);
        // A comparator failure is logged and the list is returned unsorted.
        try {
            sort(fileList, cmpor);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("FileListAdapter", " compare error : " + e.getMessage());
        }

        return fileList;
    }

    // Sorts the list in place with the given comparator.
    public static void sort(List list, Comparator comparator) {
        // Sorts a copy, then writes it back through ListIterator.set, so the caller's list
        // instance is reordered and must support set.
        Object[] items = list.toArray(new Object[list.size()]);
        Arrays.sort(items, comparator);
        int index = 0;
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.set(items[index]);
            index++;
        }
    }
    
}
