package codec.frame;

/**
 * PairRecord built part by part, as the profile-photo callers write it: a Count part (the photo
 * params) fills the first field and a Flag part (the input photo) the second.
 */
public class Request extends PairRecord {

    public void add(Messages.Count part) {
        setFirst(part);
    }

    public void add(Messages.Flag part) {
        setSecond(part);
    }
}
