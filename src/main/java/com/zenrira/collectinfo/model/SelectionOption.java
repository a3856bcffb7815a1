/*
 * Holds one choice option of a question: its id, display text, whether free text may be entered,
 * the entered text, and flags for checked and correct. Accessors return stored values unchanged.
 */
package com.zenrira.collectinfo.model;

public class SelectionOption extends BaseBean {
 private String selectionItemId;
 private String optionText;
 private boolean isFillAllowed;
 /** 选择选项自己填写的名称 */
 private String fillText;
 public String getSelectionItemId() {
  return selectionItemId;
 }

 public void setSelectionItemId(String selectionItemId) {
  this.selectionItemId = selectionItemId;
 }

 public String getOptionText() {
  return optionText;
 }

 public void setOptionText(String optionText) {
  this.optionText = optionText;
 }

 /**
  * Boolean accessors here use a get prefix, such as getFillAllowed, getChecked and getCorrect, not
  * is.
  */
 public boolean getFillAllowed() {
  return isFillAllowed;
 }

 public void setFillAllowed(boolean fillAllowed) {
  isFillAllowed = fillAllowed;
 }

 public String getFillText() {
  return fillText;
 }

 public void setFillText(String fillText) {
  this.fillText = fillText;
 }

 /**
  * isChecked and isCorrect are declared below their accessors. Like every boolean field, both
  * start false until set.
  */
 public boolean getChecked() {
  return isChecked;
 }

 public void setChecked(boolean checked) {
  isChecked = checked;
 }

 private boolean isChecked;


 private boolean isCorrect;

 public boolean getCorrect() {
  return isCorrect;
 }

 public void setCorrect(boolean correct) {
  isCorrect = correct;
 }
}
