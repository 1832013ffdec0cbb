package model3;

/** One place where an event or surface occurs: well, interpretation version, sample and type of the record. */
public class WellOccQueryResult {

    /**
     * There is no constructor, so ids are 0 and the other fields are null until set.
     */
    public int wellID;
    public String wellName;
    public int interpID;
    public String interpName;
    /** The sample (or depth) at which it occurs. */
    public Object sample;
    /** The kind of record (e.g. the event type). */
    public Object type;
}
