/*
 * Adapts a flat list of ShoppingItem rows for a staggered grid in which some rows are drawn as
 * section headers, highlight rows and a trailing footer. The caller sets a separate layout for
 * each of these before binding, and a layout id of 0 turns that kind of row off. getItemViewType
 * sorts rows by position and owner, and binding is passed to callback interfaces so the caller
 * fills each view. The adapter also builds a fast-scroll index of first letters in getSections and
 * reorders rows when an ItemTouchHelper reports a drag.
 */
package app.cardlist;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.cardlist.ItemTouchCallback.ItemMoveListener;
import app.model.Category;
import app.model.Product;
import app.model.ShoppingItem;

import com.minono.mylist.R;

import java.util.ArrayList;
import java.util.List;

public class SectionedCardAdapter extends RecyclerView.Adapter
        implements SectionIndexer, ItemMoveListener {

    public OnListMoveListener moveListener;
    public CardBindListener cardListener;
    public FooterBindListener footerListener;
    public SectionBindListener sectionListener;
    /**
     * Called, through its onFooterBind method, when a highlight row is bound.
     */
    public FooterBindListener headerListener;
    /**
     * Adapter positions of the letters from the last getSections call with sections enabled.
     * getPositionForSection reads it, so getSections must run first.
     */
    private ArrayList sectionPositions;
    /**
     * The adapter's own list. Constructors and setItems copy into it, so later changes to the
     * caller's list are not seen until the rows are set again.
     */
    private ArrayList items = new ArrayList();
    private int sectionLayout;
    private int cardLayout;
    private int footerLayout;
    private int highlightLayout;
    private ItemTouchHelper touchHelper;
    /**
     * Holds the last value returned by getItemCount.
     */
    private int itemCount;
    /**
     * Upper bound on the letters returned by getSections; 0 or less means no limit.
     */
    private int sectionLimit;
    /**
     * getSections considers only items whose owner's class is this class or one of its supertypes,
     * and null gives no sections at all.
     */
    private Class sectionClass;
    private boolean sectionsEnabled;

    public SectionedCardAdapter(ArrayList items, int cardLayout){
        this.items.addAll(items);
        this.cardLayout = cardLayout;
        notifyDataSetChanged();
    }

    public SectionedCardAdapter(ArrayList items, int cardLayout,
                                OnListMoveListener moveListener){
        this.items.addAll(items);
        this.cardLayout = cardLayout;
        this.moveListener = moveListener;
        notifyDataSetChanged();
    }

    public void setHighlightLayout(int highlightLayout) {
        this.highlightLayout = highlightLayout;
    }

    public void setFooterLayout(int footerLayout){
        this.footerLayout = footerLayout;
    }

    public void setSectionLayout(int sectionLayout){
        this.sectionLayout = sectionLayout;
    }

    /**
     * A footer exists exactly when a footer layout is set, and it then takes the position just
     * after the last item.
     */
    public boolean hasFooter(){
        return footerLayout != 0;
    }

    /**
     * Returns the internal list itself, so changes made through it alter the adapter's data
     * without any notification.
     */
    public ArrayList getItems() {
        return items;
    }

    public int getSectionLimit() {
        return sectionLimit;
    }

    public Class getSectionClass() {
        return sectionClass;
    }

    public void clearHighlightLayout() {
        this.highlightLayout = 0;
    }

    public void clearFooter() {
        this.footerLayout = 0;
    }

    public void clearSectionLayout() {
        this.sectionLayout = 0;
    }

    /**
     * Copies the new rows into the internal list and redraws everything.
     */
    public void setItems(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSectionsEnabled(boolean sectionsEnabled) {
        this.sectionsEnabled = sectionsEnabled;
    }

    public void setSectionLimit(int sectionLimit) {
        this.sectionLimit = sectionLimit;
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void setSectionClass(Class sectionClass) {
        this.sectionClass = sectionClass;
    }

    public void setCardListener(CardBindListener cardListener) {
        this.cardListener = cardListener;
    }

    public void setChangeListener(ChangeListener listener) {
    }

    public void setFooterListener(FooterBindListener footerListener) {
        this.footerListener = footerListener;
    }

    public void setSectionListener(SectionBindListener sectionListener) {
        this.sectionListener = sectionListener;
    }

    public void setHeaderListener(FooterBindListener headerListener) {
        this.headerListener = headerListener;
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition,
                            ViewHolder fromHolder, ViewHolder toHolder) {
        // Position items.size() is the footer row, which cannot be a drop target.
        if (toPosition == items.size()){
            //is footer
            return;
        }
        // A Category owner with id 0 marks a section row. Neither end of a move may be one, so
        // sections stay in place.
        if ((((ShoppingItem)items.get(fromPosition)).getOwner() instanceof Category)
                && ((Category)((ShoppingItem)items.get(fromPosition)).getOwner()).getId() == 0){
            //is section
            return;
        }
        if ((((ShoppingItem)items.get(toPosition)).getOwner() instanceof Category)
                && ((Category)((ShoppingItem)items.get(toPosition)).getOwner()).getId() == 0){
            //is section
            return;
        }
        // The listener is called before the reorder and sees both positions and the list in its
        // old order.
        if (moveListener != null){
            moveListener.onListMove(fromPosition, toPosition, items);
        }
        // The moved row is replaced by a copy made with ShoppingItem's copy constructor. Moving
        // from 2 to 5 removes index 2, which shifts later rows down, then inserts the copy at 5,
        // so the rows that were at 3, 4 and 5 end at 2, 3 and 4.
        ShoppingItem from = (ShoppingItem)items.get(fromPosition);
        ShoppingItem copy = new ShoppingItem(from);
        items.remove(fromPosition);
        items.add(toPosition, copy);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {}

    @Override
    public int getItemCount() {
        // Counts one extra row for the footer when its layout is set; for example, 10 items plus a
        // footer give 11.
        return itemCount = items.size() + (footerLayout != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes are 1 for the footer, 2 for a section, 3 for a highlight and the default 0
        // for an ordinary card, and onCreateViewHolder maps the same codes to layouts.
        if (position == items.size()) {
            //footer
            return 1;
        }
        // Any Category-owned row is a section once a section layout is set, whatever its id.
        // Without that layout, it goes on to the checks below.
        if (sectionLayout != 0 && ((ShoppingItem)items.get(position)).getOwner() instanceof Category){
            //section
            return 2;
        }
        // Archived rows and the row whose uid is "first_item" are highlighted, but only while a
        // highlight layout is set.
        if (highlightLayout != 0 && (((ShoppingItem)items.get(position)).isArchived()
                || (((ShoppingItem)items.get(position)).getUid().equals("first_item")))) {
            //highlight
            return 3;
        }

        //default
        return super.getItemViewType(position);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section indexes count the letters returned by the last getSections call.
        return (int)sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions are not mapped back to sections
        return 0;
    }

    @Override
    public Object[] getSections() {
        Character ch;
        List sectionsList = new ArrayList();

        if (sectionClass == null){
            return sectionsList.toArray(new String[0]);
        }

        // Letters are collected only when sections are enabled. Otherwise the result is empty and
        // sectionPositions is left as it was.
        if (sectionsEnabled){
            List positionsList = new ArrayList();
            sectionPositions = new ArrayList();
            String str;
            for (int i = 0; i < items.size(); i++) {
                // Skips rows whose owner class is neither sectionClass nor one of its supertypes.
                if (!((ShoppingItem)items.get(i)).getOwner().getClass().isAssignableFrom(sectionClass)){
                    continue;
                }
                // Products and all other owners, which are cast to Category, both take their
                // letter from element 0 of their name parts; an empty name gives no letter.
                if (((ShoppingItem)items.get(i)).getOwner() instanceof Product){
                    str = ((Product)((ShoppingItem)items.get(i)).getOwner()).getNameParts()[0];
                }
                else {
                    str = ((Category)((ShoppingItem)items.get(i)).getOwner()).getNameParts()[0];
                }
                if (str.isEmpty()){
                    continue;
                }
                ch = str.charAt(0);
                // Each upper-cased first letter is recorded once, with the position of the first
                // row that starts with it. For example, "apple" at 0 and "Avocado" at 3 give "A"
                // at position 0.
                String letter = String.valueOf(ch).toUpperCase();

                if (!sectionsList.contains(letter)) {
                    sectionsList.add(letter);
                    positionsList.add(i);
                }
            }

            // Thins the letters to about sectionLimit. Example: 26 letters with a limit of 20 give
            // ratio 26 / 6 = 4. Indexes 4, 8, 12, 16, 20 and 24 are dropped, leaving 20 letters.
            // Each kept letter keeps its matching position. When fewer than half are kept, the
            // kept letters are spread evenly instead.
            if (sectionLimit > 0 && sectionsList.size() > sectionLimit){
                int ratio = sectionsList.size() /
                        (sectionsList.size() - sectionLimit);
                List newSectionList = new ArrayList();
                int i = 0;
                int j = 0;
                for (Object obj: sectionsList){
                    // With 10 letters and a limit of 3, the ratio is 10 / 7 = 1, so the letter at
                    // index j is kept when j * 3 mod 10 is below 3. Only j = 0, 4 and 7, giving 0,
                    // 2 and 1, pass, which leaves 3 letters.
                    if (ratio > 1 ? i < ratio
                            : (j * sectionLimit) % sectionsList.size() < sectionLimit){
                        newSectionList.add(obj);
                        sectionPositions.add(positionsList.get(j));
                    }
                    else {
                        i = 0;
                    }
                    i++;
                    j++;
                }
                sectionsList = newSectionList;
            }
            else {
                // Within the limit, every letter keeps its position.
                sectionPositions.addAll(positionsList);
            }

        }

        return sectionsList.toArray(new String[0]);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Inflates the layout set for each type code. getItemViewType returns the section and
        // highlight codes only while their layouts are set, and the footer position exists only
        // while a footer layout is set.
        switch (viewType){
            case 1:
                //footer
                view = LayoutInflater.from(parent.getContext())
                        .inflate(footerLayout, parent, false);
                return new FooterViewHolder(view);
            case 2:
                //section
                view = LayoutInflater.from(parent.getContext())
                        .inflate(sectionLayout, parent, false);
                return new SectionViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(highlightLayout, parent, false);
                return new HighlightViewHolder(view);
            case 0:
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(cardLayout, parent, false);
                return new GridCardViewHolder(view);
        }
    }

    /**
     * Drags begin only here, because ItemTouchCallback turns off long-press dragging, so
     * setTouchHelper must be called before a thumbnail can be touched. Returning false leaves the
     * event for the view's other handlers.
     */
    private boolean onCardTouch(ViewHolder holder, View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Hand the item to the touch helper as soon as it is pressed
        if (action == MotionEvent.ACTION_DOWN) {
            touchHelper.startDrag(holder);
        }
        return false;
    }

    private void bindItem(RecyclerView.ViewHolder holder, int position){
        if (holder instanceof GridCardViewHolder){
            // The caller fills the card view. The holder itself keeps only the thumbnail, which
            // becomes the drag handle when the layout has one.
            if (cardListener != null){
                cardListener.onCardBind(holder.itemView,
                        (ShoppingItem)items.get(position), position);
            }
            if (((GridCardViewHolder) holder).thumbnail != null){
                ((GridCardViewHolder) holder).thumbnail
                        .setOnTouchListener((view, event) -> onCardTouch(
                                holder, view, event));
            }
        }
        else if (holder instanceof FooterViewHolder){
            if (footerListener != null){
                footerListener.onFooterBind(holder.itemView);
            }
            // Footer and section rows span every column, and this cast requires the RecyclerView
            // to use a StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager
                    .LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }
        else if (holder instanceof SectionViewHolder){
            if (sectionListener != null){
                sectionListener.onSectionBind(holder.itemView,
                        (ShoppingItem)items.get(position));
            }
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager
                    .LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
        }
        else if (holder instanceof HighlightViewHolder){
            // Highlight rows are filled through the header listener and keep a single column.
            if (headerListener != null){
                headerListener.onFooterBind(holder.itemView);
            }

        }
    }

    /**
     * Replaces the rows without notifying the RecyclerView, so the caller must announce any change
     * that should be redrawn.
     */
    public void setItemsQuietly(ArrayList items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    public class GridCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Null when the card layout has no product_thumbnail_iv view, and then no drag handle is
         * attached.
         */
        ImageView thumbnail;

        public GridCardViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.product_thumbnail_iv);
        }

    }

    public class HighlightViewHolder extends RecyclerView.ViewHolder {

        public HighlightViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        public SectionViewHolder(View itemView) {
            super(itemView);
        }

    }

    public interface CardBindListener{
        void onCardBind(View cardView, ShoppingItem item, int position);
    }

    public interface ChangeListener{
    }

    public interface FooterBindListener{
        void onFooterBind(View header);
    }

    public interface SectionBindListener{
        void onSectionBind(View headerView, ShoppingItem item);
    }

    public interface OnListMoveListener {
        void onListMove(int from, int to, ArrayList items);
    }


    // Another name for setFooterListener, which binds the header card row.
    public void setHeaderClickListener(FooterBindListener footerListener) {
        // Writes the same field as setFooterListener, so whichever of the two is called last takes
        // effect.
        setFooterListener(footerListener);
    }
}
