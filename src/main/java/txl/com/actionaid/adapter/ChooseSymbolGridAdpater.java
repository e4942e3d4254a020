/*
 * Turns a list of SymbolList beans into RecyclerView cells, each showing the symbol's drawable and
 * title. A tap hands on the symbol's map-pin resource through Utility.startAddSymbolActivity and
 * then finishes the screen. The context passed to the constructor must therefore be an Activity,
 * because the click handler casts it.
 */
package txl.com.actionaid.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import txl.com.actionaid.R;
import txl.com.actionaid.beans.SymbolList;
import txl.com.actionaid.utils.Utility;

/**
 * Grid cells of ChooseSymbolActivity. A tap hands the symbol's map pin to the map screen and
 * closes the grid.
 */
public class ChooseSymbolGridAdpater extends RecyclerView.Adapter<ChooseSymbolGridAdpater.ViewHolder>
{
    private Context context;
    /**
     * This is the caller's own list. Its size is the item count, and adapter positions index
     * straight into it.
     */
    private ArrayList<SymbolList> symbolList;

    public ChooseSymbolGridAdpater(Context context, ArrayList<SymbolList> symbolList)
    {
        this.context = context;
        this.symbolList = symbolList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so that the layout params from the item XML apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_symbol, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Final so that the click listener below captures the symbol for this position at the time
        // the cell is bound.
        final SymbolList symbol = symbolList.get(position);
        holder.imgSymbol.setImageResource(symbol.getSymbolDrawableId());
        holder.txtSymbolTitle.setText(symbol.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the map-pin resource rather than the grid drawable shown in the cell. The
                // cast below fails if the context is not an Activity.
                Utility.startAddSymbolActivity(context, symbol.getMapMarkerIcon());
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return symbolList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imgSymbol;
        TextView txtSymbolTitle;

        ViewHolder(View itemView)
        {
            super(itemView);
            imgSymbol = (ImageView) itemView.findViewById(R.id.img_symbol);
            txtSymbolTitle = (TextView) itemView.findViewById(R.id.txt_symbol_title);
        }
    }
}
