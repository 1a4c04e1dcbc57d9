/*
 * Builds the request records for one conversation: text, photo, video, audio, location and contact
 * messages, replies, edits, deletes, pinning, history reads, media search and a nearby lookup.
 * Most methods first turn the target peer into a Messages.Header, then fill one record and pass it
 * with the view model to SocketRequests.requestOnScheduler, returning that Single. The six message
 * senders share sendRequest, which picks the record type by replyToId, and sendReplyRequest
 * repeats that choice for text stored as a name. Uploaded files travel as id and access hash
 * pairs.
 */
package uz.gap.messenger.api;

import codec.frame.BoolRecord;
import codec.frame.ComplexRecord;
import codec.frame.CompositeRecord;
import codec.frame.DeleteRecord;
import codec.frame.HeaderRecord;
import codec.frame.MeasureRecord;
import codec.frame.Messages;
import codec.frame.MixedRecord;
import codec.frame.Parsable;
import codec.frame.StampRecord;
import codec.frame.ThreePartRecord;
import codec.frame.TimedRecord;

import io.reactivex.Single;

import uz.gap.messenger.connection.SocketRequests;
import uz.gap.messenger.dataLayer.MediaMessage;
import uz.gap.messenger.dataLayer.TargetPeer;
import uz.gap.messenger.ext.ApiConvertersKt;
import uz.gap.messenger.media.attachment.RemoteFile;
import uz.gap.messenger.ui.conversation.ChatViewModel;
import uz.gap.messenger.ui.gallery.SharedMediaItemViewModel;

public final class PeerRequests {
    public static final Single<Messages.Envelope> sendTextMessageRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, int replyToId, long randomId, String text, String markup, String extra, ChatViewModel chatViewModel) {
        // generateInputPeer takes accessHash before peerId, the reverse of this method's parameter
        // order, and every header-building call in this class keeps that argument order.
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        Messages.TextMedia textMedia = new Messages.TextMedia();
        textMedia.setText(text);
        textMedia.setMarkup(markup);
        textMedia.setExtra(extra);
        // randomId is always written as the stamp, while replyToId is carried only when it is
        // positive. The three strings go into the media unchanged, null or empty included.
        return sendRequest(header, randomId, replyToId, textMedia, chatViewModel);
    }

    public static final Single<Messages.Envelope> sendPhotoRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, int replyToId, long randomId, RemoteFile remoteFile, ChatViewModel chatViewModel) {
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        Messages.PhotoMedia photoMedia = new Messages.PhotoMedia();
        Messages.LongPairMediaBox longPairMediaBox = new Messages.LongPairMediaBox();
        // The file id goes in first and its access hash second. The video and audio senders build
        // their own box types but keep the same order. A null remoteFile throws here before any
        // request is built.
        longPairMediaBox.addFirst(remoteFile.getId());
        longPairMediaBox.addSecond(remoteFile.getAccessHash());
        photoMedia.setMedia(longPairMediaBox);
        return sendRequest(header, randomId, replyToId, photoMedia, chatViewModel);
    }

    public static final Single<Messages.Envelope> sendVideoRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, int replyToId, long randomId, RemoteFile remoteFile, ChatViewModel chatViewModel) {
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        Messages.VideoMedia videoMedia = new Messages.VideoMedia();
        Messages.LongPairVideoBox longPairVideoBox = new Messages.LongPairVideoBox();
        longPairVideoBox.addFirst(remoteFile.getId());
        longPairVideoBox.addSecond(remoteFile.getAccessHash());
        videoMedia.setVideo(longPairVideoBox);
        return sendRequest(header, randomId, replyToId, videoMedia, chatViewModel);
    }

    public static final Single<Messages.Envelope> sendLocationRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, int replyToId, long randomId, double latitude, double longitude, ChatViewModel chatViewModel) {
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        Messages.DoubleHolderBox doubleHolderBox = new Messages.DoubleHolderBox();
        Messages.DoublePairBox doublePairBox = new Messages.DoublePairBox();
        // Latitude is added first and longitude second. The pair is then wrapped in a holder box,
        // and that holder becomes the message body.
        doublePairBox.addFirst(latitude);
        doublePairBox.addSecond(longitude);
        doubleHolderBox.setDoubleBox(doublePairBox);
        return sendRequest(header, randomId, replyToId, doubleHolderBox, chatViewModel);
    }

    /** A contact card: the user behind it (0 for a plain phone contact), the name and the phone. */
    public static final Single<Messages.Envelope> sendContactRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, int replyToId, long randomId, long userId, String firstName, String lastName, String phoneNumber, ChatViewModel chatViewModel) {
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        Messages.ContactMedia contactMedia = new Messages.ContactMedia();
        contactMedia.setUserId(userId);
        contactMedia.setFirstName(firstName);
        contactMedia.setLastName(lastName);
        contactMedia.setPhoneNumber(phoneNumber);
        return sendRequest(header, randomId, replyToId, contactMedia, chatViewModel);
    }

    public static final Single<Messages.Envelope> sendAudioRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, int replyToId, long randomId, RemoteFile remoteFile, ChatViewModel chatViewModel) {
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        Messages.AudioMedia audioMedia = new Messages.AudioMedia();
        Messages.LongPairSampleBox longPairSampleBox = new Messages.LongPairSampleBox();
        longPairSampleBox.addFirst(remoteFile.getId());
        longPairSampleBox.addSecond(remoteFile.getAccessHash());
        audioMedia.setSampleTable(longPairSampleBox);
        return sendRequest(header, randomId, replyToId, audioMedia, chatViewModel);
    }

    public static final Single<Messages.PhotoSizeBase> getNearbyRequest(ChatViewModel.Companion companion, double latitude, double longitude, ChatViewModel chatViewModel) {
        // Unlike the senders, this request carries no peer header. It has only the coordinate
        // pair, latitude then longitude, plus a default-constructed filter and settings object.
        ThreePartRecord threePartRecord = new ThreePartRecord();
        Messages.DoublePairBox doublePairBox = new Messages.DoublePairBox();
        doublePairBox.addFirst(latitude);
        doublePairBox.addSecond(longitude);
        threePartRecord.setStampPart(doublePairBox);
        threePartRecord.setChecksumPart(new Messages.NearbyFilter());
        threePartRecord.setSignaturePart(new Messages.NearbySettings());
        return SocketRequests.requestOnScheduler(chatViewModel, threePartRecord);
    }

    public static final Single<Messages.Envelope> deleteMessageRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, long count, long total, ChatViewModel chatViewModel) {
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        DeleteRecord deleteRecord = new DeleteRecord();
        deleteRecord.setHeader(header);
        // count is narrowed to int, so a value above Integer.MAX_VALUE keeps only its low 32 bits.
        // total is added as a full long.
        deleteRecord.setCount((int) count);
        deleteRecord.addTotal(total);
        return SocketRequests.requestOnScheduler(chatViewModel, deleteRecord);
    }

    public static final Single<Messages.Envelope> editMessageRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, int messageId, String text, ChatViewModel chatViewModel) {
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        // An edit carries the int message id and the new text. Unlike the senders, no randomId or
        // reply id is attached.
        ComplexRecord complexRecord = new ComplexRecord();
        complexRecord.setHeader(header);
        complexRecord.setMessageId(messageId);
        complexRecord.setText(text);
        return SocketRequests.requestOnScheduler(chatViewModel, complexRecord);
    }

    public static final Single<Messages.Envelope> sendReplyRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, long randomId, int replyToId, String text, ChatViewModel chatViewModel) {
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        // A positive reply id selects the record that carries it
        Parsable request;
        // replyToId 0 or -3 gives a CompositeRecord with stamp, header and text only, while 17
        // gives a MixedRecord that also stores 17 as its count. Unlike sendRequest, the text goes
        // in the name field rather than as a media body.
        if (replyToId <= 0) {
            CompositeRecord compositeRecord = new CompositeRecord();
            request = compositeRecord;
            compositeRecord.setTimestamp(randomId);
            compositeRecord.setHeader(header);
            compositeRecord.setName(text);
        } else {
            MixedRecord mixedRecord = new MixedRecord();
            request = mixedRecord;
            mixedRecord.setTimestamp(randomId);
            mixedRecord.setCount(replyToId);
            mixedRecord.setHeader(header);
            mixedRecord.setName(text);
        }
        return SocketRequests.requestOnScheduler(chatViewModel, request);
    }

    public static final Single<Boolean> setPinnedRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, long accessHash, boolean pinned, ChatViewModel chatViewModel) {
        Messages.Header header = ApiConvertersKt.generateInputPeer(targetPeer, accessHash, peerId);
        BoolRecord boolRecord = new BoolRecord();
        boolRecord.setHeader(header);
        // true sends a MetaSection and false sends an IndexSection, and the answer comes back as a
        // Single of Boolean.
        boolRecord.setSection(pinned ? new Messages.MetaSection() : new Messages.IndexSection());
        return SocketRequests.requestOnScheduler(chatViewModel, boolRecord);
    }

    public static final Single<Messages.MessageList> readHistoryRequest(ChatViewModel.Companion companion, long peerId, TargetPeer targetPeer, int size, int code, ChatViewModel chatViewModel) {
        // The header comes from targetPeer alone through toInputPeer, with no access hash. code is
        // added before size, and the flag is fixed to false.
        Messages.Header header = ApiConvertersKt.toInputPeer(targetPeer);
        HeaderRecord headerRecord = new HeaderRecord();
        headerRecord.setHeader(header);
        headerRecord.addCode(code);
        headerRecord.addSize(size);
        headerRecord.setFlag(false);
        return SocketRequests.requestOnScheduler(chatViewModel, headerRecord);
    }

    public static final Single<Messages.Report> searchMessagesRequest(SharedMediaItemViewModel.Companion companion, long peerId, TargetPeer targetPeer, MediaMessage.MediaType mediaType, int weight, int mass, SharedMediaItemViewModel sharedMediaItemViewModel) {
        Messages.Header header = ApiConvertersKt.toInputPeer(targetPeer);
        MeasureRecord measureRecord = new MeasureRecord();
        measureRecord.setHeader(header);
        measureRecord.setWeight(weight);
        Messages.MediaFilter mediaFilter;
        // PHOTO picks ComplexSegment and VIDEO picks UrlSegment. Every other type, including any
        // added later, falls to SimpleSegment. A null mediaType throws NullPointerException when
        // the switch runs.
        switch (mediaType) {
            case PHOTO:
                mediaFilter = new Messages.ComplexSegment();
                break;
            case VIDEO:
                mediaFilter = new Messages.UrlSegment();
                break;
            default:
                mediaFilter = new Messages.SimpleSegment();
                break;
        }
        measureRecord.setDetail(mediaFilter);
        // Title, depth and width are fixed to empty or zero, and height is set to
        // Integer.MAX_VALUE. Only the media filter, weight and mass depend on the caller.
        measureRecord.setTitle("");
        measureRecord.setDepth(0);
        measureRecord.setMass(mass);
        measureRecord.setWidth(0);
        measureRecord.setHeight(Integer.MAX_VALUE);
        return SocketRequests.requestOnScheduler(sharedMediaItemViewModel, measureRecord);
    }

    /**
     * Shared by the text, photo, video, audio, location and contact senders. randomId is written as the
     * stamp in both branches.
     */
    private static final Single<Messages.Envelope> sendRequest(Messages.Header header, long randomId, int replyToId, Messages.Media media, ChatViewModel chatViewModel) {
        // A positive reply id selects the record that carries it
        Parsable request;
        // For example, replyToId 0 or -1 builds a StampRecord with stamp, header and body, while
        // replyToId 25 builds a TimedRecord with the same values plus count 25. Either record goes
        // to the same requestOnScheduler call.
        if (replyToId <= 0) {
            StampRecord stampRecord = new StampRecord();
            request = stampRecord;
            stampRecord.addStamp(randomId);
            stampRecord.setHeader(header);
            stampRecord.setBody(media);
        } else {
            TimedRecord timedRecord = new TimedRecord();
            timedRecord.setTimestamp(randomId);
            timedRecord.setCount(replyToId);
            timedRecord.setHeader(header);
            timedRecord.setBody(media);
            request = timedRecord;
        }
        return SocketRequests.requestOnScheduler(chatViewModel, request);
    }
}
