/*
 * Base event carrying a mutable family-mode flag; FamilyErrorInterceptor posts it with true when a
 * response reports either of two codes.
 */
package com.galrenex.app.quecnetwork.bean;

import com.galrenex.basic.common.event.QuecBaseEvent;

public class FamilyEvent implements QuecBaseEvent {

    private boolean familyModeEnabled;

    public FamilyEvent(boolean familyModeEnabled) {
        this.familyModeEnabled = familyModeEnabled;
    }

    public boolean isFamilyModeEnabled() {
        return familyModeEnabled;
    }

    public void setFamilyModeEnabled(boolean familyModeEnabled) {
        this.familyModeEnabled = familyModeEnabled;
    }
}
