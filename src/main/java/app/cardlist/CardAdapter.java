/*
 * Binds a list of Card objects into grid cells for a RecyclerView and passes taps to one
 * OnCardClickListener. A card whose key is "0" is drawn as the add-new-list cell. Every other card
 * shows its title, edit and menu icons, and a photo read either from the app's assets or from the
 * photos folder in internal storage. The holders are inner classes, so click handling reads the
 * adapter's current listener and list at tap time, and setListener may be called after cells are
 * bound.
 */
package app.cardlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.minono.mylist.R;
import com.minono.mylist.objects.Card;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CardAdapter extends RecyclerView.Adapter{
    /**
     * Raw list whose elements are cast to Card wherever they are read; it must be non-null before
     * the RecyclerView asks for getItemCount.
     */
    private ArrayList cards;
    private Context context;
    private LayoutInflater inflater;
    private OnCardClickListener listener;

    public CardAdapter(Context context, ArrayList cards){
        inflater = LayoutInflater.from(context);
        this.cards = cards;
        this.context = context;
    }

    public ArrayList getCards() {
        return cards;
    }

    /**
     * Sets which parts of the cell are visible, then its title, then its photo. Each view is set
     * in both branches because holders are recycled and would otherwise keep the state of the card
     * they showed before.
     */
    public void bindCard(CardViewHolder holder, int position){
        String imageStr = ((Card)cards.get(position)).getImageBase64();
        String title;
        // Key "0" marks the add-new-list cell: only the add icon stays visible, and the title
        // comes from a string resource.
        if (((Card)cards.get(position)).getKey().equals("0")){
            holder.addIcon.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.GONE);
            holder.placeholder.setVisibility(View.GONE);
            holder.menuIcon.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.GONE);
            title = context.getResources().getString(R.string.new_list_card);
        }
        else{
            // A null or empty image string shows the placeholder instead of the card view.
            if (imageStr == null || imageStr.isEmpty()){
                holder.placeholder.setVisibility(View.VISIBLE);
                holder.cardView.setVisibility(View.GONE);
            }
            else {
                holder.placeholder.setVisibility(View.GONE);
                holder.cardView.setVisibility(View.VISIBLE);
            }
            holder.addIcon.setVisibility(View.GONE);
            holder.menuIcon.setVisibility(View.VISIBLE);
            holder.editIcon.setVisibility(View.VISIBLE);
            // Element 1 of the name array is the displayed title, so getNames must return at least
            // two entries for ordinary cards.
            title = ((Card)cards.get(position)).getNames()[1];
        }
        holder.titleView.setText(title);
        // Clears any tint left from an earlier binding, because the empty-image branch below tints
        // the photo.
        holder.photo.setColorFilter(null);
        /*
                Card Image
         */
        if (imageStr == null || imageStr.isEmpty()){
            holder.photo.setColorFilter(context.getResources().getColor(R.color.light),
                    PorterDuff.Mode.SRC_IN);
            holder.photo.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.ic_add_a_photo_gray_24dp));
        }
        else {
            Bitmap bitmap = null;
            // Image strings containing "icon" name a bundled asset read from icons/<imageStr>.jpg.
            // Any other non-empty string means the card's own photo, stored as photos/<key>.jpg
            // under the files directory. For example, image "iconSea" reads icons/iconSea.jpg,
            // while image "x" on key "abc" reads photos/abc.jpg.
            if (imageStr.contains("icon")){
                try (InputStream in = context.getAssets()
                        .open("icons/" + imageStr + ".jpg")) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    bitmap = null;
                }
            }
            else {
                // decodeFile returns null when the file is absent or cannot be decoded, and the
                // photo is then cleared in the same way.
                bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/photos/"
                        + ((Card)cards.get(position)).getKey() + ".jpg");
            }
            holder.photo.setColorFilter(null);
            holder.photo.setImageBitmap(bitmap);
        }
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.card_grid_card, parent, false);
        return new CardViewHolder(view);
    }

    public void setListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    /**
     * With no list yet, the caller's list is adopted as it is and no change is announced.
     * Otherwise its contents are copied into the list already held, so a list obtained from
     * getCards stays the live one, and the whole grid is redrawn.
     */
    public void updateCards(ArrayList cards){
        if (this.cards == null){
            this.cards = cards;
        }
        else {
            this.cards.clear();
            this.cards.addAll(cards);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindCard((CardViewHolder) holder, position);
    }

    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView photo;
        public ImageView placeholder;
        public ImageView addIcon;
        public ImageView menuIcon;
        public ImageView editIcon;
        public CardView cardView;
        public TextView titleView;

        public CardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_grid_cv);
            photo = itemView.findViewById(R.id.card_photo_iv);
            placeholder = itemView.findViewById(R.id.card_placeholder_iv);
            addIcon = itemView.findViewById(R.id.card_add_iv);
            menuIcon = itemView.findViewById(R.id.card_menu_iv);
            editIcon = itemView.findViewById(R.id.card_edit_iv);
            titleView = itemView.findViewById(R.id.card_title_tv);
            editIcon.setOnClickListener(this);
            menuIcon.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on the edit or menu icon go to their own callbacks. Any other tap, caught by
            // the item view, goes to onCardClick. Each callback gets the holder's adapter position
            // and the Card at that position in the current list, and nothing is sent while no
            // listener is set.
            switch (view.getId()){
                case R.id.card_edit_iv:
                    if (listener != null){
                        listener.onEditClick(view, getAdapterPosition(), (Card) cards
                                .get(getAdapterPosition()));
                    }
                    break;
                case R.id.card_menu_iv:
                    if (listener != null){
                        listener.onMenuClick(view, getAdapterPosition(), (Card) cards
                                .get(getAdapterPosition()));
                    }
                    break;
                default:
                    if (listener != null){
                        listener.onCardClick(view, getAdapterPosition(), (Card) cards
                                .get(getAdapterPosition()));
                    }
                    break;
            }

        }

    }

    public interface OnCardClickListener{
        void onCardClick(View view, int position, Card card);
        void onEditClick(View view, int position, Card card);
        void onMenuClick(View view, int position, Card card);
    }

}
