package codec.frame;

/**
 * The name PeerRequests uses for MixedRecord2 (peer, count, total): the same record and tag.
 */
public class DeleteRecord extends MixedRecord2 {
}
