package rensaza;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import rensaza.samplesandinterps.TabView;
import rensaza.uiutil.icon.IconFactory;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.SBFrame;
import rensaza.util.UserPrefsHelper;
import model3.Lastval;
import model3.SBdb;
import model3.TxGroup;
import model3.Well;
import model3.WellHeader;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Frame holding the sample panels of one or more wells in tabs, together with picklist tabs
 * and a scheme chart tab.
 */

public class FrameSamples extends SBFrame
{
    final SBdb sbdb;
    final FrameRensaza parent;
    private final List<JPanelPicklist> picklists = new LinkedList<>();
    List<FrameWellDetached> wellFrames = new LinkedList<>();
    private JTabbedPaneWell jTabbedPaneWell;
    boolean overlayWindowOnTop = false;
    public static enum TabTitle
    {
        NAME("Well name",0),
        CODE("Well code",1),
        ALT("Alternate name",2),
        /**
         * The ID is the value stored under the TABTITLES lastval key. Changing it would alter how
         * saved preferences are read back.
         */
        GLOBAL("Use Control Panel option",3); //label for tab title, Value of Lastval TABTITLES
        final String description;
        final int ID;
        private TabTitle(String description,int ID)
        {
            this.description=description;
            this.ID=ID;
        }
        @Override
        public String toString()
        {
            return description;
        }
        public int getID()
        {
            return ID;
        }
        /**
         * Any unknown ID falls back to NAME, so a stored preference that is out of range still
         * gives a valid title.
         */
        public static TabTitle valueOf(int id)
        {
            switch (id)
            {
                case 1: return TabTitle.CODE;
                case 2: return TabTitle.ALT;
                case 3: return TabTitle.GLOBAL;
                default: return TabTitle.NAME;
            }
        }
    }
    boolean deriveCvRw = false;//should samples input on this frame have their exRw & Cv values calculated
    boolean showOccPopup = false;//show occurrence histogram as a popup frame
    private static final Logger LOGGER=Logger.getLogger(FrameSamples.class.getName());
    boolean schemeChartInit=true;//whether the scheme chart panel has been initialized
    private JCheckBoxMenuItem jCheckBoxMenuItemAutoFlagCvRw;
    private JCheckBoxMenuItem jCheckBoxMenuItemOverlayOnTop;
    private JCheckBoxMenuItem jCheckBoxMenuItemShowOccPopup;
    private JRadioButtonMenuItem jRadioButtonMenuItemBiocomAbrGenus;
    private JRadioButtonMenuItem jRadioButtonMenuItemDisplayCuttingCorrections;
    private JSplitPane jSplitPane1;
    private JTabbedPane jTabbedPaneSchemes;

    private void jMenuItemAnlysesMergeActionPerformed(ActionEvent evt) {
        JPanelWell panel=(JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.mergeAnalyses();
    }

    private void jMenuItemSampleMoveActionPerformed(ActionEvent evt) {
        JPanelWell panel=(JPanelWell) jTabbedPaneWell.getSelectedComponent();
        panel.moveAnalyses();
    }

    private void jMenuItemSampleCopyActionPerformed(ActionEvent evt) {
        getWellPanel().sampleCopy();
    }
    private void jRadioButtonMenuItemDisplayCuttingCorrectionsActionPerformed(ActionEvent evt) {
        updateDisplayWellCuttingCorrections();
        new UserPrefsHelper(sbdb).setDisplayCuttingCorrections(
                jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
    }

    private void jRadioButtonMenuItemBiocomAbrGenusActionPerformed(ActionEvent evt) {
        updateBiocomAbrPref();
    }

    private void jRadioButtonMenuItemBiocomFullNameActionPerformed(ActionEvent evt) {
        updateBiocomAbrPref();
    }
    private void updateBiocomAbrPref()
    {
        try
        {
            Lastval.putInt(sbdb,"BIOCOMABR", 
                    (jRadioButtonMenuItemBiocomAbrGenus.isSelected())?1:0);
            // The new value is committed at once. On failure it is rolled back so the pending
            // change does not stay in the open transaction.
            sbdb.commit();
        }
        catch(SQLException sqle)
        {
            SbugsExceptionHandler.showStackError(sqle);
            sbdb.doRollback();
        }
    }

    private void jTabbedPaneSchemesStateChanged(ChangeEvent evt) 
    {
        if(evt.getSource()!=null && evt.getSource() instanceof JTabbedPane)
        {
            JTabbedPane pane=(JTabbedPane) evt.getSource();
            if(pane.getSelectedComponent()!=null && pane.getSelectedComponent() instanceof JPanelPicklist)
            {
                JPanelPicklist picklist=(JPanelPicklist) pane.getSelectedComponent();
                // Switching to a picklist tab resends its selection so the analyses panels match
                // the tab now in front.
                picklist.notifyTaxonSelectionListeners();//make sure the current selection is reflected in any analyses panels
            }
            else if(pane.getSelectedComponent()!=null && pane.getSelectedComponent() instanceof JPanel)
            {
                // The scheme chart is built the first time a plain panel tab is chosen, and only
                // when schemeChartInit is false.
                if(!schemeChartInit)
                    initSchemeChart(false);
            }
        }
    }

    private void jMenuItemViewSelectInAllWellsActionPerformed(ActionEvent evt) {
        selectCurrentViewForAllWells();
    }

    private void jMenuItemSampleMergeAllActionPerformed(ActionEvent evt) 
    {
        JPanelWell panel=(JPanelWell) jTabbedPaneWell.getSelectedComponent();
        String msg="This will compare all pairs of samples in section: "+panel.well.toString()+
                "\nand merge all single depth entries where possible with a sample with a top and base depth.\n"+
                "Warning: this can take a long time to run on a large list.\nContinue?";
        int opt=JOptionPane.showConfirmDialog(this, msg,getTitle(),JOptionPane.YES_NO_OPTION);
        if(opt==JOptionPane.NO_OPTION||opt==JOptionPane.CLOSED_OPTION)
            return;
        panel.mergeAllSamples();
    }

    private void jCheckBoxMenuItemAutoFlagCvRwActionPerformed(ActionEvent evt) 
    {
        try {
            deriveCvRw=jCheckBoxMenuItemAutoFlagCvRw.isSelected();
            Lastval.putInt(sbdb, "DERIVECVRW", deriveCvRw?1:0);
            sbdb.commit();
            // Totals are recalculated straight away so that panels already open reflect the new
            // setting.
            for(JPanelWell wellPanel:getWellPanels())
                wellPanel.updateTotExRwCv();
        } catch (SQLException ex) {
            StackError.showStackError("SQL Error", ex);
            LOGGER.log(Level.WARNING,"SQL Error saving lastval ",ex);
        }
    }

    private void jMenuItemDetachPdfActionPerformed(ActionEvent evt) 
    {
        JPanelWell wellPanel=(JPanelWell) jTabbedPaneWell.getComponentAt(jTabbedPaneWell.getSelectedIndex());
        wellPanel.documentPreviewDetach();
    }

    private void jCheckBoxMenuItemShowOccPopupActionPerformed(ActionEvent evt)
    {
        showOccPopup=jCheckBoxMenuItemShowOccPopup.isSelected();
        try {
            Lastval.putInt(sbdb, "OCCPOPUP",showOccPopup?1:0 );
            sbdb.commit();
        } catch (SQLException ex) {
            LOGGER.log(Level.WARNING,"SQL Error saving lastval ",ex);
        }
    }
    private void jRadioButtonMenuItemWellAltNamesActionPerformed(ActionEvent evt) 
    {
        setWellTabTitles(TabTitle.ALT);
    }
    private void jCheckBoxMenuItemOverlayOnTopActionPerformed(ActionEvent evt) 
    {
        // Acts only when the state has actually changed. The overlay frame may not exist yet, in
        // which case only the flag is updated and it is used when the overlay is created.
        if(jCheckBoxMenuItemOverlayOnTop.getState()!=overlayWindowOnTop)
        {
            overlayWindowOnTop=jCheckBoxMenuItemOverlayOnTop.isSelected();
            if(parent.getFrameOverlay()!=null)
                parent.getFrameOverlay().setAlwaysOnTop(overlayWindowOnTop);
                
        }
    }

    private void jMenuItemOpenWellIInWellsActionPerformed(ActionEvent evt) {
        Well well=getWellPanel().getWell();
        // This local variable shadows the parent field and takes the value from getParent()
        // instead.
        FrameRensaza parent=getParent();
        if(parent.getWellsFrame()==null)
            parent.createWellsFrame();
        else
            parent.getWellsFrame().setVisible(true);
        // The wells frame takes a list, so the single well is wrapped in one.
        List<Well> list=new ArrayList<>();
        list.add(well);
        parent.getWellsFrame().restoreFrame();
        parent.getWellsFrame().addWellSelection(list);
    }

    private void jRadioButtonMenuItemNameGlobalActionPerformed(ActionEvent evt) {
        setWellTabTitles(TabTitle.GLOBAL);
    }
    private void selectCurrentViewForAllWells()
    {
        JPanelWell wellPanel=(JPanelWell) jTabbedPaneWell.getComponentAt(jTabbedPaneWell.getSelectedIndex());
        TabView currentView=wellPanel.getCurrentView();
        for(int i=0;i<jTabbedPaneWell.getComponentCount();i++)
        {
            JPanelWell p=(JPanelWell) jTabbedPaneWell.getComponentAt(i);
            // The view is copied to every other well tab. The source panel itself is skipped.
            if(p!=wellPanel)
                p.applyView(currentView);
        }
    }
    /**
     * Apply the cutting corrections display option to all well panels
     */
    private void updateDisplayWellCuttingCorrections()
    {
        for(int i=0;i<jTabbedPaneWell.getComponentCount();i++)
        {
            Component c=jTabbedPaneWell.getComponentAt(i);
            JPanelWell wellPanel=(JPanelWell) c;
            wellPanel.setDisplayCuttingCorrections(jRadioButtonMenuItemDisplayCuttingCorrections.isSelected());
        }
    }

    
    /**
     * Add a new tab with a picklist export panel to this frame
     * @param tabTitle String title of the new tab
     * @param groupID int ID of existing picklist (0 for an new picklist)
     */
    private void addPicklist(String tabTitle,int groupID)
    {
        if(tabTitle==null)
            tabTitle="Picklist";
        JPanelPicklist picklist=new JPanelPicklist(this,sbdb);
        picklist.setControls(isCMF(),isNumeric());
        // The picklist registers every open well panel and detached well frame as a listener, so a
        // taxon chosen in the picklist reaches all analyses tables.
        for(JPanelWell wellPanel:getWellPanels())
            picklist.addTaxonChangedListener(wellPanel.tableModelAnalyses);
        for(FrameWellDetached frame:wellFrames)
            picklist.addTaxonChangedListener(frame.getPanel().tableModelAnalyses);
        // Only a positive ID loads a stored group. A group ID that is not found leaves the
        // picklist empty without an error.
        if(groupID>0)
        {
            try
            {
                TxGroup group=sbdb.getTxGroup(groupID);
                if(group!=null)
                {
                    picklist.setTaxa(sbdb.getTxGroupTaxa(group));
                    picklist.setGroup(group);
                }
            }
            catch(Exception e)
            {
                StackError.showStackError("Error setting group for picklist", e);
            }
        }
        jTabbedPaneSchemes.addTab(tabTitle, 
                IconFactory.getPrefIcon("FrameSamples_PicklistTab"),picklist);
        jTabbedPaneSchemes.setSelectedComponent(picklist);
        picklists.add(picklist);
    }
    private void setWellTabTitles(TabTitle tabTitle)
    {
        // Returns early when the setting is unchanged, which avoids retitling every tab and
        // writing the preference again. tabTitlePref is static, so the choice applies to every
        // JPanelWell.
        if(tabTitle==JPanelWell.tabTitlePref)
            return;//nothing to do
        JPanelWell.tabTitlePref=tabTitle;
        for(int i=0;i<jTabbedPaneWell.getComponentCount();i++)
        {
            Component c=jTabbedPaneWell.getComponentAt(i);
            JPanelWell wellPanel=(JPanelWell) c;
            // This runs after the static preference is updated, because getTabTitle reads it.
            jTabbedPaneWell.setTitleAt(i,wellPanel.getTabTitle());
        }
        try {
            Lastval.putInt(sbdb, "TABTITLES", tabTitle.getID());
            sbdb.commit();
        } catch (SQLException e) {
            //failure to save the preference is ignored
        }
    }

    /**
     * Set logging mode for all FrameWellPanels
     * @param logging boolean
     */
    void setLogging(boolean logging)
    {
        for(JPanelWell wellPanel: getWellPanels())
        {
            wellPanel.tableModelOcc.setLogging(logging,wellPanel.getOccTable());
            wellPanel.tableModelOcc.fireTableDataChanged();
        }
        try
        {
            Lastval.putInt(sbdb,"LOGMODE",logging?1:0);
            sbdb.commit();
        }
        catch(SQLException ex)
        {
            LOGGER.log(Level.WARNING, "Error from FrameSamples.setLogging lastval: ", ex);
        }
    }
    /**
     * Set the LoggingSheet preferences, stored in the lastval table under the key LOGSHTPREF
     * @param logSheets List of LoggingSheets to apply the preferences to
     */
    private void decodeLogSheetPrefs(List<LoggingSheet> logSheets)
    {
        System.out.println("Decoding Logging sheet properties...");
        String params;
        try
        {
            params=Lastval.getString(sbdb,"LOGSHTPREF");
        }
        catch(SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error", sql, sbdb);
            return;
        }
        if(params.isEmpty())
        {
            System.out.println("No LoggingSheet parameters to decode");
            return;
        }
        boolean wellCode=false;
        boolean images=false;
        boolean comments=true;
        boolean italics=true;
        boolean smallFont=true;
        boolean useCodes=false;
        boolean bsComments=false;
        boolean semiQuant=false;
        boolean specType=true;
        // The default sort value is used when the saved string has fewer than seven fields.
        int sort=3;
        try
        {
            // Fields are positional and "|" separated: useCodes, smallFont, comments, images,
            // wellCode, italics, sort, bsComments, semiQuant, specType. Flags are true only when
            // the value is 1. Missing trailing fields keep the defaults above.
            String[] s=params.split("\\|");
            for(int i=0;i<s.length;i++)
            {
                switch(i)
                {
                    case 0:
                        useCodes=(Integer.parseInt(s[i])==1);
                        break;
                    case 1:
                        smallFont=(Integer.parseInt(s[i])==1);
                        break;
                    case 2:
                        comments=(Integer.parseInt(s[i])==1);
                        break;
                    case 3:
                        images=(Integer.parseInt(s[i])==1);
                        break;
                    case 4:
                        wellCode=(Integer.parseInt(s[i])==1);
                        break;
                    case 5:
                        italics=(Integer.parseInt(s[i])==1);
                        break;
                    case 6:
                        sort=Integer.parseInt(s[i]);
                        break;
                    case 7:
                        bsComments=(Integer.parseInt(s[i])==1);
                        break;
                    case 8:
                        semiQuant=(Integer.parseInt(s[i])==1);
                        break;
                    case 9:
                        specType=(Integer.parseInt(s[i])==1);
                        break;
                }
            }
        }
        catch(NumberFormatException nfe)
        {
            nfe.printStackTrace();
        }
        for(LoggingSheet logSheet:logSheets)
            logSheet.setProperties(wellCode,comments,images,italics,smallFont,useCodes,sort,bsComments,
                    semiQuant,specType);
    }
    /**
     * Saves the open session under the SMPSESSION key as four sections joined by "|": picklist
     * tabs, well IDs, window geometry and the selected well ID. Each well's tab view goes under
     * its own SMPSS<wellID> key. restoreSession reads the sections back in the same order.
     */
    private void encodeSession()
    {
        String pLists="";
        for(int i=0;i<jTabbedPaneSchemes.getComponentCount();i++)
        {
            Component c=jTabbedPaneSchemes.getComponent(i);
            if(c instanceof JPanelPicklist)
            {
                JPanelPicklist picklist=(JPanelPicklist) c;
                // Each picklist entry is "<title> <groupID>,". Commas in the title become spaces
                // because the comma separates entries. An unsaved picklist records group 0, so
                // restoring it opens an empty picklist. Example: a tab "A,B" with group 12 is
                // stored as "A B 12,".
                pLists+=jTabbedPaneSchemes.getTitleAt(i).replace(","," ")+" "+
                        ((!picklist.isUnsaved())?picklist.getGroupID():0)+",";
            }
        }
        String wells="";
        List<String> wellTabViews=new LinkedList<>();
        for(JPanelWell wellPanel:getWellPanels())
        {
            wells+=wellPanel.getWell().getWellID()+",";
            // The well ID comes before the first "|" so the save step below can split it back off
            // into the SMPSS key. This relies on the encoded view text having no "|" of its own,
            // because only s[1] is stored.
            wellTabViews.add(wellPanel.getWell().getWellID()+"|"+wellPanel.getCurrentView().encode());
            // Stops adding wells once the ID list passes 200 characters, which keeps the session
            // string bounded. The well that crossed the limit is still included, so the list can
            // run a little over 200.
            if(wells.length()>200)
                break;
        }
        String gui="";
        // A value of "1" means maximized; otherwise the width and height are separated by a space.
        // Example: "1200 800".
        if(getExtendedState()==Frame.MAXIMIZED_BOTH)
            gui+="1";
        else
        {
            Dimension size=getSize();
            gui+=size.width+" "+size.height;
        }

        // The divider position is stored as a fraction of the split pane width, rounded to three
        // places, so it survives a change of window size. Example: a divider at 590 with size 10
        // in a pane 1000 wide gives 0.6.
        gui+=","+SB.round(((double)jSplitPane1.getDividerLocation()+jSplitPane1.getDividerSize())/jSplitPane1.getWidth(),3);
        String wellTab="";
        JPanelWell selectedWellPanel=getWellPanel();
        if(selectedWellPanel!=null)            
            wellTab+=selectedWellPanel.getWell().getWellID();
        
        String params=pLists+"|"+wells+"|"+gui+"|"+wellTab;
        try
        {
            Lastval.putString(sbdb,"SMPSESSION", params);
            // Removes every stored SMPSS entry before writing, so wells that are no longer open
            // leave no stale views behind. The delete and the writes are committed together below.
            Lastval.deleteLike(sbdb,"SMPSS");//delete all existing well entries
            for(String tabView:wellTabViews)
            {
                String[] s=tabView.split("\\|");
                Lastval.putString(sbdb,"SMPSS"+s[0], s[1]);
            }
            sbdb.commit();
        }
        catch(SQLException sql)
        {
           SbugsExceptionHandler.showStackError(sql);
        }
    }
    /**
     *
     * @return true if the session was restored without error
     */
    private boolean restoreSession()
    {
        // If the read fails, the handler's answer decides whether to try again. If the user gives
        // up, params stays empty and the method returns false.
        String params="";
        boolean connected = true;
        while (connected) {
            try {
                params = Lastval.getString(sbdb, "SMPSESSION");
                break;
            } catch (SQLException ex) {
                connected = SbugsExceptionHandler.showStackError("Error restoring session", ex);
            }
        }
        if(params.isEmpty())
            return false;
        try
        {
            // The sections are read in the order encodeSession writes them. A shorter string from
            // an older save simply skips the missing sections.
            String[] tok=params.split("\\|");
            if(tok.length>0)
            {
                String pLists=tok[0];//list of picklist tabs, comma delimited
                StringTokenizer pListsTok=new StringTokenizer(pLists,",");
                while(pListsTok.hasMoreTokens())
                {
                    // The last space-separated word is the group ID and everything before it is
                    // the title. An entry with a single word keeps group 0 and an empty title, so
                    // it gets the default "Picklist" title.
                    String[] s=pListsTok.nextToken().split(" ");
                    String title="";
                    int groupID=0;
                    if(s.length>1)
                    {
                        for(int i=0;i<s.length-1;i++)
                        {
                            title+=s[i]+" ";
                        }
                        try
                        {
                            groupID=Integer.parseInt(s[s.length-1]);
                        }
                        catch(NumberFormatException nfe)
                        {
                            LOGGER.log(Level.CONFIG,"Error parsing group ID: "+s[s.length-1]);
                            // An entry whose ID cannot be parsed is skipped, and no tab is added
                            // for it.
                            continue;
                        }
                    }
                    title=title.trim();
                    addPicklist(title.isEmpty()?"Picklist":title,groupID);
                }
                
            }
            if(tok.length>1)
            {
                String wells=tok[1];
                if(!wells.isEmpty())//only restore wells if this section was saved
                {
                    StringTokenizer wellsTok=new StringTokenizer(wells,",");
                    while(wellsTok.hasMoreTokens())
                    {
                        try
                        {
                            Well well=sbdb.getWell(Integer.parseInt(wellsTok.nextToken()));
                            addNewWellPanel(well);
                        }
                        catch(WellHeader.MissingWellException e)
                        {
                            System.out.println("WARNING: "+e.getMessage());
                        }
                    }
                }
            }
            if(tok.length>2)
            {
                StringTokenizer GUITok=new StringTokenizer(tok[2],",");
                if(GUITok.hasMoreTokens())
                {
                    String size=GUITok.nextToken();
                    if(size.equals("1"))
                        setExtendedState(Frame.MAXIMIZED_BOTH);
                    else
                    {
                        // A size token without two numbers makes nextToken throw
                        // NoSuchElementException, which is treated below as a malformed session.
                        StringTokenizer sizeTok=new StringTokenizer(size);
                        int width=Integer.parseInt(sizeTok.nextToken());
                        int height=Integer.parseInt(sizeTok.nextToken());
                        setSize(width,height);
                    }
                }
                if(GUITok.hasMoreTokens())//divider location
                {
                    final double dividerLocation =Double.parseDouble(GUITok.nextToken());
                    // Deferred to a later event so the divider is set after the pane has been laid
                    // out. A proportional location applied to a pane of zero width would be lost.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            jSplitPane1.setDividerLocation(dividerLocation);
                            jSplitPane1.revalidate();
                        }
                    });
                }

            }
            if(tok.length>3)
            {
                String wellIDString=tok[3];
                // An empty or non-numeric selected-well field throws NumberFormatException, which
                // is caught below as a RuntimeException.
                int selectedWellID=Integer.parseInt(wellIDString);
                for(JPanelWell wellPanel:getWellPanels())
                {
                    if(wellPanel.getWell().getWellID()==selectedWellID)
                        setSelectedWellTab(wellPanel);
                    String key="SMPSS"+wellPanel.getWell().getWellID();
                    String tabViewString=Lastval.getString(sbdb,key);
                    // Views may also be stored under a key with a hyphen after SMPSS, so that form
                    // is tried when the plain key is empty.
                    if(tabViewString.isEmpty()) //try the alternative form of the lastval key
                    {
                        key="SMPSS-"+wellPanel.getWell().getWellID();
                        tabViewString=Lastval.getString(sbdb,key);
                    }
                    if(!tabViewString.isEmpty())
                    {
                        TabView view=TabView.createDecodedTabView(tabViewString);
                        if(view!=null)
                            wellPanel.applyView(view);
                    }
                }
            }
            // Wells opened during restore are given the current cutting-corrections display
            // setting.
            updateDisplayWellCuttingCorrections();
            return true;
        }
        catch(NoSuchElementException nse)
        {
            //malformed saved session
            nse.printStackTrace();
            return false;
        }
        catch(SBException sbe)
        {
            StackError.showStackError("Error restoring session", sbe);
        }
        catch(SQLException sql)
        {
            FrameRensaza.showStackError("SQL Error restoring session", sql,sbdb);
        }
        catch(RuntimeException re)
        {
            StackError.showStackError("", re);
        }
        return false;
    }

}
