/*
 * Reads and writes audio playlists in the Android MediaStore through the static Activity's content
 * resolver, and builds in-memory Playlist objects from folders under a music root.
 * initialize_Playlist turns either the root's subfolders or the folders of given song paths into
 * Playlist objects. For each one, isAlbum flags whether all its audio shares one album, and
 * add_songs_to_playlist then fills it with paths matched by folder prefix. writePlaylist stores a
 * Playlist by creating, replacing or renaming the MediaStore playlist by name, then maps each path
 * to an audio id with idFortrack and appends it with addToPlaylistDB. The static context must be
 * assigned before any method runs, since every query goes through it.
 */
package com.selnotor.playlistmanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class Playlist_Manager {
    /**
     * Every method uses this for its ContentResolver, and deleteAllPlaylists also uses it for
     * strings and the toast, so it must be set before the first call.
     */
    public static Activity context;

    /**
     * Looks up a playlist by exact name and returns its _ID as text, taking the first row when
     * several share the name, or the empty string when none match; writePlaylist and
     * make_playlist_name use "" as the not-found test.
     */
    public static String getPlayListId(String playlist) {
        Uri newuri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        String where = MediaStore.Audio.PlaylistsColumns.NAME + "=?";
        String[] whereVal = { playlist };
        String[] projection = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.PlaylistsColumns.NAME };

        Cursor record = context.getContentResolver().query(newuri, projection, where, whereVal, null);

        int recordcount = record.getCount();

        String foundplaylistid = "";

        if (recordcount > 0) {

            record.moveToFirst();
            int idColumn = record.getColumnIndex(MediaStore.Audio.Playlists._ID);
            foundplaylistid = record.getString(idColumn);
        }
        record.close();
        return foundplaylistid;
    }

    /**
     * Builds one Playlist per MediaStore playlist, filling each with member paths from
     * getAllSongsFromPlaylist; returns null rather than an empty list when no playlist exists, so
     * callers must check for null.
     */
    public static ArrayList<Playlist> getAllPlaylists() {
        ArrayList<Playlist> result = new ArrayList<Playlist>();
        Uri newuri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

        String playlistid = MediaStore.Audio.Playlists._ID;
        String playlistname = MediaStore.Audio.PlaylistsColumns.NAME;

        String where = "";
        String[] whereVal = {};
        String[] projection = { playlistid, playlistname };

        Cursor record = context.getContentResolver().query(newuri, projection, where, whereVal, null);

        if (record.getCount() > 0) {

            record.moveToFirst();
            boolean ultimo = false;
            while (!ultimo) {
                Playlist new_playlist = new Playlist(record.getString(1));

                // Column 0 is _ID and column 1 is NAME, following projection. The id is stored as
                // text and parsed here to query the members.
                ArrayList<String> new_play_songs = getAllSongsFromPlaylist(Integer.parseInt(record.getString(0)));
                new_playlist.update_all_songs(new_play_songs);
                result.add(new_playlist);

                if (!record.moveToNext()) {
                    ultimo = true;
                }
            }
        } else {
            result = null;
        }
        record.close();
        return result;
    }

    /**
     * Returns the file paths of a playlist's members in PLAY_ORDER order, keeping only rows
     * flagged IS_MUSIC, so non-music members are left out of the result.
     */
    public static ArrayList<String> getAllSongsFromPlaylist(int playlistId) {
        String[] projection = { MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.ARTIST, MediaStore.Audio.Playlists.Members.TITLE,
                MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.DATA };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                projection,
                MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0 ",
                null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER
        );

        ArrayList<String> songs = new ArrayList<String>();
        //Iterate over cursor data
        while (cursor.moveToNext()) {
            // Index 4 is DATA in the projection, the file path; the other columns are fetched but
            // not read.
            songs.add(cursor.getString(4));
        }
        cursor.close();
        return songs;
    }



    /**
     * Resolves the name to an id with getPlayListId, then deletes the playlist row with that id;
     * res is the row count the provider reports.
     */
    public static void deletePlaylist(String selectedplaylist) {
        Log.i("PlaylistManager", "delete Playlist:" + selectedplaylist);
        String playlistid = getPlayListId(selectedplaylist);

        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.Audio.Playlists._ID + "=?";
        String[] whereVal = { playlistid };
        int res = resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
        Log.d("PlaylistManager", "Deleted: " + res);
    }

    /**
     * Passes an empty selection with no arguments to the playlists URI, then shows the provider's
     * deleted-row count to the user in a short toast built from two string resources.
     */
    public static void deleteAllPlaylists() {
        ContentResolver resolver = context.getContentResolver();
        String where = "";
        String[] whereVal = {};
        int res = resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, where, whereVal);
        Log.d("PlaylistManager", "Deleted: " + res);
        Toast.makeText(context, context.getString(R.string.cancel_all_playlist_ok) + " " + res + " " +
                context.getString(R.string.playlist), Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends one track to a playlist: the member count is read first and used as the new row's
     * PLAY_ORDER, so with 3 members the track gets play order 3.
     */
    public static void addToPlaylistDB(int audioId, int playlistId) {
        String[] cols = new String[] {"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(uri, cols, null, null, null);
        // A count(*) query yields one row, so moveToFirst lands on the count.
        cursor.moveToFirst();
        int base = cursor.getInt(0);
        cursor.close();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base);
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);

        resolver.insert(uri, values);
    }

    /**
     * An instance method, unlike the rest of the class, though it still uses the static context.
     */
    public  void removeFromPlaylist(int audioId, int playlistId){

        Log.v("made it to add", ""+audioId);
        String[] cols = new String[] {"count(*)"};
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ContentResolver resolver = context.getContentResolver();

        Cursor cur = resolver.query(uri, cols, null, null, null);

        cur.moveToFirst();
        final int base = cur.getInt(0);
        cur.close();

        // Removes every member row of this playlist whose AUDIO_ID equals audioId, so a track
        // listed twice goes away in both places.
        resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID+" = " + audioId, null);

    }

    /**
     * Writes p to the MediaStore under its name and returns true. It returns false when the name
     * is taken, overwriting is off and no free numbered name is left. With
     * write_existing_playlist, the old playlist is deleted and recreated under the same name;
     * otherwise make_playlist_name picks a name such as "Mix 2".
     */
    public static boolean writePlaylist(Playlist p, boolean write_existing_playlist) {
        ContentResolver resolver = context.getContentResolver();
        String playlistName = p.get_name();
        ArrayList<String> paths = p.get_songs();
        Uri uri;
        int playlistId;
        Log.d("PlaylistManager", "Searching playlist in database:" + playlistName);
        if(getPlayListId(playlistName).equals("")){
            Log.d("PlaylistManager", "Playlist not founded...Creating a new one!");
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Audio.Playlists.NAME, playlistName);
            uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            // The id is read back by name after the insert rather than taken from the returned
            // uri.
            String temp= getPlayListId(playlistName);
            Log.d("PlaylistManager", "playlist inserted:" + playlistName + " id:" + temp);
            playlistId=Integer.parseInt(temp);
        }else{
            Log.d("PlaylistManager", "Playlist founded...");
            if(write_existing_playlist){
                deletePlaylist(playlistName);
                Log.d("PlaylistManager", "Playlist founded deleted...Creating a new one with same name!");
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Audio.Playlists.NAME, playlistName);
                uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                String temp= getPlayListId(playlistName);
                Log.d("PlaylistManager", "playlist inserted:" + playlistName + " id:" + temp);
                playlistId=Integer.parseInt(temp);
            }else{
                String new_playlistName = make_playlist_name(playlistName);
                if(new_playlistName.equals("")){
                    Log.d("PlaylistManager", "Create troppe playlist con lo stesso nome");
                    return false;
                }else{
                    playlistName = new_playlistName;
                    Log.d("PlaylistManager", "Creating a new playlist with the new name:" + playlistName);
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Audio.Playlists.NAME, playlistName);
                    uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                    String temp= getPlayListId(playlistName);
                    Log.d("PlaylistManager", "playlist inserted:" + playlistName + " id:" + temp);
                    playlistId=Integer.parseInt(temp);
                }
            }
        }

        // uri is only logged; the members are added through playlistId.
        Log.d("PlaylistManager", String.format("Adding the new tracks to %s", uri));
        // Each track is inserted with its own query, so a list of n paths costs about 3n provider
        // calls.
        for (int k = 0; k < paths.size(); k++) {
            // Each path is turned into an audio id by idFortrack before it is appended, keeping
            // the order of p's song list.
            addToPlaylistDB(idFortrack(paths.get(k)), playlistId);
        }

        return true;
    }

    /**
     * Sets and returns whether every audio file whose path starts with p's folder shares one album
     * value. The first row fixes the album, and the first differing row ends the scan with false.
     * With no matching files the loop never runs and the result is true.
     */
    public static boolean isAlbum(Playlist p){

        String   selection = MediaStore.Audio.Media.DATA + " like ?";
        String[] projection = new String[]{
                "album",
                "_data"
        };
        String[] selectionArgs = new String[]{
                p.get_path_dir()+'%'
        };
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null, 0);

        String album="";
        int i=0;
        while(cursor.moveToNext()){
            String current = cursor.getString(0);
            if(i==0){
                album = current;
                i++;
            }else{
                if(!album.equals(current)){
                    // The cursor is closed here because the early return skips the close below.
                    cursor.close();
                    p.set_isAlbum(false);
                    Log.i("PlaylistManager", "Playlist " + p.get_name() + " is NOT an album");
                    return false;
                }
            }
        }
        cursor.close();
        p.set_isAlbum(true);
        Log.i("PlaylistManager", "Playlist " + p.get_name() + " is an album");
        return true;
    }

    /**
     * Adds to p the paths of every audio file under its folder in the requested order. The
     * newest-first setting is mapped to DATE_MODIFIED plus the invert flag. When
     * ign_order_if_isAlbum is set and p is an album, the files are sorted by path instead and the
     * flag is ignored.
     */
    private static void add_songs_to_playlist(Playlist p, String sort_order, boolean ign_order_if_isAlbum){
        Cursor cursor;
        String   selection = MediaStore.Audio.Media.DATA + " like ?";
        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA
        };
        String[] selectionArgs = new String[]{
                p.get_path_dir()+'%'
        };
        boolean invert_sort = false;

        if(sort_order.equals(Settings.newest_oldest_sort_order)){
            sort_order = MediaStore.Audio.Media.DATE_MODIFIED;
            invert_sort = true;
        }

        if(ign_order_if_isAlbum && p.get_isAlbum()){
            cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.Media.DATA + " ASC", 0);
        }else{
            cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sort_order + " ASC", 0);
        }
        while(cursor.moveToNext()){
            // With the flag in effect, each path is passed to add_song with the extra argument 0
            // instead of to the plain add_song.
            if(invert_sort && !(ign_order_if_isAlbum && p.get_isAlbum())) {
                p.add_song(cursor.getString(0), 0);
            }else{
                p.add_song(cursor.getString(0));
            }
        }
        cursor.close();
    }

    /**
     * Builds Playlist objects from one of three sources and then fills each with songs. With
     * on_main_dir and no manual update, each direct subfolder of root_music becomes a playlist.
     * Without on_main_dir, playlists come from the folders of the given song paths. With
     * manual_update, root_music itself is added, under new_name when that is not empty. An empty
     * songs list gives an empty list.
     */
    public static ArrayList<Playlist> initialize_Playlist(ArrayList<String> songs, String root_music, boolean on_main_dir, String sort_order, boolean ign_order_if_isAlbum, boolean manual_update, String new_name) {

        ArrayList<Playlist> playlists = new ArrayList<Playlist>();

        if (songs.size() == 0) {
            Log.i("Playlist", "Nessuna canzone trovata");
        } else {
            if (on_main_dir && !manual_update) {
                Log.d("PlaylistManager", "Prelevo cartelle in music");
                File dirMusic = new File(root_music);
                // The filter keeps only entries that are directories, so loose files in the root
                // give no playlist.
                String[] directories = dirMusic.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return new File(dir, filename).isDirectory();
                    }
                });

                for (int i = 0; i < directories.length; i++) {
                    Playlist p = new Playlist(directories[i], root_music + "/" + directories[i]);
                    Log.d("PlaylistManager", "Trovata playlist:" + p.toString());
                    playlists.add(p);
                }
            } else if (!on_main_dir) {
                Iterator<String> it = songs.iterator();
                while (it.hasNext()) {
                    int lenght_root = root_music.length();
                    String path_song = it.next();
                    // Each path is taken to start with root_music, and that prefix is stripped by
                    // length.
                    String current_song = path_song.substring(lenght_root);

                    // Example: root "/sdcard/Music" and song "/sdcard/Music/Rock/Live/a.mp3" give
                    // "/Rock/Live/a.mp3", which splits into "", "Rock", "Live", "a.mp3"; the
                    // leading slash makes the first element empty.
                    String[] array_path = current_song.split("/");

                    // More than two parts means the song sits in a folder below the root;
                    // "/sdcard/Music/a.mp3" splits into two parts and gives no playlist.
                    if (array_path.length > 2) {
                        String current_directory = array_path[array_path.length - 2];

                        if (!current_directory.equals("")) {
                            String current_path = root_music;
                            // Rejoins every part but the file name onto the root, giving
                            // "/sdcard/Music/Rock/Live" in the example.
                            for (int i = 0; i < array_path.length - 1; i++) {
                                if (i > 0) {
                                    current_path = current_path + "/";
                                }
                                current_path = current_path + array_path[i];
                            }

                            String nome_current_pl;
                            // Deeper folders are named after the song's folder plus the top-level
                            // folder, "Live-Rock" in the example; a song directly in "Rock" gives
                            // just "Rock".
                            if (!array_path[1].equals(current_directory)) {
                                nome_current_pl = current_directory + "-" + array_path[1];
                            } else {
                                nome_current_pl = current_directory;
                            }

                            Playlist p_new = new Playlist(nome_current_pl, current_path);
                            // indexOf relies on Playlist.equals to drop repeats, since many songs
                            // share one folder.
                            int index = playlists.indexOf(p_new);
                            if (index == -1) {
                                Log.d("PlaylistManager", "Trovata playlist:" + p_new.toString());
                                playlists.add(p_new);
                            }
                        }
                    }
                }
            }

            if (manual_update) {
                if (!on_main_dir) {
                    // In the folder-per-song mode, the root becomes a playlist only if it directly
                    // holds at least one readable file.
                    File[] list = new File(root_music).listFiles();

                    boolean only_dir = true;
                    for (int i = 0; i < list.length; i++) {
                        if (list[i].canRead() && list[i].isFile()) {
                            only_dir = false;
                        }
                    }
                    if (!only_dir) {
                        Playlist p;
                        if (new_name.equals("")) {
                            p = new Playlist(new File(root_music).getName(), root_music);
                        } else {
                            p = new Playlist(new_name, root_music);
                        }
                        Log.d("PlaylistManager", "Trovata playlist:" + p.toString());
                        playlists.add(p);
                    }
                } else {
                    Playlist p;
                    if (new_name.equals("")) {
                        p = new Playlist(new File(root_music).getName(), root_music);
                    } else {
                        p = new Playlist(new_name, root_music);
                    }
                    Log.d("PlaylistManager", "Trovata playlist:" + p.toString());
                    playlists.add(p);
                }
            }

            Log.d("PlaylistManager", "Aggiungo canzoni nelle playlist");
            Iterator<Playlist> it = playlists.iterator();
            while (it.hasNext()) {
                Playlist current = it.next();

                // isAlbum must run first, since add_songs_to_playlist reads the album flag it
                // sets.
                isAlbum(current);

                add_songs_to_playlist(current, sort_order, ign_order_if_isAlbum);
                Log.d("PlaylistManager", "Aggiunte " + current.get_songs().size() + " canzoni alla playlist:" + current.get_name());
            }
        }
        return playlists;
    }

    /**
     * Returns the MediaStore _ID of the audio file whose DATA equals path exactly, or -1 when no
     * file matches.
     */
    public static int idFortrack(String path){
        String   selection = MediaStore.Audio.Media.DATA +" =?";
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID
        };
        String[] selectionArgs = new String[]{
                path
        };
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null, 0);
        return  intFromCursor(cursor);
    }

    /**
     * Lists the paths of audio files whose path starts with dir, sorted by TITLE_KEY.
     */
    public static ArrayList<String> getAllPathSong(String dir){

        String[] projection = new String[]{
                MediaStore.Audio.Media.DATA
        };
        String[] selectionArgs = new String[]{
                dir+'%'
        };
        String   selection = MediaStore.Audio.Media.DATA + " like ?";
        Cursor cursor = query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE_KEY, 0);

        ArrayList<String> songs = new ArrayList<String>();
        //Iterate over cursor data
        while(cursor.moveToNext()){
            songs.add(cursor.getString(0));
        }
        cursor.close();

        return songs;
    }

    /**
     * Wraps ContentResolver.query, returning null when the resolver is missing or the provider
     * throws UnsupportedOperationException. A positive limit is appended to the URI as a "limit"
     * query parameter; every call in this class passes 0, so none is added.
     */
    public static Cursor query(Context context, Uri uri, String[] projection,
                               String selection, String[] selectionArgs, String sortOrder,
                               int limit) {
        try {
            ContentResolver resolver = context.getContentResolver();
            if (resolver == null) {
                return null;
            }
            if (limit > 0) {
                uri = uri.buildUpon().appendQueryParameter("limit", "" + limit).build();
            }
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (UnsupportedOperationException ex) {
            Log.e("PlaylistManager", "UnsupportedOperationException");
            return null;
        }

    }

    /**
     * Returns the name unchanged when no playlist has it. Otherwise it tries "name 1" up to "name
     * 19" and returns the first unused one, or "" when all 19 are taken. Example: with "Mix" and
     * "Mix 1" present, the result is "Mix 2".
     */
    public static String make_playlist_name(String playlistName){
        if(!getPlayListId(playlistName).equals("")){
            for(int i=1; i<20; i++){
                if(getPlayListId(playlistName + " " + Integer.toString(i)).equals("")){
                    playlistName = playlistName + " " + Integer.toString(i);
                    return playlistName;
                }
            }
            return "";
        }else{
            return playlistName;
        }
    }

    /**
     * Reads the first column of the first row as an int and closes the cursor; a null cursor or
     * one with no rows gives -1.
     */
    private static int intFromCursor(Cursor c) {
        int id = -1;
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                id = c.getInt(0);
            }
            c.close();
        }
        return id;
    }
}
