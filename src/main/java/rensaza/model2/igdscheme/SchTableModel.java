package rensaza.model2.igdscheme;

import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import model3.IGDUnitBase;
import model3.SBdb;
import model3.Surface;

// abstract base class for scheme editor table model implementations
abstract class SchTableModel extends AbstractTableModel {
    /**
     * The IGD scheme type this model edits; passed to getHierName and related calls as the same
     * number.
     */
    final int igdType;

    SchTableModel(int igdType) {
        this.igdType = igdType;

    }

    // sets up table columns with renderers and editors
    abstract void setupTable(JTable jTableScheme, JComboBox hierComboBox);

    // abstract method to return a new builder instance for the current scheme type
    abstract IGDUnitBase.Builder newBuilder(SBdb sbdb);
    
    // list of unit builders in scheme
    LinkedList<IGDUnitBase.Builder> scheme = new LinkedList<>();
    LinkedList<Surface.Builder> surfaces; // used only by sequence scheme type
}
