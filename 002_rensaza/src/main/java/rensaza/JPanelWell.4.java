package rensaza;

import com.stratadata.model3.Discipline;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observer;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import rensaza.samplesandinterps.JPanelPdfPreview;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import util.table.SbugsTable;

/**
 * Panel for one well, with four tabs: Samples, Analyses, Occurrences and Documents. It implements
 * java.util.Observer, so it can be registered with an Observable and receive update() calls.
 */
public class JPanelWell extends javax.swing.JPanel implements Observer {

   /**
    * Table models are created once, as final fields, and each is handed to its JTable in
    * initComponents. The occurrence, analysis and document models are package-private, so other
    * classes in rensaza can reach them without going through the tables.
    */
   private final TableModelSamples   tableModelSamples = new TableModelSamples( false );
   /*pkg*/ final TableModelOccurrences  tableModelOcc = new TableModelOccurrences();
   /*pkg*/ final TableModelAnalyses     tableModelAnalyses = new TableModelAnalyses();

   final TableModelDocuments tableModelDocuments = new TableModelDocuments();

   private final DefaultComboBoxModel comboModelAnalyst = new DefaultComboBoxModel<>();
   private final DefaultComboBoxModel comboModelAnalyNo = new DefaultComboBoxModel<>();
   /**
    * The discipline combo is filled once from Discipline.values(), in enum declaration order. The
    * analyst and suite combos start empty.
    */
   private final DefaultComboBoxModel comboModelDiscipline = new DefaultComboBoxModel<>(Discipline.values() );

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.ButtonGroup buttonGroup1;
   private javax.swing.ButtonGroup buttonGroup2;
   private javax.swing.ButtonGroup buttonGroupDepthUnits;
   private javax.swing.ButtonGroup buttonGroupViewer;
   private javax.swing.JButton jButtonAddDoc;
   private javax.swing.JButton jButtonAddSample;
   private javax.swing.JButton jButtonAddSampleSmpdtl;
   private javax.swing.JButton jButtonAddSmpdtl;
   private javax.swing.JButton jButtonAnalysesImages;
   private javax.swing.JButton jButtonAnalystHeader;
   private javax.swing.JButton jButtonDeleteDoc;
   private javax.swing.JButton jButtonDeleteOccurences;
   private javax.swing.JButton jButtonDeleteSamples;
   private javax.swing.JButton jButtonDeleteSmpdtl;
   private javax.swing.JButton jButtonDocRefs;
   private javax.swing.JButton jButtonEditSample;
   private javax.swing.JButton jButtonEditSelection;
   private javax.swing.JButton jButtonEditSmpdtl;
   private javax.swing.JButton jButtonNext;
   private javax.swing.JButton jButtonOccComment;
   private javax.swing.JButton jButtonOccEdit;
   private javax.swing.JButton jButtonOccEvent;
   private javax.swing.JButton jButtonOccInsertPrev;
   private javax.swing.JButton jButtonOccRedo;
   private javax.swing.JButton jButtonOccUndo;
   private javax.swing.JButton jButtonPrevious;
   private javax.swing.JButton jButtonSaveAsAnalyses;
   private javax.swing.JButton jButtonSaveSamples;
   private javax.swing.JButton jButtonSetRwCv;
   private javax.swing.JButton jButtonShowAll;
   private javax.swing.JButton jButtonShowDoc;
   private javax.swing.JButton jButtonTaxonImage;
   private javax.swing.JButton jButtonWriteDoc;
   private javax.swing.JCheckBox jCheckBoxBarren;
   private javax.swing.JComboBox jComboBoxAnalysisNumber;
   private javax.swing.JComboBox jComboBoxAnalyst;
   private javax.swing.JComboBox jComboBoxDiscipline;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JLabel jLabel3;
   private javax.swing.JLabel jLabel5;
   private javax.swing.JLabel jLabel6;
   private javax.swing.JLabel jLabel7;
   private javax.swing.JLabel jLabelNtaxa;
   private javax.swing.JLabel jLabelNtaxaInSitu;
   private javax.swing.JLabel jLabelNtaxaTotal;
   private javax.swing.JLabel jLabelSamples;
   private javax.swing.JLabel jLabelnAnalyses;
   private javax.swing.JMenuItem jMenuItem1;
   private javax.swing.JMenuItem jMenuItemAnalyEdit;
   private javax.swing.JMenuItem jMenuItemAnalyEditOcc;
   private javax.swing.JMenuItem jMenuItemAnalyEvent;
   private javax.swing.JMenuItem jMenuItemAnalyses;
   private javax.swing.JMenuItem jMenuItemDelete;
   private javax.swing.JMenuItem jMenuItemOccBiostratComment;
   private javax.swing.JMenuItem jMenuItemOccDelete;
   private javax.swing.JMenuItem jMenuItemOccEdit;
   private javax.swing.JMenuItem jMenuItemOccImage;
   private javax.swing.JMenuItem jMenuItemOccSetCvRe;
   private javax.swing.JMenuItem jMenuItemSamplesDelete;
   private javax.swing.JMenuItem jMenuItemSamplesEdit;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JPanel jPanelAnalyses;
   private javax.swing.JPanel jPanelDocuments;
   private javax.swing.JPanel jPanelOccurences;
   private JPanelPdfPreview jPanelPdfPreview;
   private javax.swing.JPanel jPanelSamples;
   private javax.swing.JPanel jPanelTotals;
   private javax.swing.JPopupMenu jPopupMenuAnalyses;
   private javax.swing.JPopupMenu jPopupMenuOcc;
   private javax.swing.JPopupMenu jPopupMenuSamples;
   private javax.swing.JRadioButton jRadioButtonExternal;
   private javax.swing.JRadioButton jRadioButtonFeet;
   private javax.swing.JRadioButton jRadioButtonInternal;
   private javax.swing.JRadioButton jRadioButtonMetres;
   private javax.swing.JScrollPane jScrollPane1;
   private javax.swing.JScrollPane jScrollPane2;
   private javax.swing.JScrollPane jScrollPaneAnalyses;
   private javax.swing.JScrollPane jScrollPaneOccurences;
   private javax.swing.JScrollPane jScrollPaneSamples;
   private javax.swing.JSeparator jSeparator1;
   private javax.swing.JSeparator jSeparator2;
   private javax.swing.JSeparator jSeparator4;
   private javax.swing.JSeparator jSeparator5;
   private javax.swing.JSeparator jSeparator6;
   private javax.swing.JSplitPane jSplitPane1;
   private javax.swing.JTabbedPane jTabbedPaneSampleData;
   private javax.swing.JTable jTableAnalyses;
   private javax.swing.JTable jTableDocuments;
   private javax.swing.JTable jTableOccurrences;
   private javax.swing.JTable jTableSamples;
   private javax.swing.JTextArea jTextAreaComment;
   private javax.swing.JTextField jTextFieldAnalyst;
   private javax.swing.JTextField jTextFieldDiscipline;
   private javax.swing.JTextField jTextFieldSample;
   // End of variables declaration//GEN-END:variables



   private void initComponents() {

      buttonGroupDepthUnits = new ButtonGroup();
      buttonGroup1 = new ButtonGroup();
      buttonGroup2 = new ButtonGroup();
      buttonGroupViewer = new ButtonGroup();
      jPopupMenuOcc = new JPopupMenu();
      jMenuItemOccEdit = new JMenuItem();
      jMenuItemOccDelete = new JMenuItem();
      jMenuItemOccImage = new JMenuItem();
      jMenuItemOccBiostratComment = new JMenuItem();
      jMenuItemOccSetCvRe = new JMenuItem();
      jMenuItem1 = new JMenuItem();
      jPopupMenuSamples = new JPopupMenu();
      jMenuItemSamplesEdit = new JMenuItem();
      jMenuItemSamplesDelete = new JMenuItem();
      jMenuItemAnalyses = new JMenuItem();
      jPopupMenuAnalyses = new JPopupMenu();
      jMenuItemAnalyEdit = new JMenuItem();
      jMenuItemDelete = new JMenuItem();
      jMenuItemAnalyEditOcc = new JMenuItem();
      jMenuItemAnalyEvent = new JMenuItem();
      jTabbedPaneSampleData = new JTabbedPane();
      jPanelSamples = new JPanel();
      jButtonAddSample = new JButton();
      jButtonEditSample = new JButton();
      jButtonDeleteSamples = new JButton();
      jScrollPaneSamples = new JScrollPane();
      jTableSamples = new JTable();
      jButtonAddSampleSmpdtl = new JButton();
      jPanel2 = new JPanel();
      jRadioButtonMetres = new JRadioButton();
      jRadioButtonFeet = new JRadioButton();
      jLabelSamples = new JLabel();
      jSeparator4 = new JSeparator();
      jSeparator5 = new JSeparator();
      jButtonSaveSamples = new JButton();
      jButtonEditSelection = new JButton();
      jPanelAnalyses = new JPanel();
      jScrollPaneAnalyses = new JScrollPane();
      jTableAnalyses = new JTable();
      jLabel1 = new JLabel();
      jComboBoxDiscipline = new JComboBox<>();
      jLabel2 = new JLabel();
      jComboBoxAnalyst = new JComboBox<>();
      jButtonAnalystHeader = new JButton();
      jButtonAddSmpdtl = new JButton();
      jButtonEditSmpdtl = new JButton();
      jButtonDeleteSmpdtl = new JButton();
      jLabel7 = new JLabel();
      jComboBoxAnalysisNumber = new JComboBox<>();
      jButtonShowAll = new JButton();
      jSeparator2 = new JSeparator();
      jButtonSaveAsAnalyses = new JButton();
      jLabelnAnalyses = new JLabel();
      jButtonAnalysesImages = new JButton();
      jPanelOccurences = new JPanel();
      jTextFieldSample = new JTextField();
      jButtonNext = new JButton();
      jButtonPrevious = new JButton();
      jCheckBoxBarren = new JCheckBox();
      jTextFieldAnalyst = new JTextField();
      jTextFieldDiscipline = new JTextField();
      jLabel5 = new JLabel();
      jLabel6 = new JLabel();
      jLabel3 = new JLabel();
      jSeparator1 = new JSeparator();
      jButtonDeleteOccurences = new JButton();
      jButtonOccEvent = new JButton();
      jButtonOccEdit = new JButton();
      jButtonOccComment = new JButton();
      jSplitPane1 = new JSplitPane();
      jScrollPaneOccurences = new JScrollPane();
      // The occurrences table is an SbugsTable, while the other three tables are plain JTables.
      jTableOccurrences = new SbugsTable();
      jScrollPane1 = new JScrollPane();
      jTextAreaComment = new JTextArea();
      jPanelTotals = new JPanel();
      jPanelTotals.setLayout(new GridLayout(0, 1, 0, 3));
      jLabelNtaxa = new JLabel();
      jLabelNtaxaTotal = new JLabel();
      jLabelNtaxaInSitu = new JLabel();
      jSeparator6 = new JSeparator();
      jToolBarOccUndo = new JToolBar();
      jButtonOccUndo = new JButton();
      jButtonOccRedo = new JButton();
      jButtonOccInsertPrev = new JButton();
      jButtonSetRwCv = new JButton();
      jButtonTaxonImage = new JButton();
      jPanelDocuments = new JPanel();
      jButtonAddDoc = new JButton();
      jPanel1 = new JPanel();
      jRadioButtonInternal = new JRadioButton();
      jRadioButtonExternal = new JRadioButton();
      jButtonDeleteDoc = new JButton();
      jScrollPane2 = new JScrollPane();
      jTableDocuments = new JTable();
      jButtonShowDoc = new JButton();
      jButtonDocRefs = new JButton();
      jPanelPdfPreview = new JPanelPdfPreview();
      jButtonWriteDoc = new JButton();

      jMenuItemOccEdit.setText( "Edit..." );
      jMenuItemOccEdit.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccEditActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccEdit );

      jMenuItemOccDelete.setText( "Delete" );
      jMenuItemOccDelete.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccDeleteActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccDelete );

      jMenuItemOccImage.setText( "Add/edit images..." );
      jMenuItemOccImage.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccImageActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccImage );

      jMenuItemOccBiostratComment.setText( "Biostratigraphic comment..." );
      jMenuItemOccBiostratComment.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccBiostratCommentActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccBiostratComment );

      jMenuItemOccSetCvRe.setText( "Set Rw/Cv..." );
      jMenuItemOccSetCvRe.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemOccSetCvReActionPerformed( evt );
         }
      } );
      jPopupMenuOcc.add( jMenuItemOccSetCvRe );

      jMenuItem1.setText( "jMenuItem1" );

      jMenuItemSamplesEdit.setText( "Edit..." );
      jMenuItemSamplesEdit.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemSamplesEditActionPerformed( evt );
         }
      } );
      jPopupMenuSamples.add( jMenuItemSamplesEdit );

      jMenuItemSamplesDelete.setText( "Delete" );
      jMenuItemSamplesDelete.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemSamplesDeleteActionPerformed( evt );
         }
      } );
      jPopupMenuSamples.add( jMenuItemSamplesDelete );

      jMenuItemAnalyses.setText( "Analyses..." );
      jMenuItemAnalyses.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemAnalysesActionPerformed( evt );
         }
      } );
      jPopupMenuSamples.add( jMenuItemAnalyses );

      jMenuItemAnalyEdit.setText( "Edit..." );
      jMenuItemAnalyEdit.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemAnalyEditActionPerformed( evt );
         }
      } );
      jPopupMenuAnalyses.add( jMenuItemAnalyEdit );

      jMenuItemDelete.setText( "Delete" );
      jMenuItemDelete.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemDeleteActionPerformed( evt );
         }
      } );
      jPopupMenuAnalyses.add( jMenuItemDelete );

      jMenuItemAnalyEditOcc.setText( "Edit taxon occurrence..." );
      jMenuItemAnalyEditOcc.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemAnalyEditOccActionPerformed( evt );
         }
      } );
      jPopupMenuAnalyses.add( jMenuItemAnalyEditOcc );

      jMenuItemAnalyEvent.setText( "Add event for taxon..." );
      jMenuItemAnalyEvent.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jMenuItemAnalyEventActionPerformed( evt );
         }
      } );
      jPopupMenuAnalyses.add( jMenuItemAnalyEvent );

      // The minimum size (550x600) is larger than the preferred size (300x100). Containers that
      // respect minimum sizes will not shrink the tabs below 550x600.
      jTabbedPaneSampleData.setMinimumSize( new Dimension( 550, 600 ) );
      jTabbedPaneSampleData.setPreferredSize( new Dimension( 300, 100 ) );
      jTabbedPaneSampleData.addChangeListener( new ChangeListener() {
         @Override
         public void stateChanged( ChangeEvent evt ) {
            jTabbedPaneSampleDataStateChanged( evt );
         }
      } );
      jTabbedPaneSampleData.addFocusListener( new FocusAdapter() {
         @Override
         public void focusGained( FocusEvent evt ) {
            jTabbedPaneSampleDataFocusGained( evt );
         }
      } );
      jTabbedPaneSampleData.addMouseListener( new MouseAdapter() {
         @Override
         public void mouseClicked( MouseEvent evt ) {
            jTabbedPaneSampleDataMouseClicked( evt );
         }
      } );

      // ==========================================================
      // ======  Samples tab
      // ==========================================================
      jButtonAddSample.setText( "Add..." );
      jButtonAddSample.setToolTipText( "Add a new sample" );
      jButtonAddSample.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAddSampleActionPerformed( evt );
         }
      } );

      jButtonEditSample.setText( "Edit..." );
      jButtonEditSample.setToolTipText( "Edit selected sample" );
      jButtonEditSample.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonEditSampleActionPerformed( evt );
         }
      } );

      jButtonDeleteSamples.setText( "Delete" );
      // HTML is used so the tooltip can break onto a second line that shows the DEL key hint.
      jButtonDeleteSamples.setToolTipText( "<html>Delete selected sample(s)<br>\n[DEL]" );
      jButtonDeleteSamples.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonDeleteSamplesActionPerformed( evt );
         }
      } );

      jTableSamples.setModel( tableModelSamples );
      // With AUTO_RESIZE_NEXT_COLUMN, dragging a column edge only moves width between that column
      // and its right-hand neighbour, so the table width stays the same.
      jTableSamples.setAutoResizeMode( javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN );
      // Both mousePressed and mouseReleased are forwarded because look and feels differ on which
      // of the two events reports isPopupTrigger().
      jTableSamples.addMouseListener( new MouseAdapter() {
         @Override
         public void mouseClicked( MouseEvent evt ) {
            jTableSamplesMouseClicked( evt );
         }

         @Override
         public void mousePressed( MouseEvent evt ) {
            jTableSamplesMousePressed( evt );
         }

         @Override
         public void mouseReleased( MouseEvent evt ) {
            jTableSamplesMouseReleased( evt );
         }
      } );
      jTableSamples.addKeyListener( new KeyAdapter() {
         @Override
         public void keyPressed( KeyEvent evt ) {
            jTableSamplesKeyPressed( evt );
         }
      } );
      jScrollPaneSamples.setViewportView( jTableSamples );

      jButtonAddSampleSmpdtl.setText( "Add Analysis..." );
      jButtonAddSampleSmpdtl.setToolTipText( "Create analysis for selected sample(s)" );
      jButtonAddSampleSmpdtl.setMargin( new Insets( 2, 8, 2, 8 ) );
      jButtonAddSampleSmpdtl.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAddSampleSmpdtlActionPerformed( evt );
         }
      } );

      jPanel2.setBorder( BorderFactory.createTitledBorder( null, "Units", TitledBorder.DEFAULT_JUSTIFICATION,
            TitledBorder.DEFAULT_POSITION, UIManager.getFont( "TitledBorder.font" ), UIManager.getColor( "TitledBorder.titleColor" ) ) );

      buttonGroupDepthUnits.add( jRadioButtonMetres );
      jRadioButtonMetres.setText( "Metres" );
      jRadioButtonMetres.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jRadioButtonMetresActionPerformed( evt );
         }
      } );

      buttonGroupDepthUnits.add( jRadioButtonFeet );
      jRadioButtonFeet.setText( "Feet" );
      jRadioButtonFeet.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jRadioButtonFeetActionPerformed( evt );
         }
      } );

      GroupLayout jPanel2Layout = new GroupLayout( jPanel2 );
      jPanel2.setLayout( jPanel2Layout );
      jPanel2Layout.setHorizontalGroup(
         jPanel2Layout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanel2Layout.createSequentialGroup()
               .addContainerGap()
               .add( jPanel2Layout.createParallelGroup( GroupLayout.LEADING )
                  .add( jRadioButtonMetres )
                  .add( jRadioButtonFeet ) )
               .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ) );
      jPanel2Layout.setVerticalGroup(
         jPanel2Layout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanel2Layout.createSequentialGroup()
               .add( jRadioButtonMetres )
               .addPreferredGap( LayoutStyle.RELATED )
               .add( jRadioButtonFeet )
               .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) ) );

      // The bold bit is cleared and all other style bits are kept. For example, BOLD|ITALIC (3)
      // becomes ITALIC (2).
      jLabelSamples.setFont( jLabelSamples.getFont().deriveFont( jLabelSamples.getFont().getStyle() & ~Font.BOLD ) );
      jLabelSamples.setText("Samples");

      jButtonSaveSamples.setText("Save as...");
      jButtonSaveSamples.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonSaveSamplesActionPerformed(evt);
         }
      });

      jButtonEditSelection.setText("Edit selection...");
      jButtonEditSelection.setToolTipText("Edit the currently selected samples");
      jButtonEditSelection.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonEditSelectionActionPerformed(evt);
         }
      });

      GroupLayout jPanelSamplesLayout = new GroupLayout( jPanelSamples );
      jPanelSamples.setLayout( jPanelSamplesLayout );
      jPanelSamplesLayout.setHorizontalGroup(
         jPanelSamplesLayout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanelSamplesLayout.createSequentialGroup()
               .addContainerGap()
               .add( jPanelSamplesLayout.createParallelGroup( GroupLayout.LEADING, false )
                  .add( jSeparator5)
                  .add( jButtonDeleteSamples, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add( jButtonEditSample, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add( jButtonAddSample, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add( jLabelSamples )
                  .add( jSeparator4 )
                  .add( jButtonSaveSamples, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add( jButtonAddSampleSmpdtl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                  .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(jButtonEditSelection, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
               .addPreferredGap(LayoutStyle.UNRELATED)
               .add(jScrollPaneSamples, GroupLayout.DEFAULT_SIZE, 685, Short.MAX_VALUE)
            )
      );
      jPanelSamplesLayout.setVerticalGroup(
         jPanelSamplesLayout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanelSamplesLayout.createSequentialGroup()
               .addContainerGap()
               .add( jPanelSamplesLayout.createParallelGroup( GroupLayout.LEADING )
                  .add( jScrollPaneSamples )
                  .add( jPanelSamplesLayout.createSequentialGroup()
                     .add( jButtonAddSample )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonEditSample )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonDeleteSamples )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonEditSelection )
                     .addPreferredGap(LayoutStyle.UNRELATED)
                     .add( jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add( jButtonAddSampleSmpdtl )
                     .addPreferredGap(LayoutStyle.UNRELATED)
                     .add( jSeparator5, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add( jButtonSaveSamples )
                     .add( 28, 28, 28 )
                     .add( jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap( LayoutStyle.RELATED, 271, Short.MAX_VALUE )
                     .add( jLabelSamples ) ) )
               .addContainerGap() )
      );

      // getResource returns null when the icon is missing from the classpath, and ImageIcon then
      // throws a NullPointerException. Each icon path must therefore exist in the jar.
      jTabbedPaneSampleData.addTab( "Samples", new ImageIcon( getClass().getResource( "/resources/icon/FrameSamples_SamplesTab.png" ) ), jPanelSamples ); // NOI18N



      // ==========================================================
      // ======  Analyses tab
      // ==========================================================
      jTableAnalyses.setModel( tableModelAnalyses );
      jTableAnalyses.setAutoResizeMode( javax.swing.JTable.AUTO_RESIZE_NEXT_COLUMN );
      jTableAnalyses.addMouseListener( new MouseAdapter() {
         @Override
         public void mouseClicked( MouseEvent evt ) {
            jTableAnalysesMouseClicked( evt );
         }

         @Override
         public void mousePressed( MouseEvent evt ) {
            jTableAnalysesMousePressed( evt );
         }

         @Override
         public void mouseReleased( MouseEvent evt ) {
            jTableAnalysesMouseReleased( evt );
         }
      } );
      jTableAnalyses.addKeyListener( new KeyAdapter() {
         @Override
         public void keyPressed( KeyEvent evt ) {
            jTableAnalysesKeyPressed( evt );
         }
      } );

      jScrollPaneAnalyses.setViewportView( jTableAnalyses );

      jLabel1.setForeground( new Color( 51, 102, 204 ) );
      jLabel1.setText( "Discipline:" );

      jComboBoxDiscipline.setModel( comboModelDiscipline );
      // JComboBox.isPopDown is read by the macOS Aqua look and feel. Other look and feels ignore
      // it.
      jComboBoxDiscipline.putClientProperty( "JComboBox.isPopDown", Boolean.TRUE );
      jComboBoxDiscipline.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jComboBoxDisciplineActionPerformed( evt );
         }
      } );

      jLabel2.setForeground( new Color( 51, 102, 204 ) );
      jLabel2.setText( "Analyst:" );

      jComboBoxAnalyst.setModel( comboModelAnalyst );
      jComboBoxAnalyst.putClientProperty( "JComboBox.isPopDown", Boolean.TRUE );
      jComboBoxAnalyst.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jComboBoxAnalystActionPerformed( evt );
         }
      } );

      jButtonAnalystHeader.setText( "..." );
      jButtonAnalystHeader.setToolTipText( "View analyst suites" );
      // JComponent.sizeVariant "small" asks look and feels that support size variants for a
      // smaller button. Others ignore it.
      jButtonAnalystHeader.putClientProperty( "JComponent.sizeVariant", "small" );
      jButtonAnalystHeader.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAnalystHeaderActionPerformed( evt );
         }
      } );

      jButtonAddSmpdtl.setText( "Add..." );
      jButtonAddSmpdtl.setToolTipText( "Add new analysis for selected sample" );
      jButtonAddSmpdtl.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAddSmpdtlActionPerformed( evt );
         }
      } );

      jButtonEditSmpdtl.setText( "Edit..." );
      jButtonEditSmpdtl.setToolTipText( "Edit selected analysis" );
      jButtonEditSmpdtl.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonEditSmpdtlActionPerformed( evt );
         }
      } );

      jButtonDeleteSmpdtl.setText( "Delete" );
      jButtonDeleteSmpdtl.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonDeleteSmpdtlActionPerformed( evt );
         }
      } );

      jLabel7.setForeground( new Color( 51, 102, 204 ) );
      jLabel7.setText( "Suite:" );

      jComboBoxAnalysisNumber.setModel( comboModelAnalyNo );
      jComboBoxAnalysisNumber.putClientProperty( "JComboBox.isPopDown", Boolean.TRUE );
      jComboBoxAnalysisNumber.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jComboBoxAnalysisNumberActionPerformed( evt );
         }
      } );

      jButtonShowAll.setText( "Show all" );
      jButtonShowAll.setToolTipText( "Show all disciplines, analysts and suites" );
      jButtonShowAll.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonShowAllActionPerformed( evt );
         }
      } );

      jButtonSaveAsAnalyses.setText( "Save as..." );
      jButtonSaveAsAnalyses.setToolTipText("Save the list (or selected) analyses as a CSV/SBG file");
      jButtonSaveAsAnalyses.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonSaveAsAnalysesActionPerformed( evt );
         }
      } );

      // Here the bold bit is added with OR, unlike the Samples label, which has bold removed.
      jLabelnAnalyses.setFont( jLabelnAnalyses.getFont().deriveFont( jLabelnAnalyses.getFont().getStyle() | Font.BOLD ) );
      jLabelnAnalyses.setText( "Analyses" );

      jButtonAnalysesImages.setIcon( new ImageIcon( getClass().getResource( "/resources/icon/cameraSmall.png" ) ) ); // NOI18N
      jButtonAnalysesImages.setText( "Images" );
      jButtonAnalysesImages.addActionListener( new ActionListener() {
         @Override
         public void actionPerformed( ActionEvent evt ) {
            jButtonAnalysesImagesActionPerformed( evt );
         }
      } );

      GroupLayout jPanelAnalysesLayout = new GroupLayout( jPanelAnalyses );
      jPanelAnalyses.setLayout( jPanelAnalysesLayout );
      // The button column is a non-resizable group, so its buttons share one width. The scroll
      // pane beside it takes the rest of the width.
      jPanelAnalysesLayout.setHorizontalGroup(
         jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanelAnalysesLayout.createSequentialGroup()
               .addContainerGap()
               .add( jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING )
                  .add( jPanelAnalysesLayout.createSequentialGroup()
                     .add( jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING, false )
                        .add( jButtonAddSmpdtl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .add( jLabelnAnalyses )
                        .add( jButtonAnalysesImages, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .add( jButtonSaveAsAnalyses, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add( jSeparator2 )
                        .add( jButtonDeleteSmpdtl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .add( jButtonEditSmpdtl, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE ) )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jScrollPaneAnalyses ) )
                  .add( jPanelAnalysesLayout.createSequentialGroup()
                     .add( jLabel1 )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jComboBoxDiscipline, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE )
                     .add( 7, 7, 7 )
                     .add( jLabel2 )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jComboBoxAnalyst, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE )
                     .add( 12, 12, 12 )
                     .add( jLabel7 )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jComboBoxAnalysisNumber, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonAnalystHeader, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonShowAll )
                     .add( 0, 256, Short.MAX_VALUE ) ) )
               .addContainerGap() )
      );
      jPanelAnalysesLayout.setVerticalGroup(
         jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING )
            .add( jPanelAnalysesLayout.createSequentialGroup()
               .addContainerGap()
               .add( jPanelAnalysesLayout.createParallelGroup( GroupLayout.BASELINE )
                  .add( jLabel1 )
                  .add( jComboBoxDiscipline, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                  .add( jLabel2 )
                  .add( jComboBoxAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                  .add( jComboBoxAnalysisNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                  .add( jButtonAnalystHeader )
                  .add( jButtonShowAll )
                  .add( jLabel7 ) )
               .add( 13, 13, 13 )
               .add( jPanelAnalysesLayout.createParallelGroup( GroupLayout.LEADING )
                  .add( jPanelAnalysesLayout.createSequentialGroup()
                     .add( jButtonAddSmpdtl )
                     .add( 4, 4, 4 )
                     .add( jButtonEditSmpdtl )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonDeleteSmpdtl )
                     .addPreferredGap( LayoutStyle.UNRELATED )
                     .add( jSeparator2, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonSaveAsAnalyses )
                     .addPreferredGap( LayoutStyle.RELATED )
                     .add( jButtonAnalysesImages )
                     .addPreferredGap( LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                     .add( jLabelnAnalyses )
                     .addContainerGap() )
                  .add( jScrollPaneAnalyses, GroupLayout.DEFAULT_SIZE, 574, Short.MAX_VALUE ) )
            )
      );

      jTabbedPaneSampleData.addTab( "Analyses", new ImageIcon( getClass().getResource( "/resources/frameicon/16Samples.png" ) ), jPanelAnalyses ); // NOI18N



      // ==========================================================
      // ======  Occurrences tab
      // ==========================================================
      jTextFieldSample.setBackground(new Color(255, 255, 204));
      // The field is disabled so it cannot be typed into. The black disabled-text colour keeps the
      // sample name readable against the yellow background.
      jTextFieldSample.setDisabledTextColor(new Color(0, 0, 0));
      jTextFieldSample.setEnabled(false);
      jTextFieldSample.addFocusListener(new FocusAdapter() {
         @Override
         public void focusGained(FocusEvent evt) {
            jTextFieldSampleFocusGained(evt);
         }
      });

      jButtonNext.setText("Next");
      jButtonNext.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonNextActionPerformed(evt);
         }
      });
      jButtonNext.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jButtonNextKeyPressed(evt);
         }
      });

      jButtonPrevious.setText("Previous");
      jButtonPrevious.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonPreviousActionPerformed(evt);
         }
      });
      jButtonPrevious.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jButtonPreviousKeyPressed(evt);
         }
      });

      jCheckBoxBarren.setText("Barren");
      jCheckBoxBarren.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      jCheckBoxBarren.setMargin(new Insets(0, 0, 0, 0));
      jCheckBoxBarren.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jCheckBoxBarrenActionPerformed(evt);
         }
      });

      // The field is both non-editable and disabled, so it only displays the analyst. The black
      // disabled-text colour keeps that text legible.
      jTextFieldAnalyst.setEditable(false);
      jTextFieldAnalyst.setBackground(new Color(255, 255, 204));
      jTextFieldAnalyst.setDisabledTextColor(new Color(0, 0, 0));
      jTextFieldAnalyst.setEnabled(false);

      jTextFieldDiscipline.setEditable(false);
      jTextFieldDiscipline.setBackground(new Color(255, 255, 204));
      jTextFieldDiscipline.setDisabledTextColor(new Color(0, 0, 0));
      jTextFieldDiscipline.setEnabled(false);

      jLabel5.setText("Discipline:");

      jLabel6.setText("Analysis suite:");

      jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
      jLabel3.setText("Sample: ");

      jButtonDeleteOccurences.setText("Delete");
      // A fixed preferred size of 73x23 is set. The vertical layout below uses this preferred
      // height.
      jButtonDeleteOccurences.setPreferredSize(new Dimension(73, 23));
      jButtonDeleteOccurences.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonDeleteOccurencesActionPerformed(evt);
         }
      });

      jButtonOccEvent.setText("Event...");
      jButtonOccEvent.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccEventActionPerformed(evt);
         }
      });

      jButtonOccEdit.setText("Edit...");
      jButtonOccEdit.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccEditActionPerformed(evt);
         }
      });

      jButtonOccComment.setText("Comment...");
      jButtonOccComment.setToolTipText("<html>Add selected occurrences to<br> Biostratigraphic comment at this depth</html>");
      jButtonOccComment.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccCommentActionPerformed(evt);
         }
      });

      jSplitPane1.setBorder(null);
      jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
      // A resize weight of 1.0 gives all extra height to the occurrences table on top. The comment
      // area below keeps its size.
      jSplitPane1.setResizeWeight(1.0);

      jTableOccurrences.setModel(tableModelOcc);
      jTableOccurrences.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      jTableOccurrences.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            jTableOccurrencesMouseClicked(evt);
         }

         @Override
         public void mousePressed(MouseEvent evt) {
            jTableOccurrencesMousePressed(evt);
         }

         @Override
         public void mouseReleased(MouseEvent evt) {
            jTableOccurrencesMouseReleased(evt);
         }
      });
      jTableOccurrences.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jTableOccurrencesKeyPressed(evt);
         }
      });
      jScrollPaneOccurences.setViewportView(jTableOccurrences);

      jSplitPane1.setTopComponent(jScrollPaneOccurences);

      jTextAreaComment.setEditable(false);
      jTextAreaComment.setColumns(20);
      jTextAreaComment.setFont(jTextAreaComment.getFont());
      jTextAreaComment.setForeground(Color.GRAY);
      jTextAreaComment.setLineWrap(true);
      jTextAreaComment.setRows(5);
      // The grey placeholder text reads as a hint. The area is not editable, so comments are
      // entered through the mouse and focus handlers below.
      jTextAreaComment.setText("Double-click to add a biostratigraphic comment...");
      jTextAreaComment.setToolTipText("Biostratigraphic comments");
      jTextAreaComment.setWrapStyleWord(true);
      jTextAreaComment.addFocusListener(new FocusAdapter() {
         @Override
         public void focusLost(FocusEvent evt) {
            jTextAreaCommentFocusLost(evt);
         }
      });
      jTextAreaComment.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            jTextAreaCommentMouseClicked(evt);
         }
      });
      jScrollPane1.setViewportView(jTextAreaComment);

      // On a vertical split, the "right" component is the bottom pane.
      jSplitPane1.setRightComponent(jScrollPane1);

      jPanelTotals.setBorder(BorderFactory.createTitledBorder("Totals"));

      GroupLayout jPanelTotalsLayout = new GroupLayout(jPanelTotals);
      jPanelTotals.setLayout(jPanelTotalsLayout);
      jPanelTotalsLayout.setHorizontalGroup(
         jPanelTotalsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTotalsLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelTotalsLayout.createParallelGroup(GroupLayout.LEADING, false )
                  .add(jLabelNtaxaTotal, GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)
                  .add(jLabelNtaxa, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(jLabelNtaxaInSitu, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(jSeparator6)
               )
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
      );

      // Links the widths of the three total labels so they line up. The heights are linked further
      // down, after the vertical group is set.
      jPanelTotalsLayout.linkSize(new Component[] {jLabelNtaxa, jLabelNtaxaInSitu, jLabelNtaxaTotal }, GroupLayout.HORIZONTAL);

      jPanelTotalsLayout.setVerticalGroup(
         jPanelTotalsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTotalsLayout.createSequentialGroup()
               .add(jLabelNtaxa, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jLabelNtaxaTotal, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jLabelNtaxaInSitu, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
               .add(18,18,18)
               .add(jSeparator6,GroupLayout.PREFERRED_SIZE,3,GroupLayout.PREFERRED_SIZE)
               .addContainerGap(23, Short.MAX_VALUE)
            )
      );

      jPanelTotalsLayout.linkSize(new Component[] {jLabelNtaxa, jLabelNtaxaInSitu, jLabelNtaxaTotal }, GroupLayout.VERTICAL);

      jToolBarOccUndo.setRollover(true);

      jButtonOccUndo.setIcon(new ImageIcon(getClass().getResource("/resources/icon/undo24.png")));
      jButtonOccUndo.setHorizontalTextPosition(SwingConstants.CENTER);
      jButtonOccUndo.setVerticalTextPosition(SwingConstants.BOTTOM);
      jButtonOccUndo.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccUndoActionPerformed(evt);
         }
      });
      jToolBarOccUndo.add(jButtonOccUndo);

      jButtonOccRedo.setIcon(new ImageIcon(getClass().getResource("/resources/icon/redo24.png")));
      jButtonOccRedo.setHorizontalTextPosition(SwingConstants.CENTER);
      jButtonOccRedo.setVerticalTextPosition(SwingConstants.BOTTOM);
      jButtonOccRedo.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccRedoActionPerformed(evt);
         }
      });
      jToolBarOccUndo.add(jButtonOccRedo);

      jButtonOccInsertPrev.setText("Ins. prev");
      jButtonOccInsertPrev.setToolTipText("Add all taxa from previous analysis as unsaved occurrences");
      jButtonOccInsertPrev.setMargin(new Insets(2, 8, 2, 8));
      jButtonOccInsertPrev.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonOccInsertPrevActionPerformed(evt);
         }
      });

      jButtonSetRwCv.setText("Set Rw/Cv...");
      jButtonSetRwCv.setToolTipText("Set selected occurrence(s) to Reworked and/or Caved");
      jButtonSetRwCv.setMargin(new Insets(2, 8, 2, 8));
      jButtonSetRwCv.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonSetRwCvActionPerformed(evt);
         }
      });

      jButtonTaxonImage.setIcon(new ImageIcon(getClass().getResource("/resources/icon/cameraSmall.png")));
      jButtonTaxonImage.setText("Image");
      jButtonTaxonImage.setToolTipText("Display image(s) of selected taxon");
      jButtonTaxonImage.setIconTextGap(8);
      jButtonTaxonImage.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonTaxonImageActionPerformed(evt);
         }
      });

      GroupLayout jPanelOccurencesLayout = new GroupLayout(jPanelOccurences);
      jPanelOccurences.setLayout(jPanelOccurencesLayout);
      jPanelOccurencesLayout.setHorizontalGroup(
         jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelOccurencesLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(jSeparator1, GroupLayout.DEFAULT_SIZE, 792, Short.MAX_VALUE)
                  .add(jPanelOccurencesLayout.createSequentialGroup()
                     .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(jLabel5)
                        .add(jLabel6)
                     )
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jTextFieldAnalyst)
                        .add(jTextFieldDiscipline, GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                     )
                     .addPreferredGap(LayoutStyle.UNRELATED)
                     .add(jLabel3)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jPanelOccurencesLayout.createSequentialGroup()
                           .add(jButtonPrevious, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                           .addPreferredGap(LayoutStyle.RELATED)
                           .add(jButtonNext, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                        )
                        .add(jTextFieldSample)
                     )
                     .add(18,18,18)
                     .add(jCheckBoxBarren)
                     .add(0, 0, Short.MAX_VALUE)
                  )
                  .add(jPanelOccurencesLayout.createSequentialGroup()
                     .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jButtonOccEdit, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonDeleteOccurences, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOccEvent, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOccComment, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOccInsertPrev, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonSetRwCv, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jPanelTotals, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(2, jButtonTaxonImage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jToolBarOccUndo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                     )
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 709, Short.MAX_VALUE)
                  )
               )
               .addContainerGap()
            )
      );

      // Previous and Next are given the same width, so their preferred widths of 86 and 78 end up
      // equal.
      jPanelOccurencesLayout.linkSize(new Component[] {jButtonNext, jButtonPrevious }, GroupLayout.HORIZONTAL);

      jPanelOccurencesLayout.setVerticalGroup(
         jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelOccurencesLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.BASELINE)
                  .add(jTextFieldDiscipline, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                  .add(jTextFieldSample, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .add(jLabel3)
                  .add(jLabel5)
                  .add(jCheckBoxBarren, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
               )
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.BASELINE)
                  .add(jLabel6)
                  .add(jTextFieldAnalyst, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .add(jButtonPrevious)
                  .add(jButtonNext)
               )
               .add(15, 15, 15)
               .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jPanelOccurencesLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(jPanelOccurencesLayout.createSequentialGroup()
                     .add(jToolBarOccUndo,GroupLayout.PREFERRED_SIZE,25,GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.UNRELATED)
                     .add(jButtonOccEdit)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonDeleteOccurences, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonOccEvent)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonOccComment)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonOccInsertPrev)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonSetRwCv)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonTaxonImage)
                     .add(32,32,32)
                     .add(jPanelTotals, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                     .add(0, 141, Short.MAX_VALUE)
                  )
                  .add(jSplitPane1)
               )
            )
      );

      jTabbedPaneSampleData.addTab("Occurrences",
            new ImageIcon(getClass().getResource("/resources/icon/FrameSamples_OccTab.png")),
            jPanelOccurences);



      // ==========================================================
      // ======  Documents
      // ==========================================================
      jButtonAddDoc.setText("Add...");
      jButtonAddDoc.setToolTipText("Import a new document associated with this well");
      // Setting the minimum, maximum and preferred sizes to the same value fixes the button at
      // 133x29 for any layout that honours those sizes.
      jButtonAddDoc.setMaximumSize(new Dimension(133, 29));
      jButtonAddDoc.setMinimumSize(new Dimension(133, 29));
      jButtonAddDoc.setPreferredSize(new Dimension(133, 29));
      jButtonAddDoc.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonAddDocActionPerformed(evt);
         }
      });

      jPanel1.setBorder(BorderFactory.createTitledBorder("Viewer"));

      buttonGroupViewer.add(jRadioButtonInternal);
      // The Internal viewer is selected by default. The two viewer buttons are exclusive through
      // buttonGroupViewer.
      jRadioButtonInternal.setSelected(true);
      jRadioButtonInternal.setText("Internal");

      buttonGroupViewer.add(jRadioButtonExternal);
      jRadioButtonExternal.setText("External");

      GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
               .addContainerGap()
               .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                  .add(jRadioButtonExternal)
                  .add(jRadioButtonInternal))
               .addContainerGap(24, Short.MAX_VALUE))
      );
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
               .addContainerGap()
               .add(jRadioButtonExternal)
               .addPreferredGap(LayoutStyle.RELATED)
               .add(jRadioButtonInternal)
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      jButtonDeleteDoc.setText("Delete");
      jButtonDeleteDoc.setToolTipText("Delete the selected document from the database");
      jButtonDeleteDoc.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonDeleteDocActionPerformed(evt);
         }
      });

      jTableDocuments.setModel(tableModelDocuments);
      jTableDocuments.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      jTableDocuments.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            jTableDocumentsMouseClicked(evt);
         }
      });
      jScrollPane2.setViewportView(jTableDocuments);

      jButtonShowDoc.setText("Show");
      jButtonShowDoc.setToolTipText("Show selected document in viewer");
      jButtonShowDoc.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonShowDocActionPerformed(evt);
         }
      });

      jButtonDocRefs.setText("Wells...");
      jButtonDocRefs.setToolTipText("Associate the selected document with other wells");
      jButtonDocRefs.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonDocRefsActionPerformed(evt);
         }
      });

      jButtonWriteDoc.setText("Write...");
      jButtonWriteDoc.setToolTipText("Write the document out to a file");
      jButtonWriteDoc.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jButtonWriteDocActionPerformed(evt);
         }
      });

      GroupLayout jPanelDocumentsLayout = new GroupLayout(jPanelDocuments);
      jPanelDocuments.setLayout(jPanelDocumentsLayout);
      jPanelDocumentsLayout.setHorizontalGroup(
         jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDocumentsLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING)
                  .add(jPanelPdfPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .add(jPanelDocumentsLayout.createSequentialGroup()
                     .add(jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jButtonDocRefs, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonAddDoc, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .add(jButtonDeleteDoc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonShowDoc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonWriteDoc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 616, Short.MAX_VALUE)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
               .addContainerGap())
      );
      jPanelDocumentsLayout.setVerticalGroup(
         jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDocumentsLayout.createSequentialGroup()
               .addContainerGap()
               .add(jPanelDocumentsLayout.createParallelGroup(GroupLayout.LEADING, false)
                  .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .add(jPanelDocumentsLayout.createSequentialGroup()
                     .add(jButtonAddDoc, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonDocRefs)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonDeleteDoc)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonWriteDoc)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jButtonShowDoc))
                  .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
               .addPreferredGap(LayoutStyle.UNRELATED)
               .add(jPanelPdfPreview, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
               .addContainerGap()
            )
      );

      // Add, Delete and Show get equal heights. The Wells and Write buttons are not part of this
      // link.
      jPanelDocumentsLayout.linkSize(new Component[] {jButtonAddDoc, jButtonDeleteDoc, jButtonShowDoc }, GroupLayout.VERTICAL);

      jTabbedPaneSampleData.addTab("Documents",
            new ImageIcon(getClass().getResource("/resources/icon/documents.png")),
            jPanelDocuments);



      // ==========================================================
      // ======  JPanelWell layout
      // ==========================================================
      GroupLayout layout = new GroupLayout(this);
      this.setLayout(layout);
      // The tabs fill the whole panel. 817x647 is the preferred size, and the panel can grow
      // without limit.
      layout.setHorizontalGroup(
         layout.createParallelGroup( GroupLayout.LEADING )
            .add( jTabbedPaneSampleData, GroupLayout.DEFAULT_SIZE, 817, Short.MAX_VALUE )
      );
      layout.setVerticalGroup(
         layout.createParallelGroup( GroupLayout.LEADING )
            .add( jTabbedPaneSampleData, GroupLayout.DEFAULT_SIZE, 647, Short.MAX_VALUE )
      );

      jTabbedPaneSampleData.getAccessibleContext().setAccessibleName("Documents");

   }
}
