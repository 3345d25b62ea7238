/*
 * Holds permission names as string constants: one scoped under the app's package, the other a
 * platform permission.
 */
package tw.gov.melvaren.pro;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE =
                "tw.gov.melvaren.pro.permission.MAPS_RECEIVE";
        public static final java.lang.String READ_FRAME_BUFFER =
                "android.permission.READ_FRAME_BUFFER";
    }
}
