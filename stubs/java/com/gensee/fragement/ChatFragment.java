/* Stand-in for the Gensee SDK, which is not available here: shows a chat list. */
package com.gensee.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.player.Player;
import com.gensee.view.ChatImplAdapter;
import com.gensee.view.xlistview.CustomXListView;

public class ChatFragment extends Fragment {

    private Player player;

    public ChatFragment() {
    }

    public ChatFragment(Player player) {
        this.player = player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomXListView listView = new CustomXListView(inflater.getContext());
        listView.setAdapter(new ChatImplAdapter(inflater.getContext()));
        return listView;
    }
}
