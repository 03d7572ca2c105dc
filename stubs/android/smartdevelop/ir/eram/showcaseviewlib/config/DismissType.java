package smartdevelop.ir.eram.showcaseviewlib.config;

/**
 * Stand-in for the showcase-hint library's dismiss setting, written from HomeFragment's use of
 * {@code anywhere}: which tap dismisses the hint.
 */
public enum DismissType {
    /** A tap outside the hint box. */
    outside,
    /** A tap anywhere. */
    anywhere,
    /** A tap on the target view. */
    targetView
}
