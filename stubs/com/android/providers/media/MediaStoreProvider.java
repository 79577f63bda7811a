// Stand-in for the phone's MediaStore (the system's media provider, authority "media"), which
// can't be had here: songs, playlists and playlist members on external storage, over SQLite.
// The tests and the start command register it with Robolectric.setupContentProvider.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {
	private static final int AUDIO = 1, PLAYLISTS = 2, MEMBERS = 3;
	private static final UriMatcher uris = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Only these three uris match. Others, such as a single song's uri, throw
		// IllegalArgumentException here, where the system provider serves them.
		uris.addURI("media", "external/audio/media", AUDIO);
		uris.addURI("media", "external/audio/playlists", PLAYLISTS);
		uris.addURI("media", "external/audio/playlists/#/members", MEMBERS);
	}
	private SQLiteOpenHelper db;

	@Override
	public boolean onCreate() {
		// No file name: the database lives in memory as long as the provider.
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onConfigure(SQLiteDatabase db) {
				db.setForeignKeyConstraintsEnabled(true);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, title_key TEXT,"
						+ " artist TEXT, album TEXT, is_music INTEGER, date_added INTEGER, date_modified INTEGER)");
				db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
				db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, audio_id INTEGER, play_order INTEGER,"
						+ " playlist_id INTEGER REFERENCES playlists(_id) ON DELETE CASCADE)");
				// A member keeps its row even where its audio id is unknown, so count(*) counts it.
				db.execSQL("CREATE VIEW members_audio AS SELECT m._id AS _id, m.audio_id AS audio_id,"
						+ " m.play_order AS play_order, m.playlist_id AS playlist_id, a._data AS _data,"
						+ " a.title AS title, a.artist AS artist, a.is_music AS is_music"
						+ " FROM members m LEFT JOIN audio a ON a._id = m.audio_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		switch (uris.match(uri)) {
			case AUDIO: return "audio";
			case PLAYLISTS: return "playlists";
			case MEMBERS: return "members";
			default: throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	// A members uri is narrowed to its own playlist, whose id is bound as the last argument.
	private static String where(Uri uri, String selection) {
		return uris.match(uri) == MEMBERS ? DatabaseUtils.concatenateWhere(selection, "playlist_id=?") : selection;
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		return uris.match(uri) == MEMBERS
				? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(3) })
				: selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = uris.match(uri) == MEMBERS ? "members_audio" : table(uri);
		return db.getReadableDatabase().query(table, projection, where(uri, selection), args(uri, selectionArgs),
				null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		if (uris.match(uri) == MEMBERS) {
			values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
		}
		long id = db.getWritableDatabase().insert(table(uri), null, values);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always throws, where the system provider updates the matching rows.
		throw new UnsupportedOperationException("No caller updates MediaStore rows");
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type, unlike the system provider, which names one for its uris.
		return null;
	}
}
