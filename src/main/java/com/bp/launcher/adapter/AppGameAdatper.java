/*
 * Shows recommended games as icon-and-name rows and opens a game's play URL through the home
 * activity when a row is tapped. setGames fills the adapter's own list and triggers a full rebind.
 * onCreateViewHolder inflates each row, and onBindViewHolder fills it from the list entry at the
 * given position.
 */
package com.bp.launcher.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.BpApplication;
import com.bp.launcher.model.RecommendGameModel;
import com.bp.util.AppUtils;
import com.bp.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class AppGameAdatper extends RecyclerView.Adapter<AppGameAdatper.AppGameViewHolder> {
    /**
     * Owned by the adapter. setGames copies the given games into it, so later changes to the
     * caller's list don't appear until setGames is called again.
     */
    private ArrayList<RecommendGameModel> items = new ArrayList<>();

    @Override
    public void  onBindViewHolder(@NonNull AppGameViewHolder holder, int position) {
        // Returns early instead of indexing into an empty list.
        if (items.size() == 0)
            return;
        final RecommendGameModel gameModel = items.get(position);
        ImageLoader.loadTransformedImage(BpApplication.getContext(), holder.iconView, gameModel.iconUrl, 5);
        holder.nameView.setText(gameModel.name);
        // A new listener is set on every bind, so a recycled row always opens the game it
        // currently shows, not the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing when no home activity is available at that moment.
                if (AppUtils.isNotNull(BpApplication.getHomeActivity())) {
                    BpApplication.getHomeActivity().openGameUrl(gameModel.playUrl);
                }
            }
        });
    }

    @NonNull
    @Override
    public AppGameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_game, parent, false);
        return new AppGameViewHolder(itemView);
    }

    /**
     * Null or empty input is ignored, so the games already shown stay on screen instead of the
     * list going blank.
     */
    public void setGames(List<RecommendGameModel> games) {
        if (games == null || games.size() == 0)
            return;
        items.clear();
        items.addAll(games);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AppGameViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public AppGameViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_game_icon);
            nameView = itemView.findViewById(R.id.tv_game_name);
        }
    }
}
