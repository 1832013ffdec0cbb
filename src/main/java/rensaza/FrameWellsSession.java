/*
 * Holds an optional window size, window position, map-visibility flag and a project and well-list
 * selection, and converts them to and from one line of text. A null field means "not set", and the
 * is...Set methods report this. encodeSession writes a UI group only when all three UI values are
 * present. It writes a selection group only when both ids are present, and joins the two groups
 * with "|". decodeSession parses that form back and ignores any extra tokens. On a
 * RuntimeException it logs a warning and still returns a session built from whatever it parsed
 * before the failure.
 */
package rensaza;

import java.awt.Dimension;
import java.awt.Point;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FrameWellsSession
{
	private static Logger LOGGER = Logger.getLogger( FrameWellsSession.class.getName() );
	
	private Dimension frameDimension = null;
	private Point     frameLocation = null;
	/**
	 * Boxed types are used so that null can mean "not set"; the two Integer ids below work the
	 * same way.
	 */
	private Boolean   mapVisible = null;
	
	private Integer projectId = null;
	private Integer wellListId = null;
	
	
	public FrameWellsSession(Dimension frameDimension, Point frameLocation, Boolean mapVisible, Integer projectId, Integer wellListId)
	{
		this.frameDimension = frameDimension;
		this.frameLocation  = frameLocation;
		this.mapVisible     = mapVisible;
		this.projectId      = projectId;
		this.wellListId     = wellListId;
	}
	
	public boolean isFrameDimensionSet()
	{
		return (frameDimension != null);
	}
	
	public Dimension getFrameDimension()
	{
		return (frameDimension);
	}
	
	public boolean isFrameLocationSet()
	{
		return (frameLocation != null);
	}
	public Point getFrameLocation()
	{
		return(frameLocation);
	}
	
	public boolean isMapVisibleSet()
	{
		return (mapVisible != null);
	}
	
	/**
	 * This unboxes the stored Boolean, so callers check isMapVisibleSet first; a null value throws
	 * NullPointerException here.
	 */
	public boolean getMapVisible()
	{
		return(mapVisible);
	}
	
	public boolean isProjectIdSet()
	{
		return(projectId != null);
	}
	
	public Integer getProjectId()
	{
		return(projectId);
	}
	
	public boolean isWellListIdSet()
	{
		return(wellListId != null);
	}
	
	public Integer getWellListId()
	{
		return(wellListId);
	}
	
	public String encodeSession()
    {
		// encode UI parameters
		String uiParams = "";
		// Example: size 800x600 at (10,20) with the map shown encodes as "800 600,10 20,1".
		if (isFrameDimensionSet() && isFrameLocationSet() && isMapVisibleSet())
		{
			uiParams = frameDimension.width+" "+frameDimension.height+","+frameLocation.x+" "+frameLocation.y;
			uiParams += (mapVisible)? ",1" : ",0";
		}
		
		// encode selection parameters
		String selectionParams = "";
		if (isProjectIdSet() && isWellListIdSet())
		{
			// Example: project 3 and list 7 give "3,7", so the full string is "800 600,10
			// 20,1|3,7"; a missing group leaves its side empty, as in "|3,7".
			selectionParams = projectId+","+wellListId;
		}
		
		// assemble the full session
		String params = uiParams+"|"+selectionParams;
		
		return(params);
    }
    

    public static FrameWellsSession decodeSession(String params)
    {
    	// Null or empty input yields null, not a session with every value unset.
    	if ((params == null) || params.isEmpty()) return(null);
    	
    	Dimension frameSize = null;
    	Point frameLocation = null;
    	Boolean showMap = null;
    	
    	Integer projectId  = null;
    	Integer wellListId = null;
    	
    	try
    	{
	    	String[] tokens = params.split("\\|");  // | is a regex special character, so it must be escaped
	    	
	    	// decode the UI parameters
	    	String tok = null;
	    	// For input like "|3,7" the empty UI group yields no tokens, so all three UI values
	    	// stay null instead of parseInt failing on an empty token.
	    	String[] uiTokens = tokens[0].isEmpty() ? new String[0] : tokens[0].split(",");
	    	for (int i = 0; i < uiTokens.length; i++)
			{	
				tok = uiTokens[i];
				switch (i)
				{
					case 0:
						String[] dimensions = tok.split(" ");
						int w = Integer.parseInt(dimensions[0]);
						int h = Integer.parseInt(dimensions[1]);
						frameSize = new Dimension(w,h);
						break;
					
					case 1:
						String[] location = tok.split(" ");
						int x = Integer.parseInt(location[0]);
						int y = Integer.parseInt(location[1]);
						frameLocation = new Point(x,y);
						break;
						
					case 2:
						// Any number other than 1 decodes as hidden.
						showMap = (Integer.parseInt(tok) == 1)? true : false;
						break;
						
					default:
						break;
				}
			}
	    	
	    	// decode the selection parameters
	    	String[] selectionTokens = tokens[1].split(",");
	    	for (int i = 0; i < selectionTokens.length; i++)
			{	
				tok = selectionTokens[i];
				switch (i)
				{
					case 0:
						int projID = Integer.parseInt(tok);
						// A zero or negative id leaves the field null, so it decodes as unset.
						if (projID > 0) projectId = projID;
						break;
						
					case 1:
						int id = Integer.parseInt(tok);
						if (id > 0) wellListId = id;
						break;
						
					default:
						break;
				}
			}
    	}
    	catch (RuntimeException re)
    	{
    		// Values parsed before the exception are kept and returned below.
    		LOGGER.log(Level.WARNING, "Error decoding session [" + params +"]" ,re);
    	}
    	// finally create the object with decoded values
		return new FrameWellsSession(frameSize, frameLocation, showMap, projectId, wellListId);
    }
}
