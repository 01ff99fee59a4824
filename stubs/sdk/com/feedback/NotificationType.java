/*
 * Stand-in for the feedback SDK's notification types: how a new reply would be announced.
 */
package com.feedback;

public enum NotificationType {
	AlertDialog
}
