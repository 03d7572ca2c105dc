package smartdevelop.ir.eram.showcaseviewlib.config;

/**
 * Stand-in for the showcase-hint library's gravity setting, written from HomeFragment's use of
 * {@code center}: where the hint box sits across the screen.
 */
public enum Gravity {
    /** Box lined up with the target. */
    auto,
    /** Box centred across the screen. */
    center
}
