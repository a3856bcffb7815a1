/*
 * Holds one question of an assessment result with the options chosen for it. The nested
 * ItemRecsBean carries only an option's text, so itemRecs amounts to a list of chosen texts, each
 * wrapped in a bean; the list is stored as passed, not copied.
 */
package com.zenrira.collectinfo.model;

import java.util.List;

/**
 * 考核结果中的一道题及所选的选项
 */
public class SurveyProject extends BaseBean {
    /** 题目 */
    private String title;
    /** 所选的选项 */
    private List<ItemRecsBean> itemRecs;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ItemRecsBean> getItemRecs() {
        return itemRecs;
    }

    public void setItemRecs(List<ItemRecsBean> itemRecs) {
        this.itemRecs = itemRecs;
    }

    /**
     * 选项
     */
    public static class ItemRecsBean extends BaseBean {
        /** 选项文字 */
        private String optionText;

        public String getOptionText() {
            return optionText;
        }

        public void setOptionText(String optionText) {
            this.optionText = optionText;
        }
    }
}
