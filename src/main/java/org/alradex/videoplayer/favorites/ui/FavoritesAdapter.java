/*
 * Lists FavoriteRecord items as rows with a name and a delete button. getView reuses row views
 * through a ViewHolder kept in the view's tag, and takes the name after its first '@', converts BB
 * code to HTML and renders it. Each delete button carries its row position as a tag. The shared
 * listener uses that position to remove the record from AlradexMainActivity2.backupManager's DAO
 * and then save the DAO.
 */
package org.alradex.videoplayer.favorites.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import co.alradex.player.R;

import com.d.property.exception.MappingException;

import io.vov.vitamio.utils.BbCodeUtils;

import org.alradex.videoplayer.AlradexMainActivity2;
import org.alradex.videoplayer.favorites.model.FavoriteRecord;

public final class FavoritesAdapter extends ArrayAdapter<FavoriteRecord> {
    private LayoutInflater inflater;

    final class ViewHolder {
        public Integer position = Integer.valueOf(-1);
        public ImageButton deleteButton = null;
        public TextView nameView = null;

        ViewHolder() {
        }
    }

    public FavoritesAdapter(Context context) {
        // The built-in layout passed here is not used for rows, because getView inflates
        // favorite_list_item instead.
        super(context, android.R.layout.simple_list_item_1);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Reads the position that getView stored on the button and looks up the record through
            // this adapter before removing it.
            int position =  ((Integer)view.getTag()).intValue();
            AlradexMainActivity2.backupManager.favoriteDao.remove(getFavorite(position));
            try {
                // A MappingException from save is ignored, so a failed save gives no signal to the
                // user.
                AlradexMainActivity2.backupManager.favoriteDao.save();
            } catch (MappingException ignored) {
            }
        }
    };

    public final FavoriteRecord getFavorite(int position) {
        return super.getItem(position);
    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    @Override
    public final long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = this.inflater.inflate(R.layout.favorite_list_item, null);

            holder.deleteButton = ((ImageButton) convertView.findViewById(R.id.imageButtonDelete));
            holder.nameView = ((TextView) convertView.findViewById(R.id.textViewName));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String itemName = super.getItem(position).name;
        // Only the text after the first '@' is kept: "a@b@c" becomes "b@c". The name must be
        // non-null, or indexOf throws.
        if (itemName.indexOf("@") >= 0) {
            itemName = itemName.substring(itemName.indexOf("@") + 1);
        }
        itemName = BbCodeUtils.toHtml(itemName.trim());
        holder.nameView.setText(Html.fromHtml(itemName));
        // Set again on every bind, because a recycled row can now show a different position.
        holder.deleteButton.setTag(Integer.valueOf(position));
        holder.deleteButton.setOnClickListener(this.deleteListener);
        return convertView;
    }
}
