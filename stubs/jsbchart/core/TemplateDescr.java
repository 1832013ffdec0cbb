// Stand-in for the chart engine (jsbchart): describes a chart or block template in lists; keeps state, draws no real chart.
package jsbchart.core;

import java.util.Date;

public interface TemplateDescr extends Comparable<TemplateDescr> {

    interface Listener {
        void onTemplateDescriptionChanged(TemplateDescr templateDescr);
    }

    String getName();

    String getComments();

    int getProjID();

    /** Type of the template (a BlockType for a block template); null for a chart template. */
    Object getType();

    int getCreator();

    Date getCreated();

    int getModifier();

    Date getModified();

    int getWellListID();

    boolean hasWellList();

    int getnMbrs();

    String toParentString();

    void addListener(Listener l);

    @Override
    default int compareTo(TemplateDescr o) {
        int c = String.valueOf(getName()).compareToIgnoreCase(String.valueOf(o.getName()));
        if (c != 0) {
            return c;
        }
        return String.valueOf(getType()).compareTo(String.valueOf(o.getType()));
    }
}
