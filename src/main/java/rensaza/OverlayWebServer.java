/*
 * Runs a small HTTP server on its own thread so that one browser page can record taxon occurrences
 * into the sample shown in a well panel. The constructor starts the thread, and run binds the port
 * and handles one connection at a time. After the first client connects, any other address gets a
 * 403. http_handler reads the request line: an empty path returns the page built from the overlay
 * grid, a GET for a ".jpg" name returns a taxon thumbnail, and POST paths step samples, set
 * options or counts, or click a grid cell. Fields such as controlOption, counts, subjAbund and
 * deleteEntry carry state from one POST to the next, so a posted count or option affects the
 * following cell click.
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

public class OverlayWebServer extends Thread{

  /**
   * Bound only when run starts, not in the constructor.
   */
  private int port;
  /**
   * Host address of the first client to connect; it is assigned only while null, so it stays fixed
   * for the life of this server.
   */
  private String clientString = null;
  FrameSamples parent;
  JPanelWell wellPanel;
  Overlay overlay;
  SBdb sbdb;
  /**
   * While true, every request except the main page is answered only with a REFRESH PAGE message;
   * serving the main page clears it.
   */
  boolean needsRefresh = false;
  int tableTextSize;
  boolean useSounds;
  
  /**
   * Each label is used as a POST path, an HTML element id and button text, and controlOption is
   * parallel to it by index, so the order must match the index constants below.
   */
  String[] controlLabels = {"Marker","Caved","Reworked","Questionable","OutsideCount"};
  boolean[] controlOption = {false,false,false,false,false};
  /**
   * Abbreviation of the chosen abundance entry, null until chosen; writing the main page resets it
   * to the scheme's first entry.
   */
  String subjAbund = null;
  // values (indexes) in controlLabels above for reference
  final int MKR = 0;
  final int CV = 1;
  final int RW = 2;
  final int QUESTION = 3;
  final int OUTSIDECOUNT = 4;

  ServerSocket serversocket = null;
  /**
   * Amount applied by the next cell click; a numeric POST sets it and a completed click resets it
   * to 0.
   */
  int counts = 0;
  /**
   * Kept between calls so the clip returned by one playSound call is passed into the next.
   */
  private Clip soundClip;

  /**
   * Armed by a DeleteEntry POST and cleared by the next cell click, whatever that click does.
   */
  private boolean deleteEntry = false;
  /**
   * Ensures the outside-count alert text is sent only once until the sample changes.
   */
  private boolean sampleTotalMessage = false;
  private boolean showImages = false;
  private boolean showTotals = false;
  
  /**
   * Increments and inserts made by cell clicks post their edits here so that listeners registered
   * through getUndoSupport can undo them.
   */
  private UndoableEditSupport undoSupport = new UndoableEditSupport();

  /**
   * All fields are assigned before start(), so the new thread sees them set when run begins.
   */
  public OverlayWebServer(int listen_port, int tableTextSize, boolean useSounds, SBdb sbdb, FrameSamples parent, JPanelWell wellPanel, Overlay overlay) { 
    port = listen_port; 
    this.tableTextSize = tableTextSize;
    this.useSounds = useSounds;
    this.sbdb = sbdb;
    this.overlay = overlay;
    this.parent = parent;
    this.wellPanel = wellPanel;
    start();
  }
  
  /**
   * Prints with no line break, so callers put their own "\n" at the front.
   */
  private void log(String text) {
    System.out.print(text);
  }
  
  /**
   * Later requests use the new panel, because every handler reads this field when it runs.
   */
  void setWellPanel(JPanelWell jpanelWell) {
    this.wellPanel = jpanelWell;
  }
  
  /**
   * Closing the socket makes the blocked accept in run throw SocketException, which ends the
   * thread.
   */
  public void close() {
    if (serversocket != null) {
      try {
        log("\nClosing server socket...");
        serversocket.close();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  public void run() {
    
    try{
      // If binding fails, the thread ends at once and never retries.
      log("Trying to bind to localhost on port " + Integer.toString(port) + "...");
      serversocket = new ServerSocket(port);
    } catch (Exception e) {
      log("\nFatal Error:" + e.getMessage());
      e.printStackTrace();
      return;
    }
    log("OK!\n");
    
    // Connections are served one after another, and the next accept happens only after
    // http_handler returns.
    while (true) {

      try {
      
        /* start listening for connections */
        log("\nWaiting for accept..");
        Socket connectionsocket = serversocket.accept();
      
        /* we have got a connection */
        InetAddress client = connectionsocket.getInetAddress();
      
        // the first client to connect becomes the only accepted client
        if (clientString == null)
          clientString = client.getHostAddress();

        log("\nConnected to server.");
        /* read input data */
        BufferedReader input = new BufferedReader(new InputStreamReader(connectionsocket.getInputStream()));

        /* prepare the outputstream */
        DataOutputStream output = new DataOutputStream(connectionsocket.getOutputStream());
      
        boolean rejectRequest = false;
        
        // reject all client requests unless from original client
        if (!clientString.equalsIgnoreCase(client.getHostAddress())) {
          log("\nWARNING: Rejecting client request from device: " + client.getHostName());
          
          rejectRequest = true;
        }
        
        http_handler(input, output, rejectRequest);
      } catch (SocketException se) { // socket closed by close()
        log("\nSocket closed - exiting read loop");
        return; // Exit the loop to end the thread
      } catch (Exception e) {
        log("\nError:" + e.getMessage());
        e.printStackTrace();
      }
    }
  }

  /**
   * method is 0 for HEAD or any unrecognised verb, 1 for GET and 2 for POST; since it starts at 0,
   * everything other than GET and POST gets a 501.
   */
  private void http_handler(BufferedReader input, DataOutputStream output, boolean rejectRequest) {
    int method = 0;
    String request = new String();

    try {
      
      // if rejectRequest write code 403 and close (ignore this request)
      if (rejectRequest) {
        try {
          output.writeBytes(construct_http_header(403, 0));
          output.close();
          return;
        } catch (Exception ex) {
          log("error: " + ex.getMessage());
        }
      }

      if (input != null) {
        /* read the first line - should usually be actual request */
        String requestLine = input.readLine();
        /*Just print the HTTP-request */
        log("\nRequest received is: " + requestLine);

        // A null line means the client closed the stream before sending a request.
        if (requestLine == null)
          return;

        String line = requestLine;
        if (line.startsWith("GET"))
          method = 1;
        if (line.startsWith("HEAD"))
          method = 0;
        if (line.startsWith("POST"))
          method = 2;

        if (method == 0) {
          try {
            output.writeBytes(construct_http_header(501, 0));
            output.close();
            return;
          } catch (Exception ex) {
            log("\nerror: " + ex.getMessage());
          }
        }

        // extract the name of the requested file
        int start = 0;
        int end = 0;
        for (int pos = 0; pos < requestLine.length(); pos++) {
          if (requestLine.charAt(pos) == ' ' && start != 0) {
            end = pos;
            break;
          }
          if (requestLine.charAt(pos) == ' ' && start == 0) {
            start = pos;
          }
        }
        // If the line has no second space, end stays 0 and substring throws; the catch below
        // leaves request empty, so the main page is served.
        request = requestLine.substring(start + 2, end);
      }
    } catch (Exception e) {
      log("\nException in httphandler: " + e.toString());
      e.printStackTrace();
    }
    
    try {
      // if no request then return main page - overlayHeader resource html
      if ((request == null) || (request.isEmpty()) || (request.equals("?"))) {
        // File type 4 falls to the default text/html header.
        output.writeBytes(construct_http_header(200, 4));

        // Read in and write out overlay header html
        InputStream headerFile = this.getClass().getResourceAsStream("/resources/html/OverlayHeader.html");
        int b;

        while ((b = headerFile.read()) != -1) {
          output.write(b);
        }
        headerFile.close();
        
        writeOverlayHTML(output);

        output.writeBytes("</html>");
        
        needsRefresh = false;
        output.close();
        
        return;
      }

      log("\nClient requested:" + request + "\n");

      // If a refresh is needed then ask the page to be refreshed
      if (needsRefresh) {
        log("\nREFRESH REQUIRED");
        output.writeBytes(construct_http_header(200, 5)); // Send web server header information
        
        String refreshString = "<font color=\"red\">REFRESH PAGE</font>";
        
        output.writeBytes(refreshString);
      } 
      // Else not time for refresh so proceed with normal request handler
      else {

        switch (method) {
          case 1: // GET
            // Only ".jpg" names are served; any other GET path gets nothing before the stream is
            // closed. "1234.jpg" gives specID 1234, and a non-numeric name throws into the catch
            // at the end.
            if (request.endsWith(".jpg")) {
              int specID = Integer.parseInt(request.substring(0, request.indexOf('.')));
              if (specID > 0) {
                int typeImageSetID;
                // If the taxon has no type image set, no header or body is written.
                if ((typeImageSetID = sbdb.getTaxonImageService().getTypeImageSetID(specID)) > 0) {
                  log("Writing image");
                  ImageSet imageSet = new ImageSet(typeImageSetID);
                  Image image = imageSet.getFirstImage(sbdb.getImageRecordService(), sbdb.getImageLoader(), new Dimension(35, 35));
                  BufferedImage bi = ImageUtils.convertImageToBufferedImage(image);
                  output.writeBytes(construct_http_header(200, 1));
                  if (!ImageIO.write(bi, "jpg", output)) {
                    throw new SBException("Error writing image");
                  }
                  log("Written image");
                }
              }
            }
            break;

          case 2: // Post
            log("\nWriting post request to server");
            // Every POST gets a 200 HTML header first, so each branch writes only body text; the
            // toggles, DeleteEntry and numeric counts write no body at all.
            output.writeBytes(construct_http_header(200, 5)); // Send web server header information
            log("\nWritten header");
            if (request.equals("NextSmpdtl")) {
              log("\nNext sample requested");
              if (wellPanel != null) {
                try {
                  // true steps forward and false steps back; clearing sampleTotalMessage lets the
                  // outside-count alert show again for the new sample.
                  wellPanel.nextOcc(true);
                  sampleTotalMessage = false;
                  output.writeBytes("OK");
                } catch (SBException ex) {
                  output.writeBytes(ex.getMessage());
                }
              }
            } else if (request.equals("PreviousSmpdtl")) {
              log("\nPrevious sample requested");
              if (wellPanel != null) {
                try {
                  wellPanel.nextOcc(false);
                  sampleTotalMessage = false;
                  output.writeBytes("OK");
                } catch (SBException ex) {
                  output.writeBytes(ex.getMessage());
                }
              }
            } else if (request.equals("DeleteEntry")) {
              this.deleteEntry = true;
            } else if (request.equals("ToggleImages")) {
              // Affects only the next full page, which adds background images to the cells.
              this.showImages = !this.showImages;
              
            } else if (request.equals("ToggleTotals")) {
              // Affects the cell text returned by later clicks, through getCellContents.
              this.showTotals = !this.showTotals;

            } else {
              // In numeric mode abundance choices are refused. Otherwise the path must match
              // "ABN-" plus a scheme abbreviation; an unmatched ABN- path falls through to the
              // control and cell checks.
              if (request.startsWith("ABN-")) {
                boolean wasAbn = false;
                if (parent.isNumeric()) {
                  output.writeBytes("Press refresh");
                  break;
                }
                AbundanceScheme abnScheme = this.parent.getAbnScheme();
                if (abnScheme != null) {
                  for (int i = 0; i < abnScheme.getEntryCount(); i++) {
                    if (request.equals("ABN-" + abnScheme.getEntry(i).abr())) {
                      this.subjAbund = abnScheme.getEntry(i).abr();
                      wasAbn = true;
                      break;
                    }
                  }
                }
                if (wasAbn)
                  break;
              }
              // check for control event
              boolean wasControl = false;
              for (int i = 0; i < controlLabels.length;i++) {
                if (request.equals(controlLabels[i])) {
                  output.writeBytes(processControlClick(request, i));
                  wasControl = true;
                  break;
                }
              }
              if (wasControl)
                break;
              // a number sets the count, anything else is a cell click
              try {
                counts = Integer.parseInt(request);
              } catch (NumberFormatException e) {
                // A cell click is ignored when there is no panel or no sample selected.
                if (wellPanel == null || wellPanel.getSmpdtl() == null)
                  break;
                output.writeBytes(processCellClick(request));
                log("\nWritten cell content");
              }
            }
            break;
          default:
            break;
        }
      }
      output.close();
    } catch(Exception e) {
      // Any failure while handling the request is shown through StackError and logged, and the
      // connection is left unanswered.
      StackError.showStackError(e.toString(),e);
      log("\nError in request body: " + e.toString());
      e.printStackTrace();
    }
  }

  // Construct web server standard headers plus desired filetype headers (useful for images)
  private String construct_http_header(int return_code, int file_type) {
    String s = "HTTP/1.1 ";
    switch (return_code) {
      case 200:
        s = s + "200 OK";
        break;
      case 400:
        s = s + "400 Bad Request";
        break;

      case 403:
          s = s + "403 Connection rejected. There is already a connection to this overlay server.";
        break;

      case 404:
        s = s + "404 Not Found";
        break;

      case 500:
        s = s + "500 Internal Server Error";
        break;

      case 501:
        s = s + "501 Not Implemented";
        break;
    }
    s = s + "\r\n";

    s += "Access-Control-Allow-Origin: *\r\n";
    s += "Cache-Control: no-cache\r\n";
    s += "Connection: close\r\n";
    s += "Server: StrataBugsOverlay v0\r\n";

    // Set MIME/ Content-Type header based on flag in calling method
    switch (file_type) {
      case 0:
        break;

      case 1:
        s = s + "Content-Type: image/jpeg\r\n";
        break;
        
      case 2:
        s = s + "Content-Type: image/gif\r\n";
        break;

      case 3:
        s = s + "Content-Type: application/x-zip-compressed\r\n";
        break;
        
      default:
        s = s + "Content-Type: text/html\r\n";
        break;
    }
     
    s = s + "\r\n"; // this terminates the HTTP header
    return s;
  }

  // For overlay...
  private void writeOverlayHTML(DataOutputStream output) throws IOException, SQLException, SBException {
    // setup button & mouse handling functions
    output.writeBytes("$(document).ready(function(){");

    // For "Caved" this emits a click handler that posts to path "Caved" and replaces the #Caved
    // element's HTML with the reply, which is the markup from processControlClick.
    for (int i = 0; i < controlLabels.length; i++) {
      String strg = "$('#"+controlLabels[i]+"').click(function() {$.post('"+controlLabels[i]+"', function(data) {$('#"+controlLabels[i]+"').html(data);});})\n";
      output.writeBytes(strg);
    }
    
    output.writeBytes(
        "\n});");
      
    output.writeBytes("</script>");
    output.writeBytes("</head><body>");
    output.writeBytes("<h3>" + this.overlay.getName() + "</h3>");
    output.writeBytes("<table>");
    for (int row = 0; row < this.overlay.getRows(); row++) {
      output.writeBytes("<tr>");
      for (int col = 0; col < this.overlay.getCols(); col++) {
        output.writeBytes("<td");
        // Only cells with a positive spec ID get an id of the form r{row}c{col}, the format that
        // processCellClick parses back into indices.
        if (this.overlay.getSpecID(row, col) > 0) {
          String id = "r" + row + "c" + col;
          // The background URL "<specID>.jpg" is fetched through the GET branch of http_handler.
          if (this.showImages && this.sbdb.getTaxonImageService().hasTypeImage(this.overlay.getTaxon(row, col).getSpecID()))
            output.writeBytes(" style=\"background:url('" + this.overlay.getTaxon(row, col).getSpecID() +
              ".jpg') no-repeat;\"");
          output.writeBytes(" class=\"taxon-button\" id='" + id + "'>" +
              getCellContents(this.overlay.getTaxon(row, col)));
        } else {
          output.writeBytes(">");
        }
        output.writeBytes("</td>");
      }
      output.writeBytes("</tr>");
    }

    output.writeBytes("</table>");

    // Now add counts/semi-quant accordingly
    if (parent.isNumeric())
      output.writeBytes("<br><form>Add count :<input type='number' id='countsField' " +
          "onchange='counts()' onclick=\"this.value='';\"></form>");
    else {
      // Option values are "ABN-" plus the abbreviation, which is the form the POST branch matches.
      output.writeBytes("<br>Abundance :<select id='semiQuant' onchange='semiQuant()'> ");
      
      AbundanceScheme abnScheme = this.parent.getAbnScheme();
      if (abnScheme != null) {
        // The select shows its first option when loaded, so subjAbund is reset to match it on
        // every page load.
        this.subjAbund = abnScheme.getEntry(0).abr();
        for (int i = 0; i < abnScheme.getEntryCount(); i++)
          output.writeBytes("<option value=\"ABN-" + abnScheme.getEntry(i).abr() + "\">" +
            abnScheme.getEntry(i).entryName() + "</option>");
      }
      output.writeBytes("</select>");
    }
    output.writeBytes("<button onclick='deleteEntry()'>Delete Entry</button><br>");

    writeControlBarTable(output);
    
    output.writeBytes("<button onclick='refresh()'>Refresh</button>");
    output.writeBytes("<button onclick='next(\"PreviousSmpdtl\")'>Previous Sample</button>");
    output.writeBytes("<button onclick='next(\"NextSmpdtl\")'>Next Sample</button>");
    output.writeBytes("<br><button onclick='toggleImages()'>Toggle Images</button>");
    output.writeBytes("<button onclick='toggleTotals()'>Toggle Totals</button>");

    // write sample contents for reference
    if (wellPanel.getWell() != null) {
      // add header
      output.writeBytes("<title>StrataBugs Input: " + wellPanel.getWell().getWellName());
      if (wellPanel.getSmpdtl() != null)
        output.writeBytes(", " + wellPanel.getSmpdtl().getSample().toString());
      output.writeBytes("</title>");

      if (wellPanel.getSmpdtl() != null) {
        output.writeBytes("<h3>Sample contents: " + wellPanel.getWell().getWellName() +
                " " + wellPanel.getSmpdtl().getSample().toString() +
                " " + wellPanel.getSmpdtl().getAnalystAbr() + "</h3><br>");

        // write barren string instead
        if (wellPanel.getSmpdtl().getBarren())
          output.writeBytes("<h3>Barren</h3><br>");
        else {
          output.writeBytes("<table>");

          int count;
          // The sample occurrences are listed sorted by genus for reference.
          List<TaxonOcc> occs = wellPanel.getSmpdtl().getOccurSorted(Smpdtl.SortOrder.SORT_GENUS);
          HashMap<String, Integer> totalLabels = new HashMap<>();

          AbundanceScheme scheme = null;
          try {
            // If the lookup fails, scheme stays null and occurrences with a zero count add nothing
            // to the totals.
            scheme = this.sbdb.getAbundanceSchemeService().findAbundanceScheme(wellPanel.getSmpdtl().getHeader().getAbnSchID()).orElse(null);
          }
          catch (RuntimeException sql) {
            SbugsExceptionHandler.showStackError("Error setting total labels", sql);
          }
          // Totals are keyed by category mnemonic. Counts 3 and 0 in category F, where the second
          // occurrence's subjective abundance maps to 5, give F: 8. A zero count with no mapping
          // is not tallied.
          for (TaxonOcc occ : occs) {
            // occurrence table
            output.writeBytes("<tr>");
            output.writeBytes("<td>" + occ.getTaxon().getCatMnem() + "</td>");
            output.writeBytes("<td>" + occ.getTaxon().toString(false, false) + "</td>");
            output.writeBytes("<td>" + occ.toAbnString() + "</td>");
            output.writeBytes("</tr>");

            // total table - tally totals by category mnem (excluding cv & rw if selected in prefs)
            if (this.parent.getTotExRwCv() && (occ.getCaved() || occ.getReworked()))
              continue;
            String mnem = occ.getTaxon().getCatMnem();
            count = occ.getTotalCount();
            if ((count == 0) && (scheme != null))
              count += scheme.getCountBySubjAbund(occ.getSubAbund());
            if (count > 0) {
              if (totalLabels.get(mnem) != null)
                count += totalLabels.get(mnem);
              totalLabels.put(mnem, count);
            }
          }
          output.writeBytes("</table>");

          output.writeBytes("<h4>Category Totals (excl. Cv & Rw)</h4><br>");
          output.writeBytes("<table>");
          // HashMap order is unspecified, so the order of these rows can change between page
          // loads.
          for (Map.Entry<String,Integer> entry : totalLabels.entrySet()) {
            output.writeBytes("<tr>");
            output.writeBytes("<td>" + entry.getKey() + "</td>");
            output.writeBytes("<td>" + String.valueOf(entry.getValue()) + "</td>");
            output.writeBytes("</tr>");
          }
          output.writeBytes("</table>");
        }
      }
    }  

    output.writeBytes("</body>");
      
  }

  // Toggle a control option and return the label coloured red when selected, black when deselected
  private String processControlClick(String request, int controlIndex) {
    log("\nIn process control click: request is: " + request);
    
    // invert button state
    if (controlOption[controlIndex] == true)
      controlOption[controlIndex] = false;
    else
      controlOption[controlIndex] = true;
    
    return "<font color='"
            + (controlOption[controlIndex] ? "red" : "black")
            + "'>"
            + "<b>" + request + "</b>"
            + "</font>";
  }

  // Process a cell click
  private String processCellClick(String request) {
    try {
      // For "r2c3", indexOf('c') is 2, so the row is substring(1,2) = 2 and the column is
      // substring(3) = 3.
      int row = Integer.parseInt(request.substring(1, request.indexOf('c')));
      int col = Integer.parseInt(request.substring(request.indexOf('c') + 1));
      System.out.println("\nRow: " + row + " Column: " + col);
      
      Taxon taxon = this.overlay.getTaxon(row, col);
      Smpdtl smpdtl = wellPanel.getSmpdtl();
      // Sample total before this click, checked against the picklist totaliser.
      int total = smpdtl.getTotalCount();

      // Reworked takes priority when both Reworked and Caved are set; with neither set, the
      // situation is in situ.
      Situation situation = controlOption[RW] ? Situation.RW : controlOption[CV] ? Situation.CV : Situation.INSITU;
      // Get current FSS for location and use status from control options
      TaxonOcc occ = smpdtl.getFss(taxon, situation, controlOption[QUESTION] ? '?' : 'P', 0);
      
      // Delete entry if deletion requested
      if (deleteEntry) {
        if (occ == null) {
          deleteEntry = false;
          return getCellContents(taxon);
        }
        smpdtl.deleteOcc(wellPanel.getWell().getWellID(), occ);
      } else {
        // A totaliser of 0 or less means no limit is applied.
        int totaliser = this.parent.getPicklistTotaliser();
        
        // Reset value to insert if not checked or over set total (must clear after use)
        if (parent.isNumeric()) {
          if (controlOption[OUTSIDECOUNT] || (totaliser > 0 && total >= totaliser))
            counts = 0;
          else if (counts == 0)
            counts = 1;
        }

        // An existing occurrence is incremented only when no subjective abundance is chosen; once
        // the limit is reached it beeps and sends the alert text just once.
        if (occ != null && subjAbund == null) {
          if (totaliser > 0 && total >= totaliser) {
            parent.getToolkit().beep();
            if (sampleTotalMessage == false) {
              sampleTotalMessage = true;
              log("Sending outside count alert");
              return getCellContents(taxon) + "<br><font strong color=\"red\">Outside count reached</font>";
            }
            return getCellContents(taxon);
          }
          // Occurrence exists, simply increase count by amount above
          undoSupport.postEdit(smpdtl.incrementOcc(wellPanel.getWell().getWellID(),
              wellPanel.getSmpdtl().getSample().getSampID(), occ, 2, counts, true));
        } else if (occ == null) {
          TaxonOcc.Builder builder = new TaxonOcc.Builder(this.sbdb, taxon, situation, this.controlOption[QUESTION], 0);
          builder.count(counts).subjAbund(subjAbund).marker(this.controlOption[MKR]);
          Smpdtl.OccAddDelete edit = smpdtl.insertOccurrence(builder, wellPanel.getWell().getWellID());
          undoSupport.postEdit(edit);
          occ = edit.getOccurrence();
        } else
          return getCellContents(taxon);
      }

      if (useSounds)
        playSound();
      
      // The armed delete and the posted count are cleared only after a change is made, and the
      // change is committed before observers and the panel are told.
      deleteEntry = false;

      counts = 0;
      this.sbdb.commit();
      smpdtl.notifyObservers();
      this.parent.getWellPanel().setSelectedTaxonOcc(occ);
      return this.getCellContents(taxon);
    } catch(NumberFormatException ne) {
      ne.printStackTrace();
      // The request is escaped before it is put back into the HTML reply.
      return "Bad request: "+escapeHtml(request);
    } catch(Exception ex) {
      // Changes from this click are rolled back before the error text is returned.
      this.sbdb.doRollback();
      ex.printStackTrace();
      return "Error: " + ex.toString();
    }
  }

  private void playSound() {
    soundClip = SB.playSound(parent, soundClip, "/resources/wav/Swat.wav","win.sound.exclamation");
  }

  // Encode plain text for inclusion in an HTML response
  private static String escapeHtml(String text) {
    if (text == null)
      return "";
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  /**
   * Returns the taxon name, plus the abundance in blue when an occurrence matches the current
   * control options. With totals on, it adds that category's derived count and the sample's total
   * derived count.
   */
  private String getCellContents(Taxon taxon) {
    String retString;
    
    Smpdtl dtl;
    retString = taxon.toString(false, false);
    if ((dtl = wellPanel.getSmpdtl()) != null) {
      Situation situation = controlOption[RW] ? Situation.RW : controlOption[CV] ? Situation.CV : Situation.INSITU;
      TaxonOcc occ = dtl.getFss(taxon, situation, controlOption[QUESTION] ? '?' : 'P', 0);
      if (occ != null) {
        retString += "<br><font strong color=\"blue\">" + occ.toAbnString() + "</font>";
        if (this.showTotals) {
          int nCat = 0, nTot = 0, c;
          for (TaxonOcc o : dtl.getOccurUnsorted()) {
            c = o.getDerivedCount((AbundanceScheme)null);
            nTot += c;
            // Categories are matched on their mnemonic, ignoring case.
            if (o.getTaxon().getCatMnem().equalsIgnoreCase(occ.getTaxon().getCatMnem()))
              nCat += c;
          }
          if (nCat > 0) {
            Color colour = Color.red;
            try {
              colour = this.sbdb.getCategory(occ.getTaxon().getCatMnem()).getColour();
            } catch(SQLException ex) {
              ex.printStackTrace();
            }
            retString += "<font strong color=\"";
            // getRGB returns ARGB; for an opaque colour toHexString gives eight digits, and
            // dropping the first two leaves RGB, so 0xFFFF0000 becomes "ff0000".
            retString += "#" + Integer.toHexString(colour.getRGB()).substring(2);
            retString += "\">  " + occ.getTaxon().getCatMnem() + ":" + nCat + "</font>";
          }
          if (nTot > 0)
            retString += "<font strong color=\"black\">  Tot:" + nTot + "</font>";
        }
      }
    }
    return retString;
  }
 
  // write out control bar at bottom of page
  private void writeControlBarTable(DataOutputStream output) throws IOException {
    output.writeBytes("<br><table cellpadding='8' bgcolor='#DCFFFF'><tr>");
    // With five labels each cell is 100 / 5 = 20% wide.
    int width = 100 / controlLabels.length;
    for(int i = 0; i < controlLabels.length;i++)
      output.writeBytes("<td width=" + width + "% id=" + controlLabels[i] + "><font color='"
              + (controlOption[i] ? "red" : "black") + "'><b>"+controlLabels[i]+"</b></td>");
    output.writeBytes("</tr></table><br>");
  }

  /**
   * Exposes the edit support so that other code can register undo listeners for cell-click edits.
   */
  UndoableEditSupport getUndoSupport() {
    return undoSupport;
  }

}
