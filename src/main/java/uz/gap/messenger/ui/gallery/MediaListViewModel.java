/*
 * Holds one observable, mutable list of media messages on top of SocketViewModel. Nothing in this
 * class fills it, so observers see only what callers post through getMediaList.
 */
package uz.gap.messenger.ui.gallery;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import uz.gap.messenger.connection.SocketViewModel;
import uz.gap.messenger.dataLayer.MediaMessage;

public final class MediaListViewModel extends SocketViewModel {

    private final MutableLiveData<ArrayList<MediaMessage>> mediaList = new MutableLiveData();

    public MediaListViewModel(Application application) {
        super(application);
    }

    public final MutableLiveData<ArrayList<MediaMessage>> getMediaList() {
        return mediaList;
    }

}
