/*
 * Adds nothing to YesNoDialog and behaves exactly as its parent does.
 */
package com.galvovex.fragment.dialog;

public class EventDeleteDialog extends YesNoDialog {
}
