/*
 * Carries a list of dragged or copied objects (taxa, events, composite-event builders or genera)
 * between Swing components. The data flavours offered are fixed in the constructor from the type
 * of the first list element. The constructor also collects the distinct specIDs behind all
 * elements, and taxon or genus data is loaded from the database by those IDs only when it is
 * requested. Event and builder data returns the original list unchanged, and the source component
 * can be requested as well.
 */
package rensaza;

import com.stratadata.model3.taxon.Genus;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import model3.CompositeStandardEvent;
import model3.SBEvent;
import model3.SBdb;
import model3.Taxon;

public class TaxonTransfer  implements Transferable
{
    /**
     * The objects passed in, kept as given for the event and composite-event flavours.
     */
    private final List list;
    /**
     * A set, so two events on the same taxon contribute one specID and one Taxon on transfer.
     */
    private final HashSet<Integer> specIDs;
    private final JComponent sourceComponent;
    private final DataFlavor[] flavors;
    private final SBdb sbdb;

    public TaxonTransfer(List objects, JComponent sourceComponent, SBdb sbdb)
    {
        this.list=objects;
        this.sourceComponent=sourceComponent;



        DataFlavor[] transferFlavours=null;

        try {
            // Only the first element decides the flavours, so a mixed list offers flavours
            // matching its first element.
            if(!list.isEmpty() && list.get(0) instanceof Genus)
                transferFlavours= new DataFlavor[]{
                        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType+";class=com.stratadata.model3.taxon.Genus" ),
                        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType+";class=model3.Taxon" )
                };
            else if(!list.isEmpty() && list.get(0) instanceof SBEvent)
                transferFlavours=new DataFlavor[]{
                        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType+";class=model3.Taxon" ),
                        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType+";class=model3.SBEvent" )
                };
            else if(!list.isEmpty() && list.get(0) instanceof CompositeStandardEvent.Builder)
                transferFlavours=new DataFlavor[]{
                        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType+";class=model3.Taxon" ),
                        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType+";class=model3.SBEvent" ),
                        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType+";class=model3.CompositeStandardEvent$Builder" )
                };
            else if(!list.isEmpty() && list.get(0) instanceof Taxon)
                transferFlavours=new DataFlavor[]{
                        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType+";class=model3.Taxon" ),
                };
            else
            {
                // An empty list or an unknown element type offers no flavours at all.
                System.out.println("Unexpected transfer flavour");
                transferFlavours=new DataFlavor[0];
            }
        }
        catch( ClassNotFoundException e )
        {
            System.out.println("Error setting up data flavor array in SBPanelTemplate");
            transferFlavours=new DataFlavor[0];
        }
        flavors=transferFlavours;

        this.sbdb=sbdb;

        specIDs=new HashSet<>();
        for (Object o : objects)
        {
            if (o instanceof Taxon taxon)
            {
                specIDs.add(taxon.getSpecID());
            } else if (o instanceof SBEvent event)
            {
                // Events and builders without a taxon add no specID.
                if(event.getTaxon()!=null)
                    specIDs.add(event.getTaxon().getSpecID());

            } else if (o instanceof CompositeStandardEvent.Builder event)
            {
                if(event.getEvent()!=null && event.getEvent().getTaxon()!=null)
                    specIDs.add(event.getEvent().getTaxon().getSpecID());

            } else if (o instanceof Genus genus)
            {
                try
                {

                    // Expands a genus into all its taxa from the database; on an SQLException the
                    // stack trace is printed and that genus adds no specIDs.
                    for (Taxon taxon : (Set<Taxon>) (Set) sbdb.getTaxa(genus.getGenID()))
                    {
                        specIDs.add(taxon.getSpecID());
                    }
                } catch (SQLException sql)
                {
                    sql.printStackTrace();
                }

            } else if (o instanceof com.stratadata.model3.taxon.Genus modelGen)
            {
                try
                {
                    for (Taxon taxon : (Set<Taxon>) (Set) sbdb.getTaxa(modelGen.getGenID()))
                    {
                        specIDs.add(taxon.getSpecID());
                    }
                } catch (SQLException sql)
                {
                    sql.printStackTrace();
                }
            }
        }
    }

    public JComponent getSource() {
        return sourceComponent;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        // Returns a copy so callers cannot change the offered flavours.
        return flavors.clone();
    }

    @Override
    public boolean isDataFlavorSupported( DataFlavor isThisSupported )
    {
        for(DataFlavor transferFlavour : flavors )
        {
            if (transferFlavour.equals( isThisSupported ))
                return true;
        }
        return false;
    }

    @Override
    public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException
    {
        // Checked before the flavour list, so the source component is returned even though that
        // flavour is never offered.
        if(flavor.equals( TaxonTransferHandler.componentFlavour ))
            return sourceComponent;

        try
        {
            if( flavor.equals( TaxonTransferHandler.taxonFlavour ) )
            {
                // Each taxon is reloaded by specID at request time, in the HashSet's unspecified
                // order.
                List<Taxon> taxa = new ArrayList<>();
                for (int specID : specIDs)
                {
                    taxa.add(sbdb.getTaxon(specID));
                }
                return taxa;
            }
            else if( flavor.equals( TaxonTransferHandler.genusFlavour ))
            {
                HashSet<Genus> genera = new HashSet<>();
                for (int specID : specIDs)
                {
                    // Several taxa of one genus collapse into one entry when their genus copies
                    // are equal, as the result is a set.
                    genera.add(sbdb.getTaxon(specID).getGenus().getGenusCopy());
                }
                return genera;
            }else if( flavor.equals( TaxonTransferHandler.eventFlavour ) )
            {
                // The list is returned only if every element is an SBEvent; one other element
                // fails the whole request.
                for(Object o : list)
                {
                    if(!(o instanceof SBEvent))
                        throw new UnsupportedFlavorException(flavor);
                }
                return list;
            }else if( flavor.equals( TaxonTransferHandler.cmpStdEventFlavour ) )
            {
                for(Object o : list)
                {
                    if(!(o instanceof CompositeStandardEvent.Builder))
                        throw new UnsupportedFlavorException(flavor);
                }
                return list;
            }
        }
        catch (SQLException sql)
        {
            sql.printStackTrace();
            // A database failure while loading taxa yields null instead of an exception.
            return null;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    }
