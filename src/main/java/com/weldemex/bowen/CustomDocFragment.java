/*
 * Supplies the live player with a white document view: onCreateView builds a GSDocViewGx on the
 * hosting activity, hands it to the stored Player and returns it as the fragment's content.
 */
package com.weldemex.bowen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.player.Player;
import com.gensee.view.GSDocViewGx;

/**
 * The document page of a live room: the player shows the documents in it.
 */
public class CustomDocFragment extends Fragment {
    private Player mPlayer;

    public CustomDocFragment() {
    }

    public CustomDocFragment(Player player) {
        mPlayer = player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GSDocViewGx docView = new GSDocViewGx(getActivity());
        docView.setBackgroundColor(Color.WHITE);
        // The Player must come from the one-argument constructor before the view is created.
        mPlayer.setGSDocViewGx(docView);
        return docView;
    }
}
