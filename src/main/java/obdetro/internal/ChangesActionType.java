/*
 * Kinds of change an action entry records, written lowercased as its type.
 */
package obdetro.internal;

public enum ChangesActionType {
    ADD,
    FIX,
    UPDATE,
    REMOVE
}
