/*
 * A Swing dialog for viewing and editing an ordered set of images with captions, backed by the
 * database handle passed in. Images come in from chosen files or from the system clipboard, and
 * they are shown one at a time, scaled to the image label. All navigation and edits go through
 * currentImageNumber, which is -1 when the set is empty. Each change of image pulls the caption
 * from the text area into the set, then refreshImageDisplay and refreshComponentDisplay redraw the
 * view. OK writes the whole set through the image record service, or deletes it once it is empty,
 * and saves the dialog size as a preference.
 */
package rensaza.image;

import com.stratadata.model3.image.EditableImageSet;
import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.ImageRecordService;
import com.stratadata.model3.image.ImageSet;
import com.stratadata.util.io.FileChooserUtils;
import com.stratadata.util.ui.SBDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import rensaza.uiutil.TextFieldUtils;
import rensaza.userconnect.SbugsExceptionHandler;

import model3.Lastval;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Also acts as the clipboard owner for images copied out of the set, so it is told through
 * lostOwnership when other content replaces them.
 */
public class DialogImageSet extends SBDialog implements ClipboardOwner {

    private static final Logger LOGGER = Logger.getLogger(DialogImageSet.class.getName());

    /**
     * Maximum caption length; initComponents builds the caption text area with this limit.
     */
    static final int CAPTION_LEN = 255;

    private final SBdb sbdb;

    /**
     * Working copy of the images and captions; edits go here and reach the database only when OK
     * calls storeImageSet.
     */
    private final EditableImageSet imageSet;
    private final ImageRecordService imageRecordService;
    /**
     * Zero-based index of the image on screen, or -1 when there is none; every display refresh and
     * caption write reads this value.
     */
    private int currentImageNumber = -1;
    /**
     * True only if the caller asked for editing and the database was connected at construction;
     * when false, init disables every control that changes the set.
     */
    private final boolean allowEdit;

    boolean imagesDeleted = false;
    /**
     * Result read by callers through getImageSetID: the ID returned by storeImageSet, or 0 once
     * the set has been deleted.
     */
    private int imageSetID;

    /**
     * Opens on the image at imageIndex, which must be a valid index when the set has images,
     * because init passes it to setCurrentImageIndex without a range check.
     */
    public DialogImageSet(JDialog parent, boolean modal,
            SBdb sbdb, ImageSet imageSet,
            boolean allowEdit, int imageIndex) {
        super(parent, modal);
        this.sbdb = sbdb;
        this.imageRecordService = sbdb.getImageRecordService();
        // An existing set is wrapped with the record service so it can be edited; a null set gives
        // an empty working set that uses the same image loader.
        this.imageSet = (imageSet != null)
                ? new EditableImageSet(imageSet, imageRecordService, sbdb.getImageLoader())
                : new EditableImageSet(sbdb.getImageLoader());
        // Editing is turned off while disconnected, because OK and the preference calls need the
        // database.
        this.allowEdit = allowEdit && sbdb.isConnected();
        // initComponents has to run before init, because init configures the components it
        // creates.
        initComponents();
        init(imageIndex);
    }

    /**
     * Same setup as the other constructor, except that the dialog always starts on the first
     * image.
     */
    public DialogImageSet(Window parent, boolean modal,
            SBdb sbdb, ImageSet imageSet,
            boolean allowEdit) {
        super(parent, modal);
        this.sbdb = sbdb;
        this.imageRecordService = sbdb.getImageRecordService();
        this.imageSet = (imageSet != null)
                ? new EditableImageSet(imageSet, imageRecordService, sbdb.getImageLoader())
                : new EditableImageSet(sbdb.getImageLoader());
        this.allowEdit = allowEdit && sbdb.isConnected();
        initComponents();
        init(0);
    }

    /**
     * Restores the saved size, wires the copy and paste keys, selects the starting image, then
     * sets the title and mode. Read-only disabling runs after initClipboardShortcuts, so it
     * overrides the paste button state chosen there.
     */
    private void init(int imageIndex) {
        initPreferences();
        initClipboardShortcuts();
        // With an empty set there is no valid index to select, so the placeholder view is drawn
        // directly and the index stays -1.
        if (imageSet.getSize() > 0) {
            setCurrentImageIndex(imageIndex);
        } else {
            refreshImageDisplay();
            refreshComponentDisplay();
        }

        // The title distinguishes view, add and edit; a set with ID 0 counts as not yet stored, so
        // it gets the add title.
        if (!allowEdit) {
            setTitle("Image Set : View");
        } else if (imageSet.getImageSetID() == 0) {
            setTitle("Image Set : Add");
        } else {
            setTitle("Image Set : Edit");
        }

        // Read-only mode also moves the default button to Cancel, so Enter closes the dialog
        // without trying to store.
        if (!allowEdit) {
            // Read-only mode, disable action buttons...
            jButtonSelectImage.setEnabled(false);
            jButtonPasteImage.setEnabled(false);
            jButtonDeleteImage.setEnabled(false);
            jTextAreaCaption.setEnabled(false);
            jMenuItemSelectImage.setEnabled(false);
            jButtonOK.setEnabled(false);
            getRootPane().setDefaultButton(jButtonCancel);
        } else {
            getRootPane().setDefaultButton(jButtonOK);
        }
        jLabelImage.grabFocus();
    }

    /**
     * Applies the width and height saved by storeDisplayPreferences. They are used when either one
     * exceeds the minimum size; for example, a saved 400 by 600 applies because 600 is greater
     * than 480. A read failure is only logged, so the packed size stays.
     */
    private void initPreferences() {
        if (sbdb.isConnected()) {
            try {
                int dialogWidth = Lastval.getInt(sbdb, "DIS-W");
                int dialogHeight = Lastval.getInt(sbdb, "DIS-H");
                if (dialogWidth > getMinimumSize().width || dialogHeight > getMinimumSize().height) {
                    this.setSize(dialogWidth, dialogHeight);
                }
            } catch (SQLException e) {
                LOGGER.log(Level.WARNING, "Error getting preferences", e);
            }
        }
    }

    /**
     * Shows Ctrl+V and Ctrl+C on the popup menu items, and also binds V and C with the platform
     * menu shortcut modifier on the image label for the whole focused window. Both routes reach
     * insertImageFromClipboard and copyImage.
     */
    private void initClipboardShortcuts() {
        // Pasted images exist only in memory, so the paste button is offered only when the
        // database stores image data.
        jButtonPasteImage.setEnabled(imagesAreStoredInDB());
        jMenuItemPasteImage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK));
        jLabelImage.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_V, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
                        "paste image");
        jLabelImage.getActionMap().put("paste image", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                insertImageFromClipboard();
            }
        });
        jMenuItemCopyImage.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        jLabelImage.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_C, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
                        "copy image");
        jLabelImage.getActionMap().put("copy image", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copyImage();
            }
        });
    }

    /**
     * Switches the displayed image. The caption typed for the outgoing image is saved into the set
     * first; this has to happen before the index changes, or the text would be written to the new
     * image. At -1, as on first display, there is nothing to save.
     */
    private void setCurrentImageIndex(int index) {
        if (allowEdit && getCurrentImageNumber() > -1) {
            // Captions are only applied when the image has been changed, so get the caption before leaving this one...
            imageSet.setCaption(getCurrentImageNumber(), jTextAreaCaption.getText().trim());
        }
        this.currentImageNumber = index;
        refreshImageDisplay();
        refreshComponentDisplay();
    }

    /**
     * Sets the navigation buttons from the index. For example, at index 0 of 3, Previous is off,
     * and Next is on because 0 is less than 2; at -1, Next, Previous and Remove are all off.
     */
    private void refreshComponentDisplay() {
        int currentImageNumber = getCurrentImageNumber();
        jButtonPrevious.setEnabled(currentImageNumber > 0);
        jButtonNext.setEnabled(currentImageNumber > -1 && currentImageNumber < imageSet.getSize() - 1);
        jButtonDeleteImage.setEnabled(currentImageNumber > -1);
        setLabelImagesText();

    }

    /**
     * The counter is one-based; index 2 in a set of 5 reads "3 of 5".
     */
    private void setLabelImagesText() {
        if (imageSet.getSize() == 0) {
            jLabelNimages.setText("no images");
        } else {
            jLabelNimages.setText((currentImageNumber + 1) + " of " + imageSet.getSize());
        }
    }

    private int getCurrentImageNumber() {
        return currentImageNumber;
    }

    /**
     * Starts the file chooser in the folder of the last image path saved after a file insert. The
     * working directory is used when that folder is missing, when the path has no parent, or when
     * the lookup fails.
     */
    private File findLastImageDirectory() {
        File setDir;
        try {
            setDir = new File(Lastval.getString(sbdb, "WINIMG", "UNXIMG"));
            if (setDir.getParent() != null && setDir.getParentFile().exists()) {
                setDir = new File(setDir.getParent());
            } else {
                setDir = new File(".");
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.WARNING, "Error getting last image file name", ex);
            setDir = new File(".");
        }
        return setDir;
    }

    /**
     * Shows the file chooser before the dialog itself, so a caller can open the dialog straight
     * into adding images.
     */
    public void setVisibleAfterFileSelection() {
        insertImageFromFile();
        this.setVisible(true);
    }

    /**
     * Inserts the chosen files one after another, starting at the current position, so existing
     * images from that index onward move back. For example, at index 2 with three files, the files
     * land at 2, 3 and 4, and the dialog then shows index 4. An empty set starts at 0.
     */
    private void insertImageFromFile() {
        int currentIndex = getCurrentImageNumber();
        if (currentIndex == -1) {
            currentIndex = 0;
        }
        File[] files = FileChooserUtils.
                chooseReadableFiles(this, FileChooserUtils.IMAGE_FILTER, findLastImageDirectory(), true, JFileChooser.FILES_ONLY, true);
        // A null result means nothing was chosen, and then the set and display are left untouched.
        if (files != null) {
            // The caption of the image being left is kept before inserts move the images around.
            if (allowEdit && getCurrentImageNumber() > -1) {
                imageSet.setCaption(getCurrentImageNumber(), jTextAreaCaption.getText().trim());
            }
            String fileName = "";
            for (int nImage = 0; nImage < files.length; nImage++) {
                fileName = files[nImage].getPath();
                try {
                    // When the database image folder holds a file with the same name, modification
                    // time and length, the record points at that copy rather than the file picked
                    // elsewhere.
                    if (sbdb.getImageFolder() != null) {
                        File testFile = new File(sbdb.getImageFolder() + File.separator + files[nImage].getName());
                        if (testFile.exists() && testFile.lastModified() == files[nImage].lastModified()
                                && testFile.length() == files[nImage].length()) {
                            fileName = testFile.getPath();
                        }
                    }
                } catch (SQLException ex) {
                    LOGGER.log(Level.WARNING, "Error getting image folder", ex);
                }
                try {
                    // A failed file is reported and the loop goes on with the remaining files.
                    imageSet.addImageFromFile(currentIndex++, new File(fileName));
                } catch (IOException | RuntimeException ex) {
                    SbugsExceptionHandler.showStackError(ex, this);
                }

            }
            // The path of the last file handled is remembered, so findLastImageDirectory opens in
            // its folder next time.
            Lastval.tryPutString(sbdb, "WINIMG", fileName);

            // currentIndex has already moved past the last insert, so stepping back one shows the
            // last image added.
            this.currentImageNumber = currentIndex - 1;
            refreshImageDisplay();
            refreshComponentDisplay();
        }
    }

    /**
     * Inserts the clipboard image at the current position, or at 0 in an empty set, and shows it.
     * Failures in reading the clipboard or adding the image are shown in a warning and logged, and
     * the view is left as it was.
     */
    private void insertImageFromClipboard() {
        if (!clipboardHasImage()) {
            return;
        }
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable t = c.getContents(this);
        if (t != null) {
            try {
                Image i = (Image) t.getTransferData(DataFlavor.imageFlavor);
                int imageIndex = getCurrentImageNumber();
                if (imageIndex < 0) {
                    imageIndex = 0;
                }
                // The outgoing caption is saved before addNewImage shifts the images down one
                // place.
                if (allowEdit && getCurrentImageNumber() > -1) {
                    imageSet.setCaption(getCurrentImageNumber(), jTextAreaCaption.getText().trim());
                }
                imageSet.addNewImage(imageIndex, i);
                this.currentImageNumber = imageIndex;
                refreshImageDisplay();
                refreshComponentDisplay();
            } catch (UnsupportedFlavorException | IOException | RuntimeException e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
                LOGGER.log(Level.WARNING, "Error pasting image", e);
            }
        }
    }

    /**
     * True only when the clipboard content offers the standard AWT image flavor.
     */
    private boolean clipboardHasImage() {
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable t = c.getContents(this);
        if (t == null) {
            return false;
        }
        return Arrays.asList(t.getTransferDataFlavors()).contains(DataFlavor.imageFlavor);
    }

    /**
     * False when there is no database object or it is disconnected, so paste is never offered
     * offline.
     */
    private boolean imagesAreStoredInDB() {
        boolean imagesStored = false;
        if (sbdb != null && sbdb.isConnected()) {
            imagesStored = sbdb.storeImage();
        }
        return imagesStored;
    }

    /**
     * Swing reports the popup trigger on press on some platforms and on release on others, so both
     * mouse listeners call this. The paste item is re-checked against the clipboard each time the
     * menu opens.
     */
    private void toggleImageContext(MouseEvent evt) {
        jLabelImage.grabFocus();
        if (evt.isPopupTrigger()) {
            jMenuItemPasteImage.setEnabled(clipboardHasImage() && imagesAreStoredInDB());
            jPopupMenuImageContext.show(evt.getComponent(),
                    evt.getX(), evt.getY());
        }

    }


    // Variables declaration - do not modify
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButtonCancel;
    private JButton jButtonDeleteImage;
    private JButton jButtonNext;
    private JButton jButtonOK;
    private JButton jButtonPasteImage;
    private JButton jButtonPath;
    private JButton jButtonPrevious;
    private JButton jButtonSelectImage;
    private JLabel jLabelImage;
    private JLabel jLabelImageID;
    private JLabel jLabelNimages;
    private JMenuItem jMenuItemCopyImage;
    private JMenuItem jMenuItemPasteImage;
    private JMenuItem jMenuItemSelectImage;
    private JPanel jPanel1;
    private JPopupMenu jPopupMenuImageContext;
    private JScrollPane jScrollPane1;
    private JTextArea jTextAreaCaption;
    private JTextField jTextFieldPicPath;
    // End of variables declaration


/**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")

// <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jButton1 = new JButton();
        jButton2 = new JButton();
        jPopupMenuImageContext = new JPopupMenu();
        jMenuItemSelectImage = new JMenuItem();
        jMenuItemPasteImage = new JMenuItem();
        jMenuItemCopyImage = new JMenuItem();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jLabelImage = new JLabel();
        jScrollPane1 = new JScrollPane();
        // The caption area comes from a helper that caps its text at CAPTION_LEN characters.
        jTextAreaCaption = TextFieldUtils.buildLimitedLengthTextArea(CAPTION_LEN);
        jTextFieldPicPath = new JTextField();
        jButtonPath = new JButton();
        jPanel1 = new JPanel();
        jButtonNext = new JButton();
        jButtonPrevious = new JButton();
        jLabelNimages = new JLabel();
        jButtonDeleteImage = new JButton();
        jLabelImageID = new JLabel();
        jButtonSelectImage = new JButton();
        jButtonPasteImage = new JButton();

        jButton1.setText("jButton1");

        jButton2.setText("jButton2");

        jMenuItemSelectImage.setText("Select Image ...");
        jMenuItemSelectImage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemSelectImageActionPerformed(evt);
            }
        });
        jPopupMenuImageContext.add(jMenuItemSelectImage);

        jMenuItemPasteImage.setText("Paste Image ...");
        jMenuItemPasteImage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemPasteImageActionPerformed(evt);
            }
        });
        jPopupMenuImageContext.add(jMenuItemPasteImage);

        jMenuItemCopyImage.setText("Copy image");
        jMenuItemCopyImage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jMenuItemCopyImageActionPerformed(evt);
            }
        });
        jPopupMenuImageContext.add(jMenuItemCopyImage);

        // Closing the window runs formWindowClosing as well, which disposes the dialog in the same
        // way as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // This minimum size is also the threshold in initPreferences and storeDisplayPreferences
        // for whether a size is worth saving.
        setMinimumSize(new Dimension(420, 480));
        setModal(true);
        // A resize rescales the shown image to the label's new bounds.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButtonOK.setText("OK");
        jButtonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jLabelImage.setBackground(new Color(255, 255, 255));
        jLabelImage.setText("jLabel9");
        jLabelImage.setBorder(new MatteBorder(null));
        // The preferred size only seeds the layout; refreshImageDisplay scales each image to
        // whatever bounds the label actually has.
        jLabelImage.setPreferredSize(new Dimension(360, 160));
        jLabelImage.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                jLabelImageMousePressed(evt);
            }
            @Override
            public void mouseReleased(MouseEvent evt) {
                jLabelImageMouseReleased(evt);
            }
        });

        jTextAreaCaption.setColumns(20);
        jTextAreaCaption.setFont(new Font("Tahoma", 0, 13));
        jTextAreaCaption.setLineWrap(true);
        jTextAreaCaption.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextAreaCaption);

        jTextFieldPicPath.setEditable(false);

        jButtonPath.setText("Open location");
        jButtonPath.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonPathActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createEtchedBorder());

        jButtonNext.setFont(new Font("Segoe UI", 1, 12));
        jButtonNext.setForeground(new Color(51, 102, 204));
        jButtonNext.setText("Next >");
        jButtonNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });

        jButtonPrevious.setFont(new Font("Segoe UI", 1, 12));
        jButtonPrevious.setForeground(new Color(51, 102, 204));
        jButtonPrevious.setText("< Previous");
        jButtonPrevious.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonPreviousActionPerformed(evt);
            }
        });

        jLabelNimages.setFont(new Font("Tahoma", 1, 11));
        jLabelNimages.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelNimages.setText("i of n");

        jButtonDeleteImage.setText("Remove");
        jButtonDeleteImage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonDeleteImageActionPerformed(evt);
            }
        });

        jLabelImageID.setEnabled(false);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jButtonPrevious)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabelNimages)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jButtonNext)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jLabelImageID, GroupLayout.PREFERRED_SIZE, 113, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jButtonDeleteImage)
                .addContainerGap())
        );

        // Makes Previous and Next the same width, so the counter between them does not shift as
        // their text is laid out.
        jPanel1Layout.linkSize(new Component[] {jButtonNext, jButtonPrevious}, GroupLayout.HORIZONTAL);

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonPrevious)
                    .add(jButtonNext)
                    .add(jLabelNimages)
                    .add(jButtonDeleteImage)
                    .add(jLabelImageID))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jButtonSelectImage.setText("Select new...");
        jButtonSelectImage.setToolTipText("Select an image from file");
        jButtonSelectImage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonSelectImageActionPerformed(evt);
            }
        });

        jButtonPasteImage.setText("Paste new...");
        jButtonPasteImage.setToolTipText("Paste an image from clipboard");
        jButtonPasteImage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButtonPasteImageActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(2, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jTextFieldPicPath)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonPath, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE))
                    .add(2, jScrollPane1)
                    .add(jLabelImage, GroupLayout.DEFAULT_SIZE, 580, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(jButtonSelectImage)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonPasteImage)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonOK, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonCancel)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(2, layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelImage, GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                .add(7, 7, 7)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonPath)
                    .add(jTextFieldPicPath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jButtonSelectImage)
                    .add(jButtonPasteImage)
                    .add(jButtonCancel)
                    .add(jButtonOK))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>

    private void jButtonSelectImageActionPerformed(ActionEvent evt) {
        insertImageFromFile();
    }

    /**
     * Removes the current image and stays at the same index, now holding the next image, or steps
     * back when the last one was removed. For example, removing index 4 of 5 leaves 4 images, and
     * 4 is not less than 4, so index 3 shows. Removing the only image gives -1.
     */
    private void jButtonDeleteImageActionPerformed(ActionEvent evt) {
        int currentImageNumber = getCurrentImageNumber();
        if (currentImageNumber < 0) {
            JOptionPane.showMessageDialog(this, "No image to delete",
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        imageSet.removeImage(currentImageNumber);
        int newImageIndex = (currentImageNumber < imageSet.getSize())
                ? currentImageNumber
                : imageSet.getSize() - 1;
        this.currentImageNumber = newImageIndex;
        refreshImageDisplay();
        refreshComponentDisplay();
    }

    /**
     * When the label has grown wider than the dialog, its icon is cleared and it is shrunk to
     * fixed margins, for example 470 by 400 in a 500 by 600 dialog, so the next scaled image fits.
     * Then the image is fetched again at the new size.
     */
    private void formComponentResized(ComponentEvent evt) {
        if (jLabelImage.getWidth() > this.getWidth()) {
            int width = this.getWidth() - 30;
            int height = this.getHeight() - 200;
            jLabelImage.setIcon(null);
            jLabelImage.setSize(width, height);
        }
        try {
            refreshImageDisplay();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    this.getTitle(), JOptionPane.WARNING_MESSAGE);
            e.printStackTrace();
        }
    }

    private void jButtonCancelActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Storing requires at least one image; an emptied set that was stored before is deleted after
     * the user confirms, and one never stored is simply closed.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {
        if (!allowEdit) {
            this.dispose();
        }
        // An ID of 0 means the set was never written, so an empty set needs no database work.
        if (imageSet.getSize() == 0) {
            if (imageSet.getImageSetID() == 0) {
                // Nothing stored yet, so there is nothing to delete
                this.dispose();
                return;
            }
            // Answering anything but Yes leaves the dialog open with the empty set.
            if (JOptionPane.showConfirmDialog(this, "Delete this image set?",
                    "Delete Image Set", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            imageRecordService.deleteImageRecords(imageSet.getImageSetID());
            imageSetID = 0;
            setOK();
            return;
        }
        // Make sure the current caption is applied correctly....
        imageSet.setCaption(getCurrentImageNumber(), jTextAreaCaption.getText().trim());
        // The set ID, the records and the working set go to the record service together, and the
        // returned ID becomes the dialog's result. A failure is shown, and the dialog stays open
        // so the user can retry or cancel.
        try {
            imageSetID = imageRecordService.storeImageSet(imageSet.getImageSetID(), imageSet.getImageRecords(), imageSet);
        } catch (RuntimeException e) {
            SbugsExceptionHandler.showStackError(e, this);
            return;
        }
        // The size is saved only after a successful store; Cancel never saves it.
        storeDisplayPreferences();
        setOK();
    }

    public int getImageSetID() {
        return imageSetID;
    }

    /**
     * The size is written when either dimension exceeds the minimum. The commit runs even when the
     * size was not written, and any SQL failure is only logged.
     */
    private void storeDisplayPreferences() {
        try {
            int width = this.getWidth();
            int height = this.getHeight();
            if (width > getMinimumSize().width || height > getMinimumSize().height) {
                Lastval.putInt(sbdb, "DIS-W", width);
                Lastval.putInt(sbdb, "DIS-H", height);
            }
            sbdb.commit();
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Could not commit display preferences", e);
        }
    }

    /**
     * Closing the window behaves exactly like Cancel, so nothing is stored.
     */
    private void formWindowClosing(WindowEvent evt) {
        jButtonCancelActionPerformed(null);
    }

    private void jLabelImageMousePressed(MouseEvent evt) {
        toggleImageContext(evt);
    }

    private void jLabelImageMouseReleased(MouseEvent evt) {
        toggleImageContext(evt);
    }

    private void jMenuItemSelectImageActionPerformed(ActionEvent evt) {
        insertImageFromFile();
    }

    private void jMenuItemPasteImageActionPerformed(ActionEvent evt) {
        insertImageFromClipboard();
    }

    /**
     * Each missing condition gets its own message. insertImageFromClipboard then makes its own
     * check and returns when the clipboard holds no image.
     */
    private void jButtonPasteImageActionPerformed(ActionEvent evt) {
        if (!clipboardHasImage()) {
            JOptionPane.showMessageDialog(this,
                    "No image found on the clipboard.\n",
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        if (!imagesAreStoredInDB()) {
            JOptionPane.showMessageDialog(this,
                    "Can't proceed with paste as the database isn't set to store images. .\n",
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        insertImageFromClipboard();
    }

    /**
     * Next and Previous are enabled only when the target index is in range, so these steps cannot
     * pass either end of the set.
     */
    private void jButtonNextActionPerformed(ActionEvent evt) {
        setCurrentImageIndex(getCurrentImageNumber() + 1);
    }

    private void jButtonPreviousActionPerformed(ActionEvent evt) {
        setCurrentImageIndex(getCurrentImageNumber() - 1);
    }

    private void jMenuItemCopyImageActionPerformed(ActionEvent evt) {
        copyImage();
    }

    /**
     * Opens the folder that holds the current image's file path in the platform file manager. A
     * path with no folder part, or a folder that is missing, gets a message instead, and errors
     * from the desktop call are shown as warnings.
     */
    private void jButtonPathActionPerformed(ActionEvent evt) {
        String picPath = jTextFieldPicPath.getText();
        if (!StringUtils.isBlank(picPath)) {
            File file = new File(picPath);

            try {
                if (file.getParentFile() == null) {
                    JOptionPane.showMessageDialog(this,
                        "The file specification does not have a folder specified.",
                        getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                } else if (file.getParentFile().exists()) {
                    Desktop.getDesktop().open(file.getParentFile());
                } else {
                    JOptionPane.showMessageDialog(this,
                        "This folder does not exist: " + file.getParentFile(),
                        getTitle(),
                        JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (IOException | RuntimeException ex) {
                JOptionPane.showMessageDialog(this,
                        ex.getMessage(),
                        getTitle(),
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Copies the current image, fetched without a display size, to the system clipboard, with this
     * dialog registered as owner. Nothing happens when no image is shown or the image cannot be
     * loaded.
     */
    private void copyImage() {
        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        int currentImageNumber = getCurrentImageNumber();
        if (currentImageNumber > -1) {
            ImageRecord currentImageRecord = imageSet.getImageRecords().get(currentImageNumber);
            Image icon = imageSet.getImage(currentImageRecord);
            if (icon != null) {
                try {
                    TransferableImage trans = new TransferableImage(icon);
                    c.setContents(trans, this);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(this,
                            e.getMessage(),
                            getTitle(),
                            JOptionPane.WARNING_MESSAGE);
                    LOGGER.log(Level.WARNING, "Error copying to clipboard", e);
                }

            }
        }
    }

    /**
     * Called by AWT when other content replaces the copied image; only a console line is written.
     */
    @Override
    public void lostOwnership(Clipboard clip, Transferable trans) {
        System.out.println("Lost Clipboard Ownership");
    }

    /**
     * Draws the current record: the image scaled to the label's current bounds, plus its caption,
     * file path and ID label. With no current image, the placeholder text is shown, and the
     * caption and path fields are cleared. The ID label is left as it was.
     */
    private void refreshImageDisplay() {
        int currentImageNumber = getCurrentImageNumber();
        if (currentImageNumber > -1) {
            jLabelImage.setText(null);
            Rectangle bounds = jLabelImage.getBounds();
            ImageRecord currentImageRecord = imageSet.getImageRecords().get(currentImageNumber);
            Image image = imageSet.getImage(currentImageRecord.imageID(),
                    new Dimension(bounds.width, bounds.height));
            // A record whose image cannot be loaded shows an empty label instead of failing.
            ImageIcon icon = (image != null) ? new ImageIcon(image) : null;
            jLabelImage.setIcon(icon);
            jTextAreaCaption.setText(currentImageRecord.caption());
            jTextFieldPicPath.setText(currentImageRecord.picPath());
            // Records with no positive ID show no ID label; setCaption and addNewImage are the
            // calls that create these unsaved records.
            if (currentImageRecord.imageID() > 0) {
                jLabelImageID.setText("(ID: " + currentImageRecord.imageID() + ")");
            } else {
                jLabelImageID.setText("");
            }
        } else {
            jLabelImage.setIcon(null);
            jLabelImage.setText("Select or paste to add an image here");
            jLabelImage.setHorizontalAlignment(SwingConstants.CENTER);
            jLabelImage.setVerticalAlignment(SwingConstants.CENTER);
            jTextAreaCaption.setText(null);
            jTextFieldPicPath.setText(null);
        }
    }

    // Inner class to transfer image to clipboard

    private static class TransferableImage implements Transferable {

        Image i;

        public TransferableImage(Image i) {
            this.i = i;
        }

        /**
         * Any other flavor, or a null image, raises UnsupportedFlavorException, which is what
         * Transferable requires for flavors it does not offer.
         */
        @Override
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException, IOException {
            if (flavor.equals(DataFlavor.imageFlavor) && i != null) {
                return i;
            } else {
                throw new UnsupportedFlavorException(flavor);
            }
        }

        @Override
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.imageFlavor;
            return flavors;
        }

        /**
         * Checks the flavor against the single-entry list from getTransferDataFlavors, so only the
         * image flavor is supported.
         */
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                if (flavor.equals(flavors[i])) {
                    return true;
                }
            }
            return false;
        }

    }


}
