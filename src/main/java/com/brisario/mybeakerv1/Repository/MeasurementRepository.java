/*
 * Obtains the measurement DAO from the application's database and keeps an id and a measurement
 * list in fields; loadAllMeasurements records the given id and returns that list field without
 * calling the DAO.
 */
package com.brisario.mybeakerv1.Repository;

import android.app.Application;

import com.brisario.mybeakerv1.Dao.MeasurementDao;
import com.brisario.mybeakerv1.Database.BrisaRioDatabase;
import com.brisario.mybeakerv1.Entities.Measurement;

import java.util.List;

public class MeasurementRepository {

    private MeasurementDao measurementDao;
    private int id;
    private List<Measurement> userMeasurments;

    /**
     * Takes the measurement DAO from the database that BrisaRioDatabase.getDatabase returns for
     * this application.
     */
    public MeasurementRepository(Application application) {
        BrisaRioDatabase db = BrisaRioDatabase.getDatabase(application);
        measurementDao = db.measurementDao();
    }

    public List<Measurement> loadAllMeasurements(int id) {
        this.id = id;
        return userMeasurments;
    }



}
