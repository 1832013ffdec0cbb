/*
 * Colours table rows by selection and role state. Selected rows get one colour; otherwise, when
 * the model is a TableModelCountry, rows whose role is assigned get green and all others white.
 * Rows of other model types keep the renderer's own background.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class JTableCountryRoles extends JTable {

    final Color lightBlue = new Color(0, 135, 255);
    final Color lightGreen = new Color(80, 255, 80);

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int columnIndex) {
        Component component = super.prepareRenderer(renderer, rowIndex, columnIndex);

        // Selection is checked first, so a selected row shows the selection colour even when its
        // role is assigned.
        for (int row : this.getSelectedRows()) {
            if (rowIndex == row) {
                component.setBackground(lightBlue);
                return component;
            }
        }
        if (this.getModel() instanceof DialogCountryRoles.TableModelCountry) {
            DialogCountryRoles.TableModelCountry model = (DialogCountryRoles.TableModelCountry) this.getModel();
            if (model != null && model.roles != null) {
                DialogCountryRoles.CountryRole item = model.roles.get(rowIndex);
                if (item != null) {
                    try {
                        // assigned is a Boolean, so null is treated as unassigned and the row is
                        // painted white.
                        if (item.assigned != null && item.assigned) {
                            component.setBackground(lightGreen);
                        } else {
                            component.setBackground(Color.white);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return component;
    }
}
