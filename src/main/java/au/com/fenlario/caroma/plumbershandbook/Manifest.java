/*
 * Holds the app's two custom permission names as string constants in a nested permission class,
 * for code that declares or checks them.
 */
package au.com.fenlario.caroma.plumbershandbook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="au.com.fenlario.caroma.plumbershandbook.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="au.com.fenlario.caroma.plumbershandbook.permission.MAPS_RECEIVE";
    }
}
