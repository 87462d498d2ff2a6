/*
 * Holds voice-related key names and numeric codes, plus three mutable statics shared across the
 * process: the two voice state codes, which start at 0, and the volume, which starts at 65.
 * hasPendingVoice is the only method. It reports whether AppSettings.getListenRight() is above
 * zero.
 */
package cn.com.teldadex.dz.config;

/**
 * 项目描述：声音相关配置
 */
public class VoiceConstants {

    public static final String VOICE_FROM_KEY = "voicefrom";
    public static final String VOICE_TYPE_KEY = "voicetype";
    public static final String VOICE_SPEED_KEY = "voicespeed";
    /**
     * Same string as AppConstants.VOICE_CLOCK_KEY, so both constants refer to the same entry.
     */
    public static final String VOICE_CLOCK_KEY = "voiceclock";

    public static final String LOCK_ISSUE_KEY = "lock_issue";
    public static final String LOCK_VOICE_KEY = "lock_voice";
  public static final String LOCK_TYPE_KEY = "lock_type";
  public static final int LOCK_TYPE_ONE = 1;
  public static final int LOCK_TYPE_TWO = 2;

  public static final String ISSUE_CATALOG_KEY = "issue_catalog";

  public static final int STRATEGY_ZERO = 0;
  public static final int STRATEGY_ONE = 1;
  public static final int STRATEGY_TWO = 2;

  public static final int SOURCE_ZERO = 0;
  public static final int SOURCE_ONE = 1;

  public static int voiceStatePrimary;

  public static final  int PLAY_ZERO = 0;
  public static final int PLAY_ONE = 1;
  public static final int PLAY_TWO = 2;
  public static final int PLAY_THREE = 3;

  public static int voiceStateSecondary;

  /**
   * Starts at 65 and can be changed by any class.
   */
  public static int voiceVolume = 65;

  public static final int VOICE_LIMIT = 30;

  public static final int MODE_ZERO = 0;
  public static final int MODE_ONE = 1;
  public static final int MODE_TWO = 2;
  public static final int MODE_THREE = 3;
  public static final int MODE_FOUR = 4;

  public static class VoiceOption {
  }

  /**
   * Zero or a negative count gives false; for example, 3 gives true.
   */
  public static boolean hasPendingVoice() {
    int size = AppSettings.getListenRight();
    if (size > 0) {
      return true;
    }
    return false;
  }

}
