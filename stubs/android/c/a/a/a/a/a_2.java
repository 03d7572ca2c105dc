package c.a.a.a.a;

/**
 * Stand-in for the showcase-hint library's dismiss setting (c.a.a.a.a.a_2), written from
 * HomeFragment's use of {@code b}: which tap dismisses the hint.
 */
public enum a_2 {
    /** A tap outside the hint box. */
    a,
    /** A tap anywhere. */
    b,
    /** A tap on the target view. */
    c
}
