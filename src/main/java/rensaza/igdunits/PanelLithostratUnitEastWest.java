/*
 * Provides a Swing panel that edits one end of a LithostratUnit: east and west ages, an integer %E
 * for each, and a boundary. position picks which end, and with it which slots are used. Youngest
 * uses east slot 1, west slot 0 and the upper boundary. Oldest uses east slot 2, west slot 3 and
 * the lower boundary. populateFromUnit or populateFromBuilder fill the fields, and validateInputs
 * then updateBuilder write them back. Set the position before those calls, because each one reads
 * it afresh.
 */
package rensaza.igdunits;

import com.stratadata.model3.scheme.Boundary;

import rensaza.uiutil.TextFieldUtils;

import model3.LithostratUnit;

import util.InvalidFieldException;

public class PanelLithostratUnitEastWest extends javax.swing.JPanel {

    /**
     * Picks which end of the unit the panel edits; the constant names are used as spelled.
     */
    public enum Position {YONGEST,OLDEST}
    
    /**
     * Without a setPosition call the panel edits the youngest end.
     */
    private Position position = Position.YONGEST;

    
    private rensaza.uiutil.EnumCombo comboBoundary;
    private rensaza.uiutil.DecimalTextField decimalTextFieldEast;
    private rensaza.uiutil.DecimalTextField decimalTextFieldWest;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JTextField jTextFieldEastXint;
    private javax.swing.JTextField jTextFieldWestXint;

    
    public PanelLithostratUnitEastWest() {
        initComponents();

        // Fills the boundary combo from the Boundary enum constants.
        comboBoundary.init(Boundary.class);
        
        
        // The %E fields accept integers only, which the parseInt calls in updateBuilder rely on.
        TextFieldUtils.updateTextFieldToIntegerOnly(jTextFieldEastXint, false, 100L);
        TextFieldUtils.updateTextFieldToIntegerOnly(jTextFieldWestXint, false, 100L);

        // Configures both age fields identically.
        this.decimalTextFieldEast.init(false, Double.MAX_VALUE, 5);
        this.decimalTextFieldWest.init(false, Double.MAX_VALUE, 5);
    }
    


 
    /**
     * Builds a West row and an East row, each with an age field, "%E" label and %E field, and a
     * Boundary row below them.
     */
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jTextFieldEastXint = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTextFieldWestXint = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        comboBoundary = new rensaza.uiutil.EnumCombo();
        decimalTextFieldWest = new rensaza.uiutil.DecimalTextField();
        decimalTextFieldEast = new rensaza.uiutil.DecimalTextField();

        jLabel1.setText("West");

        jLabel2.setText("East");

        jLabel3.setText("%E");

        jTextFieldEastXint.setColumns(5);

        jLabel4.setText("%E");

        jTextFieldWestXint.setColumns(5);

        jLabel5.setText("Boundary");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(comboBoundary, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(decimalTextFieldWest, javax.swing.GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)
                            .addComponent(decimalTextFieldEast, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4)
                            .addComponent(jLabel3))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTextFieldWestXint, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTextFieldEastXint, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel3)
                    .addComponent(jTextFieldWestXint, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(decimalTextFieldWest, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLabel4)
                    .addComponent(jTextFieldEastXint, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(decimalTextFieldEast, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(comboBoundary, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }


    
    public void setPosition(Position pos){
        this.position = pos;
    }

    /**
     * Copies the chosen end of a built unit into the fields, showing each stored X fraction as a
     * whole percent.
     */
    public void populateFromUnit(LithostratUnit unit){
        int eastPos, westPos;
        Boundary boundary;
        
        // Youngest maps east to slot 1 and west to slot 0; oldest maps east to 2 and west to 3.
        // updateBuilder mirrors this mapping, so data written back lands in the same slots.
        if(this.position == Position.YONGEST){
            eastPos = 1;
            westPos = 0;
            boundary = unit.getUBnd();
        } else {
            eastPos = 2;
            westPos = 3;
            boundary = unit.getLBnd();
        }
        
        double east = unit.getAge(eastPos);
        double west = unit.getAge(westPos);
        // Scales the fraction to a percent and rounds it to the nearest int; an X of 0.25 shows as
        // 25.
        int eastXint = Math.round(100 * unit.getX(eastPos));
        int westXint = Math.round(100 * unit.getX(westPos));
        
        comboBoundary.setSelectedItem(boundary);
        decimalTextFieldEast.setDoubleValue(east);
        jTextFieldEastXint.setText("" + eastXint);
        
        decimalTextFieldWest.setDoubleValue(west);
        jTextFieldWestXint.setText("" + westXint);
    }
    
    /**
     * Same mapping and conversion as populateFromUnit, but reads a unit builder.
     */
    void populateFromBuilder(LithostratUnit.Builder builder){
        int eastPos, westPos;
        Boundary boundary;
        
        if(this.position == Position.YONGEST){
            eastPos = 1;
            westPos = 0;
            boundary = builder.getUBnd();
        } else {
            eastPos = 2;
            westPos = 3;
            boundary = builder.getLBnd();
        }
        
        double east = builder.getAge(eastPos);
        double west = builder.getAge(westPos);
        int eastXint = Math.round(100 * builder.getX(eastPos));
        int westXint = Math.round(100 * builder.getX(westPos));
        
        comboBoundary.setSelectedItem(boundary);
        decimalTextFieldEast.setDoubleValue(east);
        jTextFieldEastXint.setText("" + eastXint);
        
        decimalTextFieldWest.setDoubleValue(west);
        jTextFieldWestXint.setText("" + westXint);
    }
    
    /**
     * Writes the fields back into the builder using the slots chosen by position; true selects the
     * upper boundary for the youngest end.
     */
    void updateBuilder(LithostratUnit.Builder builder){
        int eastPos, westPos;
        boolean upperBnd;
        
        if(this.position == Position.YONGEST){
            eastPos = 1;
            westPos = 0;
            upperBnd = true;
        } else {
            eastPos = 2;
            westPos = 3;
            upperBnd = false;
        }
        
        builder.bnd(upperBnd, (Boundary) comboBoundary.getSelectedItem());
        builder.age(eastPos, decimalTextFieldEast.getDoubleValue());
        builder.age(westPos, decimalTextFieldWest.getDoubleValue());
        // The cast applies to the parsed int before dividing, so the division is in float: 25
        // becomes 0.25f rather than 0. Empty text makes parseInt throw, so validateInputs should
        // pass first.
        builder.x(eastPos, (float) Integer.parseInt(jTextFieldEastXint.getText()) / 100 );
        builder.x(westPos, (float) Integer.parseInt(jTextFieldWestXint.getText()) / 100);
    }


    
    
    
    /**
     * Validates that the east and west age fields and their %E fields are not empty.
     * 
     * @throws InvalidFieldException 
     */
    public void validateInputs() throws InvalidFieldException{
        // Prefixes each message with "Youngest" or "Oldest" so the user can tell which panel
        // failed.
        String desc = this.position == Position.YONGEST ? "Youngest" : "Oldest";
        

        // Checks only for empty text, in this order, and reports the first empty field found.
        if (decimalTextFieldEast.getText().length() <= 0) {
            throw new InvalidFieldException(desc + " East value can't be empty.");
        }
        
        if (decimalTextFieldWest.getText().length() <= 0) {
            throw new InvalidFieldException(desc + " West value can't be empty.");
        }
        
        if (jTextFieldEastXint.getText().length() <= 0) {
            throw new InvalidFieldException(desc + " East %E value can't be empty.");
        }
        
        if (jTextFieldWestXint.getText().length() <= 0) {
            throw new InvalidFieldException(desc + " West %E value can't be empty.");
        }
    }
}
