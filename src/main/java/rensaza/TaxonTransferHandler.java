/*
 * Lets the application's lists, tables, frames, overlay grid and chart panels exchange taxa,
 * genera, events and composite-standard event builders by drag and drop, and adds dropped image
 * files to a table occurrence. createTransferable collects the selected objects of the source and
 * records the selected indices. canImport decides, by target type, whether the offered flavours
 * fit, and it may change the drop action. importData runs canImport again and then hands the data
 * to the target or to the database, and exportDone removes moved entries from the source list and
 * its group. The indices, the last drop point and the overlay flag are state shared across these
 * calls, so one handler instance links a drag's export to its cleanup.
 */
package rensaza;

import com.stratadata.model3.image.EditableImageSet;
import com.stratadata.model3.image.ImageSet;
import com.stratadata.model3.taxon.Genus;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.activation.MimetypesFileTypeMap;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListDataListener;
import javax.swing.table.TableModel;

import rensaza.model2.event.InternalFrameCmpStd;
import rensaza.model2.event.TableModelCmpStd;
import rensaza.overlay.OverlayJPanel;
import rensaza.userconnect.SbugsExceptionHandler;
import rensaza.util.DontAskMeAgainFactory;

import model3.CompositeStandardEvent;
import model3.Overlay;
import model3.SBEvent;
import model3.SBdb;
import model3.Taxon;
import model3.TaxonOcc;
import model3.TxGroup;
import model3.exception.SuppressedSQLException;

import util.SBException;
import util.SBPermissionException;

public class TaxonTransferHandler extends TransferHandler
{
	/**
	 * Each flavour is a JVM-local object flavour, so the data can only be exchanged within this
	 * running application; the class parameter names the representation class.
	 */
	static final String taxonMimeType = DataFlavor.javaJVMLocalObjectMimeType +
			";class=model3.Taxon";
	static final String genusMimeType = DataFlavor.javaJVMLocalObjectMimeType +
			";class=com.stratadata.model3.taxon.Genus";
	static final String eventMimeType = DataFlavor.javaJVMLocalObjectMimeType +
			";class=model3.SBEvent";
	static final String componentMimeType = DataFlavor.javaJVMLocalObjectMimeType +
			";class=javax.swing.JComponent";
	static final String cmpStdEventMimeType = DataFlavor.javaJVMLocalObjectMimeType +
			";class=model3.CompositeStandardEvent$Builder";

	/**
	 * Registers the bare type "image" for the listed extensions. The file checks in canImport and
	 * importData compare against exactly that string, so a file counts as an image by its
	 * extension, not its content.
	 */
	static final MimetypesFileTypeMap mtftp = new MimetypesFileTypeMap();

	static
	{
		mtftp.addMimeTypes("image tif TIF tiff TIFF jpg JPG jpeg JPEG");
	}

	static final DataFlavor taxonFlavour;
	static final DataFlavor genusFlavour;
	static final DataFlavor eventFlavour;
	static final DataFlavor componentFlavour;
	static final DataFlavor cmpStdEventFlavour;

	/**
	 * Building a flavour loads its named class. If any class is missing, the initializer throws
	 * IllegalStateException, so this class fails to initialise instead of holding null flavours;
	 * the assert only fires with assertions enabled.
	 */
	static
	{
		try
		{
			taxonFlavour = new DataFlavor(taxonMimeType);
			genusFlavour = new DataFlavor(genusMimeType);
			eventFlavour = new DataFlavor(eventMimeType);
			componentFlavour = new DataFlavor(componentMimeType);
			cmpStdEventFlavour = new DataFlavor(cmpStdEventMimeType);
		}
		catch(ClassNotFoundException e)
		{
			assert false;
			throw new IllegalStateException("Error initialising taxon transfer handler: " + e.getMessage());
		}
	}

	/**
	 * sourceGroup may be null; exportDone then removes moved entries from the list model only.
	 */
	public TaxonTransferHandler(SBdb sbdb, TxGroup sourceGroup)
	{
		this.sourceGroup = sourceGroup;
		this.sbdb = sbdb;
	}

	/**
	 * Checks run by target type in a fixed order, and some branches change the drop action as a
	 * side effect. A MOVE into a group frame falls back to COPY unless the source list allows
	 * moves, and an overlay drag becomes MOVE on the same panel and COPY from anywhere else.
	 */
	@Override
	public boolean canImport(TransferHandler.TransferSupport info)
	{
		Component target = info.getComponent();
		for(DataFlavor flavor : info.getDataFlavors())
		{
			if(flavor.equals(DataFlavor.javaFileListFlavor))
			{
				// Rejects a file drop unless at least one file has the type image; for example, a
				// .txt and a .jpg together pass, while two .txt files fail.
				if(info.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{
					try
					{
						@SuppressWarnings("unchecked")
						Iterable <File> list = (Iterable <File>)info.getTransferable()
								.getTransferData(DataFlavor.javaFileListFlavor);
						Iterator <File> files = list.iterator();
						boolean hasImage = false;
						while(files.hasNext())
						{
							File file = files.next();
							String mimetype = mtftp.getContentType(file);
							if(mimetype.equals("image"))
							{
								hasImage = true;
								break;
							}
						}
						if(!hasImage) return false;
					}
					catch(InvalidDnDOperationException dnde)
					{
						// The file list may not be readable while the drag is still in progress;
						// the drop is then allowed, and importData checks the files again one by
						// one.
						System.out.println("Ignoring DnD exception");
						return true;
					}
					catch(UnsupportedFlavorException|IOException e)
					{
						e.printStackTrace();
						return false;
					}
				}
				// Image files are accepted only by a table showing occurrences; other targets go
				// on to the component checks below.
				if(target instanceof JTable &&
						(((JTable)target).getModel() instanceof TableModelOccurrences))
					return true;
			}
		}
		JComponent source;
		// Every later check needs the source component, so a transfer without componentFlavour,
		// such as files from outside the application, is rejected here.
		try
		{
			source = (JComponent)info.getTransferable().getTransferData(componentFlavour);
		}
		catch(UnsupportedFlavorException | IOException e1)
		{
			System.out.println("target: " + target);
			e1.printStackTrace();
			return false;
		}

		if(target instanceof InternalFrameCmpStd)
		{
			// A frame cannot take a drop from itself; events and composite-standard builders are
			// the flavours it accepts.
			return source != target &&
					(info.isDataFlavorSupported(eventFlavour) || info.isDataFlavorSupported(cmpStdEventFlavour));
		}

		else if(target instanceof InternalFrameGroup)
		{
			assert info.getDropAction() == MOVE || info.getDropAction() == COPY;
			// Only an SBList with supportTransferMove may move into a group; any other source is
			// downgraded to COPY.
			if(info.getDropAction() == MOVE)
			{
				if(!(source instanceof SBList) || !((SBList)source).supportTransferMove)
					info.setDropAction(COPY);
			}
			final InternalFrameGroup groupFrame = (InternalFrameGroup)target;
			// Taxa are accepted only when the source is not one of the frame's own lists. Genera
			// are accepted whatever the source, since && binds tighter than ||.
			return !groupFrame.hasList(source) && info.isDataFlavorSupported(taxonFlavour) ||
					info.isDataFlavorSupported(genusFlavour);
		}

		else if(target instanceof OverlayJPanel)
		{
			if(info.isDataFlavorSupported(taxonFlavour))
			{
				OverlayJPanel ojp = (OverlayJPanel)target;
				// Count mode accepts no taxa.
				if(ojp.isCountMode()) return false;
				boolean overlayMove = false;
				// A drag within the same panel rearranges cells, so it becomes a MOVE; taxa from
				// any other source are copied in.
				if(target == source)
				{
					info.setDropAction(MOVE);
					overlayMove = true;
				}
				else info.setDropAction(COPY);
				if(overlayMove)
				{
					// The stored point is updated first, so setCellMoveDropRange receives the
					// current drop point twice. Its result decides the drop, and an SQL failure
					// refuses it.
					lastDropPoint = info.getDropLocation().getDropPoint();
					boolean canDrop = false;
					try
					{
						canDrop = ojp.setCellMoveDropRange(lastDropPoint,
								info.getDropLocation().getDropPoint());
					}
					catch(SQLException sql)
					{
						sql.printStackTrace();
					}
					return canDrop;
				}
				try
				{
					// The size of the taxon collection sets how many cells the copy range covers,
					// starting from the previous drop point, which is null until the first update
					// below. A failed read or query is printed, and the drop is still allowed.
					int nTaxa = ((Collection<?>)info.getTransferable().getTransferData(taxonFlavour)).size();
					ojp.setCellDropRange(lastDropPoint,
							info.getDropLocation().getDropPoint(), nTaxa);
				}
				catch(UnsupportedFlavorException | IOException | SQLException sql)
				{
					sql.printStackTrace();
				}
				// Saved so that the next canImport call during this drag can span from this point.
				lastDropPoint = info.getDropLocation().getDropPoint();
				return true;
			}
		}
		else if(target instanceof InternalFrameTaxa || target instanceof InternalFrameCmpStd ||
				target instanceof JPanelPicklist || target instanceof InternalFrameGenera ||
				target instanceof InternalFrameEventDict)
		{
			// These targets refuse drops from themselves, and COPY is forced when the source
			// offers both actions.
			if(source != target)
			{
				if(info.getSourceDropActions() == COPY_OR_MOVE)
					info.setDropAction(COPY);// TODO: test for allowed here!!
				if(!info.isDataFlavorSupported(taxonFlavour))
					System.out.println("flav not supported");
				return info.isDataFlavorSupported(taxonFlavour);
			}
			return false;    // fails when dragging to self
		}
		// Any other component takes taxa only if it has a drop target installed.
		if(target.getDropTarget() != null)
			return info.isDataFlavorSupported(taxonFlavour);
		else return false;
	}

	/**
	 * Re-runs canImport, which both rejects bad drops and sets the drop action that the group
	 * branch reads when it words its prompt. A refused drop beeps. Branches without a return of
	 * their own end at the final false.
	 */
	@Override
	public boolean importData(TransferHandler.TransferSupport info)
	{
		if(!info.isDrop()) return false;
		//check for acceptable or mal-formed drop
		if(!canImport(info))
		{
			Toolkit toolkit = info.getComponent().getToolkit();
			toolkit.beep();
			return false;
		}
		final Component target = info.getComponent();
		try
		{
			if(target instanceof InternalFrameGroup)
			{
				final InternalFrameGroup groupFrame = (InternalFrameGroup)target;
				TxGroup group = groupFrame.getGroup();
				String plural;
				String singular;
				final Collection list;
				// Genus data takes precedence when both genus and taxon flavours are offered.
				if(info.isDataFlavorSupported(genusFlavour))
				{
					plural = "genera";
					singular = "genus";
					Collection <Genus> genera = (Collection <Genus>)info.getTransferable()
							.getTransferData(genusFlavour);
					list = genera;
				}
				else
				{
					plural = "taxa";
					singular = "taxon";
					Collection <Taxon> taxa = (Collection <Taxon>)info.getTransferable()
							.getTransferData(taxonFlavour);
					list = taxa;
				}
				// The count from before removeMembers is kept to tell the user how many selected
				// items were left out; the checks below read list as it stands after that call.
				final int sizeBefore = list.size();
				try
				{
					group.removeMembers(list);
				}
				catch(SQLException sql)
				{
					FrameRensaza.showStackError("SQL Error", sql, sbdb);
					return false;
				}
				// If nothing remains after removeMembers, the drop is refused with an information
				// message and the database is not changed.
				if(list.isEmpty())
				{
					JOptionPane.showMessageDialog(groupFrame, "All selected " + plural + " are already in this group",
							"Copy " + plural, JOptionPane.INFORMATION_MESSAGE);
					return false;
				}
				// For example, with 5 selected and 3 remaining after removeMembers as a COPY, the
				// prompt asks about these 3 taxa and notes that only 3 new taxa out of 5 will be
				// added; for a MOVE it adds that the remainder leaves the source group only.
				String msg = "<html>Do you want to " + (info.getDropAction() == COPY ? "COPY" : "MOVE") +
						(list.size() == 1 ? " this " + singular : " these " + list.size() + " " + plural) +
						" into this group?";
				if(list.size() < sizeBefore)
				{
					msg += "<br>(only " + (list.size() > 1 ? (list.size() + " new taxa ") : "one new taxon ") +
							"out of selected " + sizeBefore + " to be added";
					if(info.getDropAction() == MOVE)
						msg += ", remainder removed from source group only)";
				}
				msg += ".<html>";
				// The remembered-answer key includes the drop action, so copy and move answers are
				// stored separately; only YES goes on.
				int opt = DontAskMeAgainFactory.getConfirmOption("TAXON_GROUP_" + info.getDropAction(),
						groupFrame.frameTaxa, msg, "Confirm drop action",
						new int[]{JOptionPane.YES_OPTION});
				if(opt != JOptionPane.YES_OPTION) return false;
				try
				{
					// The change is committed only on success. An SQL failure rolls back, while a
					// permission refusal just shows its message.
					if(info.isDataFlavorSupported(genusFlavour))
						group.addDomainGenera(list);
					else group.addTaxa(list);
					sbdb.commit();
					return true;
				}
				catch(SBPermissionException pe)
				{
					JOptionPane.showMessageDialog(target, pe.getMessage(), "Drop", JOptionPane.WARNING_MESSAGE);
					return false;
				}
				catch(SQLException sql)
				{
					sbdb.doRollback();
					FrameRensaza.showStackError("SQL Error", sql, sbdb);
					return false;
				}
			}
			else if(target instanceof OverlayJPanel)
			{
				OverlayJPanel overlayPanel = (OverlayJPanel)target;
				Overlay overlay = overlayPanel.getOverlay();
				// Set before the null check, so exportDone skips list cleanup after any overlay
				// drop, even a refused one.
				overlayDrop = true;
				if(overlay == null) return false;
				try
				{
					JComponent source = (JComponent)info.getTransferable().getTransferData(componentFlavour);
					// A drag from the same panel moves the selected cells to the drop point, then
					// clears both the overlay selection and the panel's selected cell.
					if(source == overlayPanel)    // move drag in overlay
					{
						overlayPanel.moveSelectedTaxa(info.getDropLocation().getDropPoint());
						overlay.clearSelection();
						overlayPanel.selectedCell = -1;
					}
					else
					{                    // fill all from current cell
						overlayPanel.fillSpecies(info.getDropLocation().getDropPoint(),
								(Collection)info.getTransferable().getTransferData(taxonFlavour));
					}
					// Observers are notified once after either change.
					overlay.notifyObservers();
					return true;
				}
				catch(SQLException|SBException e)
				{
					e.printStackTrace();
					return false;
				}
			}
			else if(target instanceof InternalFrameTaxa)
			{
				// Adds the dropped taxa, but this branch has no return of its own, so importData
				// ends with false.
				InternalFrameTaxa taxonFrame = (InternalFrameTaxa)target;
				taxonFrame.addTaxa((Collection)info.getTransferable().getTransferData(taxonFlavour));
			}
			else if(target instanceof InternalFrameGenera)
			{
				InternalFrameGenera generaFrame = (InternalFrameGenera)target;
				generaFrame.addGenera((Collection)info.getTransferable().getTransferData(genusFlavour));
			}
			else if(target instanceof InternalFrameCmpStd)
			{
				InternalFrameCmpStd cmpStdFrame = (InternalFrameCmpStd)target;
				// The builder flavour is checked before plain events, and taxa are the fallback;
				// only the taxa import returns its own result.
				if(info.isDataFlavorSupported(cmpStdEventFlavour))
				{
					cmpStdFrame.importCmpStdEvents((Collection <?>)
							info.getTransferable().getTransferData(cmpStdEventFlavour));
				}
				else if(info.isDataFlavorSupported(eventFlavour))
				{
					cmpStdFrame.importEvents((Collection <?>)info.getTransferable().getTransferData(eventFlavour));
				}
				else
				{
					return cmpStdFrame.importTaxa((Collection <?>)
							info.getTransferable().getTransferData(taxonFlavour));
				}
				return false;        // in case of any use of this frame
			}
			else if(target instanceof InternalFrameEventDict)
			{
				InternalFrameEventDict eventFrame = (InternalFrameEventDict)target;
				eventFrame.addEventsForTaxa((Collection)info.getTransferable().getTransferData(taxonFlavour));
				return false;
			}
			else if(target instanceof JPanelPicklist)
			{
				JPanelPicklist pickPanel = (JPanelPicklist)target;
				pickPanel.setTaxa((Collection)info.getTransferable().getTransferData(taxonFlavour));
				return true;
			}
			else if(target instanceof JTable)
			{
				// Only occurrence tables take drops here. The target occurrence is the selected
				// row, not the row under the drop point.
				if(!(((JTable)target).getModel() instanceof TableModelOccurrences))
					return false;
				TableModelOccurrences occModel =
						(TableModelOccurrences)((JTable)target).getModel();
				int viewRow = ((JTable)target).getSelectedRow();
				// With no selection, viewRow is -1 and goes to getOcc as it is; only a real row is
				// converted to model order.
				Object obj = occModel.getOcc(viewRow < 0 ? viewRow :
						((JTable)target).convertRowIndexToModel(viewRow));
				if(!(obj instanceof TaxonOcc)) return false;
				final TaxonOcc occ = (TaxonOcc)obj;
				if(info.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
				{
					@SuppressWarnings("unchecked")
					Iterable <File> list = (Iterable <File>)info.getTransferable()
							.getTransferData(DataFlavor.javaFileListFlavor);
					// Asks before making any change; answering no refuses the drop.
					int opt = JOptionPane.showConfirmDialog(((JTable)target).getTopLevelAncestor(),
							"Add images to this occurrence?",
							"Import Images", JOptionPane.YES_NO_OPTION);
					if(opt != JOptionPane.YES_OPTION) return false;
					Iterator <File> files = list.iterator();
					try
					{
						// Shows the wait cursor while images load, and the finally block restores
						// the default cursor whatever happens.
						SwingUtilities.getRootPane(target).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						ImageSet occImageSet = new ImageSet(occ.getImageSetID());
						final EditableImageSet editableImageSet = new EditableImageSet(occImageSet,
								sbdb.getImageRecordService(), sbdb.getImageLoader());
						// Files not typed as image are skipped without notice.
						while(files.hasNext())
						{
							File file = files.next();
							String mimetype = mtftp.getContentType(file);
							if(mimetype.equals("image"))
							{
								editableImageSet.addImageFromFile(file);
							}
						}
						// Stores only if at least one image was added, by comparing the edited
						// set's size with the stored set's size; the occurrence is then pointed at
						// the returned set ID and the change is committed.
						if(editableImageSet.getSize() > occImageSet.getSize(sbdb.getImageRecordService()))
						{
							int storedImageSetID = sbdb.getImageRecordService().storeImageSet(
									editableImageSet.getImageSetID(),
									editableImageSet.getImageRecords(), editableImageSet);
							occ.updateImageSet(occModel.well.getWellID(), occModel.smpdtl.getAnalyID(),
									occModel.smpdtl.getSample().getSampID(), storedImageSetID);
							sbdb.commit();
						}
					}
					catch(SQLException|RuntimeException sql)
					{
						// An SQL or runtime error is shown to the user, and the drop still returns
						// true.
						SbugsExceptionHandler.showStackError(sql);
					}
					finally
					{
						SwingUtilities.getRootPane(target).setCursor(Cursor.getDefaultCursor());
					}
					return true;
				}
			}
			else if(target instanceof TaxonDropTarget)    // Other or DnD-aware components
			{
				((TaxonDropTarget)target).acceptTransfer(info.getTransferable());
			}
		}
		catch(UnsupportedFlavorException | IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Runs after a drag this handler exported. Cleanup happens only for a MOVE whose source is
	 * exactly an SBList, not a subclass, and not after an overlay drop.
	 */
	@Override
	protected void exportDone(JComponent c, Transferable data, int action)
	{
		if(overlayDrop) return;
		if(c.getClass() != SBList.class || action != MOVE) return;
		try
		{
			JList source = (JList)c;
			DefaultListModel listModel = (DefaultListModel)source.getModel();
			// Removes from the highest index down so each removal leaves the lower indices valid;
			// for {1, 3}, removing 1 first would shift item 3 to 2. Uses the indices
			// createTransferable recorded for this same drag.
			for(int i = indices.length - 1; i >= 0; --i)
				listModel.remove(indices[i]);
			ListDataListener[] ldl = listModel.getListDataListeners();
			// Only the first registered listener is told, and it receives a null event.
			if(ldl.length > 0)
				ldl[0].contentsChanged(null);
			indices = null;
			// Deletes from the source group every taxon that is no longer in the list, then
			// commits; for example, group {A, B, C} with {A} left in the list deletes B and C.
			if(sourceGroup != null)
			{
				LinkedList <Taxon> groupTaxa = new LinkedList <Taxon>
						(sourceGroup.getDatabase().getTxGroupTaxa(sourceGroup));
				LinkedList <Taxon> listTaxa = new LinkedList <Taxon> ();
				for(Enumeration <?> en = listModel.elements(); en.hasMoreElements();)
				{
					// Each element must be a TaxonListMember holding a Taxon; any other element
					// throws a ClassCastException, which the general catch below reports.
					final TaxonListMember member = (TaxonListMember)en.nextElement();
					listTaxa.add((Taxon)member.object);
				}
				groupTaxa.removeAll(listTaxa);
				sourceGroup.deleteTaxa(groupTaxa);
				sourceGroup.getDatabase().commit();
			}
		}
		catch(SQLException ex)
		{
			JOptionPane.showMessageDialog(null, "SQL Exception in deleting cleanup: " + ex.toString(),
					"Transfer Handler", JOptionPane.ERROR_MESSAGE);
			System.out.println("SQL Exception in deleting cleanup: " + ex.getMessage());
			ex.printStackTrace();
		}
		catch(Exception e)
		{
			JOptionPane.showMessageDialog(null, "Exception getting source for cleanup: " + e.toString(),
					"Transfer Handler", JOptionPane.ERROR_MESSAGE);
			System.out.println("Exception getting source for cleanup: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The override does nothing, so a clipboard cut or copy through this handler transfers no
	 * data.
	 */
	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action)
					  throws IllegalStateException
	{
	}

	/**
	 * An exact class test: a plain JTable only copies, while its subclasses and all other
	 * components may copy or move.
	 */
	@Override
	public int getSourceActions(JComponent c)
	{
		if(c.getClass() == JTable.class)
			return COPY;
		return COPY_OR_MOVE;
	}

	/**
	 * Returns a TaxonTransfer even when nothing was collected. indices is recorded only for JList
	 * and JTable sources, for exportDone to use after a move.
	 */
	@Override
	protected Transferable createTransferable(JComponent c)
	{
		final ArrayList <Object> alist = new ArrayList <Object> ();
		if(c instanceof JList)
		{
			final JList list = (JList)c;
			indices = list.getSelectedIndices();
			for(Object obj : list.getSelectedValuesList())
			{
				// Plain taxa pass through unchanged. List members are unwrapped, with genera
				// replaced by a copy, and other values are skipped.
				if(obj instanceof Taxon)
				{
					alist.add(obj);
					continue;
				}
				if(obj instanceof TaxonListMember)
				{
					TaxonListMember txListMember = (TaxonListMember)obj;
					Object object = txListMember.object;
					if(object instanceof com.stratadata.model3.taxon.Genus)
					{
						com.stratadata.model3.taxon.Genus mGen = (com.stratadata.model3.taxon.Genus)object;
						alist.add(mGen.getGenusCopy());
					}
					else alist.add(((TaxonListMember)obj).object);
				}
			}
		}
		else if(c instanceof JTable)
		{
			final JTable table = (JTable)c;
			indices = table.getSelectedRows();
			TableModel model = ((JTable)c).getModel();
			if(model instanceof TaxonTableModel)
			{
				final TaxonTableModel taxaModel = (TaxonTableModel)model;
				// Rows are mapped to model order before lookup. Each taxon is fetched again from
				// the database by its ID, and a query failure escapes as SuppressedSQLException.
				for(int i : indices)
				{
					model3.Taxon domainTaxon = taxaModel.getTaxon(table.convertRowIndexToModel(i));
					try
					{
						alist.add(sbdb.getTaxon(domainTaxon.getSpecID()));
					}
					catch(SQLException ex)
					{
						throw SuppressedSQLException.withoutRollback(ex);
					}
				}
			}
			else if(model instanceof TableModelCmpStd)
			{
				final TableModelCmpStd stdModel = (TableModelCmpStd)model;
				// A set drops duplicates when several rows share one builder, but its iteration
				// order is not the row order.
				final HashSet<CompositeStandardEvent.Builder> evSet = new HashSet <>();
				for(int i : indices)
					evSet.add(stdModel.getEvent(table.convertRowIndexToModel(i)));
				alist.addAll(evSet);
			}
			else if(model instanceof SBEventsTableModel)
			{
				SBEventsTableModel evModel = (SBEventsTableModel)model;
				for(int i : indices)
					alist.add(evModel.getEvents().get(table.convertRowIndexToModel(i)));
			}
			else if(model instanceof TableModelOccurrences)
			{
				TableModelOccurrences occModel =
						(TableModelOccurrences)model;
				for(int i : indices)
				{
					// Rows without an occurrence are logged and skipped.
					TaxonOcc occ = occModel.smpdtl.getOccur(table.convertRowIndexToModel(i));
					if(occ != null)
						alist.add(occ.getTaxon());
					else
						System.out.println("Occurrence null in TaxonTransferHandler for index: "
								+ i + ", model index: " + table.convertRowIndexToModel(i));
				}
			}
			else if(model instanceof GenusTableModel)
			{
				final GenusTableModel genusModel = (GenusTableModel)model;
				for(int i : indices)
					alist.add(genusModel.getGenus(table.convertRowIndexToModel(i)));
			}
			else if(model instanceof EventsTableModel)
			{
				final EventsTableModel eventsModel = (EventsTableModel)model;
				// Events are collected through a set, so rows for the same event add it only once.
				final HashSet<SBEvent> events = new HashSet <>();
				for(int i : indices)
					events.add(eventsModel.events.get(table.convertRowIndexToModel(i)).getEvent());
				alist.addAll(events);
			}
		}
		else if(c instanceof OverlayJPanel)
		{
			final OverlayJPanel overlayPanel = (OverlayJPanel)c;
			// Count mode exports nothing. Otherwise the selected non-null cells are collected row
			// by row, left to right.
			if(!overlayPanel.isCountMode())
			{
				try
				{
					Overlay overlay = overlayPanel.getOverlay();
					for(int row = 0; row < overlay.getRows(); row++)
					{
						for(int col = 0; col < overlay.getCols(); col++)
						{
							if(overlay.getSelection(row, col) &&
									overlay.getTaxon(row, col) != null)
								alist.add(overlay.getTaxon(row, col));
						}
					}
				}
				catch(SQLException sql)
				{
					FrameRensaza.showStackError("SQL Error", sql, sbdb);
				}
			}
		}
		else if(c instanceof InternalFrameChart)
		{
			// Chart sources export at most their drag-origin taxon.
			final InternalFrameChart chartFrame = (InternalFrameChart)c;
			if(chartFrame.getTxDragOrigin() != null)
				alist.add(chartFrame.getTxDragOrigin());
		}
		else if(c instanceof JPanelCharts)
		{
			final JPanelCharts jpc = (JPanelCharts)c;
			if(jpc.getTxDragOrigin() != null)
				alist.add(jpc.getTxDragOrigin());
		}
		// The source component travels with the data; canImport and importData read it back
		// through componentFlavour and compare it with the target.
		return new TaxonTransfer(alist, c, sbdb);
	}

	/**
	 * Set by an overlay drop; while it is true, exportDone does no cleanup.
	 */
	private boolean overlayDrop = false;

	//may want this to be in a model somewhere at some point?
	private Point lastDropPoint = null;

	private final SBdb sbdb;
	final TxGroup sourceGroup;        // kept in case delete on exportDone
	/**
	 * Selected view indices recorded by createTransferable; exportDone removes these rows from the
	 * source list and then clears the array.
	 */
	private int indices[] = null;
}
