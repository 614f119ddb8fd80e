package com.ixvovo.ucam.variant;

import android.content.Context;

import com.ixvovo.ucomm.downloadcenter.DownloadCenter;
import com.ixvovo.ucomm.downloadcenter.DownloadTabActivity;
import com.ixvovo.ucomm.sns.ShareActivity;
import com.ixvovo.ucomm.sns.ShareItem;
import com.ixvovo.ucomm.sns.integration.ShareUtils;
import com.ixvovo.ugallery.ViewImage;
import com.ixvovo.ugallery.util.ShareVideoUtils;
import com.ixvovo.uphoto.ImageEditControlActivity;

/**
 * Copies build-variant flags from Build into static switches on the share, gallery, download and
 * editor classes; call it before any of those screens read their switches.
 */
public class VariantInitializer {
    public static final void initialize(Context context) {
        // Initialize share items
        ShareItem.setFilter(new ShareItemsFilter());
        // Notice shown to the user about the permissions used when sharing
        ShareActivity.setPermissionNotice(new ShowPermissionNotice());
        // Lajiao does not attach the location when sharing
        ShareActivity.setHideLocation(Build.isLajiao());

        // Variants which can share to LINE
        ShareActivity.showLineShare(Build.isSourceNext());
        // Show printing service share for KDDI
        ShareActivity.setShowNetPrintShare(Build.isKDDI());

        // Variants which show Tencent's share
        boolean enableTencentShare = !(Build.isSourceNext() || Build.isGoogle() || Build.isGooglePro());
        // Tencent share is on for every variant except SourceNext, Google and GooglePro; a new
        // variant gets it unless it is added to this list.
        ShareActivity.setShowTencentShare(enableTencentShare);
        // Share the other ways
        ShareUtils.setOuterSns(Build.isPreInstall());

        // Resource download follows the RESOURCE_DOWNLOAD flag rather than a variant check, so it
        // can be switched per build independently of the variant.
        DownloadCenter.setResouceDownloadOn(Build.RESOURCE_DOWNLOAD.isOn());

        // Dopod enables more share options
        ShareUtils.setSnsShareOn(Build.isDopod());
        // Dopod enables more share options for videos
        ShareVideoUtils.setOtherVideoSns(Build.isDopod());

        /****** For Pepper ******/
        ViewImage.setPepper(Build.isPepper());
        // It does not show the interface thumbnails view
        ViewImage.setIsNeedThumbnail(!Build.isPepper());

        // SourceNext and pre-installed editions do not show the manga category in the download center
        DownloadTabActivity.setNeedManga(!(Build.isSourceNext() || Build.isPreInstall()));
        // For some variants, needed when choose to download confirm network
        DownloadTabActivity.setNetworkPermisson(Build.CONFIRM_NETWORK_PERMISSION.isOn());

        // The editor gets the same Dopod flag as the two share switches above.
        ImageEditControlActivity.setIsDopod(Build.isDopod());
    }
}
