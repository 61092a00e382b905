/*
 * Holds one custom permission name as a string constant.
 */
package fr.obderia.eloshop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "fr.obderia.eloshop.permission.C2D_MESSAGE";
    }
}
