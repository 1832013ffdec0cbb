/*
 * Finds font files on this machine that match given AWT fonts. The list of font files is found on
 * the first search and reused for later calls on the same instance. For each font an exact
 * font-name match is tried first; unless only exact matches are wanted, a match by family and by
 * the bold and italic words in the file's font name follows. Every search loads each candidate
 * file again, and files that fail to load are logged and skipped.
 */
package rensaza;

import java.awt.Font;
import java.io.File;
import java.net.URI;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.fontbox.util.autodetect.FontFileFinder;

public class FontMatchManager {
    
    private static final Logger LOGGER = Logger.getLogger(FontMatchManager.class.getName());
    private List<File> fontFiles = null;
    
    private void populateFontList() {          
        FontFileFinder fontFinder = new FontFileFinder();
        List<URI> uriList = fontFinder.find();        
        fontFiles = uriList.stream()
          .map(file -> new File(file))
          .collect(Collectors.toList());        
    }
        
    /**
     * Returns one font-to-file pair for each font that matched, in input order. Fonts with no
     * match are left out, so the result can be shorter than the input, and an empty input returns
     * an empty list without scanning for fonts.
     */
    public List<AbstractMap.SimpleEntry<Font, File>> getFontMatches(List<Font> fontsToMatch, boolean exactFontNameMatchesOnly) {
        
        List<AbstractMap.SimpleEntry<Font, File>> matches = new ArrayList<>();
        File matchingFile;        
        
        for(Font font : fontsToMatch) {
            matchingFile = searchForExactMatch(font);
            if(matchingFile == null && !exactFontNameMatchesOnly) {
                matchingFile = searchForMatchUsingFontFamily(font);
            }
            if(matchingFile != null) {
                matches.add(new AbstractMap.SimpleEntry(font, matchingFile));
            }
        }        
        return matches;
    }
    
    private File searchForExactMatch(Font fontToMatch) {
        
        // Loads the font list on first use.
        if(fontFiles == null) { 
            populateFontList();
        }
        
        for (File fontFile : fontFiles) {                    
            try {
                
                // Each file is read as a TrueType font; if that fails, the error is logged and the
                // loop goes on to the next file.
                Font javaFont = Font.createFont(Font.TRUETYPE_FONT, fontFile);
                if(!javaFont.getFontName().equals(fontToMatch.getFontName())) {
                    continue;
                }
                return fontFile;
            }
            catch(Exception ex) {
                LOGGER.log(Level.WARNING, "Error loading font file : " + fontFile.getPath(), ex);
            }
        } 
        return null;
    }
    
    private File searchForMatchUsingFontFamily(Font fontToMatch) {
        
        if(fontFiles == null) { 
            populateFontList();
        }        
        
        for (File fontFile : fontFiles) {
            try {
                
                Font javaFont = Font.createFont(Font.TRUETYPE_FONT, fontFile);
                // Lower-cased so the bold and italic word checks below ignore case.
                String javaFontName = javaFont.getFontName().toLowerCase();

                if(fontFile.getPath().endsWith(".tcc")) {
                    
                    Font[] fonts = Font.createFonts(fontFile);
                    for(Font font : fonts) {
                    }
                }

                if(!javaFont.getFamily().equalsIgnoreCase(fontToMatch.getFamily())) {
                    continue;
                }

                // Style comes from words in the file's font name. Bold italic needs both words,
                // bold needs bold without italic, and italic needs italic without bold. A plain
                // font takes the first same-family file with neither word, so a name like X
                // Regular matches and X Bold is skipped.
                if((fontToMatch.isBold() && fontToMatch.isItalic())) {
                    if(javaFontName.contains("bold") && javaFontName.contains("italic")) {
                        return fontFile;
                    }
                } else if (fontToMatch.isBold()) {
                    if(javaFontName.contains("bold") && !javaFontName.contains("italic")) {
                        return fontFile;
                    }
                } else if (fontToMatch.isItalic()) {
                    if(javaFontName.contains("italic") && !javaFontName.contains("bold")) {
                        return fontFile;
                    }
                } else {
                    if (javaFontName.contains("bold") || javaFontName.contains("italic")) {
                        continue;
                    }
                    return fontFile;
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Error loading font file : " + fontFile.getPath(), ex);
            }
        }
        return null;
    }
}
