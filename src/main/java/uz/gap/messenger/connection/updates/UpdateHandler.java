package uz.gap.messenger.connection.updates;

import androidx.lifecycle.MutableLiveData;

import codec.frame.Messages;

import uz.gap.messenger.GapApplication;
import uz.gap.messenger.connection.TimelineManager;

/**
 * Base for update handlers. Subclasses push each handled event into liveUpdates, which observers
 * read through getLiveUpdates.
 */
public abstract class UpdateHandler<Update> extends NotificationsEmitter<Update>
{
    private final MutableLiveData<Update> liveUpdates;
    
    public UpdateHandler() {
        super();
        // The timeline manager is resolved here, but the instance is not kept
        GapApplication.Companion.getDataCenterConnection().of(TimelineManager.class);
        this.liveUpdates = new MutableLiveData<>();
    }
    
    public final MutableLiveData<Update> getLiveUpdates() {
        return this.liveUpdates;
    }
    
    /**
     * Receives a batched update and returns the timeline that results from it.
     */
    public abstract Messages.Timeline handleBigUpdates(final Messages.Envelope update);

    /**
     * The exact envelope classes handleBigUpdates takes; UpdatesCenter routes each queued envelope
     * by its class.
     */
    public abstract kotlin.reflect.KClass<? extends Messages.Envelope>[] supportedBigUpdates();
    
    public interface UpdateEvent
    {
    }
}
