package com.zenrira.collectinfo.model;

/**
 * 枚举项 (codeId 编码, codeVal 显示名)
 */
public class CommonEnum extends BaseBean {
    private String codeId;
    private String codeVal;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeVal() {
        return codeVal;
    }

    public void setCodeVal(String codeVal) {
        this.codeVal = codeVal;
    }

    /** Spinners and the list show an enum through toString. */
    @Override
    public String toString() {
        return codeVal;
    }
}
