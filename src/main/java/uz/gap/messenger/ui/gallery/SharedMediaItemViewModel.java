/*
 * Exposes the stored media messages of one peer and media type as paged LiveData, and fetches more
 * from the server when the local pages run out. LivePagedListBuilder reads from the storage's data
 * source factory. Its boundary callback requests a server page on an empty store, or when the last
 * loaded item is reached. The reply is mapped through MediaListMapper and the result is saved back
 * into storage. Requests run on the IO scheduler and are held in compositeDisposable until
 * onCleared disposes them.
 */
package uz.gap.messenger.ui.gallery;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.api.PeerRequests;
import uz.gap.messenger.connection.SocketViewModel;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.dataLayer.MessagesStorage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ui.controllers.UserViewModel;

public final class SharedMediaItemViewModel extends SocketViewModel {
    public static final Companion Companion = new Companion(null);
    private final TargetPeer targetPeer;
    private final DataSource.Factory<Integer, MediaMessage> messagesDataSourceFactory;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Sets both the paging page size and the count sent with each server request, so one fetch
     * matches one local page.
     */
    private final int pageSize = 64;
    private final LiveData<PagedList<MediaMessage>> data;
    private final MediaMessage.MediaType mediaType;

    public SharedMediaItemViewModel(Application application, TargetPeer targetPeer, MediaMessage.MediaType mediaType) {
        super(application);
        this.targetPeer = targetPeer;
        this.mediaType = mediaType;
        DataSource.Factory<Integer, MediaMessage> factory = MessagesStorage.Companion.getInstance().getMediaMessagesFactory(this.mediaType, this.targetPeer.getType(), this.targetPeer.getId());
        // A missing factory fails construction at once, because the paged list cannot be built
        // without a source.
        if (factory == null) {
            throw new NullPointerException();
        }
        this.messagesDataSourceFactory = factory;

        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        builder.setPageSize(this.pageSize);
        // Without this the initial load would default to three pages, and here it is one page of
        // 64.
        builder.setInitialLoadSizeHint(pageSize);
        // Only loaded items: the galleries walk the whole list and would meet null placeholders.
        builder.setEnablePlaceholders(false);
        PagedList.Config config = builder.build();
        PagedList.BoundaryCallback<MediaMessage> boundaryCallback = new PagedList.BoundaryCallback<MediaMessage>() {
            @Override
            public void onZeroItemsLoaded() {
                super.onZeroItemsLoaded();
                // No item is loaded yet, so no id can bound the request, and the largest int is
                // passed as maxId.
                Disposable disposable = requestMessagesPage(SharedMediaItemViewModel.this, getTargetPeer(SharedMediaItemViewModel.this), getMediaType(SharedMediaItemViewModel.this), Integer.MAX_VALUE)
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .subscribe(new Consumer<List<MediaMessage>>() {
                        @Override
                        public final void accept(List<MediaMessage> list) {
                            // observeOn(io) keeps the storage write on an IO thread, off the main
                            // thread.
                            handleMessages(SharedMediaItemViewModel.this, list);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable e) {
                            notifyError(SharedMediaItemViewModel.this);
                        }
                    });
                // Tracking the request lets onCleared cancel it if the view model goes away
                // mid-flight.
                getCompositeDisposable(SharedMediaItemViewModel.this).add(disposable);
            }

            @Override
            public void onItemAtEndLoaded(MediaMessage item) {
                super.onItemAtEndLoaded(item);
                // The id of the last loaded item becomes the upper bound of the next server page.
                Single<List<MediaMessage>> single = requestMessagesPage(SharedMediaItemViewModel.this, getTargetPeer(SharedMediaItemViewModel.this), getMediaType(SharedMediaItemViewModel.this), (int) item.getMessageId())
                    .subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
                Disposable disposable = single.subscribe(new Consumer<List<MediaMessage>>() {
                    @Override
                    public final void accept(List<MediaMessage> list) {
                        handleMessages(SharedMediaItemViewModel.this, list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable e) {
                        notifyError(SharedMediaItemViewModel.this);
                    }
                });
                getCompositeDisposable(SharedMediaItemViewModel.this).add(disposable);
            }
        };

        LivePagedListBuilder<Integer, MediaMessage> builder1 = new LivePagedListBuilder<>(messagesDataSourceFactory, config);
        builder1.setBoundaryCallback(boundaryCallback);
        this.data = builder1.build();
    }

    public final LiveData<PagedList<MediaMessage>> getData() {
        return this.data;
    }

    public static final CompositeDisposable getCompositeDisposable(SharedMediaItemViewModel shareViewModel) {
        return shareViewModel.compositeDisposable;
    }

    public static final TargetPeer getTargetPeer(SharedMediaItemViewModel shareViewModel) {
        return shareViewModel.targetPeer;
    }

    public static final MediaMessage.MediaType getMediaType(SharedMediaItemViewModel shareViewModel) {
        return shareViewModel.mediaType;
    }

    /**
     * These static helpers take the instance explicitly and reach private members for the
     * anonymous callback.
     */
    public static final Single<List<MediaMessage>> requestMessagesPage(SharedMediaItemViewModel shareViewModel, TargetPeer targetPeer, MediaMessage.MediaType mediaType, int maxId) {
        return shareViewModel.getMessagesFromServer2(targetPeer, mediaType, maxId);
    }

    public static final void handleMessages(SharedMediaItemViewModel shareViewModel, List<MediaMessage> list) {
        shareViewModel.saveMessages(list);
    }

    public static final void notifyError(SharedMediaItemViewModel shareViewModel) {
        shareViewModel.onError2();
    }

    private final void saveMessages(List<MediaMessage> list) {
        MessagesStorage.Companion.getInstance().saveMediaMessages(list);
    }

    private final Single<List<MediaMessage>> getMessagesFromServer2(TargetPeer targetPeer, MediaMessage.MediaType mediaType, int maxId) {
        timber.log.Timber.d("Get medias from server " + mediaType + ", " + targetPeer + ", " + maxId + " ", new Object[0]);
        // The current user id is read fresh on every request from the application's shared view
        // models.
        long currentUserId = GapApplication.Companion.getViewModels().of(UserViewModel.class).getCurrentUserId();
        // The mapping step also saves the reply's users, and an unsupported reply kind turns into
        // an error that reaches notifyError.
        return PeerRequests.searchMessagesRequest(Companion, currentUserId, targetPeer, mediaType, maxId, pageSize, this)
            .map(MediaListMapper.INSTANCE);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private void onError2() {

    }

    @Override
    protected void onCleared() {
        // Disposing first cancels pending server requests, and a CompositeDisposable that is
        // already disposed disposes anything added to it later at once.
        compositeDisposable.dispose();
        super.onCleared();
    }

}
