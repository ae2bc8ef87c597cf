/*
 * Makes sure the ready-made city database file is in the app's database folder, then opens it
 * read-only. createDataBase must run before openDataBase, because opening a missing file fails.
 * This helper's onCreate and onUpgrade do nothing, since the schema comes in the copied file.
 * close shuts the database opened here, then whatever the base helper opened.
 */
package com.altezo.commonroutines;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The city database: it ships ready-made in assets and is copied into the app's database folder
 * the first time it is needed.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "cities.sqlite";
	private final Context myContext;
	private SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		myContext = context;
	}

	/** Copies the database from assets unless it is there already. */
	public void createDataBase() throws IOException {
		File db = myContext.getDatabasePath(DB_NAME);
		// An existing file is kept as it is, whatever its contents.
		if (db.exists())
			return;
		// The database folder may not exist yet on first use.
		db.getParentFile().mkdirs();
		InputStream in = myContext.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(db);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} catch (IOException e) {
			out.close();
			db.delete();
			throw e;
		} finally {
			in.close();
			out.close();
		}
	}

	public void openDataBase() throws SQLException {
		// Opened read-only from the copied path; nothing writes through this handle.
		myDataBase = SQLiteDatabase.openDatabase(myContext.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}

	// The schema comes with the copied file, whose user_version is already 1.
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
