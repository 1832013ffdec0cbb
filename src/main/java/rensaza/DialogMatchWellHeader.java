/*
 * Shows a modal dialog that sets a workspace well header beside the header of its linked database
 * well, one header property per row, so the user can resolve differences. The nested table model
 * reads both headers through one row-indexed getter and formats each value as text. For the
 * workspace column it also wraps that text with a merge status, found by comparing it against the
 * database text, which SbugsStatusRenderer draws. The Exclude action resets selected workspace
 * fields and writes the header back to the well, while Replace copies selected workspace values
 * into the database header, updates the linked well and commits. Closing refreshes the well's
 * header status, and excludeConflictingFields runs the exclusion on every conflicting row without
 * any selection.
 */
package rensaza;

import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.WellDatum;
import com.stratadata.model3.well.WellHeader;
import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import com.stratadata.util.ui.table.TableUtils;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rensaza.table.ColouredRenderer;
import rensaza.uiutil.DepthStringUtils;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.wellheader.DialogWell;

import model3.SBdb;
import model3.WsWell;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.status.MergeStatus;
import util.status.SbugsStatus;
import util.status.SbugsStatusRenderer;
import util.status.StringStatus;

public class DialogMatchWellHeader extends javax.swing.JDialog {

    /**
     * Holds the two headers being compared; the button handlers and excludeConflictingFields
     * change its headers and then pass them back to the well or its link.
     */
    private final TableModelMatchWellHeader model;
    private final SBdb ws;
    /**
     * Database handle passed to DialogWell when the linked database well is edited.
     */
    private final SBdb db;
    /**
     * Workspace well shown in the workspace column; its link, when not null, supplies the database
     * column and is the target of Replace and Edit database.
     */
    private final WsWell well;

    /**
     * Three columns: property labels, workspace values with a merge status, and database values.
     * Rows are fixed by the ROW_ constants, which serve both as indexes into ROW_TITLES and as
     * keys in the get, format and set switches. A new property therefore needs a constant, a title
     * at the same index and a case in each switch.
     */
    private static class TableModelMatchWellHeader extends AbstractTableModel {

        /**
         * Gives spud and completion dates a two-digit day, the month's short name in the default
         * locale and a four-digit year.
         */
        private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd-MMM-yyyy");

        /**
         * Model column indexes; COL_HOST is also compared with the selected view column in the
         * mouse handler.
         */
        final static int COL_PROPERTY = 0;
        final static int COL_DONOR = 1;
        final static int COL_HOST = 2;
        final static String[] COL_TITLES = {"Well Property", "Workspace", "Database"};
        /**
         * Applied in init by column index, so the entries must stay in the same order as
         * COL_TITLES.
         */
        final static int[] COL_WIDTHS = {40, 50, 50};

        /**
         * Row indexes run from 0 to 27 with no gaps and must follow the order of ROW_TITLES, since
         * getRowCount takes its count from that array.
         */
        static final int ROW_NAME = 0;
        static final int ROW_ALT_NAME = 1;
        static final int ROW_CODE = 2;
        static final int ROW_TYPE = 3;
        static final int ROW_UNITS =4;
        static final int ROW_OPER = 5;
        static final int ROW_OCS = 6;
        static final int ROW_SPUD = 7;
        static final int ROW_COMP = 8;
        static final int ROW_COUNTRY = 9;
        static final int ROW_COUNTY = 10;
        static final int ROW_LOC_STATE=11;
        static final int ROW_FIELD = 12;
        static final int ROW_BASIN = 13;
        static final int ROW_AREA = 14;
        static final int ROW_DATUM = 15;
        static final int ROW_GRIDX = 16;
        static final int ROW_GRIDY = 17;
        static final int ROW_UTMZONE = 18;
        static final int ROW_LAT_DEC = 19;
        static final int ROW_LONG_DEC = 20;
        static final int ROW_DEPTH_DATUM = 21;
        static final int ROW_RTE = 22;
        static final int ROW_SL = 23;
        static final int ROW_SB = 24;
        static final int ROW_KICKO = 25;
        static final int ROW_TD = 26;
        static final int ROW_LITH_DEPTHS = 27;

        

        final static String[] ROW_TITLES = {
            "Name: ", 
            "Alternate Name:", 
            "Code: ", 
            "Type: ", 
            "Depth units: ",
            "Operator: ",
            "OCS number: ", 
            "Spud: ", 
            "Completed: ", 
            "Country: ",
            "County: ", 
            "State: ", 
            "Field: ",
            "Basin: ", 
            "Area: ", 
            "Geodetic datum: ", 
            "Grid X: ", 
            "Grid Y: ",
            "UTM zone: ", 
            "Latitude: ", 
            "Longitude: ", 
            "Depth datum: ", 
            "Rotary table elevation: ", 
            "Rig Elevation: ",
            "Sea bed: ", 
            "Kick-off depth: ", 
            "Terminal depth: ",
            "Lithology depths: "
        };

        final SBdb sbdb;
        /**
         * Workspace header that exclude edits in place and that the dialog hands to well.update.
         */
        WellHeader ws;
        /**
         * Not final because the Edit database handler swaps in a fresh header after DialogWell
         * closes with OK; it is null when the well has no link.
         */
        WellHeader db;

        TableModelMatchWellHeader(WellHeader ws, WellHeader db, SBdb sbdb) {
            this.ws = ws;
            this.db = db;
            this.sbdb = sbdb;
        }

        @Override
        public int getRowCount() {
            return ROW_TITLES.length;
        }

        @Override
        public int getColumnCount() {
            return COL_TITLES.length;
        }

        /**
         * Builds each cell on demand from the current headers, so replacing ws or db and firing a
         * table change is enough to refresh the view. Any exception during lookup, formatting or
         * number parsing is printed, and its message becomes the cell value.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {

            try {

                switch (columnIndex) {
                    
                    case COL_PROPERTY:
                        // A section counts as an outcrop when either header says so, so the labels
                        // change even if only one side is an outcrop.
                        boolean isOutcrop = false;
                        if (ws!=null && ws.getSectionType() == SectionType.OUTCROP) {
                            isOutcrop = true;
                        }

                        if (db!=null && db.getSectionType() == SectionType.OUTCROP) {
                            isOutcrop = true;
                        }

                        // The depth cases fall through on purpose, because when the section is not
                        // an outcrop each failed check drops to the next case until default
                        // returns the normal title. For example, row 25 on an outcrop returns "Top
                        // of Section", while on a well it passes the checks for rows 23, 22 and 24
                        // and returns "Kick-off depth: ".
                        switch (rowIndex) {
                            case ROW_KICKO:
                                if (isOutcrop) {
                                    return "Top of Section";
                                }
                            case ROW_SL:
                                if (isOutcrop) {
                                    return "Outcrop Datum";
                                }
                            case ROW_RTE:
                                if (isOutcrop) {
                                    return "(RTE)";
                                }
                            case ROW_SB:
                                if (isOutcrop) {
                                    return "(SB)";
                                }
                                default:
                                    return ROW_TITLES[rowIndex];
                        }

                          // A missing workspace header gives a plain empty string here, not a
                          // StringStatus.
                          case COL_DONOR:
                        if (ws ==null) return "";
                     
                        // Both sides are compared as display text; with no database header the
                        // workspace value is compared against an empty string.
                        String donor = getWellHeaderField(ws, rowIndex);
                        String host = "";

                        if (db != null) {
                            host = getWellHeaderField(db, rowIndex);
                        }

                        // Name and code rows make no compare call below, so they keep this STORED
                        // status and never report a conflict.
                        MergeStatus status = new MergeStatus(SbugsStatus.STORED);
                        
                        switch (rowIndex) {
                            // Latitude and longitude use the same string comparison as the default
                            // case, on text built by String.valueOf.
                            case ROW_LONG_DEC:
                            case ROW_LAT_DEC:    
                                status.compareStringField(ROW_TITLES[rowIndex], donor, host, true);
                                break;
                            case ROW_NAME:
                            case ROW_CODE:
                                break;
                            // These depths are parsed back from the text getWellHeaderField
                            // produced, and a blank or whitespace-only string becomes null so that
                            // a missing value stays apart from zero. Example: workspace "" and
                            // database "12.00" pass null and 12.0 to compareNullableDoubleField.
                            case ROW_RTE:                               
                            case ROW_SL:                               
                            case ROW_SB:                               
                            case ROW_KICKO:
                                Double hostDouble = null;
                                if (host!=null && host.trim().length()>0) hostDouble = Double.parseDouble(host);
                                Double donorDouble = null;
                                if (donor!=null && donor.trim().length()>0) donorDouble = Double.parseDouble(donor);
                                status.compareNullableDoubleField(ROW_TITLES[rowIndex], 
                                        donorDouble, 
                                        hostDouble);
                                break;                             
                            case ROW_TD:
                            case ROW_GRIDX:
                            case ROW_GRIDY:
                                // Terminal depth and grid coordinates are compared as plain
                                // doubles, so an empty workspace or database value counts as 0.
                                status.compareDoubleField(ROW_TITLES[rowIndex],
                                    donor.length()>0? Double.parseDouble(donor) : 0,
                                    host.length()>0? Double.parseDouble(host) : 0);
                                break;
                            // All remaining rows, including dates, units, section type and
                            // lithology depths, are compared on their display text.
                            default:
                                status.compareStringField(ROW_TITLES[rowIndex], donor, host, true);
                        }

                        // Carries the workspace text and its status together so the renderer set
                        // in init can draw both.
                        return new StringStatus(donor, status.getStatus());
                        
                    // The database column shows plain text with no status.
                    case COL_HOST:
                        if (db!=null) {
                            return getWellHeaderField(db, rowIndex);
                        }
                        else {
                            return "";
                        }
                    default:
                        return "";
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return e.getMessage();
            }

        }

        /**
         * Copies the workspace value of each selected row into the database header, name and code
         * included, and does nothing when either header is missing. Values pass as the objects the
         * getters return, not as display text, so no parsing takes place.
         */
        void replace(int[] selection) {
            if (db == null || ws == null) {
                return;
            }

            for (int row : selection) {
                Object wsValue = getWellHeaderProperty(ws, row);

                setWellHeaderField(db, row, wsValue);
            }
        }

        /**
         * Resets selected workspace fields, reading default values from a newly constructed
         * WellHeader. Unlike replace it does not check ws, so a workspace header must exist. When
         * db is null, the four rows that would otherwise copy from the database are reset to
         * defaults like the rest.
         */
        void exclude(int[] selection) {

            WellHeader defaultValues = new WellHeader();

            for (int row : selection) {               

                //name and code are never excluded; other fields are reset with default values
                if (row == ROW_NAME || row == ROW_CODE) {
                    continue;
                }

                //type, depth units, depth datum and lithology depths are taken from the database header
                if (db != null) {
                    if (row == ROW_TYPE) {
                        ws.setSectionType(db.getSectionType());
                        continue;
                    }
                    if (row == ROW_UNITS) {
                        ws.setUnits(db.getUnits());
                        continue;
                    }
                    if (row == ROW_DEPTH_DATUM) {
                        ws.setDatum( db.getDatum());
                        continue;
                    }
                    if (row == ROW_LITH_DEPTHS) {
                        ws.setLithologyDepthsAreDrilled(db.lithologyDepthsAreDrilled());
                        continue;
                    }
                }

                setWellHeaderField(ws, row, getWellHeaderProperty(defaultValues, row));
            }

        }

        /**
         * Reports StringStatus for the workspace column so that JTable picks the renderer
         * registered for that class in init; every other column is plain String.
         */
        @Override
        public Class getColumnClass(int column) {

            switch (column) {
                case COL_PROPERTY:
                    return String.class;
                case COL_DONOR:
                    return StringStatus.class;
                case COL_HOST:
                    return String.class;
                default:
                    return String.class;
            }
        }

        /**
         * Maps a row index to the header's raw value, whose type decides how getWellHeaderField
         * formats it; an unknown index gives an empty string.
         */
        private Object getWellHeaderProperty(WellHeader wh, int propertyIndex) {
            switch (propertyIndex) {
                case ROW_NAME:
                    return wh.getWellName();
                case ROW_ALT_NAME:
                    return wh.getWellAltName(false);
                case ROW_CODE:
                    return wh.getWellCode();
                case ROW_TYPE:
                    return wh.getSectionType();
                case ROW_UNITS:
                    return wh.getUnits();
                case ROW_OPER:
                    return wh.getOperator();
                case ROW_OCS:
                    return wh.getOcs();
                case ROW_SPUD:
                    return wh.getSpudDate();
                case ROW_COMP:
                    return wh.getCompletionDate();
                case ROW_TD:
                    return wh.getTerminalDepth();
                case ROW_COUNTRY:
                    return wh.getCountry();
                case ROW_COUNTY:
                    return wh.getCounty();
                case ROW_LOC_STATE:
                    return wh.getLocState();
                case ROW_FIELD:
                    return wh.getField();
                case ROW_BASIN:
                    return wh.getBasin();
                case ROW_AREA:
                    return wh.getArea();
                case ROW_DATUM:
                    return wh.getGeoDatum();
                case ROW_GRIDX:
                    return wh.getGridX();
                case ROW_GRIDY:
                    return wh.getGridY();
                case ROW_UTMZONE:
                    return wh.getUtmZone();
                case ROW_LAT_DEC:
                    return wh.getLat_dec();
                case ROW_LONG_DEC:
                    return wh.getLong_dec();
                case ROW_DEPTH_DATUM:
                    return wh.getDatum();
                case ROW_RTE:
                    return wh.getRotaryTableElevation();
                case ROW_SL:
                    return wh.getSeaLevel();
                case ROW_SB:
                    return wh.getSeaBed();
                case ROW_KICKO:
                    return wh.getKickOff();
                case ROW_LITH_DEPTHS:
                    return wh.lithologyDepthsAreDrilled();
                default:
                    return "";
            }
        }

        /**
         * Turns a row's raw value into display text. Null becomes an empty string, and the type
         * checks run before the row switch, so dates, section types, depth units and well datums
         * are formatted by type, whatever row they come from.
         */
        private String getWellHeaderField(WellHeader wh, int propertyIndex) {
            Object value = getWellHeaderProperty(wh, propertyIndex);
            
            if (value == null) return "";

            if (value instanceof SectionType) {
                return ((SectionType)value).getStringType();
            }

            if (value instanceof DepthUnits) {
                return ((DepthUnits)value).getFullName();
            }

            if (value instanceof LocalDate) {
                return ((LocalDate)value).format(DATE_FORMATTER);
            }

            if (value instanceof WellDatum) {
                return ((WellDatum)value).getDescr();
            }

            switch (propertyIndex) {
                // Terminal depth is read again from the header, converted from metres into the
                // header's units for its section type and printed with two decimals; trim drops
                // any leading or trailing spaces from that result.
                case ROW_TD:
                    return SB.floatString(
                        DepthUtils.convFromM(wh.getTerminalDepth(), wh.getUnits(), wh.getSectionType()),
                        2).trim();

                // Other depths go through DepthStringUtils with the header's units, section type
                // and two decimals; getValueAt later parses this text back to a Double for
                // comparison.
                case ROW_KICKO:
                case ROW_SL:
                case ROW_SB:
                case ROW_RTE:                   
                    return DepthStringUtils.getDepthStringValueOrEmpty((Double)value, wh.getUnits(), wh.getSectionType(), 2);
                    
                case ROW_GRIDX:
                case ROW_GRIDY:
                case ROW_LAT_DEC:
                case ROW_LONG_DEC:
                    return  String.valueOf(value);

                // The stored flag is shown as Drilled when true and Logged when false.
                case ROW_LITH_DEPTHS:
                    return wh.lithologyDepthsAreDrilled() ? "Drilled" : "Logged";


                default:
                    return value.toString();
            }
        }

        /**
         * Writes a value into the field for a row, casting it to the setter's parameter type, so a
         * value of another type throws ClassCastException; unknown rows are ignored.
         */
        private void setWellHeaderField(WellHeader wh, int propertyIndex, Object value) {
            switch (propertyIndex) {
                case ROW_NAME:
                    wh.setWellName((String)value);
                    break;
                case ROW_ALT_NAME:
                    wh.setWellAltName((String)value);
                    break;
                case ROW_CODE:
                    wh.setWellCode((String)value);
                    break;
                case ROW_TYPE:
                    wh.setSectionType((SectionType)value);
                    break;
                case ROW_UNITS:
                    wh.setUnits((DepthUnits)value);
                    break;
                case ROW_OPER:
                    wh.setOperator((String)value);
                    break;
                case ROW_OCS:
                    wh.setOcs((String)value);
                    break;
                case ROW_SPUD:
                    wh.setSpudDate((LocalDate)value);
                    break;
                case ROW_COMP:
                    wh.setCompletionDate((LocalDate)value);
                    break;
                case ROW_COUNTRY:
                    wh.setCountry((String)value);
                    break;
                case ROW_COUNTY:
                    wh.setCounty((String)value);
                    break;
                case ROW_LOC_STATE:
                    wh.setLocState((String)value);
                    break;
                case ROW_FIELD:
                    wh.setField((String)value);
                    break;
                case ROW_BASIN:
                    wh.setBasin((String)value);
                    break;
                case ROW_AREA:
                    wh.setArea((String)value);
                    break;
                case ROW_DATUM:
                    wh.setGeoDatum((String)value);
                    break;
                case ROW_GRIDX:
                    wh.setGridX((Double)value);
                    break;
                case ROW_GRIDY:
                    wh.setGridY((Double)value);
                    break;
                case ROW_UTMZONE:
                    wh.setUtmZone((String)value);
                    break;
                case ROW_LAT_DEC:
                    wh.setLat_dec((Double)value);
                    break;
                case ROW_LONG_DEC:
                    wh.setLong_dec((Double)value);
                    break;
                case ROW_DEPTH_DATUM:
                    wh.setDatum((WellDatum)value);
                    break;
                case ROW_RTE:
                    wh.setRotaryTableElevation((Double) value);
                    break;
                case ROW_SL:
                    wh.setSeaLevel((Double) value);
                    break;
                case ROW_SB:
                    wh.setSeaBed((Double) value);
                    break;
                case ROW_KICKO:
                    wh.setKickOff((Double) value);
                    break;
                case ROW_TD:
                    wh.setTerminalDepth((Double) value);
                    break;
                case ROW_LITH_DEPTHS:
                    wh.setLithologyDepthsAreDrilled((Boolean)value);
                    break;

                default:
                    ;
            }
        }

    }

    /**
     * Creates new form DialogMatchWellHeader
     */
    public DialogMatchWellHeader(java.awt.Frame parent, boolean modal, SBdb ws, SBdb db, WsWell well) {
        // The database side comes from the linked well when there is one and is otherwise null,
        // which leaves the database column blank and turns replace into a no-op. init runs after
        // initComponents because it configures the table and buttons that method creates.
        super(parent, modal);
        this.ws = ws;
        this.db = db;
        this.well = well;
        this.model = new TableModelMatchWellHeader(well.getHeader().getWellHeaderCopy(), 
                well.getLink()!=null ? well.getLink().getHeader().getWellHeaderCopy(): null, 
                db);
        initComponents();

        init();
    }

    /**
     * Configures the table and buttons once initComponents has created them.
     */
    private void init() {
        setTitle("Match Well Headers");
        getRootPane().setDefaultButton(jButtonClose);
        
        TableUtils.setTableHeaderBold(jTableMatchWellHeader);

        TableColumnModel columnModel = jTableMatchWellHeader.getTableHeader().getColumnModel();
               
        //set column titles
        for (int i=0; i<model.getColumnCount(); i++) {
            // Set by index, so COL_WIDTHS needs at least one entry per model column.
            columnModel.getColumn(i).setHeaderValue(TableModelMatchWellHeader.COL_TITLES[i]);
            columnModel.getColumn(i).setWidth(TableModelMatchWellHeader.COL_WIDTHS[i]);
        }
        
        // Draws the workspace column, whose class is StringStatus, with the status renderer.
        jTableMatchWellHeader.setDefaultRenderer(StringStatus.class, new SbugsStatusRenderer());
        
        //table format
        //mark empty corner cell
        TableColumn firstColumn = jTableMatchWellHeader.getColumnModel().getColumn(0);
        // Blanks the header the loop above just gave the first column, leaving an empty corner
        // above the row labels.
        firstColumn.setHeaderValue(" ");
        firstColumn.setPreferredWidth(45);
        
        firstColumn.setCellRenderer(new ColouredRenderer(false, ColouredRenderer.GREY, 11, true));
      
        //set row height
        jTableMatchWellHeader.setRowHeight(19);
        
        //set column margins
        jTableMatchWellHeader.getColumnModel().setColumnMargin(5);
        
        //column reordering not allowed
        jTableMatchWellHeader.getTableHeader().setReorderingAllowed(false);
        
        //disable button edit database
        if (well.getLink() == null) {
            jButtonEditDB.setEnabled(false);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTableMatchWellHeader = new javax.swing.JTable();
        jButtonClose = new javax.swing.JButton();
        jButtonExclude = new javax.swing.JButton();
        jButtonReplace = new javax.swing.JButton();
        jButtonEditDB = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(600, 400));
        // Makes the dialog modal whatever value the constructor passed to super.
        setModal(true);

        // The model must already exist at this point, so the constructor creates it before calling
        // this method.
        jTableMatchWellHeader.setModel(model);
        jTableMatchWellHeader.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMatchWellHeaderMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTableMatchWellHeader);

        jButtonClose.setText("Close");
        jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseActionPerformed(evt);
            }
        });

        jButtonExclude.setText("Exclude");
        jButtonExclude.setToolTipText("Exclude values from selected rows from import");
        jButtonExclude.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonExcludeActionPerformed(evt);
            }
        });

        jButtonReplace.setText("Replace");
        jButtonReplace.setToolTipText("Replace database values with selected workspace values");
        jButtonReplace.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonReplaceActionPerformed(evt);
            }
        });

        jButtonEditDB.setText("Edit database...");
        jButtonEditDB.setMargin(new java.awt.Insets(2, 8, 2, 8));
        jButtonEditDB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonEditDBActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jButtonClose, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonEditDB, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE)
                    .addComponent(jButtonExclude, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonReplace, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 624, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonEditDB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonExclude)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonReplace)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonClose)))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Refreshes the well's header status before disposing; an error is shown, but the dialog still
     * closes.
     */
    private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseActionPerformed
        try {
            well.updateHeaderStatus();
        } catch (SQLException | SBException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
        
        dispose();
    }//GEN-LAST:event_jButtonCloseActionPerformed

    /**
     * A double-click on the database column opens the database editor, as the Edit button does,
     * but only for a linked well. Comparing the selected view column with COL_HOST works because
     * init disallows column reordering.
     */
    private void jTableMatchWellHeaderMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMatchWellHeaderMouseClicked
        if (evt.getClickCount() > 1 && jTableMatchWellHeader.getSelectedColumn() == TableModelMatchWellHeader.COL_HOST) {
            if (well.getLink() != null) {
                jButtonEditDBActionPerformed(null);
            }
        }
    }//GEN-LAST:event_jTableMatchWellHeaderMouseClicked

    /**
     * After the message, the handler carries on, and exclude with an empty array changes nothing.
     * The edited workspace header is written to the well before the table is told to redraw.
     */
    private void jButtonExcludeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonExcludeActionPerformed

        if (jTableMatchWellHeader.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this,
                    "No rows selected",
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }

        try {
            model.exclude(jTableMatchWellHeader.getSelectedRows());
            well.update(model.ws);
            model.fireTableDataChanged();
        } catch (SQLException | InvalidFieldException | SBPermissionException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }//GEN-LAST:event_jButtonExcludeActionPerformed

    /**
     * Writes the changed database header to the linked well and commits its data model, whereas
     * Exclude only updates the workspace well.
     */
    private void jButtonReplaceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonReplaceActionPerformed

        if (jTableMatchWellHeader.getSelectedRowCount() == 0) {
            JOptionPane.showMessageDialog(this,
                    "No rows selected",
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }

        try {
            model.replace(jTableMatchWellHeader.getSelectedRows());
            well.getLink().update(model.db);
            well.getLink().getDataModel().commit();
            model.fireTableDataChanged();
        } catch (SQLException | InvalidFieldException | SBPermissionException | RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
        }
    }//GEN-LAST:event_jButtonReplaceActionPerformed

    /**
     * Opens DialogWell on the linked well, and when it closes with OK, reloads the database header
     * from the link so the comparison shows the edits; the workspace header stays as it was.
     */
    private void jButtonEditDBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonEditDBActionPerformed
        try {
            DialogWell dialog = new DialogWell(this, true, db, well.getLink());
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
            
            if (dialog.isOK()) {
                model.db = well.getLink().getHeader().getWellHeaderCopy();
                model.fireTableDataChanged();
            }
        } catch (SQLException sql) {
            SbugsExceptionHandler.showStackError(sql, this);
        }
        
    }//GEN-LAST:event_jButtonEditDBActionPerformed
   
    /** 
     * Excludes well header fields with conflicts
     */
    @SuppressWarnings("empty-statement")
    public void excludeConflictingFields() {
         
        // Collects every row whose workspace cell reports CONFLICT, leaving out name and code, and
        // excludes them in one pass. It reads only the model and the well, not the table's
        // selection, so it needs no user action.
        List <Integer> rowsWithConflicts = new LinkedList<>();
      
        for (int rowIndex=0; rowIndex<model.getRowCount(); rowIndex++) {
            
            if (rowIndex == TableModelMatchWellHeader.ROW_NAME || 
                rowIndex == TableModelMatchWellHeader.ROW_CODE) {
                continue;
            }
            // Calls getValueAt for the workspace column, so the same comparison the table shows
            // decides which rows conflict.
            if (((StringStatus)model.getValueAt(rowIndex, TableModelMatchWellHeader.COL_DONOR)).getStatus() == StringStatus.CONFLICT) {
                rowsWithConflicts.add(rowIndex);
            }
        }              
        // exclude takes an int array, as JTable.getSelectedRows returns, so the list is unboxed
        // into one.
        int [] rowsWithConflictsAsArray =  rowsWithConflicts.stream().mapToInt(Integer::intValue).toArray();
        model.exclude(rowsWithConflictsAsArray);
        // Unlike in the button handlers, failures here are logged at WARNING and not shown to the
        // user.
        try {
            well.update(model.ws);
            well.updateHeaderStatus();
        }
        catch(SQLException |SBException| InvalidFieldException | SBPermissionException | RuntimeException e ) {
              Logger.getLogger(DialogMatchWellHeader.class.getName()).
                      log(Level.WARNING, "Could not exclude conflicting values from well header", e);
        };
              
    }
    

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonClose;
    private javax.swing.JButton jButtonEditDB;
    private javax.swing.JButton jButtonExclude;
    private javax.swing.JButton jButtonReplace;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable jTableMatchWellHeader;
    // End of variables declaration//GEN-END:variables
}
