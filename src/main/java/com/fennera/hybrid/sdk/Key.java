/*
 * Collects string constants, two enums and one mutable flag shared across the SDK package.
 * EventService reads MCOVER_CLICKED through PrefUtil as a stored boolean. Most constants are
 * "Key." followed by their own name, which keeps them apart. USER_AGENT, APP_INFO_SEND_SAVE_DATE
 * and SECRET_KEY drop that prefix, and EMPTY_AD_KEYWORD and NOFILL hold fixed text rather than a
 * name. Every value that serves as a storage name must stay distinct; two equal strings would read
 * and overwrite the same entry.
 */
package com.fennera.hybrid.sdk;

/**
 * Has only static members, so callers refer to it by class name and never need an instance.
 */
public class Key {

    /**
     * Protected keys are reachable only within com.fennera.hybrid.sdk and subclasses. Public ones
     * are open to other packages.
     */
    protected static final String URL_LIST_DOWNLOAD_SAVE_DATE = "Key.FENNERA_URL_LIST_DOWNLOAD_SAVE_DATE";

    protected static final String URL = "Key.FENNERA_URL";
    protected static final String CHILD_PACKAGE_NAME = "Key.FENNERA_CHILD_PACKAGE_NAME";
    protected static final String CHECK_CLOSE_POPUP_DATE = "Key.FENNERA_CHECK_CLOSE_POPUP_DATE";

    protected static final String FIRST_APP_INSTALL = "Key.FENNERA_FIRST_APP_INSTALL";

    /**
     * Unlike the protected keys, public ones such as this can be read by code in other packages.
     */
    public static final String ENDING_POPPUP_DIM_ALPHA = "Key.ENDING_POPPUP_DIM_ALPHA";
    protected static final String ENDING_POPUP_CANCELABLE = "Key.ENDING_POPUP_CANCELABLE";
    protected static final String INTERSTITIAL_CANCELABLE = "Key.INTERSTITIAL_CANCELABLE";

    protected static final String RUNNING_SAVE_DATE = "Key.RUNNING_SAVE_DATE";

    // 그룹 media auid fq, media cross browser value
    protected static final String FENNERA_MEDIA_AUID_FQ_VALUE = "Key.FENNERA_MEDIA_AUID_FQ_VALUE";
    public static final String FENNERA_MEDIA_CROSS_BROWSER_VALUE = "Key.FENNERA_MEDIA_CROSS_BROWSER_VALUE";
    public static final String FENNERA_BANNER_DATA = "Key.FENNERA_BANNER_DATA";
    public static final String BACON_URL_LIST_DATA = "Key.BACON_URL_LIST_DATA";

    /************************************************************************************************************
     * Mcover Key
     *************************************************************************************************************/
    protected static final String MCOVER_S_VALUE= "Key.MCOVER_S_VALUE";
    protected static final String MCOVER_ENABLE= "Key.MCOVER_ENABLE";
    /**
     * Read in onCreate, onStartCommand and onTaskRemoved of EventService; once stored as true, the
     * service stops and schedules no restart.
     */
    protected static final String MCOVER_CLICKED= "Key.MCOVER_CLICKED";
    protected static final String MCOVER_DISPLAY_SHOWTIME = "Key.MCOVER_DISPLAY_SHOWTIME";
    protected static final String PREV_AUID = "Key.PREV_AUID";
    public static final String MEDIA_CODE = "Key.MEDIA_CODE";
    protected static final String GET_REFERRER = "Key.GET_REFERRER";

    /************************************************************************************************************
     * Shared Key
     *************************************************************************************************************/
    public static final String FIRST_COOKIE_CHECK = "Key.FIRST_COOKIE_CHECK";
    public static final String AUID = "Key.AUID";
    protected static final String ADID = "Key.ADID";

    protected static final String ADID_GET_TIME = "Key.ADID_GET_TIME";
    protected static final String AUID_GET_TIME = "Key.AUID_GET_TIME";
    protected static final String AT_FREQUENCY_DATA = "Key.AT_FREQUENCY_DATA";

    /**
     * Holds a fixed value rather than a storage name, so editing it changes data the SDK uses, not
     * where anything is stored.
     */
    protected static final String EMPTY_AD_KEYWORD = "userid=sampleuser";


    /**
     * Lacks the "Key." prefix, so check it against every other stored name before renaming either.
     */
    protected static final String USER_AGENT = "USER_AGENT";

    protected static final String APP_INFO_SEND_SAVE_DATE = "APP_INFO_SEND_SAVE_DATE";

    /**
     * Plain text, not a storage key; code that matches on it must use this exact spelling and
     * capitalization.
     */
    public static final String NOFILL = "No fill";

    protected static final String SECRET_KEY = "SECRET_KEY";

    /**
     * Not final, so any class in the package or a subclass can change it at run time, and all
     * readers share the one current value.
     */
    protected static boolean isEncryption = true;

    /**
     * name() yields NORMAL, FULL or SHORTCUT; renaming or reordering members changes any stored
     * name or ordinal.
     */
    public enum ENDING_TYPE {
        NORMAL, FULL, SHORTCUT
    }

    /**
     * The spelling PAKAGENAME is part of both the constant and its stored string, so correcting it
     * changes the key itself.
     */
    public static final String CURRENT_BROWSER_PAKAGENAME = "Key.CURRENT_BROWSER_PAKAGENAME";
    // 넘겨질 브라우져 패키지명
    public static final String DEFAULT_BROWSER_RUN = "Key.DEFAULT_BROWSER_RUN"; // 기본 브라우저 실행
    public static final String CHROME_BROWSER_RUN = "Key.CHROME_BROWSER_RUN"; // 구글크롬 브라우저 실행

    public static final String NAVER_BROWSER_RUN = "Key.NAVER_BROWSER_RUN";// 네이버 브라우저 실행
    public static final String SAMSUNG_BROWSER_RUN = "Key.SAMSUNG_BROWSER_RUN";// 삼성 브라우저 실행
    public static final String DAUM_BROWSER_RUN = "Key.DAUM_BROWSER_RUN";// 다음 브라우저 실행


    public static final String ENDING_POPUP_TYPE = "Key.ENDING_POPUP_TYPE"; // 엔딩팝업 타입

    public static final String ENDING_CACHE_DATA = "Key.ENDING_CACHE_DATA"; // 캐쉬된엔딩팝업데이터
    public static final String ENDING_CACHE_DATA_TIME = "Key.ENDING_CACHE_DATA_TIME";
    // 캐쉬된엔딩팝업데이터후취득시간

    public enum ENDING_KEYCODE {
        /**
         * CANCLE, CLOSE and ADCLICK are separate members; renaming any of them changes what name()
         * and valueOf see.
         */
        CANCLE, CLOSE, ADCLICK
    }// 엔딩팝업 취소, 닫기,ads클릭

    /**
     * 삭제되어야 할 패키지 list
     */
    protected static final String REMOVE_PACKAGE = "Key.REMOVE_PACKAGE";
}
