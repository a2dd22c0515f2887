/*
 * Constants with no code or method; only their names and ordinals tell them apart.
 */
package dk.velvatec.patterns.shared.enums;

public enum Notification {
    CategoryChanged,
    ColorModeChanged,
    DatabaseRestored,
    PatternChanged,
    PatternFabricChanged,
    YarnChanged,
    PatternFilterChanged,
    MeasurementSystemChanged,
    MeasureUnitChanged,
    ShowCountChanged,
    ShowHelpChanged
}
