/*
 * A serializable, mutable holder for a capabilities bitmask, device name, pk, dk, authCode and
 * fid, where each field has a plain getter and setter that store and return the value unchanged.
 */
package com.galrenex.app.smart_home_sdk.devicebean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class BindWifiBitmask implements Serializable, QuecBaseModel {


   /**
    * Kept as a raw int with no masking or range check, so any value, negative included, is stored
    * as given.
    */
   private int capabilitiesBitmask;
   private String deviceName;
   private String pk;
   private String dk;


   /**
    * Like the other object fields, this starts as null until its setter is called.
    */
   private String authCode;
   private String fid;


   public int getCapabilitiesBitmask() {
      return capabilitiesBitmask;
   }

   public void setCapabilitiesBitmask(int capabilitiesBitmask) {
      this.capabilitiesBitmask = capabilitiesBitmask;
   }

   public String getDeviceName() {
      return deviceName;
   }

   public void setDeviceName(String deviceName) {
      this.deviceName = deviceName;
   }

   public String getPk() {
      return pk;
   }

   public void setPk(String pk) {
      this.pk = pk;
   }

   public String getDk() {
      return dk;
   }

   public void setDk(String dk) {
      this.dk = dk;
   }

   public String getAuthCode() {
      return authCode;
   }

   public void setAuthCode(String authCode) {
      this.authCode = authCode;
   }

   public String getFid() {
      return fid;
   }

   public void setFid(String fid) {
      this.fid = fid;
   }
}
