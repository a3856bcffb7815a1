/*
 * String constants that name tables, grouped by the nb_ and yt_ prefixes. Each value is its
 * constant's name in lower case, so the value can be read straight off the name.
 */
package com.zenrira.collectinfo.common;

public interface TableInfo {


    String NB_DWJBXX = "nb_dwjbxx";
    String NB_FFXX_WF = "nb_ffxx_wf";
    String NB_CYRY = "nb_cyry";
    String NB_NBZDDW = "nb_nbzddw";
    String NB_ZDBW = "nb_zdbw";
    String NB_FFXX_ZDFF = "nb_ffxx_zdff";
    String NB_NBZZCY = "nb_nbzzcy";
    String NB_SYGX = "nb_sygx";
    String NB_FFXX_JF = "nb_ffxx_jf";
    String NB_ZDGWRY = "nb_zdgwry";


    String YT_CSJBXX = "yt_csjbxx";
    String YT_CYRY = "yt_cyry";
    String YT_ERSCJY = "yt_erscjy";
    String YT_FFSBXX = "yt_ffsbxx";
    String YT_FJWPJY = "yt_fjwpjy";
    String YT_JDCXL = "yt_jdcxl";
    String YT_KS = "yt_ks";
    String YT_KYQK = "yt_kyqk";
    String YT_QCZL = "yt_qczl";
}
