/*
 * Holds one form question: its order number, an element type code, the typed element that carries
 * the question content, and a list of locally picked images.
 */
package com.zenrira.collectinfo.model;

import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单填写 题目对象
 */
public class Question extends BaseBean {

 /** 题目顺序 */
 private Integer orderNum;
 /** 0配置题目 1填写题目 */
 private Integer elementType;
 /** 填写/配置题目元素 */
 private QuestionTypedElement element;
 /** 本地图片列表 */
 private List<ImageItem> localImagList;

 public Integer getOrderNum() {
  return orderNum;
 }

 public void setOrderNum(Integer orderNum) {
  this.orderNum = orderNum;
 }

 public Integer getElementType() {
  return elementType;
 }

 public void setElementType(Integer elementType) {
  this.elementType = elementType;
 }

 public QuestionTypedElement getElement() {
  return element;
 }

 public void setElement(QuestionTypedElement element) {
  this.element = element;
 }

 /**
  * An unset list gives a new empty list that is not kept. Add images only after setLocalImagList
  * has stored a list, or they disappear.
  */
 public List<ImageItem> getLocalImagList() {
  if (localImagList == null) {
   return new ArrayList<>();
  }
  return localImagList;
 }

 public void setLocalImagList(List<ImageItem> localImagList) {
  this.localImagList = localImagList;
 }
}
