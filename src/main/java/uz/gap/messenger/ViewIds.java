package uz.gap.messenger;

/**
 * The view ids the screens look their views up by, as Java constants. Each is the layout's
 * {@code R.id} value, so a view found by one of these is the one the layout declares.
 */
public final class ViewIds {
    public static final int autoDownloadEnabled = R.id.autoDownloadEnabled;
    public static final int avatar = R.id.avatar;
    public static final int checkBox = R.id.checkBox;
    public static final int checkbox = R.id.checkbox;
    public static final int editTextFirstName = R.id.editTextFirstName;
    public static final int editTextLastName = R.id.editTextLastName;
    public static final int fab = R.id.fab;
    public static final int imageViewAvatar = R.id.imageViewAvatar;
    public static final int imageViewClose = R.id.imageViewClose;
    public static final int imageViewPhoto = R.id.imageViewPhoto;
    public static final int imageViewPlayBack = R.id.imageViewPlayBack;
    public static final int imageViewSend = R.id.imageViewSend;
    public static final int layoutCamera = R.id.layoutCamera;
    public static final int layoutDataAndStorage = R.id.layoutDataAndStorage;
    public static final int layoutDelete = R.id.layoutDelete;
    public static final int layoutGallery = R.id.layoutGallery;
    public static final int layoutNewGroup = R.id.layoutNewGroup;
    public static final int layoutOpen = R.id.layoutOpen;
    public static final int layoutSelected = R.id.layoutSelected;
    public static final int layoutSharedMedia = R.id.layoutSharedMedia;
    public static final int photoView = R.id.photoView;
    public static final int recyclerView = R.id.recyclerView;
    public static final int remove = R.id.remove;
    public static final int rootView = R.id.rootView;
    public static final int status = R.id.status;
    public static final int textViewContacts = R.id.textViewContacts;
    public static final int textViewPhoneNumber = R.id.textViewPhoneNumber;
    public static final int textViewSelected = R.id.textViewSelected;
    public static final int textViewSubtitle = R.id.textViewSubtitle;
    public static final int textViewTitle = R.id.textViewTitle;
    public static final int title = R.id.title;
    public static final int toolbar = R.id.toolbar;
    public static final int tvAudios = R.id.tvAudios;
    public static final int tvPhotos = R.id.tvPhotos;
    public static final int tvReset = R.id.tvReset;
    public static final int tvVideos = R.id.tvVideos;
    public static final int viewPager = R.id.viewPager;

    private ViewIds() {
    }
}
