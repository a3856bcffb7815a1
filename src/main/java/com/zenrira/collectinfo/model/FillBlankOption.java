/*
 * A mutable pair of strings for one blank: the label shown beside it and the text entered into it,
 * each null until its setter runs.
 */
package com.zenrira.collectinfo.model;

/**
 * 填空题的一个空
 */
public class FillBlankOption extends BaseBean {
    /** 空的说明文字 */
    private String optionText;
    /** 填写的内容 */
    private String fillText;

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public String getFillText() {
        return fillText;
    }

    public void setFillText(String fillText) {
        this.fillText = fillText;
    }
}
