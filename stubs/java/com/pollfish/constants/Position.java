package com.pollfish.constants;

/**
 * Stand-in for the Pollfish SDK: where the survey panel shows.
 */
public enum Position {
	TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
