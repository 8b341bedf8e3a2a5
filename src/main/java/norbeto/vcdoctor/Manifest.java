package norbeto.vcdoctor;

/**
 * Wrapper class for the permissions.
 */
public final class Manifest {
    /**
     * Holds the app-specific C2D_MESSAGE permission name as a constant.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "norbeto.vcdoctor.permission.C2D_MESSAGE";
    }
}
