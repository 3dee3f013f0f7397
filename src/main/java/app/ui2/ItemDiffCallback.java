/*
 * Tells RecyclerView's DiffUtil which shopping items in two lists are the same item, by uid, and
 * whether their shown content changed, so only changed rows are rebound. The lists are raw and
 * every element is cast to ShoppingItem, so any other element type throws ClassCastException.
 */
package app.ui2;

import androidx.recyclerview.widget.DiffUtil;

import app.model.Category;
import app.model.ShoppingItem;

import java.util.List;

public class ItemDiffCallback extends DiffUtil.Callback {

    private List oldItems;

    private List newItems;

    public ItemDiffCallback(List oldItems, List newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        ShoppingItem oldItem = (ShoppingItem)oldItems.get(oldItemPosition);
        ShoppingItem newItem = (ShoppingItem)newItems.get(newItemPosition);

        // An item without a uid on either side never matches, so DiffUtil treats it as removed and
        // inserted rather than changed.
        if(oldItem.getUid() != null && newItem.getUid() != null) {
            return oldItem.getUid().equals(newItem.getUid());
        }

        return false;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        ShoppingItem oldItem = (ShoppingItem)oldItems.get(oldItemPosition);
        ShoppingItem newItem = (ShoppingItem)newItems.get(newItemPosition);

        // the urgent flag is compared once and then cleared on both items
        boolean urgentEq = oldItem.isUrgent() == newItem.isUrgent();
        // Clearing changes the list items themselves, so a second diff over the same objects finds
        // both urgent flags false and equal.
        oldItem.setUrgent(false);
        newItem.setUrgent(false);

        // Owners are compared only by category item count, and only when both are Category. Any
        // other pair of owners counts as equal.
        boolean ownerEq = true;
        if(oldItem.getOwner() instanceof Category
                && newItem.getOwner() instanceof Category) {

            ownerEq = ((Category) oldItem.getOwner()).getItemCount()
                    == ((Category) newItem.getOwner()).getItemCount();
        }

        // && binds tighter than ||, so this reads (both null) or (both non-null and equal). One
        // null and one non-null gives false.
        boolean userUnitNameEq = (oldItem.getUserUnitName() == null && newItem.getUserUnitName() == null)
                || (oldItem.getUserUnitName() != null && newItem.getUserUnitName() != null)
                && oldItem.getUserUnitName().equals(newItem.getUserUnitName());

        boolean noteEq = (oldItem.getNote() == null && newItem.getNote() == null)
                || (oldItem.getNote() != null && newItem.getNote() != null)
                && oldItem.getNote().equals(newItem.getNote());

        // The name is compared only by the first element of getNameParts, so differences in later
        // parts do not mark the row as changed.
        return   urgentEq
                && userUnitNameEq
                && ownerEq
                && noteEq
                && oldItem.getPriority() == newItem.getPriority()
                && oldItem.isPurchased() == newItem.isPurchased()
                && oldItem.isInCart() == newItem.isInCart()
                && oldItem.isHidden() == newItem.isHidden()
                && oldItem.isRecurring() == newItem.isRecurring()
                && oldItem.isSelected() == newItem.isSelected()
                && oldItem.isStarred() == newItem.isStarred()
                && oldItem.isArchived() == newItem.isArchived()
                && oldItem.isVisible() == newItem.isVisible()
                && oldItem.getLastQuantity() == newItem.getLastQuantity()
                && oldItem.getLastPrice() == newItem.getLastPrice()
                && oldItem.getSalesTax() == newItem.getSalesTax()
                && oldItem.getUnitId() == newItem.getUnitId()
                && oldItem.getLastUpdate() == newItem.getLastUpdate()
                && oldItem.getNameParts()[0].equals(newItem.getNameParts()[0]);
    }
}
