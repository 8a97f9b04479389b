package com.fenlerel.msgs.dragdrop;

/**
 * Location where a drop can be executed over a view/entity (e.g. instead of an object or over related path).
 *
 */
public enum InsertLocation {
    /**
     * The constants name where a drop lands relative to a view or entity; none marks that no drop
     * location applies.
     */
    before, after, inlast, infirst, none;
};
