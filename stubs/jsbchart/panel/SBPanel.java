// Stand-in for the chart engine (jsbchart): a data panel of a well, scheme or project block.
package jsbchart.panel;

import util.SBException;
import java.sql.SQLException;
import com.stratadata.model3.user.Userdef;
import java.util.Collection;
import java.util.List;
import model3.InterpHdr;

import jsbchart.block.BlockProperties;
import jsbchart.core.ChartProperties;
import model3.Well;

import jsbchart.block.ChartBlock;
import jsbchart.core.PanelOcc;
import jsbchart.core.PanelTemplate;

public class SBPanel extends ChartPanel {

    private Collection<InterpHdr> versionsInWell;
    private Well wellIndex;
    private List<Userdef> analystsInWell;
    private char units;

    public SBPanel(PanelTemplate template, ChartBlock block, PanelOcc occ) {
        super(template, occ, block);
    }

    @Override
    public ChartBlock getBlock() {
        return (ChartBlock) block;
    }

    public List<Userdef> getAnalystsInWell() throws SQLException, SBException {
        return analystsInWell;
    }
    public Float getDataBound(boolean top) { return null; }
    /** The interpretation the panel shows in a block: its occurrence's, else the block's. */
    public int getInterpID(ChartBlock block) {
        Integer i = panelOcc.getInterpID();
        return i != null ? i : block != null ? block.getInterpID() : 0;
    }
    public char getUnits() {
        return units;
    }
    public Collection<InterpHdr> getVersionsInWell() {
        return versionsInWell;
    }
    public Well getWellIndex() {
        return wellIndex;
    }
    /** Width of the panel in mm (the same for every scale in the stand-in). */
    public float getWidth(BlockProperties bp) {
        return getMMwidth();
    }
    /** Whether the panel is drawn against depth whatever the block's scale type (depth-only data). */
    public boolean pipe() {
        PanelType t = getPanelType();
        return t != null && !t.isInterpPanel();
    }
    public void setData(ChartProperties a0, Object a1) {}

    /** The interpretation the panel shows: its occurrence's, else its block's. */
    public int getInterpID() {
        Integer i = panelOcc.getInterpID();
        return i != null ? i : block != null ? block.getInterpID() : 0;
    }
}
