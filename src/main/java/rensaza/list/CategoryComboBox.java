/*
 * Combo box of taxon categories drawn by CategoryListCellRenderer and filled from a
 * CategoryService, which must be set with setCategoryService before fill or setSelectedCategory is
 * called. fill reloads the items, optionally limited to one discipline, always puts a blank null
 * entry first, and tries to keep the previous selection.
 */
package rensaza.list;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.taxon.CategoryService;

import java.util.List;
import java.util.Optional;

import javax.swing.JComboBox;

public class CategoryComboBox extends JComboBox<Category>
{
    private CategoryService categoryService;

    public CategoryComboBox()
    {
        setRenderer(new CategoryListCellRenderer());
    }

    public void setCategoryService(CategoryService categoryService)
    {
        this.categoryService = categoryService;
    }

    public void fill()
    {
        fill(null);
    }

    public void fill(Discipline discipline)
    {
        List<Category> categories = categoryService.getCategoryList();

        Category selectedCategory = null;

        // The old selection is captured only when the box already has items; on the first fill it
        // stays null, so the blank entry gets selected.
        if (getItemCount() > 0)
        {
            selectedCategory = getSelectedCategory().orElse(null);
            removeAllItems();
        }
        // Disciplines are compared by reference, and a null discipline keeps every category.
        categories.stream().filter(cat -> discipline == null || cat.getDiscipline() == discipline).forEach(item -> addItem(item));
        // The null at index 0 is the blank entry; the renderer draws null as an empty row.
        insertItemAt(null, 0);

        // set to the previous selection for this discipline, if possible
        if
                (
                selectedCategory != null && 
                (discipline == null || selectedCategory.getDiscipline() == discipline)
                )
        {
            setSelectedItem(selectedCategory);
        }
        else
        {
            // the previous selection was not valid for this discipline - show a blank entry
            setSelectedIndex(0);
        }
    }

    public static void fillDomainCategoryCombo(CategoryService categoryService, JComboBox<Category> combo, Discipline discID)
    {
        //[TODO] implement
    }

    public Optional<Category> getSelectedCategory()
    {
        return Optional.ofNullable((Category) getSelectedItem());
    }

    /**
     * Gives an empty string when nothing, or the blank entry, is selected.
     */
    public String getSelectedMnemonic()
    {
        return getSelectedCategory().map(Category::getMnemonic).orElse("");
    }

    /**
     * A mnemonic the service cannot find selects null, which shows as blank.
     */
    public void setSelectedCategory(String mnemonic)
    {
        setSelectedItem(categoryService.findCategory(mnemonic).orElse(null));
    }

}
