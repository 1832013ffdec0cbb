/*
 * Wraps one chart template object for clipboard or drag-and-drop transfer within the same JVM. The
 * constructor picks a single JVM-local object-reference flavour from the template's runtime type,
 * out of four recognised kinds. Any other type gets an empty flavour array. The flavour checks,
 * getTransferData and the is...Transfer helpers all inspect the same stored template, and
 * getTransferData hands back that very reference.
 */
package rensaza;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import jsbchart.core.BlockTemplate;
import jsbchart.core.PanelTemplate;
import jsbchart.correlation.CorrelationStandard;
import jsbchart.correlation.CorrelationTemplate;

public class SBChartTransfer implements Transferable {

    /**
     * Kept as Object because it may be any of the four template kinds, and its runtime type drives
     * every check in this class.
     */
    private final Object template;
    private DataFlavor[] flavors;

    SBChartTransfer(Object template) {
        this.template = template;
        // Building a flavour with a class parameter loads that class, which is why
        // ClassNotFoundException has to be caught.
        try {
            if (template instanceof PanelTemplate) {
                flavors = new DataFlavor[]{new DataFlavor(
                    "application/x-java-jvm-local-objectref;class=jsbchart.core.PanelTemplate")};
            } else if (template instanceof BlockTemplate) {
                flavors = new DataFlavor[]{new DataFlavor(
                    "application/x-java-jvm-local-objectref;class=jsbchart.core.BlockTemplate")};
            } else if (template instanceof CorrelationTemplate) {
                flavors = new DataFlavor[]{new DataFlavor(
                    "application/x-java-jvm-local-objectref;class=jsbchart.correlation.CorrelationTemplate")};
            } else if (template instanceof CorrelationStandard) {
                flavors = new DataFlavor[]{new DataFlavor(
                    "application/x-java-jvm-local-objectref;class=jsbchart.correlation.CorrelationStandard")};
            } else {
                // An unknown type still produces a usable Transferable, but one that advertises no
                // flavours.
                System.out.println("Unexpected transfer flavour");
                flavors = new DataFlavor[0];
            }
        } catch (ClassNotFoundException cnfe) {
            System.out.println("Error setting up data flavor array in SBPanelTemplate");
            // Every branch assigns an array, so getTransferDataFlavors never returns null.
            flavors = new DataFlavor[0];
        }
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor fl) {
        // A flavour is accepted only when the template's type, the flavour's representation class
        // and its MIME type all agree, so a BlockTemplate transfer rejects a PanelTemplate
        // flavour.
        if (template instanceof PanelTemplate && fl.getRepresentationClass() == PanelTemplate.class && fl.isMimeTypeEqual(
            "application/x-java-jvm-local-objectref;class=jsbchart.core.PanelTemplate")) {
            return true;
        } else if (template instanceof BlockTemplate && fl.getRepresentationClass() == BlockTemplate.class && fl.isMimeTypeEqual(
            "application/x-java-jvm-local-objectref;class=jsbchart.core.BlockTemplate")) {
            return true;
        } else if (template instanceof CorrelationTemplate && fl.getRepresentationClass() == CorrelationTemplate.class && fl.isMimeTypeEqual(
            "application/x-java-jvm-local-objectref;class=jsbchart.correlation.CorrelationTemplate")) {
            return true;
        } else if (template instanceof CorrelationStandard && fl.getRepresentationClass() == CorrelationStandard.class && fl.isMimeTypeEqual(
            "application/x-java-jvm-local-objectref;class=jsbchart.correlation.CorrelationStandard")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object getTransferData(DataFlavor fl) throws UnsupportedFlavorException, IOException {
        // Unlike isDataFlavorSupported, this compares only the MIME type. Any of the four
        // recognised flavours returns the stored template whatever its actual kind, and an
        // unrecognised flavour yields null rather than an exception.
        if (fl.isMimeTypeEqual(
            "application/x-java-jvm-local-objectref;class=jsbchart.core.PanelTemplate")
            || fl.isMimeTypeEqual(
                "application/x-java-jvm-local-objectref;class=jsbchart.core.BlockTemplate")
            || fl.isMimeTypeEqual(
                "application/x-java-jvm-local-objectref;class=jsbchart.correlation.CorrelationTemplate")
            || fl.isMimeTypeEqual(
                "application/x-java-jvm-local-objectref;class=jsbchart.correlation.CorrelationStandard")) {
            return template;
        } else {
            return null;
        }
    }

    /**
     * These helpers let a drop target branch on the template kind without requesting the transfer
     * data.
     */
    public boolean isPanelTransfer() {
        return template instanceof PanelTemplate;
    }

    public boolean isBlockTransfer() {
        return template instanceof BlockTemplate;
    }
    
    public boolean isCorrTransfer() {
        return template instanceof CorrelationTemplate;
    }
    
    public boolean isCorrStdTransfer() {
        return template instanceof CorrelationStandard;
    }
}
