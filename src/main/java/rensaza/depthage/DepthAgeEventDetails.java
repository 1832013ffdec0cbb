package rensaza.depthage;

import com.stratadata.model3.event.EventType;

import model3.CompositeStandardEvent;

/**
 * An event of a composite standard found in a well: its depth in the well (m) and its age in the
 * standard (Ma), to which a depth-age node can be snapped.
 */
public class DepthAgeEventDetails {

    private final int eventID;
    private final String name;
    private final EventType type;
    private final double depth;
    private final double age;

    /**
     * No checks are made; every value, including a null name or type, is stored as given.
     */
    public DepthAgeEventDetails(int eventID, String name, EventType type, double depth, double age) {
        this.eventID = eventID;
        this.name = name;
        this.type = type;
        this.depth = depth;
        this.age = age;
    }

    public int getEventID() {
        return eventID;
    }

    public double getDepth() {
        return depth;
    }

    public double getAge() {
        return age;
    }

    /**
     * @return the event's type and name, e.g. "Top Globigerina"
     */
    public String getNameAndTypeString() {
        // Plain concatenation, so a null name appears as "null" after the type string.
        return CompositeStandardEvent.getEvTypeString(type) + " " + name;
    }
}
