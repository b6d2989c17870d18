/*
 * Serializable pair of a room id and its integer sort value; the sort value defaults to 0 and the
 * id to null until set, with no range check.
 */
package com.galrenex.app.smart_home_sdk.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class RoomSort implements Serializable, QuecBaseModel
{
    private String frid;            // 	房间的id	房间id
    private int roomSort;           // 	房间排序值（获取房间列表和房间设备列表返回值的扩展属性）	房间排序值

    public String getFrid() {
        return frid;
    }

    public void setFrid(String frid) {
        this.frid = frid;
    }

    public int getRoomSort() {
        return roomSort;
    }

    public void setRoomSort(int roomSort) {
        this.roomSort = roomSort;
    }
}
