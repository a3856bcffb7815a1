/*
 * Groups one picture area's data: the picked images, a list of id strings, the nine-picture
 * adapter showing them and the linked ColumnInfo.
 */
package com.zenrira.collectinfo.model;

import com.lzy.imagepicker.bean.ImageItem;
import com.zenrira.collectinfo.adapter.NinePictureAdapter;

import java.util.ArrayList;

public class PictureDataHolder {
    private ArrayList<ImageItem> imageItemList;
    private ArrayList<String> idList;
    private NinePictureAdapter pictureAdapter;
    /** 关联的层级对象 */
    private ColumnInfo columnInfo;

    /**
     * When no list was set, each call returns a new empty list that is not stored. Items added to
     * it are lost, so call setImageItemList first if changes must be kept.
     */
    public ArrayList<ImageItem> getImageItemList() {
        if (imageItemList == null) {
            return new ArrayList<>();
        }
        return imageItemList;
    }

    public void setImageItemList(ArrayList<ImageItem> imageItemList) {
        this.imageItemList = imageItemList;
    }

    /**
     * Has the same null handling as getImageItemList: an unset idList yields a fresh, unstored
     * empty list.
     */
    public ArrayList<String> getIdList() {
        if (idList == null) {
            return new ArrayList<>();
        }
        return idList;
    }

    public void setIdList(ArrayList<String> idList) {
        this.idList = idList;
    }

    public NinePictureAdapter getPictureAdapter() {
        return pictureAdapter;
    }

    public void setPictureAdapter(NinePictureAdapter pictureAdapter) {
        this.pictureAdapter = pictureAdapter;
    }

    public ColumnInfo getColumnInfo() {
        return columnInfo;
    }

    public void setColumnInfo(ColumnInfo columnInfo) {
        this.columnInfo = columnInfo;
    }
}
