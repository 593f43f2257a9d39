// Stand-in for the video engine's resolution levels.
package com.ss.ttvideoengine;

public enum Resolution { Standard, High, SuperHigh, ExtremelyHigh }
