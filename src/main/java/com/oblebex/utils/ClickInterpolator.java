/*
 * Maps time t to 1 - e^(-t/0.2)·cos(20t): 0 at t=0, then a swing around 1 that has died down to
 * within about 0.01 by t=1.
 */
package com.oblebex.utils;

import android.view.animation.Interpolator;

/**
 * - The interpolator of the button tap animation: a short damped bounce
 */
public final class ClickInterpolator implements Interpolator {

    private final double amplitude = 0.2;
    private final double frequency = 20;

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
