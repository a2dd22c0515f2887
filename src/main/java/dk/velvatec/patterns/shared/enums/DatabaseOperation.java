/*
 * Three constants without codes or methods; declaration order fixes their ordinals.
 */
package dk.velvatec.patterns.shared.enums;

public enum DatabaseOperation {
    Delete,
    None,
    Update
}
