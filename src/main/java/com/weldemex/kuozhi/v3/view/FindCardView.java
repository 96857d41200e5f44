/*
 * Builds one vertical card section by inflating its layout into itself and holding its title, more
 * button and grid. Callers configure the grid with setColumnNum and setAdapter, attach click
 * listeners, and only then call setDiscoveryCardEntity, which reads the adapter back from the
 * grid.
 */
package com.weldemex.kuozhi.v3.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.weldemex.kuozhi.R;
import com.weldemex.kuozhi.v3.adapter.FindCardItemAdapter;
import com.weldemex.kuozhi.v3.entity.discovery.DiscoveryColumn;

/**
 * One discovery column: its title, a "more" button and a grid of its cards.
 */
public class FindCardView extends LinearLayout {
    private TextView mTitleView;
    private View mMoreBtn;
    private GridView mGridView;

    public FindCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Passing this as root attaches the inflated children to this view, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_find_card, this);
        mTitleView = (TextView) findViewById(R.id.find_card_title);
        mMoreBtn = findViewById(R.id.find_card_more);
        mGridView = (GridView) findViewById(R.id.find_card_grid);
    }

    public void setColumnNum(int columnNum) {
        mGridView.setNumColumns(columnNum);
    }

    public void setAdapter(ListAdapter adapter) {
        mGridView.setAdapter(adapter);
    }

    /**
     * Shows the column's title and fills the adapter set before with its cards.
     */
    public void setDiscoveryCardEntity(DiscoveryColumn column) {
        mTitleView.setText(column.title);
        // A ClassCastException follows if setAdapter was given another adapter type, and a
        // NullPointerException if no adapter was set.
        FindCardItemAdapter adapter = (FindCardItemAdapter) mGridView.getAdapter();
        // Clearing first replaces, rather than appends to, the cards of a column shown earlier.
        adapter.clear();
        adapter.addData(column.data);
    }

    public void setMoreClickListener(View.OnClickListener clickListener) {
        mMoreBtn.setOnClickListener(clickListener);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        mGridView.setOnItemClickListener(itemClickListener);
    }
}
