/*
 * Presents a ChartManager as a Swing TreeModel with two layouts selected by blockType. When
 * blockType is null, the root shows two string headings: block templates grouped by BlockType, and
 * correlation templates grouped by CorrelationType, with the built-in standards ahead of stored
 * templates. When blockType is set, the root has that single BlockType, its PanelTypes, and stored
 * panel templates under each. Children are re-queried from the manager using projID, includeGlobal
 * and comparator, so setMode and setProjID fire a structure change. getPath climbs getParent to
 * the root, and the fire methods use it to notify listeners.
 */
package rensaza.chart;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import jsbchart.block.BlockType;
import jsbchart.core.BlockTemplate;
import jsbchart.core.BlockTemplateInfo;
import jsbchart.core.ChartManager;
import jsbchart.core.PanelTemplate;
import jsbchart.core.TemplateDescr;
import jsbchart.correlation.CorrelationStandard;
import jsbchart.correlation.CorrelationTemplate;
import jsbchart.correlation.CorrelationType;
import jsbchart.panel.PanelType;

import rensaza.uiutil.RunWithCursorDecorator;

import util.SB;
import util.SBException;

public class TreeModelChart implements TreeModel {
    private final ChartManager root;
    private Integer projID;
    /**
     * Shared by every sorted query; setComparatorSort changes it in place without firing an event.
     */
    private final ChartManager.TemplateComparator comparator = new ChartManager.TemplateComparator();
    private boolean includeGlobal = true;
   
    /**
     * Compared by identity in getChild and getChildCount, so the heading nodes must be these exact
     * instances; getIndexOfChild under the root uses equals instead.
     */
    private static final String[] TEMPLATE_STRINGS = {"Block Templates", "Correlation Templates"};
    private static final int BLOCKS_INDEX = 0;
    private static final int CORR_INDEX = 1;
    /**
     * Null selects the template-browsing layout; a value selects the panel layout for that block
     * type.
     */
    private BlockType blockType;
    /**
     * Optional; when present, it wraps the block-template query in getBlocks.
     */
    private RunWithCursorDecorator runnableDecorator;
    
    public TreeModelChart( ChartManager root) {
        this.root = root;
    }
    
    public void setRunnableDecorator(final RunWithCursorDecorator decorator) {
    	runnableDecorator = decorator;
    }
    
    /**
     * Fires only when the mode actually changes.
     */
    public void setMode( BlockType blockType) {
        if ( blockType != this.blockType) {
            this.blockType = blockType;
            fireTreeStructureChanged();
        }

    }
    
    /**
     * Returns false and fires nothing when SB.equal reports the id unchanged; otherwise it stores
     * the id, fires a structure change and returns true.
     */
    public boolean setProjID( Integer projID) {
        if ( SB.equal( this.projID, projID)) return false;
        this.projID = projID;
        fireTreeStructureChanged();
        return true;
        
    }
    
    public Object getRoot() {
        return root;
    }
    
    
    /**
     * Query failures are printed and their message string is returned as the child, which matches
     * the count of 1 that getChildCount reports on failure.
     */
    @Override
    public Object getChild(Object parent, int index) {
        if ( blockType == null) {
            if ( parent == root) return TEMPLATE_STRINGS[ index];
            if ( parent instanceof String) {
                if ( parent == TEMPLATE_STRINGS[ BLOCKS_INDEX]) {
                    return BlockType.values()[ index];
                    
                } else {
                	assert parent == TEMPLATE_STRINGS[ CORR_INDEX];
                	return CorrelationType.values()[ index];
                    
                }
                
            } else if (parent instanceof BlockType) {
            	try {
            		return getBlocks( (BlockType) parent).get( index);
            	} catch (Exception e) {
            		e.printStackTrace();
            		return e.getMessage();
            	}
            } else if (parent instanceof CorrelationType) {
            	// Standards come first and stored templates follow. With 3 standards, index 4 maps
            	// to stored template 1. getChildCount and getIndexOfChild count the standards with
            	// ChartManager.CORR_STD_LENGTH, so that constant has to equal this array's length
            	// for the indexes to line up.
            	CorrelationStandard[] corrStds =
            		ChartManager.corrStds.get( (CorrelationType)parent);
            	if (index < corrStds.length) {
            		return corrStds[ index];
            	}
            	try {
					return this.root.getCorrTemplates((CorrelationType)parent,
							projID, includeGlobal, comparator).get(index - corrStds.length);
				} catch (SQLException e) {
					e.printStackTrace();
					return e.getMessage();
				}
            }
            
        } else {
            if ( parent == root) return blockType;
            if ( parent instanceof BlockType) return PanelType.getPanelTypes( blockType).get( index);
            if ( parent instanceof PanelType)
				try {
					return root.getPanels( (PanelType)parent, projID, includeGlobal, comparator).get(index);
				} catch (SQLException | SBException e) {
					e.printStackTrace();
					return e.getMessage();
				}
        } 
        // Placeholder for parents that neither layout knows.
        return "Object" + index;
    }
    
    /**
     * Counts come from fresh manager queries. Panel and correlation counts use the unsorted
     * overloads, since only the size matters. On failure, block and panel counts fall back to 1
     * (the error-message child) and correlation counts fall back to the standards alone.
     */
    public int getChildCount(Object parent) {
        if (parent == root) 
            if (blockType != null) return 1;
            else return TEMPLATE_STRINGS.length;
        
        if ( parent instanceof String) {
            assert blockType == null;
            if ( parent == TEMPLATE_STRINGS[ BLOCKS_INDEX]) {
                return BlockType.values().length;
                
            } else if (parent == TEMPLATE_STRINGS[CORR_INDEX]) {
                return CorrelationType.values().length;
            }
        } else if ( parent instanceof BlockType) {
            // In panel layout, a BlockType's children are its panel types, not templates.
            if ( blockType != null) return PanelType.getnPanels( blockType);
        	try {
            	return getBlocks( (BlockType) parent).size();
            } catch (Exception e) {
            	return 1;
            }
        } else if (parent instanceof PanelType)
			try {
				return root.getPanels( (PanelType)parent, projID, includeGlobal).size();
			} catch (SQLException | SBException e) {
				return 1;
			}
        else if ( parent instanceof CorrelationType) {
        	int nstd = ChartManager.CORR_STD_LENGTH;
        	try {
				return root.getCorrTemplates((CorrelationType)parent,
						projID, includeGlobal).size() + nstd;
			} catch (SQLException e) {
				e.printStackTrace();
				return nstd;
			}
        }
        return 0;
    }
    
    /**
     * The query runs synchronously on the calling thread. The decorator, when set, only wraps the
     * callable before it is called.
     */
    private List<BlockTemplateInfo> getBlocks( final BlockType type) throws Exception {
    	Callable<List<BlockTemplateInfo>> c =
    		() -> root.getBlockInfo( type, projID, includeGlobal, comparator);
        if (runnableDecorator != null)
    		c = runnableDecorator.getRunnableWithCursor( c);
    	
    	return c.call();
    }
    
    
    /**
     * Headings, the root, and type nodes are branches; template objects and anything else are
     * leaves.
     */
    public boolean isLeaf(Object node) {
        return !( node instanceof PanelType || node instanceof ChartManager ||
                node instanceof BlockType || node instanceof String || 
                node instanceof CorrelationType);
    }
    
    
    /**
     * Editing nodes through the tree is not supported and always throws.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    
    /**
     * Returns -1 when the child is not found. Under the root, a BlockType is always at 0, because
     * it is the only child in panel layout. With assertions disabled, unmatched root children also
     * return -1.
     */
    public int getIndexOfChild(Object parent, Object child) {
        if ( parent == root) {
            if ( child instanceof BlockType) {
            	assert blockType != null;
                return 0;
            }
            if ( child instanceof String) {
                for ( int i = 0; i < TEMPLATE_STRINGS.length; i++) {
                    if ( TEMPLATE_STRINGS[ i].equals( child)) return i;
                }
            }
            assert false;
        
        } else {
        	if ( parent instanceof String) {
        		assert blockType == null;
        		if ( child instanceof BlockType) {
        			assert parent == TEMPLATE_STRINGS[ BLOCKS_INDEX];
        			return ((BlockType) child).ordinal();
        		} else {
        			assert parent == TEMPLATE_STRINGS[ CORR_INDEX];
        			return ((CorrelationType) child).ordinal();
        		}
        			
        	} else if ( parent instanceof CorrelationType) {
        		// A standard is located in the array for its own type rather than the parent
        		// passed in.
        		if (child instanceof CorrelationStandard) {
        			CorrelationStandard corrStd = (CorrelationStandard) child;
        			return Arrays.asList(ChartManager.corrStds.get( corrStd.type))
        					.indexOf( corrStd);
        		} else {
        			try {
						int i = this.root.getCorrTemplates(
								(CorrelationType) parent, this.projID,
								this.includeGlobal, this.comparator).indexOf(child);
						// Stored templates sit after the standards: a template at list position 0
						// is reported at CORR_STD_LENGTH.
						return i < 0 ? -1 : i + ChartManager.CORR_STD_LENGTH;
        			} catch (SQLException sql) {
        				sql.printStackTrace();
        				return -1;
        			}
        		}
        	} else if ( parent instanceof BlockType) {

        			if ( child instanceof BlockTemplate || 
        					child instanceof BlockTemplateInfo) {
    					try {
    						return getBlocks( (BlockType) parent).indexOf( child);
    					} catch (Exception sql) {
    						return -1;
    					}
    				} else if ( child instanceof PanelType) 
    					return PanelType.getPanelTypes( blockType).indexOf( child);
            	} else if (parent instanceof PanelType) {

    			if ( child instanceof PanelTemplate) 
    				try {
    					return root.getPanels( (PanelType)parent, projID,
    							includeGlobal, this.comparator).indexOf( (PanelTemplate) child);
    				} catch (SQLException | SBException sql) {
						sql.printStackTrace();
						return -1;
					}
    		}
        }
        return -1;
    }
    
    /**
     * Listeners are notified in registration order; adding one twice makes it receive each event
     * twice.
     */
    private final List<TreeModelListener> treeModelListeners = new ArrayList<TreeModelListener>();
    
    
    public void addTreeModelListener(TreeModelListener l) {
        treeModelListeners.add( l);
    }
    
    
    public void removeTreeModelListener(TreeModelListener l) {
        treeModelListeners.remove( l);
    }
    
    
    public void fireTreeStructureChanged() {
        // The event path is just the root, so views reload the whole tree.
        final TreeModelEvent e = new TreeModelEvent( this, new Object[] {root});
        for (TreeModelListener tml: treeModelListeners)
            tml.treeStructureChanged(e);
    }
    public void fireTreeNodeChanged( final Object changedNode) {
        // The path comes from getPath, so the node must be reachable through getParent.
        final TreeModelEvent e = new TreeModelEvent( this, getPath( changedNode));
        for (TreeModelListener tml: treeModelListeners)
            tml.treeNodesChanged(e);
    }
	/**
	 * Fires an insert or remove event only when the template belongs to the current layout. Panel
	 * templates count only in panel layout and only if their type can plot the current block type;
	 * block and correlation templates count only in template layout. The index is looked up from
	 * the manager's current results, so for an insert the manager must already return the new
	 * template, or nothing is fired.
	 */
	public void templateInsertedOrRemoved(TemplateDescr node,
			boolean isInsert) {
		int index;
		Object nodeType = node.getType();
		
		if( nodeType == null) return;
		
		if ( node instanceof PanelTemplate) {
			if( blockType == null) return;
			if( !(((PanelTemplate) node).getType().canPlot( blockType)))
			return;
		} else if ( node instanceof BlockTemplate || node instanceof CorrelationTemplate) {
			if( blockType != null) return;
		}
		index = getIndexOfChild( nodeType, node);
		
		if ( index < 0) return;
		
		final TreePath pathToParent = nodeType == null ?
				getPath( root) : getPath( nodeType);
		TreeModelEvent e = new TreeModelEvent( this, pathToParent,
				new int[] { index}, new Object[] { node});
		for ( TreeModelListener tml: treeModelListeners)
		if (isInsert)
			tml.treeNodesInserted( e);
		else
			tml.treeNodesRemoved( e);
	}
    
    /**
     * Builds a root-first path by climbing getParent until it returns null, which happens at the
     * root. A BlockTemplate is first replaced by the BlockTemplateInfo with the same ID, so the
     * path ends at the object the tree actually holds. In template layout a BlockTemplateInfo
     * yields root, "Block Templates", its BlockType, and then the info itself. If the lookup
     * fails, the error is logged and the template itself is used.
     */
    public TreePath getPath( Object node) {
        final List list = new LinkedList();
        if ( node instanceof BlockTemplate) {
        	BlockTemplate template = (BlockTemplate) node;
        	try {
        		Optional<BlockTemplateInfo> optionalInfo =
        				getBlocks(template.getType()).stream()
        				.filter( t -> t.getBlockID() == template.getID()).findAny();
        		
        		if (optionalInfo.isPresent()) node = optionalInfo.get();
        	} catch (Exception e) {
        		Logger.getLogger( getClass().getName())
				.log(Level.SEVERE, "Error getting block template info", e);
        	}
        }
        while ( node != null) {
        	list.add( node);
        	node = getParent(node);
        }
        Collections.reverse( list);
        return new TreePath( list.toArray());
    }
    
    private Object getParent(Object child) {
        if ( child instanceof PanelTemplate) {
        	return ( (PanelTemplate) child).getType();
        } else if ( child instanceof BlockTemplate) {
        	return ((BlockTemplate) child).getType();
        } else if ( child instanceof BlockTemplateInfo) {
            return ( (BlockTemplateInfo) child).getType();
        } else if ( child instanceof PanelType) {
        	// Null in template layout, which ends the path at the PanelType.
        	return blockType;
        } else if ( child instanceof BlockType) {
        	if ( blockType != null) return root;
            return TEMPLATE_STRINGS[ BLOCKS_INDEX];
        } else if (child instanceof CorrelationStandard) {
        	return ((CorrelationStandard) child).type;
        } else if (child instanceof CorrelationType) {
        	return TEMPLATE_STRINGS[ CORR_INDEX];
        } else if (child instanceof CorrelationTemplate) {
        	return ((CorrelationTemplate) child).getType();
        } else if ( child instanceof String) return root;
        
        return null;
    }
    
    /**
     * In panel layout, only the single BlockType node is kept from collapsing.
     */
    public boolean allowCollapse( TreePath path) {
        return blockType == null || path.getLastPathComponent() != blockType;
    }
    
    /**
     * Block types read as "<type> <memberTypeString> Types" in panel layout and "<type> Templates"
     * otherwise; all other nodes use toString.
     */
    public String convertValueToText( Object o) {
        if ( o instanceof BlockType) {
            BlockType oType = (BlockType) o;
            if ( blockType != null) 
                return oType.toString() + " " + oType.memberTypeString() + " Types";
            else return o.toString() + " Templates";
        }
        return o.toString();
    }

	public void setComparatorSort(ChartManager.TemplateComparator.Sort sort) {
		comparator.setSort(sort);
	}
	
	/**
	 * Reports whether the flag changed, but fires no event, so refreshing the tree is left to the
	 * caller.
	 */
	public boolean setShowGlobal( boolean showGlobal) {
		if( showGlobal != includeGlobal) {
			includeGlobal = showGlobal;
			return true;
		}
		return false;
	}
	
	public boolean isShowingGlobal() {
		return includeGlobal;
	}
}
