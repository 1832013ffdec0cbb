/*
 * List renderer that keeps the default text and colours and adds an icon showing whether an item
 * belongs to a project or is global, and whether it is read-only. The icon depends on two
 * interfaces the value may implement: ProjectMember supplies the project id and SBRestrictable
 * supplies the read-only flag. Values that implement neither get no icon.
 */
package rensaza.list;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import rensaza.uiutil.icon.IconFactory;

import model3.SBRestrictable;
import model3.project.ProjectMember;

import util.SBException;

public class RestrictableProjectListCellRenderer extends DefaultListCellRenderer
{
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // The default renderer sets the text, colours and border; only the icon is changed
        // afterwards.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Icon icon = null;
        // Values of neither type go straight to setIcon(null), which clears any icon the reused
        // label still holds from an earlier cell.
        if ((value instanceof SBRestrictable) || (value instanceof ProjectMember))
        {
            try
            {
                if (value instanceof ProjectMember)
                {
                    int projID = ((ProjectMember) value).getProjID();
                    // A positive project id means a project item; zero or a negative id is treated
                    // as global.
                    if (projID > 0)
                    {
                        // For example, a read-only SBRestrictable ProjectMember with id 5 gets the
                        // locked project icon, and the same item with id 0 gets the locked global
                        // icon; a ProjectMember that is not restrictable gets the plain project
                        // icon whatever its id.
                        if (value instanceof SBRestrictable)
                        {
                            if (((SBRestrictable) value).isReadOnly())
                            {
                                icon = IconFactory.getIconProjectLocked();
                            }
                            else
                            {
                                icon = IconFactory.getIconProjectUnlocked();
                            }
                        }
                        else
                        {
                            // is a ProjectMember but not a SBRestrictable
                            icon = IconFactory.getIconProject();
                        }
                    }
                    else
                    {
                        // global object
                        if (value instanceof SBRestrictable)
                        {
                            if (((SBRestrictable) value).isReadOnly())
                            {
                                icon = IconFactory.getIconGlobalLocked();
                            }
                            else
                            {
                                icon = IconFactory.getIconGlobalUnlocked();
                            }
                        }
                        else
                        {
                            // is a ProjectMember but not a SBRestrictable
                            icon = IconFactory.getIconProject();
                        }
                    }
                }
                else
                {
                    // Values that are only restrictable show a lock when read-only and no icon
                    // otherwise.
                    icon = ((SBRestrictable) value).isReadOnly() ? IconFactory.getLockedIcon() : null;
                }

            }
            catch (SBException sbe)
            {
                // If the read-only check throws, the trace is printed and the cell is drawn
                // without an icon instead of the paint failing.
                sbe.printStackTrace();
                icon = null;
            }
        }
        setIcon(icon);
        return this;
    }
}
