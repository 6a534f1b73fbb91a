/*
 * STAND-IN for FirebaseUI's FirebaseRecyclerOptions (its artifact does not resolve here): the
 * query and the model class of a FirebaseRecyclerAdapter.
 */
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public class FirebaseRecyclerOptions<T> {

    final Query query;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public static class Builder<T> {
        private Query query;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}
