/*
 * Declares the screens a host can open and routes the ChatListener callbacks overridden here to
 * them. Each callback's default body calls one navigateTo* method and passes its arguments on
 * unchanged and in order, whatever the parameter names are. A host that implements the navigateTo*
 * methods therefore answers these callbacks by opening a screen, and can still override any of
 * them itself.
 */
package uz.gap.messenger.ui.base

import uz.gap.messenger.dataLayer.Conversation
import uz.gap.messenger.dataLayer.TargetPeer
import uz.gap.messenger.dataLayer.User

/**
 * The host of the screens: opens each screen over the current one. The screens reach it under the
 * [ChatListener] names; each of those leads to one navigateTo* method here.
 */
interface Navigable : ChatListener {
    /**
     * The navigateTo* methods have no body here, so every host must implement each of them.
     */
    fun navigateToInviteFriends()
    fun navigateToContacts()
    fun navigateToSettings()
    fun navigateToStorageSettings()
    fun navigateToSelectUsersForNewGroup()
    fun navigateToEditProfile()
    fun navigateToConversation(conversation: Conversation)
    fun navigateToUserProfile(target: TargetPeer)
    fun navigateToUserProfile(user: User)
    fun navigateToSmsForInvite(users: ArrayList<User>)
    fun navigateToCall(user: User)
    fun navigateToCall(conversation: Conversation)
    fun navigateToCreateNewGroup(users: ArrayList<User>)
    fun navigateToLocation(lat: Double, lng: Double)
    fun navigateToVideoGallery(targetPeer: TargetPeer, mid: Long, reversed: Boolean)
    fun navigateToGallery(targetPeer: TargetPeer, mid: Long, reversed: Boolean)
    fun navigateToAddGroupMembers(peer: TargetPeer, excludedUsers: HashSet<Long>)
    fun navigateToSharedMedia(target: TargetPeer)
    fun navigateToShare(messages: List<Long>)

    /**
     * The coordinates go straight to the location screen.
     */
    override fun onLocationSelected(lat: Double, lng: Double) = navigateToLocation(lat, lng)
    override fun onIdsSelected(users: ArrayList<User>) = navigateToSmsForInvite(users)
    override fun shareMessages(ids: List<Long>) = navigateToShare(ids)
    override fun onPeerSelected(peer: TargetPeer) = navigateToUserProfile(peer)
    /**
     * The gallery opens at message id updateFlags, and isUser is used as the reversed flag.
     */
    override fun onPeerUpdated(peer: TargetPeer, updateFlags: Long, isUser: Boolean) = navigateToGallery(peer, updateFlags, isUser)
    /**
     * The video gallery gets lastRequestedUpdates as its message id and b as its reversed flag.
     */
    override fun onPeerStateChanged(member: TargetPeer, lastRequestedUpdates: Long, b: Boolean) = navigateToVideoGallery(member, lastRequestedUpdates, b)
    /**
     * The ids in added are passed on as the users to leave out of the add-members screen.
     */
    override fun onPeerMembersChanged(peer: TargetPeer, added: HashSet<Long>) = navigateToAddGroupMembers(peer, added)
    override fun onPeerRemoved(peer: TargetPeer) = navigateToSharedMedia(peer)
    override fun onUserSelected(user: User) = navigateToCall(user)
    override fun onUserRemoved(user: User) = navigateToUserProfile(user)
    override fun onUsersRemoved(users: ArrayList<User>) = navigateToCreateNewGroup(users)
    /**
     * A selected chat starts a call with that conversation, and a removed chat opens the
     * conversation.
     */
    override fun onChatSelected(conver: Conversation) = navigateToCall(conver)
    override fun onChatRemoved(conver: Conversation) = navigateToConversation(conver)
    /**
     * These callbacks take no arguments, and each one always opens the same fixed screen.
     */
    override fun onRefresh() = navigateToContacts()
    override fun onLoadStarted() = navigateToSettings()
    override fun onScrollToEnd() = navigateToSelectUsersForNewGroup()
    override fun onClearSelection() = navigateToInviteFriends()
    override fun onSettingsFabClicked() = navigateToEditProfile()
    override fun openDataAndStorage() = navigateToStorageSettings()
}
