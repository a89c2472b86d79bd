/*
 * Builds the capitalized base of accessor names; null and "" come back unchanged.
 */
package com.d.property;

final class PropertyNames {
    /**
     * "name" gives "Name", the base of the getName/isName/setName accessor names.
     */
    static String capitalize(String name) {
        if (name == null || name.length() == 0)
            return name;
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
