/*
 * Shows a list of named icon images from the app's assets, each cropped to a circle, and reports
 * the tapped name to an OnIconClickListener. The names array sets both the item count and the
 * asset file read for each position.
 */
package app.cardlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.BitmapUtils;

import com.minono.mylist.R;
import com.minono.mylist.activities.AppContext;

import java.io.IOException;
import java.io.InputStream;

public class IconAdapter extends RecyclerView.Adapter{
    /**
     * The constructor argument replaces this, and a null array would fail in getItemCount.
     */
    private String[] names = new String[0];
    private Context context;
    private LayoutInflater inflater;
    private OnIconClickListener listener;

    public IconAdapter(Context context, String[] names){
        inflater = LayoutInflater.from(context);
        this.names = names;
        this.context = context;
    }

    /**
     * Reads icons/<name>.jpg from the assets and draws it through BitmapUtils.toCircle with a
     * radius of half the icon_item_width dimension in pixels, for example 24 for a 48-pixel width.
     * If the asset cannot be opened, the stack trace is printed and the image view keeps whatever
     * it showed before.
     */
    public void bindIcon(IconViewHolder holder, int position){
        String fileName = names[position];
        Bitmap bitmap = null;
        float radius = AppContext.getInstance().getResources()
                .getDimension(R.dimen.icon_item_width);
        try (InputStream in = context.getAssets().open("icons/" + fileName + ".jpg")) {
            bitmap = BitmapFactory.decodeStream(in);
            holder.iconView.setImageBitmap(BitmapUtils.toCircle(
                    bitmap, (int)(radius / 2)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.card_icon_item, parent, false);
        return new IconViewHolder(view);
    }

    public void setListener(OnIconClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindIcon((IconViewHolder)holder, position);
    }

    public class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_item_iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null){
                // The name sent is the entry of the names array at the holder's current adapter
                // position.
                listener.onIconClick(view, getAdapterPosition(), names[getAdapterPosition()]);
            }
        }

    }

    public interface OnIconClickListener {
        void onIconClick(View view, int position, String name);
    }

}
