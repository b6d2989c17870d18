/*
 * Sorts the given country list in place by the first character of one of two initials fields,
 * chosen by the flag, and returns that same list.
 */
package com.galrenex.sdk.iot.utils;

import com.galrenex.sdk.iot.bean.QuecCountryModel;

import java.util.Collections;
import java.util.List;

public class Cn2Spell {

    public static StringBuffer sb = new StringBuffer();

    public static List<QuecCountryModel> getSortAsc(List<QuecCountryModel> quecCountryModels, Boolean b) {
        if (b) {
            // Empty initials throw; entries with equal first characters keep their prior order, as
            // Collections.sort is stable.
            Collections.sort(quecCountryModels, (o1, o2) -> o1.getInitials().charAt(0) - o2.getInitials().charAt(0));
        } else {
            Collections.sort(quecCountryModels, (o1, o2) -> o1.getEinitials().charAt(0) - o2.getEinitials().charAt(0));
        }
        return quecCountryModels;
    }
}
