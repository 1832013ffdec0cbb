package rensaza.depthage;

import com.stratadata.model3.wellinterp.LOCNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.WellEvent;
import model3.WellInterp;

import util.AgeFormat;

/**
 * Matches well location nodes against composite standard events that have instances in a well,
 * producing the candidate rows for the snap to events table.
 */
public class SnapNodeToEventHelper
{
    /**
     * Age tolerance in Ma used only to decide whether a node and an event count as an exact match
     * for hiding; depth uses strict equality instead.
     */
    public static double AGE_RANGE_TOLERANCE = 0.001; 

    /**
     * Build the row collection to use with the snap to events table.
     * @param depthRange If 0, ignore all events that do not match the well location depth. Otherwise, return events whose depth is within
     * this range (in metres, on either side) of the well location depth.
     * @param ageRange If 0, ignore all events that do not match the well location age. Otherwise, return events whose age is within
     * this range (in Ma, on either side) of the well location age.
     * @param nodes The nodes to match against events; sorted in place by depth and age.
     * @param hideExactMatches If true, events matching a node in both depth and age are left out.
     * @return The rows for the table.
     */
    public static List<SnapToEventTableRow> buldRowsList(final char units
            , AgeFormat ageFormat
            , final CompositeStandard cs
            , final WellInterp wellInterp
            , final double depthRange
            , final double ageRange
            , final List<LOCNode> nodes
            , final boolean hideExactMatches) {
        
        final List<SnapToEventTableRow> rows = new ArrayList<>();
        
        // With no composite standard the result is an empty list, not null.
        if(cs != null) {
            try {
                // A load failure is logged and not rethrown, so the method carries on with
                // whatever events the standard already holds, possibly returning no rows.
                cs.loadEvents();
            }
            catch (SQLException ex) {
                Logger.getLogger(SnapNodeToEventHelper.class.getName()).log(Level.SEVERE, "Error loading events from composite standard", ex);
            }
            if(cs.getEvents(true) != null)
            {
                // This is a list of all events in the composite standard that have instances in this well, together with details of the instance.
                final List<DepthAgeEventDetails> events = findMatchingEvents(cs, wellInterp);

                // Sort nodes by depth and age.
                Collections.sort(nodes, new Comparator<LOCNode>() {
                    @Override
                    public int compare(LOCNode o1, LOCNode o2) {
                        // Depth is the primary key and age breaks ties, so neighbouring nodes in
                        // the list bound the depth window checked for each event below. This
                        // reorders the caller's list.
                        int result = Double.compare(o1.getDepth(), o2.getDepth());
                        if(result == 0) {
                            result = Double.compare(o1.getAge(), o2.getAge());
                        }
                        return result;
                    }
                });

                // Each event can produce a row for several nodes, and each node for several
                // events; rows come out grouped by node in depth order.
                for(int i=0; i<nodes.size(); i++) {
                    
                    final LOCNode node = nodes.get(i);
                    
                    // To help us ensure we don't mess up the depth-age order, keep track of the node before and after this one, if any.
                    LOCNode lastNode = null;
                    if(i>0) {
                        // The previous node's depth is an exclusive lower bound: an event at or
                        // above it would put the snapped node out of depth-age order.
                        lastNode = nodes.get(i-1);
                    }
                    LOCNode nextNode = null;
                    if(i<nodes.size()-1) {
                        // The next node's depth is an exclusive upper bound, for the same reason.
                        // The first and last nodes are open on one side.
                        nextNode = nodes.get(i+1);
                    }
                    
                    for(DepthAgeEventDetails event : events) {
                        // All four conditions must hold. With depthRange or ageRange of 0 only
                        // events at exactly the node's depth or age pass, since areWithinRange
                        // then needs equality.
                        if(
                                //If we are ignoring exact matches:
                            !(hideExactMatches &&
                                    //then we'll ignore any case where both depth and age are the same. Otherwise, we'll keep it in the list.
                                node.getDepth() == event.getDepth() && areWithinRange(node.getAge(), event.getAge(), AGE_RANGE_TOLERANCE))
                                &&
                                //Skip rows where the event is not deep enough for the depth-age order (as it would be younger). Use the
                                //node before it to determine that.
                            !(lastNode != null && event.getDepth() <= lastNode.getDepth())
                                &&
                                //Skip rows where the event is not shallow enough for the depth-age order (as it would be older). Use the
                                //node after it to determine that.
                            !(nextNode != null && event.getDepth() >= nextNode.getDepth())
                                &&
                            //Skip rows outside the depth and age ranges.
                            (areWithinRange(node.getDepth(), event.getDepth(), depthRange) && areWithinRange(node.getAge(), event.getAge(), ageRange))
                        ) {
                            //If we got here, we are going ahead and adding the row.
                            rows.add(new SnapToEventTableRow(units, ageFormat, node.getDepth(), node.getAge(), node.getBnd(), event));
                        }
                    }
                }    
            }
        }
        // Empty when there is no standard, no events, no nodes or no event passes the filters.
        return rows;
    }
    
        
    /**
     * Find the number of events from a given composite standard that have instances in a given well event list.
     * @param cs The composite standard to examine for events
     * @param wellInterp The well interp containing the event list which, in turn, contains both depth and age for each event.
     * @return The number of events in the composite standard that have instances in the well events list.
     */
    public static int findNumberOfMatchingEvents(final CompositeStandard cs, final WellInterp wellInterp) {
        // Counts instances rather than distinct events, so an event present twice in the well
        // counts twice.
        return findMatchingEvents(cs, wellInterp).size();
    }
    
    
    /**
     * Find all events from a given composite standard that have instances in a given well event list. The combination of event and instance
     * type is looked up each time. This means that duplicate events with different types are returned.
     * @param cs The composite standard to examine for events
     * @param wellInterp The well interp containing the event list which, in turn, contains both depth and age for each event.
     * @return The details of the events in the composite standard that have instances in the well events list.
     */
    public static List<DepthAgeEventDetails> findMatchingEvents(final CompositeStandard cs, final WellInterp wellInterp) {
        
        // One entry per matching well instance; the same composite event can appear several times
        // with different depths.
        final List<DepthAgeEventDetails> matched = new ArrayList<>();

        if(cs != null && cs.getEvents(true) != null)
        {
            //Loop through all events in the composite standard.
            for(CompositeStandardEvent cse : cs.getEvents(true)) {
                // The age comes from the composite standard, not the well, so every instance of an
                // event shares one age but keeps its own sample depth.
                final int compositeEventId = cse.getEvent().getEvID();
                // Looked up once per composite event, outside the well loop, since it does not
                // depend on the well instance.
                final double compositeEventAge = cs.getAge(cse.getCSU());
                //Loop through all events in the well.
                for(WellEvent we : wellInterp.getEvents())
                {
                    //If this well event has the same type and id as the current composite standard event, then we know the
                    //current composite standard event is present in this well.
                    if(we.getEvent().getEvID() == compositeEventId && cse.getType() == we.getTypeObj()) {
                        double eventDepth = we.getSample().getDepth();
                        matched.add(new DepthAgeEventDetails(compositeEventId, we.getEvent().toString(), cse.getType(), eventDepth, compositeEventAge));
                        //Don't break here, as there can be more instances of this event in the well.
                    }
                }
            }
        }
        return matched;
    }
    
    /**
     * Inclusive on both ends. For b = 10 and range = 2, a from 8 to 12 passes. A negative range
     * accepts nothing.
     */
    private static boolean areWithinRange(final double a, final double b, final double range) {
        return a <= b + range && a >= b - range;
    }
    
}
