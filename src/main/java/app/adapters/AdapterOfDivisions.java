/*
 * Shows every Division constant as a round icon in a RecyclerView and keeps exactly one of them
 * marked as selected. The selection starts as the division passed in, or the first constant when
 * that is null. A click on an unselected row swaps the selection under the adapter's lock, redraws
 * every row so the highlighted background moves, and then reports the old and new divisions to the
 * optional EventListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.m.Division;

import d.fad7.utils.Views;

public final class AdapterOfDivisions extends RecyclerView.Adapter<AdapterOfDivisions.DivisionViewHolder>
{
    @SuppressWarnings("unused")
    private static final String ID = "ab0365d6-81c17759-4b6ce48b-3de36ab1" + '.' + AdapterOfDivisions.class.getSimpleName();
    
    private final Context context;
    /**
     * Holds the constants in declaration order; a row's position is its index in this array.
     */
    private final Division[] divisions;
    
    /**
     * Never null after construction, because a null argument is replaced by the first constant and
     * clicks only assign array elements.
     */
    private Division selectedDivision;
    private EventListener eventListener;
    
    public AdapterOfDivisions(Context context, Division selectedDivision)
    {
        this.context = context;
        divisions = Division.values();
        if(selectedDivision == null)
            this.selectedDivision = divisions[0];
        else
            this.selectedDivision = selectedDivision;
        // Stable ids are safe here because the array never changes length or order, so a position
        // always names the same division.
        setHasStableIds(true);
    }
    
    @Override
    public int getItemCount()
    {
        return divisions.length;
    }
    
    @Override
    public long getItemId(int pos)
    {
        // The position doubles as the id, for example row 2 always has id 2 and always shows
        // divisions[2].
        return pos;
    }
    
    @NonNull @Override
    public DivisionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter__of_divisions__list_item__division, parent, false);
        return new DivisionViewHolder(rootView);
    }
    
    @Override
    public void onBindViewHolder(@NonNull DivisionViewHolder holder, int pos)
    {
        final Division division = divisions[pos];
        holder.itemView.setOnClickListener(v -> {
            // Reading the old value and storing the new one happen under the adapter's monitor, so
            // oldDivision is exactly the value that was replaced.
            synchronized(AdapterOfDivisions.this) {
                if(selectedDivision != division) {
                    final Division oldDivision = selectedDivision;
                    selectedDivision = division;
                    // A full refresh is used because two rows change at once: the one losing the
                    // highlight and the one gaining it.
                    notifyDataSetChanged();
                    if(eventListener != null)
                        eventListener.divisionChanged(oldDivision, division);
                }
            }
        });
        holder.imageDivision.setImageResource(division.resRawIcon);
        // Identity comparison is enough since enum constants are singletons.
        if(selectedDivision == division)
            holder.imageDivision.setBackgroundResource(R.drawable.circular_button__bgr__selected);
        else
            holder.imageDivision.setBackgroundResource(R.drawable.circular_button__bgr);
    }
    
    /**
     * Passing null stops selection reports; returns this so the call can be chained after the
     * constructor.
     */
    public AdapterOfDivisions setEventListener(@Nullable EventListener eventListener)
    {
        this.eventListener = eventListener;
        return this;
    }
    
    protected static final class DivisionViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView imageDivision;
        
        public DivisionViewHolder(View rootView)
        {
            super(rootView);
            imageDivision = Views.findById(rootView, R.id.image__division);
        }
    }
    
    public interface EventListener
    {
        void divisionChanged(Division oldDivision, Division newDivision);
    }
}
