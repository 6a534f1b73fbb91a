/*
 * STAND-IN for FirebaseUI's FirebaseRecyclerAdapter (its artifact does not resolve here): a
 * RecyclerView adapter over the children that a stand-in Query delivers while it listens.
 */
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (!listening) return;
            snapshots.clear();
            for (DataSnapshot child : dataSnapshot.getChildren()) snapshots.add(child);
            notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            options.query.addValueEventListener(listener);
        }
    }

    /**
     * In this stub stopping only sets the flag, so later changes are ignored while the listener
     * stays on the query and the rows stay, unlike FirebaseUI, whose stopListening detaches the
     * adapter from its snapshots.
     */
    public void stopListening() {
        listening = false;
    }

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, snapshots.get(position).getValue(options.modelClass));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
