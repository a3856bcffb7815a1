/*
 * Describes a typed form element: id, type code, title, hint, whether an answer is required and
 * whether image upload is allowed. It also holds choice options, fill-blank options, images and
 * one video. Values are stored and returned as given, except that getImages never returns null.
 */
package com.zenrira.collectinfo.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型化表单元素
 */
public class QuestionTypedElement extends BaseBean {

 private String id;
 private Integer type;
 private String title;
 private boolean isMustAnswer;
 private boolean isImgUploadAllowed;
 private String hint;

 private List<SelectionOption> selectionItems;
 private List<FillBlankOption> fillBlankItems;

 private List<CommonMediaFile> images;
 private CommonMediaFile video;

 /**
  * Unlike getImages, this getter and getFillBlankItems return null when nothing was set, so
  * callers must check before iterating.
  */
 public List<SelectionOption> getSelectionItems() {
  return selectionItems;
 }

 public void setSelectionItems(List<SelectionOption> selectionItems) {
  this.selectionItems = selectionItems;
 }

 public List<FillBlankOption> getFillBlankItems() {
  return fillBlankItems;
 }

 public void setFillBlankItems(List<FillBlankOption> fillBlankItems) {
  this.fillBlankItems = fillBlankItems;
 }

 public String getId() {
  return id;
 }

 public void setId(String id) {
  this.id = id;
 }

 public Integer getType() {
  return type;
 }

 public void setType(Integer type) {
  this.type = type;
 }

 public String getTitle() {
  return title;
 }

 public void setTitle(String title) {
  this.title = title;
 }

 /**
  * The boolean accessors use a get prefix, as in getMustAnswer and getImgUploadAllowed, while the
  * fields keep an is prefix.
  */
 public boolean getMustAnswer() {
  return isMustAnswer;
 }

 public void setMustAnswer(boolean mustAnswer) {
  isMustAnswer = mustAnswer;
 }

 public boolean getImgUploadAllowed() {
  return isImgUploadAllowed;
 }

 public void setImgUploadAllowed(boolean imgUploadAllowed) {
  isImgUploadAllowed = imgUploadAllowed;
 }

 public String getHint() {
  return hint;
 }

 public void setHint(String hint) {
  this.hint = hint;
 }

 /**
  * When no list is set, a new empty list is returned and not stored, so adding to it does not
  * change this element.
  */
 public List<CommonMediaFile> getImages() {
  if (images == null) {
   return new ArrayList<>();
  }
  return images;
 }

 public void setImages(List<CommonMediaFile> images) {
  this.images = images;
 }

 public CommonMediaFile getVideo() {
  return video;
 }

 public void setVideo(CommonMediaFile video) {
  this.video = video;
 }
}
