/*
 * Builds the screen in onViewCreated around one SharedMediaPagedAdapter, which is reused for every
 * media kind and is handed the fragment's MediaListViewModel, the holder of the selected messages.
 * show swaps which paged list feeds that adapter, taking it from a SharedMediaItemViewModel kept
 * per kind in the fragment's view-model store. Long presses edit the selection list, and the share
 * item reads it and then clears it. Clicks on items are passed to the hosting activity only when
 * it implements Navigable or ChatListener, and audio goes through the AudioHydraHead singleton.
 */
package uz.gap.messenger.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.R;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.media.attachment.AudioAttachment;
import uz.gap.messenger.media.attachment.MediaAttachment;
import uz.gap.messenger.thumbnail.AudioHydraHead;
import uz.gap.messenger.ui.base.BaseFragment;
import uz.gap.messenger.ui.base.ChatListener;
import uz.gap.messenger.ui.base.Navigable;

/**
 * The media one dialog has shared, one kind at a time (photos, videos or audio, picked in the
 * toolbar menu): photos and videos in a grid that opens the full-screen galleries, audio rows that
 * play. A long press selects messages, which the menu's share sends on.
 */
public final class SharedMediaFragment extends BaseFragment implements SharedMediaPagedAdapter.OnMediaSelectedListener {
    private SharedMediaPagedAdapter adapter;
    /**
     * The paged list currently observed, kept so that show can detach from it before observing
     * another kind; without that, the previous kind's pages would keep being submitted into the
     * adapter.
     */
    private LiveData<PagedList<MediaMessage>> shownMedia;

    public static SharedMediaFragment newInstance(TargetPeer target) {
        SharedMediaFragment fragment = new SharedMediaFragment();
        Bundle arguments = new Bundle();
        // getTargetPeer reads the peer back under this same key, from arguments that survive the
        // fragment being recreated.
        arguments.putParcelable("targetPeer", target);
        fragment.setArguments(arguments);
        return fragment;
    }

    private TargetPeer getTargetPeer() {
        return requireArguments().getParcelable("targetPeer");
    }

    /**
     * Scoped to this fragment, so the same instance is shared with the adapter and outlives
     * switches between kinds; switching kinds does not clear the selection.
     */
    private MediaListViewModel getSelection() {
        return ViewModelProviders.of(this).get(MediaListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shared_media, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        // The adapter must exist before the first call to show, which submits lists to it.
        adapter = new SharedMediaPagedAdapter(getSelection());
        adapter.setOnMediaSelectedListener(this);
        list.setAdapter(adapter);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(clicked -> getParentFragmentManager().popBackStack());
        toolbar.inflateMenu(R.menu.menu_shared_media);
        toolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if (id == R.id.share) {
                shareSelected();
            } else {
                // Any item id other than share, videos or audio, the photos item included, falls
                // back to PHOTO.
                show(toolbar, list, id == R.id.videos ? MediaMessage.MediaType.VIDEO
                        : id == R.id.audio ? MediaMessage.MediaType.AUDIO : MediaMessage.MediaType.PHOTO);
            }
            return true;
        });
        show(toolbar, list, MediaMessage.MediaType.PHOTO);
    }

    private void show(Toolbar toolbar, RecyclerView list, MediaMessage.MediaType type) {
        if (shownMedia != null) {
            shownMedia.removeObservers(getViewLifecycleOwner());
        }
        toolbar.setTitle(type == MediaMessage.MediaType.PHOTO ? "Photos" : type == MediaMessage.MediaType.VIDEO ? "Videos" : "Audio");
        list.setLayoutManager(type == MediaMessage.MediaType.AUDIO
                ? new LinearLayoutManager(requireContext()) : new GridLayoutManager(requireContext(), 4));
        // Clearing first drops the old kind's items at once, so they are not drawn in the new
        // layout while the new list is still arriving.
        adapter.submitList(null);
        shownMedia = getItemViewModel(type).getData();
        shownMedia.observe(getViewLifecycleOwner(), adapter::submitList);
    }

    @SuppressWarnings("unchecked")
    private SharedMediaItemViewModel getItemViewModel(MediaMessage.MediaType type) {
        // The factory only runs when the store has no model under the key yet; the key is the
        // type's name, for example "AUDIO", so each kind keeps its own SharedMediaItemViewModel
        // and a later switch back returns that same instance.
        return ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new SharedMediaItemViewModel(GapApplication.getInstance(), getTargetPeer(), type);
            }
        }).get(type.name(), SharedMediaItemViewModel.class);
    }

    /**
     * The ids are copied into a separate list, so clearing the selection before shareMessages does
     * not empty what is shared; with nothing selected or no ChatListener, the selection is left as
     * it was.
     */
    private void shareSelected() {
        MutableLiveData<ArrayList<MediaMessage>> selection = getSelection().getMediaList();
        ArrayList<Long> ids = new ArrayList<>();
        if (selection.getValue() != null) {
            for (MediaMessage message : selection.getValue()) {
                ids.add(message.getId());
            }
        }
        if (!ids.isEmpty() && requireActivity() instanceof ChatListener) {
            selection.setValue(new ArrayList<>());
            ((ChatListener) requireActivity()).shareMessages(ids);
        }
    }

    @Override
    public void onImageClick(MediaMessage message) {
        // When the activity is not Navigable, the click does nothing.
        if (requireActivity() instanceof Navigable) {
            ((Navigable) requireActivity()).navigateToGallery(getTargetPeer(), message.getId(), false);
        }
    }

    @Override
    public void onVideoClick(MediaMessage message) {
        if (requireActivity() instanceof Navigable) {
            ((Navigable) requireActivity()).navigateToVideoGallery(getTargetPeer(), message.getId(), false);
        }
    }

    /** Plays the audio, or pauses it when it is the one playing. */
    @Override
    public void onAudioClick(MediaMessage message) {
        // Only the first audio attachment is used; a message without one is ignored.
        for (MediaAttachment attachment : message.getAttachments()) {
            if (attachment instanceof AudioAttachment) {
                AudioHydraHead player = AudioHydraHead.INSTANCE;
                AudioHydraHead.MediaProgress progress = player.getCurrentProgress();
                Long playingId = progress != null ? progress.getMessageId() : null;
                // Pause happens only when this very message is playing; if another message is
                // playing, or this one is paused, playAudio is called instead.
                if (player.isPlaying() && playingId != null && playingId == message.getId()) {
                    player.pausePlayback();
                } else {
                    player.playAudio(message.getId(), (AudioAttachment) attachment);
                }
                return;
            }
        }
    }

    /** Selects the message, or unselects it when it was selected. */
    @Override
    public void onMediaLongClick(MediaMessage message) {
        MutableLiveData<ArrayList<MediaMessage>> selection = getSelection().getMediaList();
        // A copy is edited so that setValue hands observers a new list instance rather than the
        // one they already hold.
        ArrayList<MediaMessage> selected = selection.getValue() != null ? new ArrayList<>(selection.getValue()) : new ArrayList<>();
        // remove returns false when the message was absent, and it is then added, so repeated long
        // presses toggle it.
        if (!selected.remove(message)) {
            selected.add(message);
        }
        selection.setValue(selected);
    }
}
