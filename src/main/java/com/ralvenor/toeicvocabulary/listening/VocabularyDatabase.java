/*
 * Gives read access to a database packaged as app.db in the app's assets through
 * SQLiteAssetHelper, and loads encrypted level files. Each list getter runs a full-table query,
 * converts every row with a matching row mapper and closes the cursor. getLesson does the same for
 * one row, and two update methods write a lesson's downloadedUrl and favorite columns. getInstance
 * keeps one shared helper, while loadLevel is static and works without it.
 */
package com.ralvenor.toeicvocabulary.listening;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import com.ralvenor.toeicvocabulary.listening.data.Level;
import com.ralvenor.toeicvocabulary.listening.encrypt.CryptoUtils;
import com.ralvenor.toeicvocabulary.listening.encrypt.JNIUtils;
import com.ralvenor.toeicvocabulary.listening.model.LessonAll;
import com.ralvenor.toeicvocabulary.listening.model.ListeningItem;
import com.ralvenor.toeicvocabulary.listening.model.ListeningLinks;
import com.ralvenor.toeicvocabulary.listening.model.SpeakingWritingItem;
import com.ralvenor.toeicvocabulary.listening.model.TalkThumb;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class VocabularyDatabase extends SQLiteAssetHelper {

    private static VocabularyDatabase instance;

    public VocabularyDatabase(Context context) {
        // Version 2 of the packaged database. With setForcedUpgrade, the helper overwrites the
        // installed copy with the packaged one when this number rises, so local writes such as
        // favorite and downloadedUrl are lost on an upgrade.
        super(context, "app.db", null, 2);
        setForcedUpgrade();
    }

    /**
     * Lazily creates one instance on the first call. Later calls return that instance and ignore
     * their context argument.
     */
    public static VocabularyDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new VocabularyDatabase(context);
        }
        return instance;
    }

    /**
     * Reads level/level_<levelId>.txt through FileUtils (for example level/level_3.txt for levelId
     * 3), decrypts it with the key from JNIUtils, and parses the JSON into a Level with Gson. Any
     * failure in reading, decrypting or parsing is printed and yields null.
     */
    public static Level loadLevel(int levelId, Context context) {
        Gson gson;
        try {
            gson = new Gson();

            String encrypted_message = FileUtils.readFile("level/level_"+levelId +".txt",context);
            String decrypted_message = CryptoUtils.decrypt(JNIUtils.getKey(context),encrypted_message);

            Level levelResult = gson.fromJson(decrypted_message, Level.class);
            return levelResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private LessonAll cursorToLesson(Cursor cursor) {
        LessonAll lesson = new LessonAll();
        lesson.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        lesson.setTitle(cursor.getString(cursor
                .getColumnIndex("title")));
        lesson.setAudio(cursor.getString(cursor
                .getColumnIndex("audio")));
        lesson.setContent(cursor.getString(cursor
                .getColumnIndex("content")));
        // favorite is read as text and parsed, so a null or non-numeric value throws
        // NumberFormatException out of the getter.
        lesson.setFavorite(Integer.parseInt(cursor
                .getString(cursor.getColumnIndex("favorite"))));
        lesson.setDownloadedUrl(cursor.getString(cursor
                .getColumnIndex("downloadedUrl")));
        return lesson;
    }

    /**
     * Fills a ListeningItem from a MostWords or MostPhrases row. The id column goes to count, the
     * word or phrase column (chosen by isWord) goes to title, and the audio column goes to
     * description.
     */
    private ListeningItem cursorToWord(Cursor cursor, boolean isWord) {
        ListeningItem word = new ListeningItem();
        word.setCount(cursor.getInt(cursor.getColumnIndex("id")));
        if (isWord) {
            word.setTitle(cursor.getString(cursor
                    .getColumnIndex("word")));
        }
        else {
            word.setTitle(cursor.getString(cursor
                    .getColumnIndex("phrase")));
        }
        word.setDescription(cursor.getString(cursor
                .getColumnIndex("audio")));
        return word;
    }

    /**
     * Maps a Voca5000Words row onto ListeningLinks fields with different names: id to position,
     * keyword to name, type to icon, definition to url, and example to subtitle.
     */
    private ListeningLinks cursorToDefinition(Cursor cursor) {
        ListeningLinks def = new ListeningLinks();
        def.setPosition(cursor.getInt(cursor.getColumnIndex("id")));
        def.setName(cursor.getString(cursor
                .getColumnIndex("keyword")));
        def.setIcon(cursor.getString(cursor
                .getColumnIndex("type")));
        def.setUrl(cursor.getString(cursor
                .getColumnIndex("definition")));
        def.setSubtitle(cursor.getString(cursor
                .getColumnIndex("example")));
        return def;
    }

    public ArrayList<ListeningItem> getWords(boolean isWord) {
        ArrayList<ListeningItem> words = new ArrayList<>();

        // Build a query that looks like this:
        // SELECT * FROM <tableName>
        Cursor cursor;
        // isWord picks the table, MostWords when true and MostPhrases when false, and the same
        // flag tells cursorToWord which title column to read. The first getWritableDatabase call
        // is where the helper opens the database, copying it from assets if needed.
        if (isWord) {
            cursor = this.getWritableDatabase().query("MostWords", null,
                    null, null, null, null, null);
        }
        else {
            cursor = this.getWritableDatabase().query("MostPhrases", null,
                    null, null, null, null, null);
        }

        if (cursor != null) {

            // moveToFirst reads the first row and moveToNext reads the rest, so each row is added
            // once. An empty table leaves both false and returns an empty list.
            if (cursor.moveToFirst()) {
                words.add(cursorToWord(cursor, isWord));
            }
            while (cursor.moveToNext()) {
                words.add(cursorToWord(cursor, isWord));
            }
            cursor.close();
        }
        return words;
    }

    public LessonAll getLesson(int lessonId) {

        // Build a query that looks like this:
        // SELECT * FROM <tableName> WHERE _id = <lessonId>

        Cursor cursor = this.getWritableDatabase().query("conversation", null,
                "_id = " + lessonId, null, null, null, null);

        LessonAll lesson = null;
        // Only the first matching row is used. With no row for lessonId the result is null, and
        // the cursor is closed in both cases.
        if (cursor != null && cursor.moveToFirst()) {
            lesson = cursorToLesson(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return lesson;
    }

    public ArrayList<LessonAll> getLessons() {
        ArrayList<LessonAll> lessons = new ArrayList<>();

        // Build a query that looks like this:
        // SELECT * FROM <tableName>
        Cursor cursor = this.getWritableDatabase().query("conversation", null,
                null, null, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                lessons.add(cursorToLesson(cursor));
            }
            while (cursor.moveToNext()) {
                lessons.add(cursorToLesson(cursor));
            }
            cursor.close();
        }
        return lessons;
    }

    public ArrayList<ListeningLinks> getDefinitions() {
        ArrayList<ListeningLinks> definitions = new ArrayList<>();

        // Build a query that looks like this:
        // SELECT * FROM <tableName>
        Cursor cursor = this.getWritableDatabase().query("Voca5000Words", null,
                null, null, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                definitions.add(cursorToDefinition(cursor));
            }
            while (cursor.moveToNext()) {
                definitions.add(cursorToDefinition(cursor));
            }
            cursor.close();
        }
        return definitions;
    }

    private SpeakingWritingItem cursorToSpeakingWriting(Cursor cursor) {
        // Constructor arguments are title, question and answer, in that order.
        return new SpeakingWritingItem(cursor.getString(cursor.getColumnIndex("title")),
                cursor.getString(cursor.getColumnIndex("question")),
                cursor.getString(cursor.getColumnIndex("answer")));
    }

    private TalkThumb cursorToTalk(Cursor cursor) {
        // Arguments go in the order url, title, presenter.
        return new TalkThumb(cursor.getString(cursor.getColumnIndex("url")),
                cursor.getString(cursor.getColumnIndex("title")),
                cursor.getString(cursor.getColumnIndex("presenter")));
    }

    public ArrayList<SpeakingWritingItem> getSpeakingWritingItems() {
        ArrayList<SpeakingWritingItem> items = new ArrayList<>();

        // Build a query that looks like this:
        // SELECT * FROM <tableName>
        Cursor cursor = this.getWritableDatabase().query("SpeakingWriting", null,
                null, null, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                items.add(cursorToSpeakingWriting(cursor));
            }
            while (cursor.moveToNext()) {
                items.add(cursorToSpeakingWriting(cursor));
            }
            cursor.close();
        }
        return items;
    }

    public ArrayList<TalkThumb> getTalks() {
        ArrayList<TalkThumb> talks = new ArrayList<>();

        // Build a query that looks like this:
        // SELECT * FROM <tableName>
        Cursor cursor = this.getWritableDatabase().query("Talks", null,
                null, null, null, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                talks.add(cursorToTalk(cursor));
            }
            while (cursor.moveToNext()) {
                talks.add(cursorToTalk(cursor));
            }
            cursor.close();
        }
        return talks;
    }

    /**
     * Returns the number of rows changed, which is 0 for an unknown lessonID, or -1 when the
     * update throws.
     */
    public int updateDownloadedUrl(int lessonID, String downloadedUrl) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("downloadedUrl", downloadedUrl);

            int downloadedStatus = db.update("conversation", values,
                    "_id = " + lessonID,
                    null);
            return downloadedStatus;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Stores a lesson's favorite flag (1 or 0); returns the number of rows changed.
     */
    public int updateFavorite(int lessonID, int favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite);
        // Unlike updateDownloadedUrl, there is no catch here, so a database error reaches the
        // caller.
        return getWritableDatabase().update("conversation", values, "_id = ?",
                new String[]{String.valueOf(lessonID)});
    }
}
