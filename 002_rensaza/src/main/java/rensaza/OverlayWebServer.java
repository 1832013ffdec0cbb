/*
 * Runs an HTTP server on its own thread that lets a browser record taxon occurrences in the
 * current sample by clicking cells of an overlay grid. The thread accepts one connection at a
 * time. It ties itself to the first client's host address and passes each request line to
 * http_handler. That handler either streams the full page, or serves a GET for a taxon type image,
 * or acts on a POST that names a control, an abundance entry, a count or a grid cell. Control
 * toggles, the pending count, the chosen subjective abundance and the delete flag are kept in
 * fields between requests. processCellClick reads them when it edits the sample through the well
 * panel, commits to the database and posts undoable edits.
 */
package rensaza;

import com.stratadata.model3.image.ImageSet;
import com.stratadata.model3.well.analysis.Situation;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.sound.sampled.Clip;
import javax.swing.undo.UndoableEditSupport;

import rensaza.userconnect.SbugsExceptionHandler;

import model3.Overlay;
import model3.SBdb;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;

import util.ImageUtils;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Each instance owns one listening socket and serves requests one after another on its own thread;
 * close() ends that thread's loop by closing the socket.
 */
public class OverlayWebServer extends Thread
{
    private int port;
    /**
     * Host address of the first client to connect; it is only assigned while null, so a later
     * connection from any other address gets a 403.
     */
    private String clientString=null;
    /**
     * Supplies the abundance scheme, numeric or semi-quant mode, picklist totaliser and the
     * category-total option, all read afresh on each request.
     */
    FrameSamples    parent;
    JPanelWell      wellPanel;
    Overlay         overlay;
    SBdb            sbdb;

    /**
     * While true, non-empty requests get only a REFRESH PAGE message; it is cleared each time the
     * full page is written.
     */
    boolean needsRefresh = false;
    int tableTextSize;
    boolean useSounds;

    /**
     * Each label serves as both an element id in the page and the POST path its button sends, so
     * http_handler matches the request text directly against this array.
     */
    String controlLabels[] = {"Marker", "Transported", "Reworked", "Caved",
                                          "Contamination", "Questionable", "OutsideCount"};
// indices must match those in controlLabels...
    boolean controlOption [] = {false, false, false, false, false, false, false};

    /**
     * One flag per abundance-scheme entry, allocated all false each time the semi-quant bar is
     * drawn and flipped by processSemiQuantClick, so the page must be drawn before such a click
     * arrives.
     */
    boolean semiQuant[] = null;
    /**
     * Abbreviation of the last clicked abundance entry. When set, new occurrences are created with
     * it and existing ones are left unchanged by cell clicks. It is cleared whenever the page is
     * drawn in numeric mode.
     */
    String subjAbund=null;

    /**
     * Indices into controlOption and controlLabels; each value must equal the position of its
     * label.
     */
    final int MKR=0;
    final int TR=1;
    final int RW=2;
    final int CV=3;
    final int CN=4;
    final int QUESTION=5;
    final int OUTSIDECOUNT=6;


    ServerSocket serversocket=null;

    /**
     * Pending count for the next cell click, set by a POST whose path is a plain integer and reset
     * to 0 once a click completes.
     */
    int counts = 0;
    private Clip       soundClip;

    /**
     * One-shot flag: the next cell click deletes the matching occurrence instead of adding, and
     * clears the flag either way.
     */
    private boolean deleteEntry = false;
    /**
     * Set once the outside-count alert has been sent, so later clicks over the totaliser return
     * only the cell text; sample navigation clears it.
     */
    private boolean sampleTotalMessage = false;
    private boolean showImages = false;
    private boolean showTotals = false;

    /**
     * Receives the edits returned when occurrences are incremented or inserted; listeners attach
     * through getUndoSupport.
     */
    private UndoableEditSupport undoSupport = new UndoableEditSupport();

    public OverlayWebServer(int listen_port, int tableTextSize,
                            boolean useSounds, SBdb sbdb, FrameSamples parent,
                            JPanelWell wellPanel, Overlay overlay)
    {
        this.port = listen_port;
        this.tableTextSize = tableTextSize;
        this.useSounds = useSounds;
        this.sbdb = sbdb;
        this.overlay = overlay;
        this.parent = parent;
        this.wellPanel = wellPanel;
        // Starting the thread is the last step so every field is assigned before run() can read
        // it.
        start();
    }

    private void s(String message)
    {
        System.out.print(message);
    }

    void setWellPanel(JPanelWell jpanelWell)
    {
        wellPanel = jpanelWell;
    }

    public void close()
    {
        // Closing the socket makes the blocked accept() in run throw SocketException, which ends
        // the accept loop.
        if (serversocket != null)
        {
            try
            {
                s("\nClosing server socket...");
                serversocket.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void run()
    {
        try
        {
            // If binding fails the thread simply ends and serversocket stays null, so close() then
            // does nothing.
            s("Trying to bind to localhost on port " + Integer.toString(port) + "...");
            serversocket = new ServerSocket(port);
        }
        catch (Exception e)
        {
            s("\nFatal Error:" + e.getMessage());
            e.printStackTrace();
            return;
        }
        s("OK!\n");

        // Connections are handled strictly in turn on this thread, so a slow client delays every
        // other request.
        for (; ; )
        {
            try
            {
                // Wait for a request from a client
                s("\nWaiting for accept..");
                Socket connectionsocket = serversocket.accept();
                InetAddress client = connectionsocket.getInetAddress();
                // The first client seen fixes the address served from then on; later connections
                // are compared against that text.
                if (clientString == null)
                {
                    clientString= client.getHostAddress();
                }
                s("\nConnected to server.");

                // Get a communication stream associated with the socket
                BufferedReader input = new BufferedReader(new InputStreamReader(connectionsocket.getInputStream()));
                DataOutputStream output = new DataOutputStream(connectionsocket.getOutputStream());

                // we manage our particular request
                boolean rejectRequest=false;

                if(!clientString.equalsIgnoreCase(client.getHostAddress()))
                {
                    s("\nWARNING: Rejecting client request from device: "+client.getHostName());
                    rejectRequest=true;
                }

                http_handler(input, output, rejectRequest);
            }
            catch (SocketException se)
            {
                // Reached when close() shuts the socket; any other exception is logged and the
                // loop keeps accepting.
                s("\nSocket closed - exiting read loop");
                return;
            }
            catch (Exception e)
            {
                s("\nError:" + e.getMessage());
                e.printStackTrace();
            }
        }
    } // run()

    private void http_handler(BufferedReader input, DataOutputStream output, boolean rejectRequest)
    {
        // Only the request line is read; headers and body are ignored. method becomes 1 for GET or
        // 2 for POST, and stays 0 otherwise.
        String requestLine;
        int method = 0;
        String request = new String();

        //TODO
        //Should send back the client String I guess - if it differs from existing...
        //Check it is same network
        if (rejectRequest)
        {
            // A rejected client gets a 403 header and the stream is closed before the request line
            // is read.
            try
            {
                output.writeBytes(construct_http_header(403, 0));
                output.close();
                return;
            }
            catch (Exception e3)
            {
                s("error: " + e3.getMessage());
            } // if some kind of error
        }


        try
        {
            // Read the request line from the client
            if (input != null)
            {
                String line= input.readLine();
                requestLine = line;
                s("\nRequest received is: " + requestLine);

                // readLine returns null when the client closes without sending a line; nothing is
                // written back then.
                if (requestLine == null)
                {
                    return;
                }

                // only GET and POST are supported; anything else gets a 501
                if (line.startsWith("GET"))
                {
                    method = 1;
                }
                if (line.startsWith("HEAD"))
                {
                    method = 0;
                }
                if (line.startsWith("POST"))
                {
                    method = 2;
                }

                if (method == 0)
                {
                    try
                    {
                        // we don't support this method
                        output.writeBytes(construct_http_header(501, 0));
                        output.close();
                        return;
                    }
                    catch (Exception e3)
                    {
                        s("\nerror: " + e3.getMessage());
                    } // if some kind of error
                }

                // Extract the request line from requestLine
                // requestline is something like GET / HTTP/1.1 or perhaps something like GET /Theres follows...
                // we skip the first two characters i.e. the '/' char following the GET
                int start = 0;
                int end = 0;
                // Finds the first two spaces. For 'POST /r3c4 HTTP/1.1' start is 4 and end is 10,
                // so substring(6, 10) gives 'r3c4'. For 'GET / HTTP/1.1' start is 3 and end is 5,
                // which gives an empty string.
                for (int index = 0; index < requestLine.length(); index++)
                {
                    if (requestLine.charAt(index) == ' ' && start != 0)
                    {
                        end = index;
                        break;
                    }
                    if (requestLine.charAt(index) == ' ' && start == 0)
                    {
                        start = index;
                    }
                }
                // With fewer than two spaces end stays 0 and substring throws; the catch below
                // logs it, request stays empty and the full page is served.
                request = requestLine.substring(start + 2, end);
            }
        }
        catch (Exception e)
        {
            s("\nException in httphandler: " + e.toString());
            e.printStackTrace();
        }
        try
        {
            // empty request means we write out all the fields from our associated well, sample, if any
            // NB must give the front end details of which controls are currently selected,
            // ask for any updated display of count, append etc, which samples etc
            if (request == null || request.isEmpty() || request.equals("?"))
            {
                // File type 4 falls to the default branch of construct_http_header, giving
                // text/html.
                output.writeBytes(construct_http_header(200, 4));
                //copy the html header data

                InputStream headerFile = getClass().getResourceAsStream("/resources/html/OverlayHeader.html");

                int b;
                while ((b = headerFile.read()) != -1)
                {
                    output.write(b);
                }
                headerFile.close();
                writeOverlayHTML(output);
                output.writeBytes("</html>");
                needsRefresh = false;
                output.close();
                return;
            }

            s("\nClient requested:" + request + "\n");

            if (!needsRefresh)
            {
                switch (method)
                {

                    // GET means we are asking for a page, unknown until now.
                    // So we deal with it and return the required data as a stream
                    //
                    case 1:  //// * * * * GET type request * * * *
                        // only check for typeimage
                        if (request.endsWith(".jpg"))
                        {
                            // The text before the dot is a species id, so '1234.jpg' gives 1234. A
                            // non-numeric prefix throws to the outer catch. A non-positive id or
                            // one with no type image set gets no header or body before the stream
                            // is closed.
                            int specID = Integer.parseInt(request.substring(0, request.indexOf('.')));
                            if (specID > 0)
                            {
                                int typeImageSetID = sbdb.getTaxonImageService().getTypeImageSetID(specID);
                                if (typeImageSetID > 0)
                                {
                                    s("Writing image");
                                    // The first image of the set is fetched at 35 by 35 to fit as
                                    // a cell background, converted to a BufferedImage and written
                                    // as JPEG straight onto the socket.
                                    ImageSet imageSet = new ImageSet(typeImageSetID);
                                    // should cache this image for quicker service...
                                    Image image = imageSet.getFirstImage(sbdb.getImageRecordService(),
                                                                         sbdb.getImageLoader(),
                                                                         new Dimension(35, 35));
                                    BufferedImage bi = ImageUtils.convertImageToBufferedImage(image);
                                    output.writeBytes(construct_http_header(200, 1));
                                    if (!ImageIO.write(bi, "jpg", output))
                                    {
                                        throw new SBException("Error writing image");
                                    }
                                    s("Written image");
                                }
                            }
                        }
                        break;

                    case 2:  //// * * * * POST request * * * *
                        //Most of these are just control messages with the form 'BLAH/n...
                        //sometimes we are asking for the content at a rc location i.e. "r3c4"
                        s("\nWriting post request to server");
                        // Every POST reply starts with a text/html 200 header before the path is
                        // examined, so branches that write nothing still return an empty body.
                        output.writeBytes(construct_http_header(200, 5));
                        s("\nWritten header");
                        if (request.equals("NextSmpdtl"))
                        {
                            // Moving to another sample clears the outside-count alert so it can
                            // fire again there; an SBException message from the well panel becomes
                            // the reply text.
                            s("\nNext sample requested");
                            if (wellPanel != null)
                            {
                                try
                                {
                                    wellPanel.nextOcc(true);
                                    sampleTotalMessage = false;
                                    output.writeBytes("OK");
                                }
                                catch (SBException ex)
                                {
                                    output.writeBytes(ex.getMessage());
                                }
                            }
                        }
                        else if (request.equals("PreviousSmpdtl"))
                        {
                            s("\nPrevious sample requested");
                            if (wellPanel != null)
                            {
                                try
                                {
                                    wellPanel.nextOcc(false);
                                    sampleTotalMessage = false;
                                    output.writeBytes("OK");
                                }
                                catch (SBException ex)
                                {
                                    output.writeBytes(ex.getMessage());
                                }
                            }
                        }
                        else if (request.equals("DeleteEntry"))
                        {
                            // These three only change state and send an empty reply; their effect
                            // shows on the next cell reply or full page.
                            deleteEntry = true;
                        }
                        else if (request.equals("ToggleImages"))
                        {
                            showImages = !showImages;
                        }
                        else if (request.equals("ToggleTotals"))
                        {
                            showTotals = !showTotals;
                        }
                        else
                        {
                            // try and pick out controls for abundance...

                            boolean wasAbn = false;
                            // Matching order is abundance entries, then control labels, then an
                            // integer count, then a cell id; the first match ends the handling.
                            AbundanceScheme abnScheme = parent.getAbnScheme();
                            // Abundance entries are matched only in semi-quant mode, using the
                            // underscore form that is also written into the page ids.
                            if (!parent.isNumeric() && abnScheme != null)
                            {
                                for (int i=0; i<abnScheme.getEntryCount(); i++)
                                {
                                    if(request.equals(getEntryName(abnScheme,i)))
                                    {
                                        // The chosen abbreviation is kept for later cell clicks;
                                        // the reply is the bold entry name, which the page script
                                        // puts back into the clicked element.
                                        subjAbund = abnScheme.getEntry(i).abr();
                                        output.writeBytes(processSemiQuantClick(getEntryName(abnScheme,i), i));
                                        wasAbn=true;
                                        break;
                                    }
                                }
                            }

                            if (wasAbn)
                            {
                                break;
                            }

                            boolean wasControl = false;

                            for (int i=0; i<controlLabels.length; i++)
                            {
                              // A control click flips that option and returns its label coloured
                              // by the new state.
                              if (request.equals(controlLabels[i]))
                              {
                                  output.writeBytes(processControlClick(request, i));
                                  wasControl = true;
                                  break;
                              }
                            }
                            if (wasControl)
                            {
                                break;
                            }

                            try
                            {
                                // could try conversion - if result of conversion,
                                // bump count, and send back the cell content
                                counts = Integer.parseInt(request);
                                break;
                            }
                            catch (NumberFormatException e)
                            {
                                // Anything else is treated as a cell id like 'r3c4', but only when
                                // a sample is selected; otherwise the reply stays empty.
                                if (wellPanel != null && wellPanel.getSmpdtl() != null)
                                {
                                    output.writeBytes(processCellClick(request));
                                    s("\nWritten cell content");
                                }
                            }
                        }
                        break;
                }
            }
            else
            {
                // While a refresh is pending no request is acted on; the client is only told to
                // reload the page.
                s("\nREFRESH REQUIRED");
                output.writeBytes(construct_http_header(200, 5));
                output.writeBytes("<font color=\"red\">REFRESH PAGE</font>");
            }
            output.close();
        }
        catch (Exception e)
        {
            // Failures are reported through StackError as well as to the console.
            StackError.showStackError(e.toString(), e);
            s("\nError in request body: " + e.toString());
            e.printStackTrace();
        }
    }

    private String construct_http_header(int return_code, int file_type)
    {
        // Builds the status line plus fixed headers. An unknown return code leaves nothing after
        // 'HTTP/1.1 '. File type 0 adds no Content-Type, 1 JPEG, 2 GIF, 3 zip, and any other value
        // text/html. Callers pass 4 and 5 to get text/html.
        String s = "HTTP/1.1 ";

        switch (return_code)
        {
            case 200:
                s += "200 OK";
                break;
            case 400:
                s += "400 Bad Request";
                break;
            case 403:
                s += "403 Connection rejected. There is already a connection to this overlay server.";
                break;
            case 404:
                s += "404 Not Found";
                break;
            case 500:
                s += "500 Internal Server Error";
                break;
            case 501:
                s += "501 Not Implemented";
                break;
            default:
                break;
        }

        s += "\r\n";
        s +="Access-Control-Allow-Origin: *\r\n";
        s +="Cache-Control: no-cache\r\n";
        s += "Connection: close\r\n"; //we can't handle persistent connections
        s += "Server: StrataBugsOverlay v0\r\n";

        switch (file_type)
        {
            case 0: break;
            case 1: s += "Content-Type: image/jpeg\r\n"; break;
            case 2: s += "Content-Type: image/gif\r\n"; break;
            case 3: s += "Content-Type: application/x-zip-compressed\r\n"; break;
            default:
                s += "Content-Type: text/html\r\n";
                break;
        }
        s += "\r\n";
        return s;
    }

    // given a connection to a client site, form the HTML
    // for the webpage (see also OverlayHeader.html)
    private void writeOverlayHTML(DataOutputStream output) throws IOException, SQLException, SBException
    {

        // Output begins inside the script element left open by the header resource, since this
        // method closes </script> and </head> itself. Each handler posts the element's id as the
        // path and puts the reply into that element, which is why ids and POST paths must be the
        // same text.
        output.writeBytes("$(document).ready(function(){");

        // set up listeners for the many buttons
        for (int i=0; i<controlLabels.length; i++)
        {
            String strg = "$('#" + controlLabels[i]
                    +"').click(function() {$.post('"
                    + controlLabels[i] + "', function(data) {$('#"
                    + controlLabels[i] + "').html(data);});})\n";
            output.writeBytes(strg);
        }

        AbundanceScheme abnScheme = parent.getAbnScheme();
        if(!parent.isNumeric() && abnScheme != null)
        {
            // The same wiring for abundance entries, only in semi-quant mode, so a numeric page
            // never posts entry names.
            for (int i=0; i<abnScheme.getEntryCount(); i++)
            {
                String strg = "$('#" + getEntryName(abnScheme, i)
                        + "').click(function() {$.post('"
                        + getEntryName(abnScheme, i) + "', function(data) {$('#"
                        + getEntryName(abnScheme, i) + "').html(data);});})\n ";
                output.writeBytes(strg );
            }
        }

        output.writeBytes("\n});");
        output.writeBytes("</script>");

        output.writeBytes("</head><body>");
        output.writeBytes("<h3>" + overlay.getName() + "</h3>");
        output.writeBytes("<table>");

        for (int row = 0; row<overlay.getRows(); row++)
        {
            output.writeBytes("<tr>");

            for (int col = 0; col<overlay.getCols(); col++)
            {
                output.writeBytes("<td");

                // Only cells with a positive species id become clickable, with id 'r<row>c<col>',
                // the form processCellClick parses; other cells are empty tds.
                if(overlay.getSpecID(row, col) > 0)
                {
                    //Set the id and class of the Cell to r*c* and taxon-button

                    String id = "r" + row + "c" + col;
                    if (showImages)
                    {
                        if (sbdb.getTaxonImageService().hasTypeImage(overlay.getTaxon(row, col).getSpecID()))
                        {
                            // The background URL '<specID>.jpg' is served by the GET branch of
                            // http_handler.
                            output.writeBytes(" style=\"background:url('" + overlay.getTaxon(row, col).getSpecID() + ".jpg') no-repeat;\"");
                        }
                    }
                    output.writeBytes(" class=\"taxon-button\" id='" + id +"'>"
                              +getCellContents(overlay.getTaxon(row, col)));
                }
                else
                {
                    output.writeBytes(">");
                }
                output.writeBytes("</td>");
            }
            output.writeBytes("</tr>");
        }

        output.writeBytes("</table>");



         // Numeric mode drops any chosen subjective abundance so cell clicks add counts.
         // Semi-quant mode draws the abundance bar, which also resets the semiQuant flags.
         if (parent.isNumeric())
        {
            // a field for the number of counts to add
            output.writeBytes("<br><form>Add count :<input type='number' id='countsField' onchange='counts()' onclick=\"this.value='';\"></form>");
            subjAbund=null;
        }
        else if (abnScheme != null)
        {
            // a semi-quant control bar
            writeSemiQuantTable(output, parent.getAbnScheme());
        }

        // a control bar for all the buttons
        output.writeBytes("<button onclick='deleteEntry()'>Delete Entry</button><br>");
        writeControlBarTable(output);
        // another control bar for refresh and sample selection
        output.writeBytes("<button onclick='refresh()'>Refresh</button>");
        output.writeBytes("<button onclick='next(\"PreviousSmpdtl\")'>Previous Sample</button>");
        output.writeBytes("<button onclick='next(\"NextSmpdtl\")'>Next Sample</button>");

        output.writeBytes("<br><button onclick='toggleImages()'>Toggle Images</button>");
        output.writeBytes("<button onclick='toggleTotals()'>Toggle Totals</button>");

        // details of well, sample, and it's current contents;
        if (wellPanel.getWell() != null)
        {
            // wellPanel must be non-null here, since it is dereferenced without a check; the title
            // is written only when a well is open.
            output.writeBytes("<title>StrataBugs Input: " + wellPanel.getWell().getWellName());
            if (wellPanel.getSmpdtl() != null)
            {
                output.writeBytes(", " + wellPanel.getSmpdtl().getSample().toString());
            }
            output.writeBytes("</title>");

            if (wellPanel.getSmpdtl() != null)
            {
                output.writeBytes("<h3>Sample contents: " + wellPanel.getWell().getWellName() +" "
                        + wellPanel.getSmpdtl().getSample().toString() + " " + wellPanel.getSmpdtl().getAnalystAbr()+ "</h3><br>");

                // A barren sample shows only a heading, with no occurrence rows or totals.
                if (wellPanel.getSmpdtl().getBarren())
                {
                    output.writeBytes("<h3>Barren</h3><br>");
                } else
                {
                    output.writeBytes("<table>");
                    List<TaxonOcc> occs = wellPanel.getSmpdtl().getOccurSorted(Smpdtl.SortOrder.SORT_GENUS);

                    // map from category strings to integer counts
                    HashMap<String, Integer> totalLabels = new HashMap<>();
                    AbundanceScheme scheme = null;
                    try
                    {
                        // The sample header's abundance scheme converts subjective abundances into
                        // counts. If the lookup throws, scheme stays null and occurrences with a
                        // zero count add nothing.
                        scheme = sbdb.getAbundanceSchemeService().findAbundanceScheme(wellPanel.getSmpdtl().getHeader().getAbnSchID()).orElse(null);
                    }
                    catch (RuntimeException sql)
                    {
                        SbugsExceptionHandler.showStackError("Error setting total labels", sql);
                    }

                    for (TaxonOcc occ : occs)
                    {
                        output.writeBytes("<tr>");
                        output.writeBytes("<td>" + occ.getTaxon().getCatMnem() + "</td>");
                        output.writeBytes("<td>" + occ.getTaxon().toString(false, false) + "</td>");
                        output.writeBytes("<td>" + occ.toAbnString() + "</td>");
                        output.writeBytes("</tr>");
                        // Optionally exclude anything marked as reworked or caved
                        // from the displayed category totals
                        if (parent.getTotExRwCv() && (occ.getCaved() || occ.getReworked()))
                        {
                            // our String holder will just not be incremented in this case
                            continue;
                        }
                        // Per-category sums: a zero count takes the scheme's count for the
                        // occurrence's subjective abundance, and only positive results are added.
                        // For example, 'F' occurrences with counts 3 and 0, the second mapping to
                        // 5, give F 8.
                        String mnem = occ.getTaxon().getCatMnem();
                        int count = occ.getTotalCount();
                        if (count == 0 && scheme != null)
                        {
                            count += scheme.getCountBySubjAbund(occ.getSubAbund());
                        }
                        if (count > 0)
                        {
                            if (totalLabels.get(mnem) != null)
                            {
                                count += totalLabels.get(mnem).intValue();
                            }
                            totalLabels.put(mnem, Integer.valueOf(count));
                        }
                    }
                    output.writeBytes("</table>");

                    // write out the section for category totals - may seem sort of unnecessary?
                    output.writeBytes("<h4>Category Totals (excl. Cv & Rw)</h4><br>");
                    output.writeBytes("<table>");
                    // HashMap iteration order is unspecified, so category rows may appear in any
                    // order.
                    for (Map.Entry<String, Integer> s : totalLabels.entrySet())
                    {
                        output.writeBytes("<tr>");
                        output.writeBytes("<td>" + s.getKey() + "</td>");
                        output.writeBytes("<td>" + String.valueOf(s.getValue()) + "</td>");
                        output.writeBytes("</tr>");
                    }
                    output.writeBytes("</table>");
                }
            }
        }
        output.writeBytes("</body>");
    }

    // toggle state of the clicked pseudo-button
    // and update the label
    private String processControlClick(String request, int controlIndex)
    {
        s("\nIn process control click: request is: " + request);
        // The colour returned mirrors the new flag value, so the page shows whether the option is
        // now on (red) or off (black).
        if(controlOption[controlIndex])
            controlOption[controlIndex] = false;
        else
            controlOption[controlIndex] = true;

        String contents = "<font color='"
              +(controlOption[controlIndex] ?  "red" : "black")
              +"'><b>" +request +"</b></font>";

        return contents;
    }

    private String processSemiQuantClick(String request, int index)
    {
        s("\nIn process semi-quant click: request is: " + request);
        // semiQuant must already be allocated with at least index+1 entries, which holds only
        // after the semi-quant bar has been drawn; otherwise the outer catch logs the error and
        // the body stays empty.
        semiQuant[index] = !semiQuant[index];
              String contents = "<font >"

              + "<b>" +request +"</b></font>";

        return contents;
    }

    private String processCellClick(String request)
    {
        // Applies one click on a grid cell to the current sample. It finds the occurrence matching
        // taxon, situation and question flag, then deletes, increments or inserts it. It then
        // commits, notifies observers and returns the refreshed cell text.
        try
        {
            int row, col;

            // extract row r and column c value from the request string
            row = Integer.parseInt(request.substring(1, request.indexOf('c')));
            col = Integer.parseInt(request.substring(request.indexOf('c') + 1));

            System.out.println("\nRow: " + row + " Column: " + col);

            Taxon taxon = overlay.getTaxon(row, col);
            Smpdtl smpdtl = wellPanel.getSmpdtl();
            int total = smpdtl.getTotalCount();
            // Later flags override earlier ones, so the precedence is CN, CV, RW, TR, else INSITU;
            // with TR and CV both on, the situation is CV.
            Situation situation = controlOption[TR] ? Situation.TR : Situation.INSITU;
            situation = controlOption[RW] ? Situation.RW : situation;
            situation = controlOption[CV] ? Situation.CV : situation;
            situation = controlOption[CN] ? Situation.CN : situation;

            // The question flag selects '?' or 'P' for the lookup; null means the sample has no
            // such occurrence yet.
            TaxonOcc occ = smpdtl.getFss(taxon, situation,
                                         controlOption[QUESTION] ? '?' : 'P',
                                         0);

            // Delete with no match clears the flag and returns without committing; a match is
            // deleted and continues to the commit below.
            if (deleteEntry)
            {
                if (occ == null)
                {
                    deleteEntry = false;
                    return getCellContents(taxon);
                }

                smpdtl.deleteOcc(wellPanel.getWell().getWellID(), occ);
            }
            else
            {
                int totaliser = parent.getPicklistTotaliser();

                if (parent.isNumeric())
                {
                    // counts is kept, or raised from 0 to 1, only when Outside Count is off and
                    // the sample is under the totaliser or no totaliser is set (<= 0). Otherwise
                    // it becomes 0. With a totaliser of 300 and counts 0, a total of 299 gives 1
                    // and a total of 300 gives 0.
                    if (!controlOption[OUTSIDECOUNT] && (totaliser <= 0 || total < totaliser))
                    {
                        if (counts == 0)
                        {
                            counts = 1;
                        }
                    }
                    else
                    {
                        // over the picklist totaliser, do nothing until the "Outside Count" button is pushed again
                        counts = 0;
                    }
                }

                // An existing occurrence is incremented only when no subjective abundance is
                // chosen, and the edit from incrementOcc is recorded for undo.
                if (occ != null && subjAbund == null)
                {
                    // occurrence of this taxon exists...

                    // check against the picklist totaliser
                    if (totaliser > 0 && total >= totaliser)
                    {
                        parent.getToolkit().beep();
                        if (!sampleTotalMessage)
                        {
                            sampleTotalMessage = true;
                            s("Sending outside count alert");
                            return getCellContents(taxon) + "<br><font strong color=\"red\">Outside count reached</font>";
                        }
                        else
                        {
                            // can't increment
                            return getCellContents(taxon);
                        }
                    }
                    else
                    {
                        undoSupport.postEdit(smpdtl.incrementOcc(wellPanel.getWell().getWellID(),
                                                                 wellPanel.getSmpdtl().getSample().getSampID(),
                                                                 occ, 2, counts, true));
                    }
                }
                else  if (occ != null)
                {
                    // With a subjective abundance chosen, an existing occurrence is left unchanged
                    // and counts is not reset.
                    return getCellContents(taxon);
                }
                else {
                    // A new occurrence takes the pending count, any chosen subjective abundance
                    // and the Marker flag; the inserted occurrence is kept so it can be selected
                    // below.
                    TaxonOcc.Builder builder = new TaxonOcc.Builder(sbdb, taxon, situation,
                                                                    controlOption[QUESTION], 0);
                    builder.count(counts).subjAbund(subjAbund).marker(controlOption[MKR]);

                    Smpdtl.OccAddDelete edit = smpdtl.insertOccurrence(builder, wellPanel.getWell().getWellID());
                    undoSupport.postEdit(edit);
                    occ = edit.getOccurrence();
                }
            }

            // play a sound if allowed to
            if (useSounds)
            {
                playSound();
            }

            // reset counts etc
            deleteEntry = false;
            counts = 0;

            // The commit follows a successful edit; any exception from here back to the lookup
            // reaches the rollback below.
            sbdb.commit();

            // Observers of the sample are notified and the touched occurrence is selected in the
            // parent's well panel.
            smpdtl.notifyObservers();
            parent.getWellPanel().setSelectedTaxonOcc(occ);
            return getCellContents(taxon);
        }
        catch (NumberFormatException ne)
        {
            ne.printStackTrace();
            // A malformed cell id ends up here; its text replaces the cell contents and no
            // rollback is made.
            return "Bad request: " + request;
        }
        catch (Exception ex)
        {
            sbdb.doRollback();
            ex.printStackTrace();
            return "Error: " + ex.toString();
        }
    }


    private void playSound()
    {
        // The returned clip is stored and handed back on the next call.
        soundClip = SB.playSound(parent, soundClip,
                                 "/resources/wav/Swat.wav",
                                 "win.sound.exclamation");
    }


    private String getCellContents(Taxon taxon)
    {
        // Starts from the taxon name. When the current sample has a matching occurrence, the
        // abundance is appended in blue and, if totals are on, the category and overall totals.
        String retString = taxon.toString(false, false);
        Smpdtl dtl;

        if ((dtl = wellPanel.getSmpdtl()) != null)
        {
            //create and append supplementary info: abundance letter, categor totals, and more...
            Situation situation =
                    controlOption[RW] ?
                        Situation.RW :
                    controlOption[CV] ?
                        Situation.CV :
                    Situation.INSITU;
            TaxonOcc occ = dtl.getFss(taxon, situation,
                                      controlOption[QUESTION] ? '?' : 'P',
                                      0);
            // extract abundance string for display
            if (occ != null)
            {
                //Abundance
                retString += "<br><font strong color=\"blue\">"
                        + occ.toAbnString() + "</font>";
                if (showTotals)
                {
                    int nCat = 0;
                    int nTot = 0;
                    // Totals sum derived counts, computed without a scheme, over every occurrence
                    // in the sample; nCat keeps those whose category mnemonic equals this taxon's,
                    // ignoring case.
                    for (TaxonOcc o : dtl.getOccurUnsorted())
                    {
                        int c = o.getDerivedCount((AbundanceScheme) null);
                        nTot += c;
                        if (o.getTaxon().getCatMnem().equalsIgnoreCase(occ.getTaxon().getCatMnem()))
                        {
                            nCat += c;
                        }
                    }
                    if (nCat > 0)
                    {
                        // want this important number to have the category colour
                        Color colour = Color.red;
                        try
                        {
                            colour = sbdb.getCategory(occ.getTaxon().getCatMnem()).getColour();
                        }
                        catch (SQLException ex)
                        {
                            ex.printStackTrace();
                        }
                        retString += "<font strong color=\"";
                        // getRGB puts alpha in the top byte, so an opaque colour gives eight hex
                        // digits and dropping two leaves #RRGGBB; red gives 'ffff0000', then
                        // '#ff0000'.
                        retString += "#" + Integer.toHexString(colour.getRGB()).substring(2);
                        retString += "\">  " + occ.getTaxon().getCatMnem() + ":"
                                + nCat +"</font>";
                    }
                    if (nTot > 0)
                    {
                        retString += "<font strong color=\"black\">  Tot:"
                                + nTot +"</font>";
                    }
                }
            }

        }

        return retString;
    }

    private void writeControlBarTable(DataOutputStream output) throws IOException
    {
        output.writeBytes("<br><table cellpadding='8' bgcolor='#DCFFFF'><tr>");
        // Width is an integer percent, 100/7 = 14 for seven labels. Cells use the labels as ids so
        // the ready handlers attach to them, and their colours show which options are on after a
        // reload.
        int width = 100 / controlLabels.length;
        for (int i=0; i<controlLabels.length; i++)
        {
            output.writeBytes("<td width=" + width + "%" + " id=" + controlLabels[i]
                                      + "><font color='"
                                      + (controlOption[i] ? "red" : "black")
                                      + "'><b>" + controlLabels[i] + "</b></td>");
        }
        output.writeBytes("</tr></table><br>");
    }

    private void writeSemiQuantTable(DataOutputStream output, AbundanceScheme abnScheme) throws IOException
    {
        output.writeBytes("<br><table cellpadding='8' bgcolor='#FFFFBB'><tr>");
        // Allocating semiQuant here sets every entry back to false on each page draw, so all
        // entries render black.
        int width = 100 / abnScheme.getEntryCount();
        semiQuant = new boolean[abnScheme.getEntryCount()];
        for (int i=0; i<abnScheme.getEntryCount(); i++)
        {
            output.writeBytes("<td width=" + width + "%" + " id=" + getEntryName(abnScheme,i)
                                      + "><font color='"
                                      + (semiQuant[i] ? "red" : "black")
                                      + "'><b>" + getEntryName(abnScheme,i) + "</b></td>");
        }
        output.writeBytes("</tr></table><br>");

    }

    private String getEntryName(AbundanceScheme abnScheme, int i)
    {
        // Spaces become underscores so the name works as an element id and as the POST path;
        // http_handler compares requests against this same form.
        return abnScheme.getEntry(i).entryName().replaceAll(" ", "_");
    }

    /**
     * Exposes the undo support so listeners can receive the edits posted by cell clicks.
     */
    UndoableEditSupport getUndoSupport()
    {
        return undoSupport;
    }

}
