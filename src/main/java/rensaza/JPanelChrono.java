/*
 * A Swing panel holding one scrolling table bound to a ZonesTableModel created with the panel; the
 * table's contents depend entirely on that model.
 */
package rensaza;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.jdesktop.layout.GroupLayout;

public class JPanelChrono extends JPanel
{
    public JPanelChrono()
    {
        initComponents();
    }

    /**
     * Field initializers run before the constructor body, so this model already exists when
     * initComponents binds it to the table.
     */
    ZonesTableModel tableModelChrono = new ZonesTableModel();

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jScrollPane1 = new JScrollPane();
    jTable1 = new JTable();

    jTable1.setModel(tableModelChrono);
    jScrollPane1.setViewportView(jTable1);

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // Uses the org.jdesktop GroupLayout; the scroll pane fills the panel in both directions, with
    // a preferred size of 400 by 300.
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(GroupLayout.TRAILING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.LEADING)
      .add(GroupLayout.TRAILING, jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
    );
  }// </editor-fold>//GEN-END:initComponents

  // Variables declaration//GEN-BEGIN:variables
  private JScrollPane jScrollPane1;
  private JTable jTable1;
  // End of variables declaration//GEN-END:variables
}
