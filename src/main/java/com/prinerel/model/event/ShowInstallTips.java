package com.prinerel.model.event;

/**
 * Event posted when the must-have check is done and the install tips may show; the main screen
 * shows them.
 */
public class ShowInstallTips {
}
