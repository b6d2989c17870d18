/*
 * Mutable holder of one value entry. value is an Object, so the caller chooses its runtime type;
 * id is a primitive int, so an unset id reads as 0.
 */
package com.galrenex.app.websocket.websocket.cmd;

/**
 * One TSL value written to a device: {id, name, type, value}.
 */
public class KValue {
    private int id;
    private String name;
    private String type;
    private Object value;

    /**
     * Leaves name, type and value null and id 0 until the setters run.
     */
    public KValue() {
    }

    public KValue(int id, String name, String type, Object value) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public Object getValue() { return value; }

    public void setValue(Object value) { this.value = value; }
}
