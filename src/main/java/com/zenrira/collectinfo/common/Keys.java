/*
 * String keys used to store and look up values, for example in shared preferences, where
 * RetrofitBuilder reads TOKEN. The string value, not the field name, is what gets stored, so
 * changing a value loses data saved under the old one, and two keys with the same value would
 * collide.
 */
package com.zenrira.collectinfo.common;

public interface Keys {

    String GRID = "grid";

    String PLACE_Id = "placeId";

    String COUNT = "count";

    String MARK_FEATURE_PAGE_SHOWED = "FEATURE_PAGE_SHOW";

    String PLACE_TYPE = "placeType";

    String PLACE_CONFIG_TYPE = "placeConfigType";

    String FORM_TYPE = "formType";

    /**
     * Its value is controType, not the controlType query name used in ApiService, so it cannot
     * stand in for that parameter name.
     */
    String CONTROL_TYPE = "controType";

    String CORE_DATA_ACCOUNT = "CORE_DATA_ACCOUNT";

    String USER_ACCOUNT = "USER_ACCOUNT";

    String TABLE_NAME = "table_name";

    String FROM = "from";

    String MARK_LOGIN = "KEY_MARK_LOGIN";

    String ST = "st";

    String CODE = "code";

    String HTTP = "http";

    String REFRESH = "REFRESH";

    String USER = "user";

    String SETTING = "SETTING";

    String TIME = "time";

    String TYPE = "type";

    String TITLE = "title";

    String CONTENT = "content";

    String STATE = "state";

    /**
     * RetrofitBuilder reads the stored token under this key on every request, and the same word
     * also names one of the request headers it adds.
     */
    String TOKEN = "token";

    String PATH = "path";

    String P_KEY = "p_key";

    String ID = "id";

    String USER_MOBILE = "mobile";

    String USER_PASSWORD = "password";

    String FORMANSID = "formAnsId";

    String WORK_INFO = "workInfo";

    String VEHICLE_INFO = "vehicleInfo";

    String DIAGNOSE_INFO = "diagnoseInfo";

    String USER_ID = "userid";

    String HOME_APP_COLLECTION = "HOME_APP_COLLECTION";

    String LAST_CHECK_UPGRADE_DATE = "last_check_upgrade_date";

    String POST_VERSION_INFO_DATE = "POST_VERSION_INFO_DATE";

    String HAVE_POST_VERSION_INFO = "HAVE_POST_VERSION_INFO";

    String TEMP_POST = "TEMP_POST";

    String LIST = "list";

    String VOICE_TOOGLE = "voice_toogle";

    String VIBRATE_TOOGLE = "vibrate_toogle";

    String TAG = "tag";

    String POSITION = "position";

    String SELECT_ITEM = "select_item";

    String AVATAR_SIFNATURE = "AVATAR_SIFNATURE";

    String URL = "url";

    String BUNDLE = "bundle";

    String FACE_TOKEN = "FACE_TOKEN";

    String TOPIC = "TOPOC";

    String LOGIN_ACCOUNT = "loginAccount";

    /**
     * This differs from FORMANSID: formAnswerId is the query key of the punishment-letter and
     * signature calls, while formAnsId is used by the form-answer calls.
     */
    String FORM_ANSWER_ID = "formAnswerId";

    String TROUBLE_INFO = "troubleinfo";

    String BASE_URL = "baseUrl";

    String SHARE_URL = "shareBase";

    String CONFVALUE = "confValue";

    String DATA = "data";

    String SEARCH = "search";

    String TROUBLE_ID = "troubleId";

    String SELECT_PERSON_LIST = "select_person_list";

    String DEVICE_ID = "DEVICE_ID";

    String PROVINCE_CITY = "province_city";
}
