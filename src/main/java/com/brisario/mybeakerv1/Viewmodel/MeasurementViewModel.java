/*
 * Builds a MeasurementRepository from the application and loads the measurements for the static id
 * once, at construction. getMeasurements then hands out that list.
 */
package com.brisario.mybeakerv1.Viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;

import com.brisario.mybeakerv1.Entities.Measurement;
import com.brisario.mybeakerv1.Repository.MeasurementRepository;

import java.util.List;

public class MeasurementViewModel extends AndroidViewModel{

    public MeasurementRepository mRepository;
    public List<Measurement> measurements;
    /**
     * Shared by all instances and read only in the constructor, so it must be set before the view
     * model is created.
     */
    public  static int id;

    public MeasurementViewModel( Application application){
        super(application);
        mRepository = new MeasurementRepository(application);
        // Loaded once, for id; getMeasurements returns this same list and never reloads it.
        measurements = mRepository.loadAllMeasurements(id);
    }

    public List<Measurement> getMeasurements(){return measurements;}
}
