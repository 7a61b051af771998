package com.bralator.photofinish.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.data.Run;
import app.data.RunDao;
import app.data.Session;
import app.data.SessionDao;
import app.data.Time;
import app.data.TimeDao;

/**
 * The old history database (sessions, their runs and the runs' times); AppDatabase_Impl implements
 * it. Its contents are moved once into the JSON session store at start.
 */
@Database(entities = {Run.class, Session.class, Time.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public static final String NAME = "photofinish-database";

    public abstract RunDao runDao();

    public abstract SessionDao sessionDao();

    public abstract TimeDao timeDao();
}
