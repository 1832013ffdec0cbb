/*
 * Shows and edits an ImageGalleryPrintProperties object that the caller passes in. The constructor
 * builds the controls and then seeds them from that object. Pressing OK copies every control's
 * state back into the same object, persists it through ImageGalleryPrintProperties.encode with the
 * SBdb, and reports SUCCESS through returnWithCode. Only the OK handler changes the properties, so
 * closing the window another way leaves them as they were.
 */
package rensaza.imagegallery;

import com.stratadata.util.ui.DialogBase;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import model3.SBdb;

import net.miginfocom.swing.MigLayout;

public class DialogPrintImageGallery
        extends DialogBase {

    /**
     * Database handle, used only by the OK handler, which passes it to encode to persist the
     * chosen settings.
     */
    private final SBdb db;
    /**
     * Shared with the caller and changed in place: the caller's reference sees the new values as
     * soon as OK runs, before the dialog returns.
     */
    private final ImageGalleryPrintProperties properties;

    public DialogPrintImageGallery(Dialog parent, ImageGalleryPrintProperties properties, SBdb db) {

        super(parent);
        this.properties = properties;
        this.db = db;
        // initComponents must run first, because init calls setSelected on the radio buttons and
        // check boxes that it creates; in the reverse order those fields would still be null.
        initComponents();
        init();
    }

    private void init() {
        setTitle("Image Gallery Print Properties");
        // The OK button belongs to DialogBase, so its handler is attached here rather than in
        // initComponents.
        super.addOkButtonActionListener(e -> jButtonOKActionPerformed(e));

        // An enum switch throws NullPointerException when the selector is null, so imageSize()
        // must be set before the dialog opens. Size L, for example, selects only the Large button.
        switch (properties.imageSize()) {
            case S -> jRadioButtonSizeS.setSelected(true);
            case M -> jRadioButtonSizeM.setSelected(true);
            case L -> jRadioButtonSizeL.setSelected(true);
        }

        // The two set buttons share buttonGroup2, so exactly one of them ends up selected and the
        // OK handler can read jRadioButtonSetAll alone.
        if (properties.showAllImagesInSet()) {
            jRadioButtonSetAll.setSelected(true);
        } else {
            jRadioButtonSetFirst.setSelected(true);
        }

        jCheckBoxOccComments.setSelected(properties.showOccComments());
        // The box is labelled "Exclude taxon categories", so a ticked box means excludeCats is
        // true, not that categories are shown.
        jCheckBoxCat.setSelected(properties.excludeCats());


        // jCheckBoxExcludeWells is seeded from the properties, and OK writes its state back.
        jCheckBoxExcludeWells.setSelected(properties.excludeWellInfo());
        jCheckBoxSuite.setSelected(properties.showSuite());

        // jCheckBoxPicPath carries the file-name flag and jCheckBoxFullPicPath the full-path flag;
        // the OK handler uses the same pairing.
        jCheckBoxPicPath.setSelected(properties.showFileName());
        jCheckBoxFullPicPath.setSelected(properties.showFullFilePath());

        jCheckBoxAuthor.setSelected(properties.showAuthor());
        jCheckBoxImageCaption.setSelected(properties.showImageCaption());
        jCheckBoxReferences.setSelected(properties.showReferences());
        jCheckBoxNotes.setSelected(properties.showNotes());

    }

    /**
     * Lays out three titled panels on a two-by-two MigLayout grid: image size top left, image set
     * top right, and captions spanning both columns below.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jRadioButtonSizeL = new JRadioButton();
        jRadioButtonSizeM = new JRadioButton();
        jRadioButtonSizeS = new JRadioButton();
        jPanel2 = new JPanel();
        jRadioButtonSetFirst = new JRadioButton();
        jRadioButtonSetAll = new JRadioButton();
        jPanel3 = new JPanel();
        jCheckBoxExcludeWells = new JCheckBox();
        jCheckBoxSuite = new JCheckBox();
        jCheckBoxOccComments = new JCheckBox();
        jCheckBoxCat = new JCheckBox();
        jCheckBoxAuthor = new JCheckBox();
        jCheckBoxImageCaption = new JCheckBox();
        jCheckBoxFullPicPath = new JCheckBox();
        jCheckBoxPicPath = new JCheckBox();
        jCheckBoxReferences = new JCheckBox();
        jCheckBoxNotes = new JCheckBox();
        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();

        // Closing from the window frame disposes the dialog without running the OK handler, so the
        // properties stay unchanged.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        setHelpLocation("howtoprintimagegalleries.html");

        JPanel contentPanel = getContentPanel();
        // Layout constraints, then two fill columns and two fill rows; hidemode 3 means an
        // invisible component takes no space.
        contentPanel.setLayout(new MigLayout(
                "insets dialog,hidemode 3,gap 5 5",
                "[fill][fill]",
                "[fill][fill]"));

        jPanel1.setBorder(new TitledBorder("Image size"));

        jRadioButtonSizeL.setText("Large");

        jRadioButtonSizeM.setText("Medium");

        jRadioButtonSizeS.setText("Small");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup()
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup()
                                .addComponent(jRadioButtonSizeL)
                                .addComponent(jRadioButtonSizeM)
                                .addComponent(jRadioButtonSizeS))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically the order is Small, Medium, Large from the top, even though the horizontal
        // group lists Large first; order in a parallel group does not set position.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup()
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jRadioButtonSizeS)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonSizeM)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonSizeL)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        contentPanel.add(jPanel1, "cell 0 0");

        jPanel2.setBorder(new TitledBorder("Images"));

        jRadioButtonSetFirst.setText("First image in set");

        jRadioButtonSetAll.setText("All images in set");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup()
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel2Layout.createParallelGroup()
                                .addComponent(jRadioButtonSetAll)
                                .addComponent(jRadioButtonSetFirst))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup()
                .addGroup(jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jRadioButtonSetFirst)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jRadioButtonSetAll)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        contentPanel.add(jPanel2, "cell 1 0");

        jPanel3.setBorder(new TitledBorder("Captions"));

        jCheckBoxExcludeWells.setText("Exclude well and sample info");
        // The tooltip is the only hint shown in the dialog that this option has a narrower scope.
        jCheckBoxExcludeWells.setToolTipText("*Only when printing from TaxaDB");

        jCheckBoxSuite.setText("Show analysis suite");

        jCheckBoxOccComments.setText("Show occurrence comments");

        jCheckBoxCat.setText("Exclude taxon categories");


        jCheckBoxAuthor.setText("Show author name");

        jCheckBoxImageCaption.setText("Show image caption");

        jCheckBoxFullPicPath.setText("Show image file path");

        jCheckBoxPicPath.setText("Show image file name");

        jCheckBoxReferences.setText("Show references");

        jCheckBoxNotes.setText("Show notes");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The trailing sequential group starts with a stretchable gap, which pushes the check
        // boxes to the right edge. The parallel group is built non-resizable (false), so the boxes
        // whose maximum is Short.MAX_VALUE widen to the widest member. jCheckBoxOccComments has a
        // preferred width of 217, which sets that width.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup()
                .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                .addComponent(jCheckBoxExcludeWells, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jCheckBoxSuite, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jCheckBoxOccComments, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
                                        .addComponent(jCheckBoxAuthor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jCheckBoxCat)
                                .addComponent(jCheckBoxPicPath, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jCheckBoxFullPicPath, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jCheckBoxImageCaption, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addGroup(jPanel3Layout.createSequentialGroup().addGroup(jPanel3Layout.createParallelGroup()
.addComponent(jCheckBoxNotes, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
.addComponent(jCheckBoxReferences, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap())
		))
        );

		// Links the widths of seven boxes. jCheckBoxExcludeWells, jCheckBoxReferences and
		// jCheckBoxNotes are left out and keep their own width rules.
		jPanel3Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jCheckBoxAuthor, jCheckBoxCat, jCheckBoxFullPicPath, jCheckBoxImageCaption, jCheckBoxOccComments, jCheckBoxPicPath, jCheckBoxSuite}
		);
		// The vertical order here sets the top-to-bottom order on screen. It matches the order the
		// OK handler reads, apart from Suite, which is read earlier.
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup()
                .addGroup(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jCheckBoxExcludeWells)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxSuite)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxOccComments)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxCat)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxAuthor)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxPicPath)
                        .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxFullPicPath)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jCheckBoxImageCaption)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxReferences)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jCheckBoxNotes)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // "cell 0 1 2 1" puts the panel at column 0, row 1, and spans it across both columns.
        contentPanel.add(jPanel3, "cell 0 1 2 1");
        // pack must run before setLocationRelativeTo, because centring on the owner uses the
        // packed size.
        pack();
        setLocationRelativeTo(getOwner());

        // Grouping makes the three size buttons mutually exclusive. init runs after this, so its
        // single setSelected call leaves exactly one size chosen.
        buttonGroup1.add(jRadioButtonSizeL);
        buttonGroup1.add(jRadioButtonSizeM);
        buttonGroup1.add(jRadioButtonSizeS);

        buttonGroup2.add(jRadioButtonSetFirst);
        buttonGroup2.add(jRadioButtonSetAll);

    }/* end initComponents */

    /**
     * Disposes the dialog without writing anything to the properties or the database.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Copies every control into the properties first, then encodes, then returns. Each setter must
     * come before encode, or the stored form would miss that field.
     */
    private void jButtonOKActionPerformed(ActionEvent evt) {

        // Checked in the order L, M, then S as the fallback. With Medium selected, L is false and
        // M is true, so M is stored. If no size button were selected, S would be stored.
        if (jRadioButtonSizeL.isSelected()) {
            properties.setImageSize(ImageGalleryPrintProperties.ImageSize.L);
        } else if (jRadioButtonSizeM.isSelected()) {
            properties.setImageSize(ImageGalleryPrintProperties.ImageSize.M);
        } else{
            properties.setImageSize(ImageGalleryPrintProperties.ImageSize.S);
        }
        // Only SetAll is read: with "First image in set" chosen, this stores false.
        properties.setShowAllImagesInSet(jRadioButtonSetAll.isSelected());

        properties.setShowOccComments(jCheckBoxOccComments.isSelected());
        properties.setShowSuite(jCheckBoxSuite.isSelected());

        properties.setShowImageCaption(jCheckBoxImageCaption.isSelected());
        properties.setShowFileName(jCheckBoxPicPath.isSelected());
        properties.setShowFullFilePath(jCheckBoxFullPicPath.isSelected());

        properties.setShowAuthor(jCheckBoxAuthor.isSelected());
        // Stored with the same inverted sense as in init: ticked means exclude.
        properties.setExcludeCats(jCheckBoxCat.isSelected());

        properties.setExcludeWellInfo(jCheckBoxExcludeWells.isSelected());

        properties.setShowReferences(jCheckBoxReferences.isSelected());
        properties.setShowNotes(jCheckBoxNotes.isSelected());


        // Persisting happens only here, after the in-memory object is fully updated.
        ImageGalleryPrintProperties.encode(properties, db);

        // Signals to DialogBase's caller that the user accepted, as opposed to a plain close.
        returnWithCode(DialogBase.ReturnCode.SUCCESS);
    }

    // Variables declaration - do not modify
    private ButtonGroup buttonGroup1;
    /**
     * Holds jRadioButtonSetFirst and jRadioButtonSetAll; buttonGroup1 holds the three size
     * buttons.
     */
    private ButtonGroup buttonGroup2;
    private JCheckBox jCheckBoxAuthor;
    private JCheckBox jCheckBoxCat;
    private JCheckBox jCheckBoxExcludeWells;
    private JCheckBox jCheckBoxFullPicPath;
    private JCheckBox jCheckBoxImageCaption;
    private JCheckBox jCheckBoxNotes;
    private JCheckBox jCheckBoxOccComments;
    /**
     * Bound to showFileName and labelled "Show image file name".
     */
    private JCheckBox jCheckBoxPicPath;
    private JCheckBox jCheckBoxSuite;
    private JCheckBox jCheckBoxReferences;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JRadioButton jRadioButtonSetAll;
    private JRadioButton jRadioButtonSetFirst;
    /**
     * The three size buttons map to ImageSize L, M and S, in both init and the OK handler.
     */
    private JRadioButton jRadioButtonSizeL;
    private JRadioButton jRadioButtonSizeM;
    private JRadioButton jRadioButtonSizeS;
    // End of variables declaration
}
