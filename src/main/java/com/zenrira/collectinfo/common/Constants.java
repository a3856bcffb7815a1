/*
 * Global constants: string tags and broadcast action names, plus int management-type codes.
 */
package com.zenrira.collectinfo.common;

/**
 * 描述: 全局常量类
 *
 */
public interface Constants {

    String CHANNEL_APP_COMMON = "CHANNEL_APP_COMMON";

    String CHANNEL_APP_WARNING = "CHANNEL_APP_WARNING";

    String HIDDEN = "hidden";
    String VISIBLE = "visible";

    //管控类型
    int PERSON_MANAGE = 0;
    int PLACE_MANAGE = 1;
    int INDUSTRY_MANAGE = 2;
    /**
     * This is not the next number after 2 but a separate code, so a range check over 0 to 2 leaves
     * it out.
     */
    int INDUSTRY_LEVEL2_MANAGE = 21;

    /**
     * RetrofitBuilder broadcasts an Intent with this action whenever a response comes back with
     * status 401.
     */
    String ACTION_TOKEN_INVALID = "ACTION_TOKEN_INVALID";

    String ACTION_MESSAGE_RECEIVED = "ACTION_MESSAGE_RECEIVED";

    String ACTION_KEYBOARD_STATE = "ACTION_KEYBOARD_STATE";

    String ACTION_EXIT_APP = "ACTION_EXIT_APP";

    String CHANNEL_APP_FIXED = "CHANNEL_APP_FIXED";

    String ENTERPRISE = "ENTERPRISE";
    String POLICEMAN = "POLICEMAN";

    String ONE = "ONE";
    String HALFYEAR = "HALFYEAR";
    String ONEYEAR = "ONEYEAR";

    String SEVEN = "SEVEN";
    String THIRTY = "THIRTY";

}
