/*
 * Declares one constant: the string name of a custom permission.
 */
package com.ixtavel.wenbar;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }

}
