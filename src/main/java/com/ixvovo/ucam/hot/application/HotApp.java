package com.ixvovo.ucam.hot.application;

/**
 * Struct for applications information
 *
 */
public class HotApp {

    //The application ID
    private StringBuffer mId = new StringBuffer();

    //The application name
    private StringBuffer mDisplayName = new StringBuffer();

    //The application description
    private StringBuffer mDescription = new StringBuffer();

    //The package name of application
    private StringBuffer mPackageName = new StringBuffer();

    //The application version
    private StringBuffer mVersion = new StringBuffer();

    //The group ID
    private StringBuffer mGroupId = new StringBuffer();

    //The icon url
    private StringBuffer mIconUrl = new StringBuffer();

    //The download url
    private StringBuffer mDownloadUrl = new StringBuffer();

    /**
     * Set the application ID
     *
     * @param id The application ID
     */
    public void setAppId(String id) {
        // Setters append rather than replace, so calling this twice concatenates both values; a
        // fresh HotApp is needed to change a field.
        mId.append(id);
    }

    /**
     * Get the application ID
     *
     * @return the application ID
     */
    public String getAppId() {
        // Returns an empty string, never null, until the setter has been called.
        return mId.toString();
    }

    /**
     * Set the application name
     *
     * @param displayName The application name
     */
    public void setAppDisplayName(String displayName) {
        mDisplayName.append(displayName);
    }

    /**
     * Get the application name
     *
     * @return The application name
     */
    public String getAppDisplayName() {
        return mDisplayName.toString();
    }

    /**
     * Set the application description
     *
     * @param description The application description
     */
    public void setAppDescription(String description) {
        mDescription.append(description);
    }

    /**
     * Get the application description
     *
     * @return The application description
     */
    public String getAppDescription() {
        return mDescription.toString();
    }

    /**
     * Set The package name of application
     *
     * @param packageName The package name of application
     */
    public void setAppPackageName(String packageName) {
        mPackageName.append(packageName);
    }

    /**
     * Get The package name of application
     *
     * @return The package name
     */
    public String getAppPackageName() {
        return mPackageName.toString();
    }

    /**
     * Set The application version
     *
     * @param version The application version
     */
    public void setAppVersion(String version) {
        mVersion.append(version);
    }

    /**
     * Get the application version
     *
     * @return The application version
     */
    public String getAppVersion() {
        return mVersion.toString();
    }

    /**
     * Set the group ID
     *
     * @param groupId The group ID
     */
    public void setAppGroupId(int groupId) {
        // The int is stored as its decimal text, e.g. 7 becomes "7", and is read back as a String.
        mGroupId.append(groupId);
    }

    /**
     * Get the group ID
     *
     * @return The group ID
     */
    public String getAppGroupId() {
        return mGroupId.toString();
    }

    /**
     * Set the icon URL
     *
     * @param iconUrl The icon URL
     */
    public void setAppIconUrl(String iconUrl) {
        // Appends like every other setter here; setting "a" then "b" yields "ab", not "b".
        mIconUrl.append(iconUrl);
    }

    /**
     * Get the icon URL
     *
     * @return The icon URL
     */
    public String getAppIconUrl() {
        return mIconUrl.toString();
    }

    /**
     * Set the download URL
     *
     * @param downloadUrl The download URL
     */
    public void setAppDownloadUrl(String downloadUrl) {
        mDownloadUrl.append(downloadUrl);
    }

    /**
     * Get the download URL
     *
     * @return The download URL
     */
    public String getAppDownloadUrl() {
        return mDownloadUrl.toString();
    }

    /**
     * Get the string of application info
     * @return The string of application info
     */
    @Override
    public String toString() {
        // Group ID is left out, so the output has seven lines, each ending in a newline even when
        // the field is empty.
        return (mId + "\n" +
                mDisplayName + "\n" +
                mDescription + "\n" +
                mPackageName + "\n" +
                mVersion + "\n" +
                mIconUrl + "\n" +
                mDownloadUrl + "\n");
    }
}
