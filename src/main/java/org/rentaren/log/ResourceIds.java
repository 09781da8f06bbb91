/*
 * Resolves a resource id by reflection from a "class.field" name and returns 0 on any failure. The
 * name is split at its last dot, so a nested class written with $ stays whole.
 */
package org.rentaren.log;

/**
 * Looks up resource ids by name at run time, so an id that a platform version lacks is no
 * compile-time constant.
 */
public final class ResourceIds {
    /**
     * Returns the static int field named by "class.field", e.g. "android.R$id.home".
     * 
     * @param name The class name, a dot, and the field name.
     * @return The value of the field, or 0 when the class or field does not exist.
     */
    public static int getResourceId(String name) {
        // A name with no dot gives -1 here, so substring(0, -1) throws, and the catch below
        // returns 0.
        final int dot = name.lastIndexOf('.');
        try {
            return Class.forName(name.substring(0, dot)).getField(name.substring(dot + 1)).getInt(null);
        } catch (Exception e) {
            Logger.debug("resource id not found => " + name);
            return 0;
        }
    }
}
