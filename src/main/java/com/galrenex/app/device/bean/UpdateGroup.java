/*
 * Mutable request body carrying the new settings for the device group named by dgid. Every field
 * is a String, including the coordinate, the contact phone list and the parent id, and each setter
 * stores its value unchanged.
 */
package com.galrenex.app.device.bean;

/**
 * New settings of a device group.
 */
public class UpdateGroup {
    /**
     * dgid selects the group to change, and the other fields carry its new values.
     */
    private String dgid;
    private String name;
    private String address;
    /**
     * This is a single String, so if there are several numbers the caller must already have joined
     * them.
     */
    private String contactPhoneList;
    /**
     * The coordinate and its coordinate system are separate strings, and nothing here checks that
     * they agree.
     */
    private String coordinate;
    private String coordinateSystem;
    private String description;
    /**
     * extend is stored as given, and no structure is checked here.
     */
    private String extend;
    private String manager;
    private String managerType;
    private String parentId;

    public String getDgid() { return dgid; }

    public void setDgid(String dgid) { this.dgid = dgid; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getContactPhoneList() { return contactPhoneList; }

    public void setContactPhoneList(String contactPhoneList) { this.contactPhoneList = contactPhoneList; }

    public String getCoordinate() { return coordinate; }

    public void setCoordinate(String coordinate) { this.coordinate = coordinate; }

    public String getCoordinateSystem() { return coordinateSystem; }

    public void setCoordinateSystem(String coordinateSystem) { this.coordinateSystem = coordinateSystem; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getExtend() { return extend; }

    public void setExtend(String extend) { this.extend = extend; }

    public String getManager() { return manager; }

    public void setManager(String manager) { this.manager = manager; }

    public String getManagerType() { return managerType; }

    public void setManagerType(String managerType) { this.managerType = managerType; }

    public String getParentId() { return parentId; }

    public void setParentId(String parentId) { this.parentId = parentId; }
}
