/*
 * Shows the emoji types for one type code, fetched from the network, and reports which one the
 * user taps. newInstance puts the code in the arguments, and onCreate reads it back, builds an
 * adapter over the shared emojiTypes list and starts the request. A successful JSON reply is split
 * into code, msg and result, and result is parsed with Gson and appended to that list.
 * onViewCreated then attaches the same adapter to the RecyclerView. A click looks up the item in
 * emojiTypes by position and passes it to the listener.
 */
package com.bp.launcher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bp.download.EmojiListRequest;
import com.bp.download.ApiRequest;
import com.bp.common.act.BaseFragment;
import com.bp.launcher.adapter.EmojiAdapter;
import com.bp.launcher.adapter.LwpLayoutManager;
import com.bp.launcher.model.ResponseModel;
import com.bp.launcher.widget.EmojiItemDecoration;
import com.bp.model.EmojiType;
import com.bp.net.http.callback.ResponseCallback;
import com.bp.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.wallpaper.t910000536.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiFragment extends BaseFragment {

    /**
     * May be null, in which case clicks are ignored; it can be set at any time because it is read
     * on each click.
     */
    private OnEmojiSelectedListener itemSelectedListener;
    private List<EmojiType> emojiTypes = new ArrayList<>();
    private EmojiAdapter emojiAdapter;
    /**
     * Stays 0 when no arguments were given; only an explicit -1 stops the request.
     */
    private int typeCode;

    /**
     * Runs once from onCreate and appends to emojiTypes rather than replacing it, so a second call
     * would add the same types again.
     */
    private void loadEmojis() {
        if (typeCode == -1) {
            return;
        }
        ApiRequest request = new EmojiListRequest();
        HashMap<String, String> map = new HashMap<>();
        // The code is sent as its decimal string, for example 12 becomes "12".
        map.put("typeCode", typeCode + "");
        request.setParams(map);
        request.request(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.debug("emoji list:" + response);
                ResponseModel responseModel = new ResponseModel();
                try {
                    // If parsing stops partway, the fields read so far stay set and the rest keep
                    // their defaults; success() then decides whether the result is used.
                    JSONObject object = new JSONObject(response);
                    responseModel.code = object.getInt("code");
                    responseModel.msg = object.getString("msg");
                    responseModel.result = object.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (responseModel.success()) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<EmojiType>>() {
                    }.getType();
                    List<EmojiType> types = gson.fromJson(responseModel.result, type);
                    if (types != null && types.size() > 0) {
                        // A null or empty parsed list leaves the list and adapter unchanged.
                        emojiTypes.addAll(types);
                        emojiAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    public static EmojiFragment newInstance(int id) {
        EmojiFragment emojiFragment = new EmojiFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        emojiFragment.setArguments(bundle);
        return emojiFragment;
    }

    /**
     * The null check is needed because the adapter exists only after onCreate.
     */
    public void refreshList() {
        if (emojiAdapter != null) {
            emojiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter takes the list reference in onCreate. A list set before then is what both the
     * adapter and the click lookup read, and loadEmojis appends into it.
     */
    public void setEmojiTypes(List<EmojiType> emojiTypes) {
        this.emojiTypes = emojiTypes;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            typeCode = args.getInt("id");
        }
        emojiAdapter = new EmojiAdapter(getContext(), emojiTypes);
        emojiAdapter.setOnEmojiClickListener(new EmojiAdapter.OnEmojiClickListener() {
            @Override
            public void onItemClick(int position) {
                if (itemSelectedListener != null) {
                    // The position indexes the same list the adapter was built on, so it matches
                    // the tapped cell.
                    itemSelectedListener.onEmojiSelected(emojiTypes.get(position));
                }
            }
        });
        loadEmojis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_emoji, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView rv = view.findViewById(R.id.emoji_rv);
        LwpLayoutManager layoutManager = new LwpLayoutManager(getContext(), 4);
        EmojiItemDecoration itemDecoration = new EmojiItemDecoration(getContext(), 8, 4);
        // The adapter comes from onCreate, so a recreated view shows the types already loaded
        // without a new request.
        rv.setAdapter(emojiAdapter);
        rv.setLayoutManager(layoutManager);
        rv.addItemDecoration(itemDecoration);
    }

    public void setOnEmojiSelectedListener(OnEmojiSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    /**
     * Called on each item click with the EmojiType at the clicked position.
     */
    public interface OnEmojiSelectedListener {

        void onEmojiSelected(EmojiType emojiType);
    }


}
