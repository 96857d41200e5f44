/* Stand-in for the Gensee SDK, which is not available here: shows a question and answer list. */
package com.gensee.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gensee.player.Player;
import com.gensee.view.GSImplQaView;

public class QaFragment extends Fragment {

    private Player player;

    public QaFragment() {
    }

    public QaFragment(Player player) {
        this.player = player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new GSImplQaView(inflater.getContext());
    }
}
