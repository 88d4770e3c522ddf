package com.alsadex.countdownstatusbarpro;

/**
 * Receives the midnight alarm set by CountdownStatusBarService and, as after boot, restarts every
 * countdown saved to run, so each shows its new day count.
 */
public class CountdownStatusBarChanged extends StartOnBoot {
}
