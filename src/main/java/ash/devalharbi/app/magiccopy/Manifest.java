/*
 * Holds one custom permission name under the app's package.
 */
package ash.devalharbi.app.magiccopy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ash.devalharbi.app.magiccopy.permission.C2D_MESSAGE";
    }
}
