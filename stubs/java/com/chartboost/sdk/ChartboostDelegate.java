package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK's delegate type: the game hands none.
 */
public interface ChartboostDelegate {
}
