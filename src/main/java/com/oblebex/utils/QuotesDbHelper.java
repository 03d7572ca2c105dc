/*
 * Caches quotes and the about/ad configuration in a local SQLite database so the app can show them
 * without a server round trip. Quotes are stored per type, with their image and thumb URLs passed
 * through ApiHelper.encrypt on the way in and decrypt on the way out. The about table keeps a
 * single row mirroring fields of AppConstants: saveAbout writes it from the globals and loadAbout
 * reads it back into them. A writable database is opened in the constructor and reused by every
 * method, and all values are stored as text.
 */
package com.oblebex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblebex.model.AboutInfo;
import com.oblebex.model.Quote;

import java.util.ArrayList;

/**
 * - This class is used to cache quotes and app-data in the local database.
 * - Caching is done to reduce latency
 */
public final class QuotesDbHelper extends SQLiteOpenHelper {

    /**
     * Encrypts image and thumb URLs before they are written and decrypts them after they are read;
     * only those two columns go through it.
     */
    private ApiHelper imageUrlCipher;
    private SQLiteDatabase database;
    private static String databaseName = "quotes.db";

    /**
     * Projection for quote queries; it must name only columns created in onCreate.
     */
    private String[] quoteColumns = {"id", "cid", "cname", "image", "thumb", "text_quote",
            "likes", "type", "isLiked", "downloads", "views"};

    /**
     * Projection for loadAbout, one name per column of the about table.
     */
    private String[] aboutColumns = {"name", "logo", "version", "author", "contact", "email",
            "website", "desc", "developed", "privacy", "ad_pub", "ad_banner", "ad_inter",
            "isbanner", "isinter", "click"};

    public QuotesDbHelper(Context context) {
        // Schema version 1: raising it makes SQLiteOpenHelper call onUpgrade on devices that
        // already have the database.
        super(context, databaseName, null, 1);
        // Opening the writable database here runs onCreate on first use, so the tables exist
        // before any other method touches database.
        database = this.getWritableDatabase();
        imageUrlCipher = new ApiHelper(context);
    }

    /**
     * - Create tables for storing quotes and about data
     * @param db - SQLite database used in the helper class
     */

    @Override
    public final void onCreate(SQLiteDatabase db) {

        try {

            // Every column is TEXT, including counts and flags, so callers convert numbers and
            // booleans to strings and parse them back.
            db.execSQL("create table quotes" +
                    "(id TEXT PRIMARY KEY, cid TEXT, cname TEXT, image TEXT, thumb TEXT, " +
                    "text_quote TEXT, likes TEXT, type TEXT, isLiked TEXT, downloads TEXT, views TEXT);");

            db.execSQL("create table about" +
                    "(name TEXT, logo TEXT, version TEXT, author TEXT, contact TEXT, email TEXT, " +
                    "website TEXT," + "desc TEXT, developed TEXT, privacy TEXT, ad_pub TEXT, ad_banner TEXT, " +
                    "ad_inter TEXT, isbanner TEXT, isinter TEXT, click TEXT);");

        } catch (Exception e) {
            // A failure here, for example a table that already exists, is only logged, so onCreate
            // never throws.
            e.printStackTrace();
        }

    }

    /**
     * - Drop the existing quotes table
     * - Recreate the tables
     * @param db - database passed from the onCreate method
     * @param oldVersion - int value of the version of the older released app
     * @param newVersion - int value of this version of the release app
     */

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the quotes table is dropped, so cached quotes are lost on upgrade while the about
        // row survives; recreating the existing about table then fails inside onCreate and is only
        // logged.
        db.execSQL("DROP TABLE IF EXISTS " + "quotes");
        onCreate(db);
    }

    /**
     * - Update the cached copy of this quote
     * @param quote - quote Model Object
     */

    public final void updateQuote(Quote quote) {

        // Both URLs default to empty strings; thumb is encrypted only when image is non-null, so a
        // quote without an image stores an empty image and an empty thumb.
        String encryptImage = "";
        String encryptThumb = "";

        // encode the image and thumb url before caching
        if (quote.image != null) {
            encryptImage = imageUrlCipher.encrypt(quote.image);
            encryptThumb = imageUrlCipher.encrypt(quote.thumb);
        }

        // The type column is not written, so an update keeps the type given when the quote was
        // inserted.
        ContentValues updateValues = new ContentValues();
        updateValues.put("id", quote.id);
        updateValues.put("cid", quote.cid);
        updateValues.put("cname", quote.cname);
        updateValues.put("image", encryptImage);
        updateValues.put("thumb", encryptThumb);
        updateValues.put("text_quote", quote.textQuote);
        updateValues.put("likes", quote.likes);
        updateValues.put("isLiked", String.valueOf(quote.isLiked));
        updateValues.put("downloads", String.valueOf(quote.downloads));
        updateValues.put("views", String.valueOf(quote.views));

        // Matches on id only; if no cached row has that id nothing changes, and no row is
        // inserted.
        database.update("quotes", updateValues, "id=?", new String[]{String.valueOf(quote.id)});
    }

    /**
     * Save the quote in local database for future use
     * @param quote - quote Model Object
     * @param typeId - ID of the quote Type
     */

    public final void insertQuote(Quote quote, String typeId) {

        String encryptedImage = "";
        String encryptedThumb = "";

        // encode the image and thumb url before caching
        if (quote.image != null) {
            encryptedImage = imageUrlCipher.encrypt(quote.image);
            encryptedThumb = imageUrlCipher.encrypt(quote.thumb);
        }

        ContentValues insertValues = new ContentValues();
        insertValues.put("id", quote.id);
        insertValues.put("cid", quote.cid);
        insertValues.put("cname", quote.cname);
        insertValues.put("image", encryptedImage);
        insertValues.put("thumb", encryptedThumb);
        insertValues.put("text_quote", quote.textQuote);
        insertValues.put("likes", quote.likes);
        // getQuotesByType selects rows by this value, so a quote inserted under one type is
        // returned only for that type.
        insertValues.put("type", typeId);
        insertValues.put("isLiked", String.valueOf(quote.isLiked));
        insertValues.put("downloads", String.valueOf(quote.downloads));
        insertValues.put("views", String.valueOf(quote.views));

        // id is the primary key; SQLiteDatabase.insert reports a duplicate id by returning -1
        // instead of throwing, so the existing row stays as it was, and the return value is not
        // checked here.
        database.insert("quotes", null, insertValues);
    }

    /**
     * - Save the about-page content in the local database
     */
    public final void saveAbout() {

        // Clearing the table first keeps it at a single row, the one loadAbout reads.
        database.delete("about", null, null);

        // Create a new map of values, where column names are the keys
        ContentValues contentValues = new ContentValues();
        // AppConstants.aboutInfo must be set before this call; if it is null this line throws
        // NullPointerException.
        contentValues.put("name", AppConstants.aboutInfo.name);
        contentValues.put("logo", AppConstants.aboutInfo.logo);
        contentValues.put("version", AppConstants.aboutInfo.version);
        contentValues.put("author", AppConstants.aboutInfo.author);
        contentValues.put("contact", AppConstants.aboutInfo.contact);
        contentValues.put("email", AppConstants.aboutInfo.email);
        contentValues.put("website", AppConstants.aboutInfo.website);
        contentValues.put("desc", AppConstants.aboutInfo.desc);
        contentValues.put("developed", AppConstants.aboutInfo.developed);
        contentValues.put("privacy", AppConstants.aboutInfo.privacy);
        contentValues.put("ad_pub", AppConstants.adPublisherId);
        contentValues.put("ad_banner", AppConstants.adBannerId);
        contentValues.put("ad_inter", AppConstants.adInterId);
        // Booleans are stored as "true" or "false" text, the form Boolean.parseBoolean reads back
        // in loadAbout.
        contentValues.put("isbanner", AppConstants.bannerEnabled.toString());
        contentValues.put("isinter", AppConstants.interEnabled.toString());
        // The int goes into a TEXT column and is read back with Integer.parseInt; with the
        // default, 5 is stored and parsed back as 5.
        contentValues.put("click", AppConstants.clickLimit);

        // Insert the new row.
        database.insert("about", null, contentValues);
    }

    /**
     * - Loads the saved app data, configurations and about information from the
     *      database
     * @return returns a boolean value which indicates the app about page has been
     *      successfully loaded
     */
    public final Boolean loadAbout() {

        Cursor cursor = null;
        try {

            // Define a projection that specifies which columns from the database
            // you will actually use after this query.
            cursor = database.query(
                    "about",   // The table to query
                    aboutColumns,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );

            // An empty table makes moveToFirst false, so the method returns false and leaves every
            // global unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String logo = cursor.getString(cursor.getColumnIndex("logo"));
                    String desc = cursor.getString(cursor.getColumnIndex("desc"));
                    String version = cursor.getString(cursor.getColumnIndex("version"));
                    String author = cursor.getString(cursor.getColumnIndex("author"));
                    String contact = cursor.getString(cursor.getColumnIndex("contact"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    String website = cursor.getString(cursor.getColumnIndex("website"));

                    String privacyPolicy = cursor.getString(cursor.getColumnIndex("privacy"));
                    String developer = cursor.getString(cursor.getColumnIndex("developed"));
                    // These assignments overwrite the ad globals directly, so a later
                    // ConsentManager.requestConsent uses the cached publisher ID.
                    AppConstants.adBannerId = cursor.getString(cursor.getColumnIndex("ad_banner"));
                    AppConstants.adInterId = cursor.getString(cursor.getColumnIndex("ad_inter"));
                    // parseBoolean returns true only for "true", ignoring case; null or any other
                    // text turns the flag off.
                    AppConstants.bannerEnabled = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isbanner")));
                    AppConstants.interEnabled = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isinter")));
                    AppConstants.adPublisherId = cursor.getString(cursor.getColumnIndex("ad_pub"));
                    // A missing or non-numeric value throws NumberFormatException, caught below:
                    // the method then returns false, while the globals assigned above keep their
                    // new values and aboutInfo is not replaced.
                    AppConstants.clickLimit = Integer.parseInt(cursor.getString(cursor.getColumnIndex("click")));

                    // AboutInfo takes desc third, after logo, which differs from the column order;
                    // keep this argument order when changing either side.
                    AppConstants.aboutInfo = new AboutInfo(name, logo, desc, version, author, contact, email, website,privacyPolicy, developer);
                }

                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        // Reached when the table is empty or a read failed; the finally block has closed the
        // cursor in both cases.
        return false;
    }

    /**
     * - Delete a quote from cache
     * @param quoteId - ID of the selected quote
     */
    public final void deleteQuote(String quoteId) {

        // Define 'where' part of query.
        String selection = "id" + "=?";

        // Specify arguments in placeholder order.
        String[] selectionArgs = { String.valueOf(quoteId) };

        // Issue SQL statement.
        database.delete("quotes", selection, selectionArgs);
    }

    /**
     * - Checks if a quote exists in the cache
     * @param quoteId - ID of the selected quote
     * @return Returns true if quote exists, else returns false
     */
    public final Boolean quoteExists(String quoteId) {

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        Cursor cursor = database.query(
                "quotes",   // The table to query
                quoteColumns,             // The array of columns to return (pass null to get all)
                "id" + "=?",              // The columns for the WHERE clause
                new String[]{String.valueOf(quoteId)},          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null                    // The sort order
        );

        // Returns true when at least one row has this id; the cursor is closed on both branches,
        // so each check releases it.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) cursor.close();
            return false;
        }
    }

    /**
     * - Queries the local database and returns a list of Quote models with the
     *      content from the database table
     * @param type - ID of the selected quote type
     * @return - returns a list of quotes
     */
    public final ArrayList<Quote> getQuotesByType(String type) {
        // The list is created first, so an empty list, never null, is returned when no rows match
        // or the query fails.
        ArrayList<Quote> quotes = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Define a projection that specifies which columns from the database
            // you will actually use after this query.
            cursor = database.query(
                    "quotes",   // The table to query
                    quoteColumns,             // The array of columns to return (pass null to get all)
                    "type" + "= ?",              // The columns for the WHERE clause
                    new String[]{String.valueOf(type)},          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null                    // The sort order
            );

            // No sort order is given, so rows come back in whatever order SQLite returns them.
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String cid = cursor.getString(cursor.getColumnIndex("cid"));
                    String cname = cursor.getString(cursor.getColumnIndex("cname"));
                    // Stored URLs are decrypted here, the reverse of insertQuote; rows saved
                    // without an image hold empty strings, and these are passed to decrypt as
                    // well.
                    String image = imageUrlCipher.decrypt(cursor.getString(cursor.getColumnIndex("image")));
                    String thumb = imageUrlCipher.decrypt(cursor.getString(cursor.getColumnIndex("thumb")));

                    String quote_text = cursor.getString(cursor.getColumnIndex("text_quote"));
                    String likes = cursor.getString(cursor.getColumnIndex("likes"));

                    // isLiked was written with String.valueOf, so "true" restores true and
                    // anything else gives false.
                    Boolean isLiked = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isLiked")));
                    String downloads = cursor.getString(cursor.getColumnIndex("downloads"));
                    String views = cursor.getString(cursor.getColumnIndex("views"));

                    Quote quote = new Quote(id, cid, cname, image, thumb, quote_text, likes, isLiked,
                            downloads, views);
                    quotes.add(quote);
                    // Advancing the cursor at the end of each pass moves to the next row; the loop
                    // count comes from getCount, so it stops after the last one.
                    cursor.moveToNext();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return quotes;
    }
}
