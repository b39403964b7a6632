/*
 * Shows search-result games as picture-and-name rows and hands the tapped game model to an
 * OnGameClickListener. setGames copies the given games into the adapter's own list and triggers a
 * full rebind. Binding reads that list by position and rebuilds each row's click handler.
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
import com.bp.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.t910000536.R;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameViewHolder> {

    private OnGameClickListener clickListener;

    /**
     * Package-private, so classes in this package can reach the list directly. Changes made that
     * way need a notify call before they appear on screen.
     */
    List<RecommendGameModel> games = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull GameViewHolder holder, int position) {
        final RecommendGameModel gameModel = games.get(position);
        // Rebuilt on every bind so that recycled rows report the game they currently show. The
        // null check runs at tap time, so setOnGameClickListener may be called before or after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onItemClick(gameModel);
            }
        });
        ImageLoader.loadTransformedImage(BpApplication.getContext(), holder.iconView, gameModel.iconUrl, 5);
        holder.nameView.setText(gameModel.name);
    }

    @NonNull
    @Override
    public GameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_game, parent, false);
        return new GameViewHolder(itemView);
    }

    /**
     * Null or empty input leaves the current games in place.
     */
    public void setGames(List<RecommendGameModel> games) {
        if (games == null || games.size() == 0)
            return;
        this.games.clear();
        this.games.addAll(games);
        notifyDataSetChanged();
    }

    public void setOnGameClickListener(OnGameClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    class GameViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;

        public GameViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_game_pic);
            nameView = itemView.findViewById(R.id.tv_game_name);
        }
    }

    /**
     * Receives the full model, not a position, so the caller doesn't have to index back into the
     * list.
     */
    public interface OnGameClickListener {
        void onItemClick(RecommendGameModel gameModel);
    }
}
