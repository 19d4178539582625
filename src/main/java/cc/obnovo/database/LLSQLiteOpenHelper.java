/*
 * Defines the app's local SQLite schema in the file langlandv2.db at version 1. SQLiteOpenHelper
 * calls onCreate when the file has no schema yet, and onCreate issues one CREATE TABLE IF NOT
 * EXISTS per table, partly through private create helpers. A stored version older than the
 * constructor's leads to onUpgrade, and a newer one leads to onDowngrade. Downgrades, and upgrades
 * from any version other than 1, go through dropAndRecreateTables. That method drops every table
 * onCreate makes and then reruns onCreate, so all local rows are lost and the tables come back
 * empty.
 */
package cc.obnovo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A helper class manages database creation and version management.
 */
public class LLSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = LLSQLiteOpenHelper.class.getSimpleName();
    private static String DB_NAME = "langlandv2.db";

    /**
     * Passes a null cursor factory, so queries use the default cursors, and schema version 1;
     * raising this number is what makes SQLiteOpenHelper call onUpgrade for a file stored at a
     * lower version.
     */
    public LLSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * SQLiteOpenHelper runs this inside its own transaction, so a failing statement rolls back
     * every table created before it; dropAndRecreateTables also calls it directly, and IF NOT
     * EXISTS on each statement keeps a repeat call from failing on tables that already exist.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        // _id is INTEGER PRIMARY KEY, so it aliases the rowid and SQLite assigns the next id when
        // an insert leaves it null; user_id NOT NULL makes an insert without a user_id fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS unlistened_sound_message(" +
                        "_id INTEGER PRIMARY KEY," +
                        "conversation_type TEXT," +
                        "peer TEXT," +
                        "uuid TEXT," +
                        "listen_status INTEGER," +
                        "user_id TEXT NOT NULL" + ");"
        );
        // The composite primary key allows one row per conversation_type, user_id and peer; a
        // second insert for the same triple fails unless the statement uses a conflict strategy
        // such as REPLACE, and draft as BLOB keeps bytes exactly as given.
        db.execSQL("CREATE TABLE IF NOT EXISTS conversation_attrs(" +
                        "conversation_type TEXT," +
                        "peer TEXT," +
                        "draft BLOB," +
                        "is_block INTEGER," +
                        "user_id TEXT NOT NULL," +
                        "is_top INTEGER, " +
                        "PRIMARY KEY(conversation_type, user_id, peer)" + ");"
        );
        // AUTOINCREMENT keeps _id from reusing ids of deleted rows, which SQLite tracks in its
        // sqlite_sequence table; UNIQUE (group_id,user_id) lets the same group_id appear once for
        // each distinct user_id value.
        db.execSQL("CREATE TABLE IF NOT EXISTS _group(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "group_id INTEGER NOT NULL," +
                        "user_id TEXT NOT NULL," +
                        "group_name TEXT," +
                        "group_intro TEXT," +
                        "num INTEGER," +
                        "type INTEGER," +
                        "type_name TEXT," +
                        "request_type INTEGER," +
                        "quit_type INTEGER," +
                        "is_hot INTEGER," +
                        "is_belong_group INTEGER," +
                        "share_url TEXT," +
                        "icon_original TEXT," +
                        "icon_small TEXT," +
                        "UNIQUE (group_id,user_id)" + ");"
        );
        // Same uniqueness pattern as _group, one row per group_id and user_id pair, but group_id
        // is declared TEXT here, so it gets TEXT affinity rather than INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS group_member(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "group_id TEXT NOT NULL," +
                        "user_id TEXT NOT NULL," +
                        "full_name TEXT," +
                        "avatar_small TEXT," +
                        "avatar_original TEXT," +
                        "role_type TEXT," +
                        "role_name TEXT," +
                        "UNIQUE (group_id,user_id)" + ");"
        );

        //创建群组标签表
        db.execSQL("CREATE TABLE IF NOT EXISTS group_tag(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "id INTEGER  NOT NULL," +
                        "group_id TEXT NOT NULL," +
                        "name TEXT," +
                        "UNIQUE (id,group_id)" + ");"
        );

        // The single id column is an INTEGER PRIMARY KEY and therefore the rowid itself, so each
        // id value can be stored only once.
        db.execSQL("CREATE TABLE IF NOT EXISTS customer_service(" +
                        "id INTEGER PRIMARY KEY" + ");"
        );

//标签
        db.execSQL("CREATE TABLE IF NOT EXISTS tag(" +
                        "tagId INTEGER PRIMARY KEY," +
                        "id INTEGER," +
                        "userId TEXT," +
                        "name TEXT" + ");"
        );

        // The order of these CREATE statements does not matter, because no table declares a
        // foreign key or REFERENCES clause.
        createUsersTable(db);
        // Nothing makes user_id and language_id unique together, so the same pair can be inserted
        // more than once; only _id is a key.
        db.execSQL("CREATE TABLE IF NOT EXISTS langs(" +
                        "_id INTEGER PRIMARY KEY," +
                        "user_id TEXT," +
                        "language_id TEXT," +
                        "type TEXT," +
                        "level TEXT," +
                        "en_name TEXT," +
                        "full_name TEXT" + ");"
        );

        // id is the only key; user_id and badge_type carry no uniqueness, so one user_id can have
        // several rows, including repeats of one badge_type.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_badge(" +
                        "id INTEGER PRIMARY KEY," +
                        "user_id TEXT," +
                        "badge_type INTEGER" + ");"
        );

        createFollowshipTable(db);

        createTopicTable(db);

        db.execSQL("CREATE TABLE IF NOT EXISTS advertisement(" +
                        "id INTEGER PRIMARY KEY," +
                        "link_url TEXT," +
                        "original TEXT," +
                        "activity_name TEXT," +
                        "intro TEXT" + ");"
        );
        
        // varchar has TEXT affinity under SQLite's type-name rules because the name contains CHAR;
        // no length limit is enforced.
        db.execSQL("CREATE TABLE IF NOT EXISTS album(" +
                        "id INTEGER PRIMARY KEY," +
                        "user_id varchar," +
                        "photo_original varchar" + ");"
        );
        
        // Nothing makes user_id and broadcast_id unique together, so the same pair can be stored
        // twice unless inserts guard against it.
        db.execSQL("CREATE TABLE IF NOT EXISTS hide_topic(" +
                        "id INTEGER PRIMARY KEY," +
                        "user_id varchar," +
                        "broadcast_id INTEGER" + ");"
        );

        // tagid is the INTEGER PRIMARY KEY and so the rowid, while id is an ordinary column; the
        // leading space before tag_sort is ignored by the SQL parser.
        db.execSQL("CREATE TABLE IF NOT EXISTS tag_category(" +
                "tagid INTEGER PRIMARY KEY," +
                "id INTEGER," +
                " tag_sort varchar," +
                "tag_num INTEGER," +
                "got_tag_num INTEGER, " +
                "user_id TEXT " + ");"
        );
        
         // The type name double contains DOUB, so chat_time and the two amount columns get REAL
         // affinity, while amount uses INTEGER affinity; a text value such as '12' inserted into
         // amount is stored as the integer 12, and times such as start_time and created_at stay
         // TEXT.
         db.execSQL("CREATE TABLE IF NOT EXISTS order_chat(" +
                "id INTEGER PRIMARY KEY," +
                "order_sn TEXT," +
                "topic_id INTEGER," +
                "inviter_user_id INTEGER," +
                "buyer_user_id INTEGER," +
                "seller_user_id TEXT," +
                "chat_time double," +
                "currency TEXT," +
                "amount INTEGER," +
                "main_reason TEXT," +
                "other_reason TEXT," +
                "finish_status INTEGER," +
                "order_status INTEGER," +
                "pay_status INTEGER," +
                "is_appeal INTEGER," +
                "is_voucher INTEGER," +
                "start_time TEXT," +
                "accept_time TEXT," +
                "end_time TEXT," +
                "refund_time TEXT," +
                "buyer_comment INTEGER," +
                "seller_comment INTEGER," +
                "created_at TEXT," +
                "updated_at TEXT," +
                "user_id TEXT," +
                "currency_initative TEXT," +
                "currency_passive TEXT," +
                 "amount_initative double," +
                "amount_passive double" + ");"
        );

        createTopicLabelTable(db);
        
        createTopicChannelTables(db);
        
        createUploadFileTable(db);
        
        createTopicAttentionRecommandTable(db);
        
        createCourseTable(db);
    }

    /**
     * Switches on the version stored in the file: a file at 1 hits case 1 and its tables and data
     * stay unchanged, while any other older version loses all local data through
     * dropAndRecreateTables.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        switch (oldVersion) {
            case 1:
                break;
            default:
                //其它旧版本：删除所有表后重建
                dropAndRecreateTables(db);
        }
    }
    
    /**
     * With a two-column primary key, id is not a rowid alias and gets no automatic value; each
     * (id, topic_id) pair is stored once, so one id can pair with many topic_id values and the
     * reverse.
     */
    private void createTopicLabelTable(SQLiteDatabase db) {
         db.execSQL("CREATE TABLE IF NOT EXISTS topic_label(" +
                "id INTEGER ," +
                "topic_id INTEGER," +
                "topic_poly_title TEXT, PRIMARY KEY(id,topic_id)" + ");"
        );
    }

    /**
     * long is not a type name SQLite recognizes, so time_diff, file_size and file_length get
     * NUMERIC affinity, which still stores whole numbers as integers; the double columns get REAL
     * affinity.
     */
    private void createTopicTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS topic(" +
                "id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "show_type INTEGER," +
                "voice_url TEXT," +
                "image_url TEXT," +
                "cover_url TEXT," +
                "video_url TEXT," +
                "content TEXT," +
                "pay_type INTEGER," +
                "chat_time double," +
                "amount double," +
                "language_id INTEGER," +
                "is_recommend INTEGER," +
                "created_at TEXT," +
                "is_mine INTEGER," +
                "time_diff long," +
                "is_like INTEGER," +
                "relay_num INTEGER," +
                "is_relay INTEGER," +
                "like_num INTEGER," +
                "distance double," +
                "data_type INTEGER," +
                "order_num INTEGER," +
                "reset_type INTEGER," +
                "relate_users TEXT," +
                "file_size long," +
                "file_length long," +
                "file_width INTEGER," +
                "file_height INTEGER," +
                "currency TEXT" + ");"
        );
    }

    /**
     * UNIQUE (user_id,follow_user_id) keeps one row per ordered pair, so (a, b) and (b, a) are two
     * distinct rows; _id is the rowid.
     */
    private void createFollowshipTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS followship(" +
                "_id INTEGER PRIMARY KEY," +
                "user_id TEXT," +
                "follow_user_id TEXT," +
                "followship INTEGER," +
                "is_star INTEGER," +
                "UNIQUE (user_id,follow_user_id)" + ");"
        );
    }
    
    /**
     * Rows are keyed by id, amount has REAL affinity through its double type, and time values such
     * as expire_time and sale_time are kept as TEXT.
     */
    private void createCourseTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS course(" +
                "id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "type INTEGER," +
                "quantity INTEGER," +
                "status INTEGER," +
                "is_transfer INTEGER," +
                "amount double," +
                "title TEXT," +
                "currency TEXT," +
                "expire_time TEXT," +
                "currency_symbol TEXT," +
                "cover_small_url TEXT," +
                "cover_url TEXT," +
                "sale_time TEXT," +
                "introduce TEXT" + ");"
        );
    }

    /**
     * key is a TEXT primary key, which unlike INTEGER PRIMARY KEY does not alias the rowid, so
     * SQLite assigns it no value; duration and fileSize get NUMERIC affinity from the type name
     * long.
     */
    private void createUploadFileTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS upload_file(" +
                "key TEXT PRIMARY KEY," +
                "language_id TEXT," +
                "user_id TEXT," +
                "show_type INTEGER, " +
                "image_url TEXT," +
                "voice_url TEXT," +
                "cover_url TEXT, " +
                "video_url TEXT, " +
                "content TEXT, " +
                "pay_type INTEGER, " +
                "chat_time double, " +
                "unit_price double, " +
                "realImagePath TEXT, " +
                "realVoicePath TEXT, " +
                "realVideoPath TEXT, " +
                "realCoverPath TEXT, " +
                "upLoadCount INTEGER, " +
                "duration long, " +
                "fileSize long, " +
                "upLoadState INTEGER, " +
                "topicLabels TEXT, " +
                "channel_id TEXT, " +
                "video_width INTEGER, " +
                "video_height INTEGER, " +
                "share TEXT," +
                "is_mount INTEGER" +
                ");"
        );
    }

    /**
     * Repeats the topic table's columns up to file_length, leaves out file_width, file_height and
     * currency, and adds id1, topic_poly_description, topic_poly_title and self, so code moving
     * rows between the two tables has to handle those differences.
     */
    private void createTopicAttentionRecommandTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS topic_attention_recommand(" +
                "id INTEGER PRIMARY KEY," +
                "user_id INTEGER," +
                "show_type INTEGER," +
                "voice_url TEXT," +
                "image_url TEXT," +
                "cover_url TEXT," +
                "video_url TEXT," +
                "content TEXT," +
                "pay_type INTEGER," +
                "chat_time double," +
                "amount double," +
                "language_id INTEGER," +
                "is_recommend INTEGER," +
                "created_at TEXT," +
                "is_mine INTEGER," +
                "time_diff long," +
                "is_like INTEGER," +
                "relay_num INTEGER," +
                "is_relay INTEGER," +
                "like_num INTEGER," +
                "distance double," +
                "data_type INTEGER," +
                "order_num INTEGER," +
                "reset_type INTEGER," +
                "relate_users TEXT," +
                "file_size long," +
                "file_length long," +
                "id1 INTEGER," +
                "topic_poly_description TEXT," +
                "topic_poly_title TEXT," +
                "self TEXT" + ");"
        );
    }

    /**
     * Both tables have identical columns keyed by id, so a row can be copied from one to the other
     * column for column.
     */
    private void createTopicChannelTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS topic_channel(" +
                "id INTEGER PRIMARY KEY," +
                "icon_url TEXT," +
                "title TEXT," +
                "rise INTEGER," +
                "description TEXT," +
                "bg_url TEXT" + ");"
        );

        db.execSQL("CREATE TABLE IF NOT EXISTS topic_select_channel(" +
                "id INTEGER PRIMARY KEY," +
                "icon_url TEXT," +
                "title TEXT," +
                "rise INTEGER," +
                "description TEXT," +
                "bg_url TEXT" + ");"
        );
    }

     /**
      * _id is the rowid and UNIQUE (user_id) allows one row per non-null user_id; an insert using
      * REPLACE for an existing user_id deletes the old row and inserts a new one with a fresh _id,
      * while several NULL user_id rows are allowed because UNIQUE treats NULLs as distinct.
      */
     private void createUsersTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS users(" +
                       "_id INTEGER PRIMARY KEY," +
        				"user_id TEXT," +
                        "identity INTEGER," +
                        "phone TEXT," +
                        "areacode TEXT," +
                        "avatar_original TEXT," +
                        "intro TEXT," +
                        "voice TEXT," +
                        "country TEXT," +
                        "voice_length INTEGER," +
                        "school TEXT," +
                        "company TEXT," +
                        "scholarship TEXT," +
                        "full_name TEXT," +
                        "birthday TEXT," +
                        "gender INTEGER," +
                        "job TEXT," +
                        "specialty TEXT," +
                        "timezone TEXT," +
                        "online_status INTEGER," +
                        "sw_user_id TEXT, " +
                        "user_level INTEGER," +
                        "user_score INTEGER," +
                        "chat_hours double," +
                        "eva_num INTEGER," +
                        "eva_avg_score double," +
                        "applause_rate INTEGER," +
                        "is_assistant INTEGER," +
                        "is_perfect INTEGER," +
                        "avatar_small TEXT," +
                        "service_num TEXT, " +
                        "topic_num INTEGER," +
                        "auth_identity INTEGER," +
                        "auth_name TEXT," +
                        "auth_refresh_time TEXT," +
                        "currency TEXT," +
                        "perfect_status TEXT," +
                        "school_id INTEGER," +
                        "school_topic_poly_id INTEGER," +
                        "school_region TEXT," +
                        "school_name TEXT," +
                        "UNIQUE (user_id)" + ");"
        );
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws, so this override lets a file written at a
     * higher version open, at the cost of rebuilding every table empty.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        dropAndRecreateTables(db);
    }

    /**
     * Every table onCreate makes is listed here, and IF EXISTS skips names that are absent. A
     * table left off this list would survive, and its IF NOT EXISTS in onCreate would then keep
     * its old columns. The method opens no transaction itself, so atomicity depends on the caller.
     */
    public void dropAndRecreateTables(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS unlistened_sound_message");
        db.execSQL("DROP TABLE IF EXISTS conversation_attrs");
        db.execSQL("DROP TABLE IF EXISTS _group");
        db.execSQL("DROP TABLE IF EXISTS group_member");
        db.execSQL("DROP TABLE IF EXISTS tag");
        db.execSQL("DROP TABLE IF EXISTS group_tag");
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS langs");
        db.execSQL("DROP TABLE IF EXISTS user_badge");
        // friend, order_topic and topic_poly are dropped here, but onCreate creates no table by
        // those names, so they are removed and not rebuilt.
        db.execSQL("DROP TABLE IF EXISTS friend");
        db.execSQL("DROP TABLE IF EXISTS topic");
        db.execSQL("DROP TABLE IF EXISTS order_chat");
        db.execSQL("DROP TABLE IF EXISTS order_topic");
        db.execSQL("DROP TABLE IF EXISTS advertisement");
        db.execSQL("DROP TABLE IF EXISTS customer_service");
        db.execSQL("DROP TABLE IF EXISTS hide_topic");
        db.execSQL("DROP TABLE IF EXISTS topic_label");
        db.execSQL("DROP TABLE IF EXISTS album");
        db.execSQL("DROP TABLE IF EXISTS tag_category");
        db.execSQL("DROP TABLE IF EXISTS topic_poly");
        db.execSQL("DROP TABLE IF EXISTS upload_file");
        db.execSQL("DROP TABLE IF EXISTS topic_channel");
        db.execSQL("DROP TABLE IF EXISTS topic_attention_recommand");
        db.execSQL("DROP TABLE IF EXISTS topic_select_channel");
        db.execSQL("DROP TABLE IF EXISTS followship");
        db.execSQL("DROP TABLE IF EXISTS course");

        // Runs only after all drops, so each CREATE ... IF NOT EXISTS in onCreate builds a fresh,
        // empty table.
        onCreate(db);
    }
}
