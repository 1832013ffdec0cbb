// Stand-in for the chart engine (jsbchart): listener of a ChartManager, told when templates and wells change.
package jsbchart.core;

public interface ChartContainer {

    void chartWillBeDeleted(int chartTemplateID);

    void templateAdded(TemplateDescr template);

    void templateDescrUpdated(TemplateDescr template);

    void wellWillBeDeleted(int wellID);

    void wellWillbeRemovedFromProject(int wellID, int projID);

    void blockWillBeDeleted(int blockTemplateID, boolean fromRefresh);

    void corrTemplateWillBeDeleted(int corrID);

    void templateWellBlockRemovedFromChart(int chartTemplateID);

    void panelTemplateWillBeDeleted(int panelTemplateID);
}
