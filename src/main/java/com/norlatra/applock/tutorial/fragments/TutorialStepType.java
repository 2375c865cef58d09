/*
 * Lists the wizard steps; the ordinal indexes StepFragment's string arrays, so reordering the
 * constants changes which texts they show.
 */
package com.norlatra.applock.tutorial.fragments;

/**
 * The wizard's screens that StepFragment shows, in the order of its string arrays.
 */
public enum TutorialStepType {
    START,
    ACCESSIBILITY_SERVICE,
    OVERLAY_PERMISSION,
    CONGRATULATIONS
}
