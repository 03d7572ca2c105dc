package c.a.a.a.a;

/**
 * Stand-in for the showcase-hint library's gravity setting (c.a.a.a.a.b_2), written from
 * HomeFragment's use of {@code b}: where the hint box sits across the screen.
 */
public enum b_2 {
    /** Box lined up with the target. */
    a,
    /** Box centred across the screen. */
    b
}
