/*
 * The kinds of user change an UserUpdate can report.
 */
package uz.gap.messenger.ui.conversation;

public enum UserUpdateType {
    STATUS, PROFILE, PHOTO, PHONE, BLOCK
}
