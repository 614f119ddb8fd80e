/*
 * Detects the running handset once and derives its video-recording setup: which capture sizes each
 * camera offers, which CamcorderProfile fits a requested size, and a set of device flags that
 * other code reads. The singleton constructor reads system properties and Build fields, loads
 * profile overrides from ro.media.camcorder.* properties on Motorola devices, normalizes the model
 * name and reflectively calls the matching initParam_ method. That method sets flags, the size
 * lists in config and hand-built profiles. Profiles live in two TreeMaps keyed by ProfileKey, one
 * per camera id. getProfile and getProfileAtEnd fill an empty map from the platform's
 * CamcorderProfile table on first use and return copies rather than the stored objects.
 */
package com.ixvovo.ucam;

import android.media.CamcorderProfile;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Obtained only through getInstance, because the constructor is private; all detection happens
 * once, in that constructor.
 */
public class Compatible {
    /**
     * Platform family consulted by buildProfile for frame rate, video codec and the 720p bitrate;
     * Unknown falls through to the general branches there.
     */
    public enum DevicePlatform {
        Unknown,
        QCT7201,
        QCT7225,
        QCT7x27,
        QCT7x30,
        QCT8x50,
        QCT8x60
    }

    private final String TAG = "Compatible";

    /**
     * True when ro.camera.sound.forced holds anything other than empty or "0"; several initParam_
     * methods force it to true unless Build.ID contains MIUI.
     */
    private boolean soundForced;

    /**
     * Public device flags start false and are switched on only by the constructor or an initParam_
     * method; this class sets them but does not read them except i9008lMode, which
     * getProfileForSize uses.
     */
    public boolean glacierFlag;
    public boolean isZteU880;
    public boolean isLenovo3gw;
    public boolean lenovoSpecial;
    public boolean recordDisabled;
    public boolean legacyCodec;
    public boolean hdSensation;
    public boolean miuiGlacier;
    public boolean s710Special;
    public boolean hd2Mode;
    public boolean desireHdMode;
    public boolean desireSMode;
    public boolean i9100Family;
    public boolean x10iMode;
    public boolean droidXMode;
    public boolean u8800Mode;
    public boolean beatsAudioMode;
    public boolean xt910Mode;
    public boolean me525Mode;
    public boolean mb525Mode;
    public boolean isHtc;
    public boolean isMotorola;
    public boolean isSamsung;
    public boolean m9Mode;
    public boolean meizuMode;
    public boolean meizuFamily;

    public boolean galaxyNexusMode;
    public boolean nexusSMode;
    public boolean i9000Mode;
    public boolean sp6810Mode;
    public boolean p1000Mode;
    public boolean i9008lMode;

    /**
     * Read by buildProfile, so an initParam_ method must set these before its buildProfile calls
     * to affect the stored profiles.
     */
    private boolean highEndAudio;
    private boolean stereoAudio;

    /**
     * Stays Unknown unless an initParam_ method assigns it; buildProfile reads it at call time, so
     * assignment order within an init method matters.
     */
    private DevicePlatform platform = DevicePlatform.Unknown;

    /**
     * Models in one group share one init method: normalizeModel maps any member to the group's
     * first entry, here "GT-I9000", which then selects initParam_GT_I9000.
     */
    private final String[] galaxyS1Models = {
        "GT-I9000", "SGH-T959", "SGH-T959V",
        "SGH-I897", "SPH-D700", "SCH-I500",
        "SCH-I400", "SGH-I896", "GT-I9000M",
        "SGH-T959P", "SGH-T959D", "GT-I9000T",
        "GT-I9000B", "SHW-M110S", "SHW-M130L",
        "SHW-M130K", "SCH-I909", "GT-I9008L",
        "GT-I9088", "SC-02B", "GT-9003",
        "GT-9000", "GT-I9001"
    };

    private final String[] galaxyS2Models = {
        "GT-I9100", "GT-I9100G", "GT-I9100T",
        "SPH-D710", "SGH-T989", "SGH-I777",
        "SGH-I727", "SGH-I927", "SC-02C",
        "SHW-M250S", "SHW-M250K", "SHW-M250L",
        "SGH-i727R", "GT-I9100M", "SGH-T989D"
    };

    private final String[] i9103Models = {
        "GT-I9103", "SGH-T679", "GT-I8150"
    };

    private final String[] nexusSModels = {
        "Google Nexus S", "Nexus S",
        "GT-I9023", "GT-I9020", "GT-I9020T",
        "GT-I9020A", "SPH-D720"
    };

    /**
     * Null when no initParam_ method matches the model, when the matched method does not create
     * one, or when the reflective call throws.
     */
    ResolutionConfig config;
    String model;

    /**
     * Index 0 holds camera 0's profiles and index 1 camera 1's; the list always has exactly two
     * maps, and loadProfiles replaces an entry rather than adding one.
     */
    private ArrayList profileMaps;

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static Compatible instance;

    /**
     * Call order matters: flags are reset before the manufacturer checks, Motorola overrides are
     * loaded before the model init, and the init method runs last so its settings win.
     */
    private Compatible() {
        this.profileMaps = new ArrayList<TreeMap<ProfileKey, CamcorderProfile>>(2);
        this.profileMaps.add(new TreeMap<ProfileKey, CamcorderProfile>());
        this.profileMaps.add(new TreeMap<ProfileKey, CamcorderProfile>());

        // Any non-empty value other than "0" counts as forced; an init method may still override
        // the result.
        String temp = SystemProperties.get("ro.camera.sound.forced");
        if (temp == null || temp.equals("") || temp.equals("0"))
            this.soundForced = false;
        else
            this.soundForced = true;

        this.glacierFlag = false;
        this.isZteU880 = isZteU880Model();
        this.isLenovo3gw = isLenovoModel();

        // This reset includes isMotorola and isSamsung, so it must come before the manufacturer
        // checks below or it would wipe them; isHtc is not part of the chain.
        this.hdSensation = this.desireHdMode = this.desireSMode
            = this.i9100Family = this.x10iMode = this.droidXMode
            = this.galaxyNexusMode = this.nexusSMode
            = this.i9000Mode = this.sp6810Mode = this.p1000Mode
            = this.isMotorola = this.isSamsung = this.me525Mode
            = this.mb525Mode = this.meizuFamily = this.meizuMode
            = this.m9Mode = this.hd2Mode
            = this.s710Special = this.beatsAudioMode = this.i9008lMode = false;

        this.isHtc = Build.MANUFACTURER.equalsIgnoreCase("HTC");
        this.isMotorola = Build.MANUFACTURER.equalsIgnoreCase("motorola");
        this.isSamsung = Build.MANUFACTURER.equalsIgnoreCase("samsung");

        // Parsed override profiles go into both camera maps, which makes them non-empty, so
        // getProfile will not lazily load platform profiles for either camera.
        if (this.isMotorola)
            applyCamcorderOverrides();

        Class clazz = getClass();
        // Normalization folds regional variants onto one name. For example, "SGH-T989" becomes
        // "GT-I9100", so the method called is initParam_GT_I9100.
        this.model = normalizeModel(Build.MODEL);

        // device-specific setup is looked up by the normalized model name
        String initMethodName = "initParam_" +
            model.replace('-', '_').replace(' ', '_');
        // getDeclaredMethod finds the package-private initParam_ methods of this class by exact,
        // case-sensitive name; a model such as "Desire HD" yields initParam_Desire_HD.
        try {
            Method method = clazz.getDeclaredMethod(initMethodName);
            method.invoke(this);
        } catch (Exception exception) {
            // Reached both when no method matches and when the init method itself throws; in the
            // latter case, flags set before the throw stay set.
            this.config = null;
            Log.d(TAG, "brand is" + Build.BRAND + ", model is " + Build.MODEL);
            exception.printStackTrace();
        }
    }

    /**
     * Case-insensitive lookup across the four groups in turn; the groups share no entries, so the
     * order does not change the result. A model in none of them is returned unchanged, keeping its
     * original case.
     */
    private String normalizeModel(String model) {
        for (String galaxyS1Model : this.galaxyS1Models) {
            if (model.equalsIgnoreCase(galaxyS1Model))
                return this.galaxyS1Models[0];
        }

        for (String galaxyS2Model : this.galaxyS2Models) {
            if (model.equalsIgnoreCase(galaxyS2Model))
                return this.galaxyS2Models[0];
        }

        for (String i9103Model : this.i9103Models) {
            if (model.equalsIgnoreCase(i9103Model))
                return this.i9103Models[0];
        }

        for (String nexusSModel : this.nexusSModels) {
            if (model.equalsIgnoreCase(nexusSModel))
                return this.nexusSModels[0];
        }

        return model;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static Compatible getInstance() {
        if (instance == null)
            instance = new Compatible();

        return instance;
    }

    /**
     * Compares the raw brand with the normalized model, both with '-' and ' ' turned into '_'. For
     * example, Build.MODEL "Nexus S" normalizes to "Google Nexus S" and then reads
     * "Google_Nexus_S", which returns true only if the brand is "Android". The GT_I9000 branch
     * returns false just like the default.
     */
    public static boolean needsWorkaround() {
        String brand = Build.BRAND.replace('-', '_').replace(' ', '_');
        String model = getInstance().model.replace('-', '_').replace(' ', '_');
        
        if ( (brand.equalsIgnoreCase("samsung") && model.equals("GT_I9100"))
                || ((brand.equalsIgnoreCase("samsung") && model.equals("GT_I9103")))
                || ((brand.equalsIgnoreCase("Android") && model.equals("Google_Nexus_S"))) ) {
            return true;
        } else if ( (brand.equalsIgnoreCase("samsung") && model.equals("GT_I9000")) ) {
            return false;
        } else {
            return false;
        }
    }

    /**
     * Matches the same raw model string that isZteU880Model checks, after replacing separators.
     */
    public static boolean isZteT880() {
        return Build.MODEL.replace('-', '_').replace(' ', '_').equals("ZTE_T_U880");
    }

    /**
     * True only for SDK levels 11, 12 and 13.
     */
    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 14;
    }

    /**
     * Returns a copy of the profile stored under the requested size or, failing that, the nearer
     * of its two neighbours in ProfileKey order; returns null for camera ids of 2 or more, or when
     * the map has no entries.
     */
    public synchronized CamcorderProfile getProfile(int cameraId, int width, int height) {
        if (cameraId >= 2)
            return null;

        TreeMap<ProfileKey, CamcorderProfile> profiles =
            (TreeMap<ProfileKey, CamcorderProfile>) profileMaps.get(cameraId);

        // Lazy load happens only when the map is empty, so profiles already stored by an init
        // method or a Motorola override take precedence over the platform table.
        if (profiles.isEmpty()) {
            loadProfiles(cameraId);
            profiles = (TreeMap<ProfileKey, CamcorderProfile>)
                profileMaps.get(cameraId);
        }

        // Quality 0 is used for the lookup key, so an exact hit depends on how ProfileKey compares
        // keys that differ only in quality.
        ProfileKey key = new ProfileKey(this, width, height, 0);
        CamcorderProfile profile = profiles.get(key);
        if (profile == null) {
            ProfileKey candidate = null;
            // headMap is exclusive, so the floor candidate is the greatest key strictly below the
            // request.
            SortedMap<ProfileKey, CamcorderProfile> floorMap = profiles.headMap(key);

            if (!floorMap.isEmpty())
                candidate = floorMap.lastKey();

            // tailMap is inclusive, so the ceiling is the least key at or above the request.
            SortedMap<ProfileKey, CamcorderProfile> ceilingMap = profiles.tailMap(key);

            if (!ceilingMap.isEmpty()) {
                ProfileKey ceiling = ceilingMap.firstKey();

                if (candidate != null) {
                    if (ceiling != null) {
                        // Distances are measured on width first. With neighbours 640x480 and
                        // 1280x720 and a request for 960x540, both width deltas are 320, so
                        // heights decide: 60 against 180, and 640x480 wins.
                        int floorDelta = key.frameWidth - candidate.frameWidth;
                        int ceilingDelta = ceiling.frameWidth - key.frameWidth;

                        if (floorDelta == ceilingDelta) {
                            floorDelta = key.frameHeight - candidate.frameHeight;
                            ceilingDelta = ceiling.frameHeight - key.frameHeight;
                        }

                        // Only a strictly smaller floor distance picks the floor; a tie goes to
                        // the ceiling.
                        if (floorDelta < ceilingDelta)
                            ceiling = candidate;
                        else
                            candidate = ceiling;
                    }
                } else {
                    candidate = ceiling;
                }
            }

            if (candidate != null) {
                profile = profiles.get(candidate);
            } else {
                return null;
            }
        }

        // Handing out a copy keeps callers from altering the stored profile.
        return copyProfile(profile);
    }

    /**
     * Builds a profile from explicit values on top of the object returned by
     * CamcorderProfile.get(0); duration is not set, so it keeps that base object's value.
     */
    public CamcorderProfile createProfile(int quality, int width, int height,
                                          int videoCodec, int videoBitRate, int videoFrameRate,
                                          int fileFormat, int audioCodec, int audioBitRate,
                                          int audioChannels, int audioSampleRate) {
        CamcorderProfile profile = CamcorderProfile.get(0);
        profile.audioBitRate = audioBitRate;
        profile.audioChannels = audioChannels;
        profile.audioCodec = audioCodec;
        profile.audioSampleRate = audioSampleRate;
        profile.fileFormat = fileFormat;
        profile.quality = quality;
        profile.videoBitRate = videoBitRate;
        profile.videoCodec = videoCodec;
        profile.videoFrameHeight = height;
        profile.videoFrameRate = videoFrameRate;
        profile.videoFrameWidth = width;
        return profile;
    }

    /**
     * Returns a copy of the first or last profile in ProfileKey order, loading the platform table
     * first if the map is empty.
     */
    public synchronized CamcorderProfile getProfileAtEnd(int cameraId, boolean highest) {
        if (cameraId >= 2)
            return null;

        TreeMap<ProfileKey, CamcorderProfile> profiles =
            (TreeMap<ProfileKey, CamcorderProfile>) profileMaps.get(cameraId);

        if (profiles.isEmpty()) {
            loadProfiles(cameraId);
            profiles = (TreeMap<ProfileKey, CamcorderProfile>)
                profileMaps.get(cameraId);
        }

        // If the map is still empty after loading, firstKey or lastKey throws
        // NoSuchElementException.
        CamcorderProfile profile = profiles.get(highest ? profiles.lastKey()
                : profiles.firstKey());
        return copyProfile(profile);
    }

    /**
     * Field-by-field copy into a fresh object from CamcorderProfile.get(0); a null input gives
     * null.
     */
    public CamcorderProfile copyProfile(CamcorderProfile profile) {
        CamcorderProfile copy = null;

        if (profile != null) {
            copy = CamcorderProfile.get(0);
            copy.audioBitRate = profile.audioBitRate;
            copy.audioChannels = profile.audioChannels;
            copy.audioCodec = profile.audioCodec;
            copy.audioSampleRate = profile.audioSampleRate;
            copy.duration = profile.duration;
            copy.fileFormat = profile.fileFormat;
            copy.quality = profile.quality;
            copy.videoBitRate = profile.videoBitRate;
            copy.videoCodec = profile.videoCodec;
            copy.videoFrameHeight = profile.videoFrameHeight;
            copy.videoFrameRate = profile.videoFrameRate;
            copy.videoFrameWidth = profile.videoFrameWidth;
        }

        return copy;
    }

    /**
     * A profile whose width, height and quality form a key equal to an existing one replaces that
     * entry; cameraId must be 0 or 1 or the list lookup throws.
     */
    public void putProfile(int cameraId, CamcorderProfile profile) {
        TreeMap<ProfileKey, CamcorderProfile> profiles =
            (TreeMap<ProfileKey, CamcorderProfile>) profileMaps.get(cameraId);
        profiles.put(new ProfileKey(this, profile.videoFrameWidth,
                    profile.videoFrameHeight, profile.quality), profile);
    }

    /**
     * Tries quality levels 0 to 6, first with the per-camera CamcorderProfile.get(cameraId,
     * quality) and then with the camera-less CamcorderProfile.get(quality) if that throws.
     */
    public void loadProfiles(int cameraId) {
        TreeMap<ProfileKey, CamcorderProfile> profiles =
            new TreeMap<ProfileKey, CamcorderProfile>();

        for (int i = 0; i < 7; i += 1) {
            CamcorderProfile profile = null;

            try {
                // The inner catch handles a missing or failing per-camera call; only if the
                // fallback also throws does the outer catch stop the loop, keeping the profiles
                // gathered so far.
                try {
                    profile = CamcorderProfile.get(cameraId, i);
                } catch (Throwable t) {
                    Log.e("Compatible", "do not support the 2.3 api");
                    profile = CamcorderProfile.get(i);
                }
            } catch (Throwable t) {
                break;
            }

            if (profile != null) {
                profiles.put(new ProfileKey(this, profile.videoFrameWidth,
                            profile.videoFrameHeight, profile.quality), profile);
            }
        }

        // Replaces the camera's map wholesale; getProfile and getProfileAtEnd call this only when
        // the existing map is empty.
        this.profileMaps.set(cameraId, profiles);
    }

    /**
     * Camera 0 gets the primary list and any other id gets the secondary list; with no config, an
     * empty new list is returned.
     */
    public ArrayList getSizes(int cameraId) {
        ArrayList list = new ArrayList();

        if (this.config != null) {
            if (cameraId == 0)
                list = this.config.primarySizes;
            else
                list = this.config.secondarySizes;
        }

        // the returned list may be null when no secondary sizes are configured
        return list;
    }

    /**
     * Fixed profiles for six named sizes; codec value 2 is what parseProfile uses for "h264", file
     * format 2 for "mp4" and audio codec 3 for "aac". An unmatched size falls back to the
     * unmodified CamcorderProfile.get(0) object.
     */
    CamcorderProfile getProfileForSize(String dimension) {
        CamcorderProfile profile = CamcorderProfile.get(0);

        if (dimension.equalsIgnoreCase("1920x1080")) {
            profile = createProfile(6, 1920, 1080, 2, 15000000, 30,
                    2, 3, 62900, 1, 16000);
        } else if (dimension.equalsIgnoreCase("1280x720")) {
            profile = createProfile(5, 1280, 720, 2, 10000000, 30,
                    2, 3, 62900, 1, 16000);
        } else if (dimension.equalsIgnoreCase("720x480")) {
            // When i9008lMode is set, the three SD sizes use video codec 3, the value parseProfile
            // assigns to "m4v", instead of 2.
            profile = createProfile(4, 720, 480, this.i9008lMode ? 3 : 2, 2834000, 30,
                    2, 3, 62900, 1, 16000);
        } else if (dimension.equalsIgnoreCase("640x480")) {
            profile = createProfile(4, 640, 480, this.i9008lMode ? 3 : 2, 2553000, 30,
                    2, 3, 62900, 1, 16000);
        } else if (dimension.equalsIgnoreCase("320x240")) {
            profile = createProfile(11, 320, 240, this.i9008lMode ? 3 : 2, 641000, 30,
                    2, 3, 62900, 1, 16000);
        } else if (dimension.equalsIgnoreCase("176x144")) {
            profile = createProfile(0, 176, 144, 1, 96100, 15,
                    1, 1, 12200, 1, 8000);
        }

        return profile;
    }

    /**
     * Parses "WxH" at the first 'x'; a string without one makes substring(0, -1) throw, and
     * non-numeric parts throw NumberFormatException. Audio, frame rate, codec, quality and bitrate
     * are derived from the size, stereoAudio, highEndAudio and platform. duration is left at the
     * base object's value.
     */
    CamcorderProfile buildProfile(String dimension) {
        int position = dimension.indexOf("x");
        int width = Integer.parseInt(dimension.substring(0, position));
        int height = Integer.parseInt(dimension.substring(position + 1));
        CamcorderProfile profile = CamcorderProfile.get(0);
        profile.fileFormat = 1;
        profile.audioCodec = 3;

        if (this.stereoAudio) {
            profile.audioChannels = 2;
        } else {
            profile.audioChannels = 1;
        }

        // Sizes of at least 1280x720 get 128000 at 44100 Hz with highEndAudio, otherwise 32000 at
        // 8000 Hz; exactly 960x540 or 800x480 gets 96000 at 44100 Hz; every other size gets 64000
        // at 44100 Hz.
        if (width >= 1280 && height >= 720) {
            if (this.highEndAudio) {
                profile.audioBitRate = 128000;
                profile.audioSampleRate = 44100;
            } else {
                profile.audioBitRate = 32000;
                profile.audioSampleRate = 8000;
            }
        } else if (width == 960 && height == 540 || width == 800
                && height == 480) {
            profile.audioBitRate = 96000;
            profile.audioSampleRate = 44100;
        } else {
            profile.audioBitRate = 64000;
            profile.audioSampleRate = 44100;
        }

        profile.videoFrameWidth = width;
        profile.videoFrameHeight = height;

        // Only QCT8x50 and QCT7x30 record at 30 fps; every other platform, Unknown included, gets
        // 20.
        if (this.platform == DevicePlatform.QCT8x50
                || this.platform == DevicePlatform.QCT7x30) {
            profile.videoFrameRate = 30;
        } else {
            profile.videoFrameRate = 20;
        }

        // 176x144 bypasses the codec and bitrate ladder entirely, using codec 1 ("h263" in
        // parseProfile) at 79872 bps.
        if (width == 176 && height == 144) {
            profile.quality = 0;
            profile.videoBitRate = 79872;
            profile.videoCodec = 1;
        } else {
            // Codec 3 is chosen for 1280x720 on QCT8x50 and for all non-720p sizes on QCT7x27;
            // everything else gets codec 2.
            if (width == 1280 && height == 720) {
                if (this.platform == DevicePlatform.QCT8x50) {
                    profile.videoCodec = 3;
                } else {
                    profile.videoCodec = 2;
                }
            } else if (this.platform == DevicePlatform.QCT7x27) {
                profile.videoCodec = 3;
            } else {
                profile.videoCodec = 2;
            }

            // Ladder by width alone. For example, 800x480 on QCT7x30 with highEndAudio yields
            // quality 4, 3000000 bps, codec 2, 30 fps and 96000-bps mono audio; 1280x720 on
            // QCT8x60 drops the bitrate to 8000000.
            if (width >= 1920) {
                profile.quality = 6;
                profile.videoBitRate = 10000000;
            } else if (width >= 1280) {
                profile.quality = 5;

                if (this.platform == DevicePlatform.QCT8x60) {
                    profile.videoBitRate = 8000000;
                } else {
                    profile.videoBitRate = 10000000;
                }
            } else if (width >= 960) {
                profile.quality = 4;
                profile.videoBitRate = 5000000;
            } else if (width >= 800) {
                profile.quality = 4;
                profile.videoBitRate = 3000000;
            } else if (width >= 720) {
                profile.quality = 4;
                profile.videoBitRate = 3000000;
            } else if (width >= 640) {
                profile.quality = 4;
                profile.videoBitRate = 1600000;
            } else if (width >= 480) {
                profile.quality = 3;
                profile.videoBitRate = 1000000;
            } else if (width >= 352) {
                profile.quality = 3;
                profile.videoBitRate = 800000;
            } else if (width >= 320) {
                profile.quality = 3;
                profile.videoBitRate = 800000;
            } else {
                profile.quality = 3;
                profile.videoBitRate = 800000;
            }
        }

        return profile;
    }

    /**
     * A missing or empty property yields null; otherwise parseProfile may still return null when
     * the value has fewer than eight fields.
     */
    CamcorderProfile loadProfileProperty(String key) {
        CamcorderProfile profile = null;
        String content = SystemProperties.get(key);

        if (content != null && !content.equals(""))
            profile = parseProfile(key, content);

        return profile;
    }

    public boolean isZteU880Model() {
        return Build.MODEL.equals("ZTE-T U880");
    }

    /**
     * Besides reporting the match, it sets lenovoSpecial as a side effect; the field is never
     * cleared on a miss.
     */
    public boolean isLenovoModel() {
        boolean flag = true;
        if (!(Build.BRAND.equals("lenovo") && Build.MODEL.equals("3GW100"))) {
            flag = false;
        } else {
            this.lenovoSpecial = true;
        }

        return flag;
    }

    /**
     * Looks up one property per named size; each parsed profile is stored for both cameras as the
     * same object.
     */
    void applyCamcorderOverrides() {
        String keys[] = {
            "ro.media.camcorder.qvga",
            "ro.media.camcorder.mms",
            "ro.media.camcorder.cif",
            "ro.media.camcorder.vga",
            "ro.media.camcorder.d1NTSC",
            "ro.media.camcorder.720p",
            "ro.media.camcorder.1080p"
        };

        for (String key : keys) {
            CamcorderProfile profile = loadProfileProperty(key);
            if (profile != null) {
                putProfile(0, profile);
                putProfile(1, profile);
            }
        }
    }

    /**
     * Reflects the property reading as possibly overridden by the model's init method.
     */
    public boolean getSoundForced() {
        return this.soundForced;
    }

    void initParam_DROIDX() {
        this.droidXMode = true;
    }

    /**
     * highEndAudio and platform are set before the buildProfile calls so the stored profiles use
     * them; camera 1 gets no profiles and no secondary sizes, so its map is filled from the
     * platform table on first request.
     */
    void initParam_Desire_HD() {
        this.desireHdMode = true;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("800x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = null;
        this.highEndAudio = true;
        this.platform = DevicePlatform.QCT7x30;
        putProfile(0, buildProfile("176x144"));
        putProfile(0, buildProfile("320x240"));
        putProfile(0, buildProfile("640x480"));
        putProfile(0, buildProfile("800x480"));
        putProfile(0, buildProfile("1280x720"));
    }

    /**
     * Builds three profiles for camera 1 and five for camera 0, using QCT7x30 timing and high-end
     * audio; only desireSMode depends on MIUI.
     */
    void initParam_Desire_S() {
        if (!Build.ID.contains("MIUI"))
            this.desireSMode = true;

        this.highEndAudio = true;
        this.platform = DevicePlatform.QCT7x30;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("800x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = new ArrayList();
        this.config.secondarySizes.add("640x480");
        this.config.secondarySizes.add("320x240");
        this.config.secondarySizes.add("176x144");
        putProfile(1, buildProfile("176x144"));
        putProfile(1, buildProfile("320x240"));
        putProfile(1, buildProfile("640x480"));
        putProfile(0, buildProfile("176x144"));
        putProfile(0, buildProfile("320x240"));
        putProfile(0, buildProfile("640x480"));
        putProfile(0, buildProfile("800x480"));
        putProfile(0, buildProfile("1280x720"));
    }

    /**
     * Only changes soundForced; no sizes or profiles are configured, so config stays null.
     */
    void initParam_GT_I5508() {
        if (!Build.ID.contains("MIUI"))
            this.soundForced = true;
    }

    /**
     * Camera 0 uses the fixed table from getProfileForSize; camera 1 is left to the platform
     * table.
     */
    void initParam_GT_I5801() {
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = null;
        putProfile(0, getProfileForSize("176x144"));
        putProfile(0, getProfileForSize("320x240"));
    }

    /**
     * Every Galaxy S variant reaches here after normalization, so the raw Build.MODEL is checked
     * for GT-I9008L to enable the alternate codec.
     */
    void initParam_GT_I9000() {
        this.i9000Mode = true;

        if (Build.MODEL.equalsIgnoreCase("GT-I9008L"))
            this.i9008lMode = true;

        boolean hd_enable = true;
        // Below SDK 10 the 1280x720 size and profile are left out and shutter sound is forced.
        if (Build.VERSION.SDK_INT < 10) {
            hd_enable = false;
            this.soundForced = true;
        }

        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();

        if (hd_enable)
            this.config.primarySizes.add("1280x720");

        this.config.primarySizes.add("720x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = null;
        putProfile(0, getProfileForSize("176x144"));
        putProfile(0, getProfileForSize("320x240"));
        putProfile(0, getProfileForSize("640x480"));
        putProfile(0, getProfileForSize("720x480"));

        if (hd_enable)
            putProfile(0, getProfileForSize("1280x720"));
    }

    /**
     * Adds 1920x1080 and 1280x720 for camera 0 and a single 640x480 profile for camera 1.
     */
    void initParam_GT_I9100() {
        if (!Build.ID.contains("MIUI"))
            this.soundForced = true;

        this.i9100Family = true;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1920x1080");
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("720x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = new ArrayList();
        this.config.secondarySizes.add("640x480");
        putProfile(1, getProfileForSize("640x480"));
        putProfile(0, getProfileForSize("176x144"));
        putProfile(0, getProfileForSize("320x240"));
        putProfile(0, getProfileForSize("640x480"));
        putProfile(0, getProfileForSize("720x480"));
        putProfile(0, getProfileForSize("1280x720"));
        putProfile(0, getProfileForSize("1920x1080"));
    }

    /**
     * Same as the GT-I9100 setup without 1920x1080.
     */
    void initParam_GT_I9103() {
        if (!Build.ID.contains("MIUI"))
            this.soundForced = true;

        this.i9100Family = true;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("720x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = new ArrayList();
        this.config.secondarySizes.add("640x480");
        putProfile(1, getProfileForSize("640x480"));
        putProfile(0, getProfileForSize("176x144"));
        putProfile(0, getProfileForSize("320x240"));
        putProfile(0, getProfileForSize("640x480"));
        putProfile(0, getProfileForSize("720x480"));
        putProfile(0, getProfileForSize("1280x720"));
    }

    void initParam_GT_P1000() {
        this.p1000Mode = true;
    }

    /**
     * Lists sizes but stores no profiles, so both cameras' profiles come from the platform table
     * on first request.
     */
    void initParam_Galaxy_Nexus() {
        this.galaxyNexusMode = true;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1920x1080");
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("720x480");
        this.config.primarySizes.add("352x288");
        this.config.primarySizes.add("320x240");
        this.config.secondarySizes = new ArrayList();
        this.config.secondarySizes.add("1280x720");
        this.config.secondarySizes.add("720x480");
        this.config.secondarySizes.add("352x288");
        this.config.secondarySizes.add("320x240");
    }

    /**
     * Also reached from initParam_Nexus_S; sizes only, no stored profiles.
     */
    void initParam_Google_Nexus_S() {
        this.nexusSMode = true;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("720x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = new ArrayList();
        this.config.secondarySizes.add("640x480");
    }

    void initParam_HTC_Desire_S() {
        initParam_Desire_S();
    }

    /**
     * Exactly one of glacierFlag and miuiGlacier is set, depending on whether Build.ID contains
     * MIUI.
     */
    void initParam_HTC_Glacier() {
        if (!Build.ID.contains("MIUI"))
            this.glacierFlag = true;
        else
            this.miuiGlacier = true;

        this.highEndAudio = true;
        this.platform = DevicePlatform.QCT7x30;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("800x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = new ArrayList();
        this.config.secondarySizes.add("640x480");
        this.config.secondarySizes.add("320x240");
        this.config.secondarySizes.add("176x144");
        putProfile(1, buildProfile("176x144"));
        putProfile(1, buildProfile("320x240"));
        putProfile(1, buildProfile("640x480"));
        putProfile(0, buildProfile("176x144"));
        putProfile(0, buildProfile("320x240"));
        putProfile(0, buildProfile("640x480"));
        putProfile(0, buildProfile("800x480"));
        putProfile(0, buildProfile("1280x720"));
    }

    void initParam_HTC_HD2() {
        this.hd2Mode = true;
    }

    /**
     * Flags and platform are set before the buildProfile calls, giving the same profiles as the
     * Glacier setup.
     */
    void initParam_HTC_S710d() {
        this.s710Special = true;
        this.config = new ResolutionConfig(this);
        this.highEndAudio = true;
        this.platform = DevicePlatform.QCT7x30;
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("800x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = new ArrayList();
        this.config.secondarySizes.add("640x480");
        this.config.secondarySizes.add("320x240");
        this.config.secondarySizes.add("176x144");
        putProfile(1, buildProfile("176x144"));
        putProfile(1, buildProfile("320x240"));
        putProfile(1, buildProfile("640x480"));
        putProfile(0, buildProfile("176x144"));
        putProfile(0, buildProfile("320x240"));
        putProfile(0, buildProfile("640x480"));
        putProfile(0, buildProfile("800x480"));
        putProfile(0, buildProfile("1280x720"));
    }

    /**
     * stereoAudio is set, so every profile built here has two audio channels; camera 1 also gets a
     * 1280x720 profile.
     */
    void initParam_HTC_Sensation_XL_with_Beats_Audio_X315e() {
        this.beatsAudioMode = true;
        this.config = new ResolutionConfig(this);
        this.highEndAudio = true;
        this.stereoAudio = true;
        this.platform = DevicePlatform.QCT7x30;
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("800x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = new ArrayList();
        this.config.secondarySizes.add("1280x720");
        this.config.secondarySizes.add("640x480");
        this.config.secondarySizes.add("320x240");
        this.config.secondarySizes.add("176x144");
        putProfile(1, buildProfile("176x144"));
        putProfile(1, buildProfile("320x240"));
        putProfile(1, buildProfile("640x480"));
        putProfile(1, buildProfile("1280x720"));
        putProfile(0, buildProfile("176x144"));
        putProfile(0, buildProfile("320x240"));
        putProfile(0, buildProfile("640x480"));
        putProfile(0, buildProfile("800x480"));
        putProfile(0, buildProfile("1280x720"));
    }

    /**
     * On QCT8x60, 1280x720 yields quality 5 at 8000000 bps and 20 fps with stereo 128000-bps
     * audio, while 960x540 gets 96000-bps audio from the dedicated branch.
     */
    void initParam_HTC_Sensation_Z710e() {
        this.hdSensation = true;
        this.highEndAudio = true;
        this.stereoAudio = true;
        this.platform = DevicePlatform.QCT8x60;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1920x1080");
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("960x540");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.config.secondarySizes = new ArrayList();
        this.config.secondarySizes.add("640x480");
        this.config.secondarySizes.add("320x240");
        this.config.secondarySizes.add("176x144");
        putProfile(1, buildProfile("176x144"));
        putProfile(1, buildProfile("320x240"));
        putProfile(1, buildProfile("640x480"));
        putProfile(0, buildProfile("176x144"));
        putProfile(0, buildProfile("320x240"));
        putProfile(0, buildProfile("640x480"));
        putProfile(0, buildProfile("960x540"));
        putProfile(0, buildProfile("1280x720"));
        putProfile(0, buildProfile("1920x1080"));
    }

    /**
     * highEndAudio false and QCT7225 give 20 fps and 64000-bps audio for the three small sizes.
     */
    void initParam_HTC_Wildfire() {
        this.legacyCodec = true;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("352x288");
        this.config.primarySizes.add("320x240");
        this.config.primarySizes.add("176x144");
        this.highEndAudio = false;
        this.platform = DevicePlatform.QCT7225;
        putProfile(0, buildProfile("176x144"));
        putProfile(0, buildProfile("320x240"));
        putProfile(0, buildProfile("352x288"));
    }

    /**
     * No profiles are stored, so 1088x720 and the other sizes resolve through getProfile's
     * nearest-neighbour search over the platform table.
     */
    void initParam_M9() {
        this.meizuFamily = true;
        this.m9Mode = true;
        this.isZteU880 = true;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("1088x720");
        this.config.primarySizes.add("720x480");
        this.config.secondarySizes = null;
    }

    void initParam_MB525() {
        this.mb525Mode = true;

        if (!Build.ID.contains("MIUI"))
            this.soundForced = true;

        this.recordDisabled = true;
    }

    /**
     * Sets its own flag, then shares the MB525 setup.
     */
    void initParam_ME525() {
        this.me525Mode = true;
        initParam_MB525();
    }

    void initParam_ME811() {
        this.legacyCodec = true;
        this.recordDisabled = true;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("720x480");
        this.config.primarySizes.add("352x288");
        this.config.primarySizes.add("320x240");
        this.config.secondarySizes = null;
    }

    void initParam_MEIZU_MX() {
        this.glacierFlag = true;
        this.meizuFamily = true;
        this.isZteU880 = true;
        this.meizuMode = true;
    }

    void initParam_MotoA953() {
        this.recordDisabled = true;
        this.legacyCodec = true;
        this.config = new ResolutionConfig(this);
        this.config.primarySizes = new ArrayList();
        this.config.primarySizes.add("1280x720");
        this.config.primarySizes.add("720x480");
        this.config.primarySizes.add("640x480");
        this.config.primarySizes.add("352x288");
        this.config.primarySizes.add("320x240");
        this.config.secondarySizes = null;
    }

    void initParam_Nexus_S() {
        initParam_Google_Nexus_S();
    }

    void initParam_SP6810A() {
        this.sp6810Mode = true;
    }

    void initParam_X10i() {
        this.x10iMode = true;
    }

    void initParam_XT910() {
        this.xt910Mode = true;
    }

    void initParam_u8800() {
        this.u8800Mode = true;
    }

    /**
     * Expects "format,videoCodec,fps,videoBitRate,audioCodec,audioBitRate,sampleRate,channels".
     * Fewer than eight fields gives null, and a non-numeric number field throws
     * NumberFormatException, which is not caught here or by its callers. For example,
     * "mp4,h264,30,0,aac,0,44100,2" under a 720p key yields format 2, codec 2, 8000000 bps, audio
     * codec 3 at 96000 bps, stereo, quality 5 and 1280x720.
     */
    CamcorderProfile parseProfile(String key, String content) {
        CamcorderProfile profile = null;
        String[] values = content.split(",");

        if (values.length < 8)
            return profile;

        profile = CamcorderProfile.get(0);

        // Unrecognized containers map to 0, and unrecognized video codecs fall back to 2, the same
        // value as "h264".
        if (values[0].equalsIgnoreCase("mp4"))
            profile.fileFormat = 2;
        else if (values[0].equalsIgnoreCase("3gp"))
            profile.fileFormat = 1;
        else
            profile.fileFormat = 0;

        if (values[1].equalsIgnoreCase("h263"))
            profile.videoCodec = 1;
        else if (values[1].equalsIgnoreCase("h264"))
            profile.videoCodec = 2;
        else if (values[1].equalsIgnoreCase("m4v"))
            profile.videoCodec = 3;
        else
            profile.videoCodec = 2;

        // Zero or negative numbers are replaced by defaults: 15 fps, 8000000 bps video, 96000 bps
        // audio, 8000 Hz and one channel.
        profile.videoFrameRate = Integer.parseInt(values[2]);
        if (profile.videoFrameRate <= 0)
            profile.videoFrameRate = 15;

        profile.videoBitRate = Integer.parseInt(values[3]);
        if (profile.videoBitRate <= 0)
            profile.videoBitRate = 8000000;

        if (values[4].equalsIgnoreCase("amrnb"))
            profile.audioCodec = 1;
        else if (values[4].equalsIgnoreCase("amrwb"))
            profile.audioCodec = 2;
        else if (values[4].equalsIgnoreCase("aac"))
            profile.audioCodec = 3;
        else if (values[4].equalsIgnoreCase("aacplus"))
            profile.audioCodec = 4;
        else if (values[4].equalsIgnoreCase("qcelp"))
            profile.audioCodec = 6;
        else
            profile.audioCodec = 1;

        profile.audioBitRate = Integer.parseInt(values[5]);
        if (profile.audioBitRate <= 0)
            profile.audioBitRate = 96000;

        profile.audioSampleRate = Integer.parseInt(values[6]);
        if (profile.audioSampleRate <= 0)
            profile.audioSampleRate = 8000;

        profile.audioChannels = Integer.parseInt(values[7]);
        if (profile.audioChannels <= 0)
            profile.audioChannels = 1;

        // Size comes from the property key, not the value; the vga and cif tests exclude qvga and
        // qcif because those keys contain them as substrings.
        if (key.contains("1080p")) {
            profile.quality = 6;
            profile.videoFrameWidth = 1920;
            profile.videoFrameHeight = 1080;
        } else if (key.contains("720p")) {
            profile.quality = 5;
            profile.videoFrameWidth = 1280;
            profile.videoFrameHeight = 720;
        } else if (key.contains("d1NTSC")) {
            profile.quality = 4;
            profile.videoFrameWidth = 720;
            profile.videoFrameHeight = 480;
        } else if (key.contains("vga") && !key.contains("qvga")) {
            profile.quality = 4;
            profile.videoFrameWidth = 640;
            profile.videoFrameHeight = 480;
        } else if (key.contains("cif") && !key.contains("qcif")) {
            profile.quality = 3;
            profile.videoFrameWidth = 352;
            profile.videoFrameHeight = 288;
        } else if (key.contains("qvga")) {
            profile.quality = 11;
            profile.videoFrameWidth = 320;
            profile.videoFrameHeight = 240;
        } else if (key.contains("qcif")) {
            profile.quality = 2;
            profile.videoFrameWidth = 176;
            profile.videoFrameHeight = 144;
        } else if (key.contains("mms")) {
            profile.quality = 0;
            profile.videoFrameWidth = 320;
            profile.videoFrameHeight = 240;
        }

        return profile;
    }

}
