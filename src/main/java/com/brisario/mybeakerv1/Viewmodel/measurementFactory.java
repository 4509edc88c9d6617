/*
 * Implements ViewModelProvider.Factory with a create method that returns null for whatever model
 * class is requested.
 */
package com.brisario.mybeakerv1.Viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

public class measurementFactory implements ViewModelProvider.Factory {
    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return null;
    }
}
