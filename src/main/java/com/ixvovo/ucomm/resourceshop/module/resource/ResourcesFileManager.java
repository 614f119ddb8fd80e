package com.ixvovo.ucomm.resourceshop.module.resource;

import android.content.Context;

import com.ixvovo.ucam.net.HostSetting;
import com.ixvovo.ucomm.downloadcenter.Constants;
import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixvovo.ucomm.downloadcenter.FileAccept;
import com.ixvovo.ucomm.resourceshop.server.response.CategoryResponse;
import com.ixvovo.ucomm.resourceshop.server.response.ResListsResponse;
import com.ixvovo.ucomm.resourceshop.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop's items: the server's list (categories and resources) with each item's local state,
 * and the downloaded files. An item's package is DownloadCenter.DOWNLOAD_DIRECTORY +
 * "<type>/<type>/<id>.<type>" and its thumbnail the same name under "<type>/<type>_thumb/", the
 * layout the download center and the scenery module read.
 */
public class ResourcesFileManager {
	/** The shop server; every URL goes through HostSetting when it is requested. */
	public static final String SHOP_SERVER = "http://shop.resource-host.example:9978/resourceshop/api/";
	/**
	 * Built once from SHOP_SERVER; HostSetting is applied only at request time.
	 */
	public static final String URL_CATEGORY = SHOP_SERVER + "category.json";
	public static final String URL_LIST = SHOP_SERVER + "list.json";
	public static final String URL_DETAIL = SHOP_SERVER + "detail.json?id=";

	/** Category names in tab order. */
	public static String[] mStrArrayAllType = Constants.mStrArrayAllType;

	/**
	 * Server category id to name, filled by loadShopResourceList and never cleared. It has its own
	 * lock because loading runs off the UI thread.
	 */
	private static final Map<Integer, String> sCategoryNames = new HashMap<Integer, String>();
	private static ResourcesFileManager sInstance;

	/**
	 * Replaced whole by each successful load rather than filled in place.
	 */
	private ArrayList<ArrayList<ShopResource>> mCategoriedList = newCategoriedList();

	/**
	 * Lazy singleton; the method lock keeps two threads from making two instances.
	 */
	public static synchronized ResourcesFileManager getInstance() {
		if (sInstance == null) {
			sInstance = new ResourcesFileManager();
		}
		return sInstance;
	}

	/** The category's name as the server's category list gives it; null when unknown. */
	public static String getCategoryNameFromId(int id) {
		synchronized (sCategoryNames) {
			return sCategoryNames.get(id);
		}
	}

	private static ArrayList<ArrayList<ShopResource>> newCategoriedList() {
		ArrayList<ArrayList<ShopResource>> list = new ArrayList<ArrayList<ShopResource>>();
		for (int i = 0; i < mStrArrayAllType.length; i++) {
			list.add(new ArrayList<ShopResource>());
		}
		return list;
	}

	private static int indexOfType(String type) {
		for (int i = 0; i < mStrArrayAllType.length; i++) {
			if (mStrArrayAllType[i].equals(type)) {
				return i;
			}
		}
		return -1;
	}

	public static File getPackageFile(String type, String id) {
		// Only the last path segment of id is used: id "x/abc" with type "frame" gives
		// ".../frame/frame/abc.frame".
		return new File(DownloadCenter.DOWNLOAD_DIRECTORY + type + "/" + type + "/" + new File(id).getName() + "." + type);
	}

	public static File getThumbFile(String type, String id) {
		return new File(DownloadCenter.DOWNLOAD_DIRECTORY + type + "/" + type + "_thumb/" + new File(id).getName() + "." + type);
	}

	public void ensureResFoldExists() {
		for (String type : mStrArrayAllType) {
			// "x" is a placeholder id; only the parent folder is used.
			getPackageFile(type, "x").getParentFile().mkdirs();
			getThumbFile(type, "x").getParentFile().mkdirs();
		}
	}

	/**
	 * Reads the categories and the resource list from the shop server (blocking: call it off the
	 * UI thread) and marks each item downloaded (0) or not (-1). Without an answer the previous
	 * list stays.
	 */
	public void loadShopResourceList(Context context) {
		// A failed category request does not stop the list load. New names are added to those
		// already known.
		String categories = NetworkUtil.HTTPRequest(HostSetting.url(URL_CATEGORY), null, null);
		if (categories != null) {
			CategoryResponse response = new CategoryResponse(categories);
			if (response.isSuccess()) {
				synchronized (sCategoryNames) {
					for (ShopCategory c : response.getShopCategorys()) {
						sCategoryNames.put(c.id, c.name);
					}
				}
			}
		}
		String list = NetworkUtil.HTTPRequest(HostSetting.url(URL_LIST), null, null);
		if (list == null) {
			return;
		}
		ResListsResponse response = new ResListsResponse(list);
		if (!response.isSuccess()) {
			return;
		}
		ArrayList<ArrayList<ShopResource>> categoried = newCategoriedList();
		for (ShopResource res : response.getShopResourceList()) {
			int index = indexOfType(res.type);
			// Items of a type outside mStrArrayAllType are skipped.
			if (index < 0) {
				continue;
			}
			// Decided by the package file alone; a leftover thumbnail does not count as
			// downloaded.
			res.status = getPackageFile(res.type, res.id).exists() ? 0 : -1;
			categoried.get(index).add(res);
		}
		// Assigned only once fully built, so the getter never returns a half-filled list.
		mCategoriedList = categoried;
	}

	/** One list per category in tab order (as last loaded). */
	public ArrayList<ArrayList<ShopResource>> getShopResourceCategoriedList() {
		// The live list is returned, so callers see the status changes made by deleteFiles.
		return mCategoriedList;
	}

	/** The downloaded items of each category, from the files on storage, in delete mode (status 3). */
	public ArrayList<ArrayList<ShopResource>> getLocalShopResourceCategoriedListForEdit() {
		ArrayList<ArrayList<ShopResource>> categoried = newCategoriedList();
		ShopResource.Builder builder = new ShopResource.Builder();
		for (int i = 0; i < mStrArrayAllType.length; i++) {
			String type = mStrArrayAllType[i];
			File[] files = getPackageFile(type, "x").getParentFile().listFiles(new FileAccept("." + type));
			if (files == null) {
				continue;
			}
			java.util.Arrays.sort(files);
			for (File f : files) {
				// Strips ".<type>" from the name: "abc.frame" becomes "abc".
				String id = f.getName().substring(0, f.getName().length() - type.length() - 1);
				ShopResource res = builder.id(id).type(type).title(id)
						.thumbURL(getThumbFile(type, id).getAbsolutePath())
						.packageURL(f.getAbsolutePath()).build();
				res.status = 3;
				categoried.get(i).add(res);
			}
		}
		return categoried;
	}

	/** Deletes the item's package, and its thumbnail unless keepThumbnail. */
	public void deleteFiles(ShopResource res, boolean keepThumbnail) {
		// Delete results are ignored.
		getPackageFile(res.type, res.id).delete();
		if (!keepThumbnail) {
			getThumbFile(res.type, res.id).delete();
		}
		List<ShopResource> listed = null;
		int index = indexOfType(res.type);
		if (index >= 0) {
			listed = mCategoriedList.get(index);
			for (ShopResource r : listed) {
				// Every listed entry with this id, within this type only, is marked not
				// downloaded. Entries with a null id are skipped, and res itself changes only if
				// it is one of them.
				if (r.id != null && r.id.equals(res.id)) {
					r.status = -1;
				}
			}
		}
	}
}
