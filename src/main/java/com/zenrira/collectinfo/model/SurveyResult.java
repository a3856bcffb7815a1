/*
 * Carries an assessment result: a hidden danger count, which starts at 0, and whether a
 * rectification order was issued.
 */
package com.zenrira.collectinfo.model;

/**
 * 考核结果数据
 */
public class SurveyResult extends BaseBean {
   /** 隐患数量 */
   private int hiddenDangerCount;
   /** 是否下发整改单 */
   private boolean isRecOrderIssued;

   public int getHiddenDangerCount() {
      return hiddenDangerCount;
   }

   public void setHiddenDangerCount(int hiddenDangerCount) {
      this.hiddenDangerCount = hiddenDangerCount;
   }

   /**
    * The getter keeps the field's is prefix, which gives the doubled name isIsRecOrderIssued.
    */
   public boolean isIsRecOrderIssued() {
      return isRecOrderIssued;
   }

   public void setIsRecOrderIssued(boolean isRecOrderIssued) {
      this.isRecOrderIssued = isRecOrderIssued;
   }
}
