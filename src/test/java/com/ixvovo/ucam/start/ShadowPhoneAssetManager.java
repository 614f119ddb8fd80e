package com.ixvovo.ucam.start;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host part: asset folders listed as a phone lists them. Robolectric's listing of the resource
 * package answers every file below the folder with its relative path ("1/bar.png"); a phone answers
 * the folder's direct children ("1"). Handed to every run in src/test/resources/robolectric.properties.
 */
@Implements(AssetManager.class)
public class ShadowPhoneAssetManager extends ShadowArscAssetManager14 {
	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		// A null listing is passed on as null, not turned into an empty array.
		String[] below = ShadowArscAssetManager14.nativeList(ptr, path);
		if (below == null) {
			return null;
		}
		// The set keeps first-seen order and drops repeats. "1/a.png" and "1/b.png" both yield
		// "1", listed once.
		Set<String> children = new LinkedHashSet<>();
		for (String name : below) {
			int slash = name.indexOf('/');
			children.add(slash < 0 ? name : name.substring(0, slash));
		}
		return children.toArray(new String[0]);
	}
}
