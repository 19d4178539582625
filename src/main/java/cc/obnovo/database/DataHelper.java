package cc.obnovo.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cc.obnovo.app.LangLandApp;
import cc.obnovo.datacenter.model.Advertisement;
import cc.obnovo.datacenter.model.ConversationAttrs;
import cc.obnovo.datacenter.model.CustomerService;
import cc.obnovo.datacenter.model.FollowShip;
import cc.obnovo.datacenter.model.Group;
import cc.obnovo.datacenter.model.GroupMember;
import cc.obnovo.datacenter.model.GroupTag;
import cc.obnovo.datacenter.model.HideTopic;
import cc.obnovo.datacenter.model.LanguageInfo;
import cc.obnovo.datacenter.model.OrderChat;
import cc.obnovo.datacenter.model.Tag;
import cc.obnovo.datacenter.model.TagCategory;
import cc.obnovo.datacenter.model.Topic;
import cc.obnovo.datacenter.model.TopicChannel;
import cc.obnovo.datacenter.model.TopicLabel;
import cc.obnovo.datacenter.model.TopicLabelMulti;
import cc.obnovo.datacenter.model.User;
import cc.obnovo.datacenter.model.UserBadge;
import cc.obnovo.upload.UploadModel;
import cc.obnovo.utils.DataCallBack;
import cc.obnovo.utils.StringUtil;

import com.tencent.TIMConversationType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * One object serves the whole app through sInstance; each instance owns its own thread pool and
 * main-thread Handler but takes its database from DatabaseManager when it is constructed.
 */
public class DataHelper {

    /**
     * Database handle fetched once in the constructor and used by every query and write below,
     * from pool threads and, for the synchronous public methods, from whatever thread calls them.
     */
    private SQLiteDatabase database;
    /**
     * Fixed pool of four worker threads; tasks start in submission order but up to four run at
     * once, so two calls made back to back are not guaranteed to complete in that order.
     */
    private ExecutorService executor;
    /**
     * Handler on the main looper; every result delivered through mHandler.post reaches its
     * callback on the UI thread, after the worker has finished its query.
     */
    private Handler mHandler;

    /**
     * Eager singleton: the constructor, and so the DatabaseManager lookup, runs when this class is
     * first initialised, so the database must be obtainable by then.
     */
    private static DataHelper sInstance = new DataHelper();

    /**
     * Returns the eagerly built instance; no locking is needed because class initialisation
     * already happened exactly once.
     */
    public static DataHelper getInstance() {

        return sInstance;
    }

    /**
     * The constructor is public: any extra instance gets its own four-thread pool and Handler, so
     * work it queues is not ordered against the shared instance's work.
     */
    public DataHelper() {

        database = DatabaseManager.getInstance().getDatabase();
        executor = Executors.newFixedThreadPool(4);
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Looks up one voice message by conversation type, peer and uuid and reports whether it counts
     * as listened. The answer starts as true and only turns false when a matching row is found
     * with 0 in column 4, so a missing row means listened. If any argument is null or empty, no
     * query runs and onError is called at once on the caller's thread.
     */
    public void queryListenStatus(final String conversation_type, final String peer,
            final String uuid, final DatabaseCallBack<Boolean> callback) {

        // All three keys are required; TextUtils.isEmpty treats null and the empty string alike.
        if (!TextUtils.isEmpty(conversation_type)
                && !TextUtils.isEmpty(peer)
                && !TextUtils.isEmpty(uuid)) {

            executor.execute(new Runnable() {
                @Override public void run() {

                    // All columns are fetched and read by position, so the status read below
                    // depends on the table's column order rather than on a column name.
                    Cursor cursor = database.query("unlistened_sound_message",
                            null, "conversation_type = ? and peer = ? and uuid = ?",
                            new String[] {
                                    conversation_type, peer, uuid
                            }, null, null, null);

                    boolean haveListened = true;

                    // Only the first matching row is examined; any further rows for the same
                    // message are not read.
                    if (cursor.moveToFirst()) {

                        int status = cursor.getInt(4);

                        // Only an exact stored 0 marks the message unlistened; any other value,
                        // for example 1, leaves haveListened true.
                        if (status == 0) {

                            haveListened = false;
                        }
                    }

                    // Copied into a final local so the anonymous Runnable posted to the main
                    // thread can capture it.
                    final boolean finalValue = haveListened;

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callback.onSuccess(finalValue);
                        }
                    });

                    // The cursor is closed after the post is queued; the posted Runnable only uses
                    // the boolean, so closing here does not affect the callback.
                    cursor.close();
                }
            });
        } else {

            // This path fires synchronously with an empty message, unlike the success path, which
            // is posted to the main thread.
            callback.onError("");
        }
    }

    /**
     * 返回 uuids 中本地仍标记为未收听的语音消息
     */
    public void getUnlistenedUuids(final String conversation_type, final String peer,
            final List<String> uuids, final DatabaseCallBack<List<String>> callback) {

        // An empty list returns before the SQL is built: with no uuids the loop below would never
        // append the closing parenthesis and the selection would end in an unterminated 'in ('. An
        // empty list is posted instead, and the callback may be null here.
        if (uuids.isEmpty()) {

            if (callback != null) {

                mHandler.post(new Runnable() {
                    @Override public void run() {

                        callback.onSuccess(new ArrayList<String>());
                    }
                });
            }

            return;
        }

        // Builds a parameterised IN clause. For uuids [u1, u2] the selection becomes
        // 'conversation_type = ? and peer = ? and listen_status = 0 and uuid in (?,?)' with
        // arguments [type, peer, u1, u2]; the status 0 is written into the SQL rather than bound.
        final StringBuilder selection = new StringBuilder();
        selection.append("conversation_type")
                .append(" = ? and ")
                .append("peer")
                .append(" = ? and ")
                .append("listen_status")
                .append(" = 0 and ")
                .append("uuid")
                .append(" in (");
        int len = uuids.size();
        // Two leading slots hold conversation type and peer, so uuid i goes to slot i + 2; three
        // uuids need five arguments.
        final String[] selectionArgs = new String[len + 2];
        selectionArgs[0] = conversation_type;
        selectionArgs[1] = peer;
        String uuid;
        for (int i = 0; i < len; i++) {

            uuid = uuids.get(i);

            // String.valueOf turns a null uuid into the text 'null', so a null entry only matches
            // a row whose uuid is literally that text.
            selectionArgs[i + 2] = String.valueOf(uuid);
            selection.append("?");

            // A comma goes between placeholders and the closing parenthesis after the last, so
            // three uuids append '?,?,?)'.
            if (i != len - 1) {

                selection.append(",");
            } else {

                selection.append(")");
            }
        }

        // Selection and arguments are built on the calling thread; only the query itself runs on
        // the pool.
        executor.execute(new Runnable() {
            @Override public void run() {

                final List<String> list = new ArrayList<>();

                Cursor cursor = database.query("unlistened_sound_message", null,
                        selection.toString(), selectionArgs, null, null, null);

                if (cursor.moveToFirst()) {

                    while (!cursor.isAfterLast()) {

                        // Column 3 is taken as the uuid. The IN test returns each stored row once,
                        // so repeating a uuid in the input does not repeat it in the result, and
                        // the result follows the query's row order, not the input order.
                        list.add(cursor.getString(3));
                        cursor.moveToNext();
                    }
                }

                cursor.close();

                // Unlike queryListenStatus, a null callback is accepted here and the result is
                // simply dropped.
                if (callback != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callback.onSuccess(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Records each uuid as an unlistened voice message (listen_status 0) for one conversation and
     * account, all inside one transaction, then posts total, accumulated from each insert's return
     * value. An empty list skips the transaction and posts 0; a null callback is accepted.
     */
    public void insertUnlistenedSounds(final String conversation_type, final String peer,
            final String user_id, final List<String> uuids, final DatabaseCallBack<Integer> callback) {

        executor.execute(new Runnable() {
            @Override public void run() {

                int total = 0;

                if (uuids.size() > 0) {

                    // One ContentValues is reused for every row and cleared after each insert, so
                    // no key from one row can leak into the next.
                    ContentValues values = new ContentValues();
                    // The transaction makes the batch commit as one unit rather than row by row;
                    // endTransaction below commits because setTransactionSuccessful is reached
                    // first.
                    database.beginTransaction();

                    for (String uuid : uuids) {

                        values.put("conversation_type", conversation_type);
                        values.put("peer", peer);
                        values.put("uuid", uuid);
                        values.put("listen_status", 0);
                        values.put("user_id", user_id);

                        total += database.insert("unlistened_sound_message", null, values);
                        values.clear();
                    }

                    database.setTransactionSuccessful();
                    database.endTransaction();
                }

                if (callback != null) {

                    // Final copy of the running total so the posted Runnable can capture it.
                    final int count = total;

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callback.onSuccess(count);
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the stored row for one message, matching type, peer, uuid and user id, and posts the
     * number of rows deleted; 0 means nothing matched, so a second call for the same message
     * reports 0.
     */
    public void deleteUnlistenedSound(final String conversation_type, final String peer,
            final String user_id,
            final String uuid, final DatabaseCallBack<Integer> callback) {

        executor.execute(new Runnable() {
            @Override public void run() {

                final int count = database.delete("unlistened_sound_message",
                        "conversation_type = ? and peer = ? and uuid = ? and user_id = ?",
                        new String[] {
                                conversation_type, peer, uuid, user_id
                        });

                if (callback != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callback.onSuccess(count);
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves a conversation draft for the current account as a hand-made upsert: it checks whether
     * a conversation_attrs row exists for type, peer and user id, then inserts a full row or
     * updates only the draft. There is no callback. The user id is read from the cache data when
     * the task runs, not when the method is called, and the check and the write are two separate
     * steps.
     */
    public void saveDraft(final String coversationType, final String peer, final String draft) {

        executor.execute(new Runnable() {
            @Override public void run() {

                Cursor cursor = database.query("conversation_attrs", null,
                        "conversation_type = ? and peer= ? and user_id = ? ",
                        new String[] {
                                coversationType, peer, String.valueOf(
                                LangLandApp.instance.getCacheData().getUserId())
                        }, null, null, null);

                // getCount decides the branch; nothing else is read from this cursor.
                boolean hasRows = cursor.getCount() > 0;

                if (!hasRows) {

                    ContentValues values = new ContentValues();
                    values.put("conversation_type", coversationType);
                    values.put("peer", peer);
                    values.put("draft", draft);
                    values.put("user_id", String.valueOf(
                            LangLandApp.instance.getCacheData().getUserId()));

                    // The insert branch writes the current user_id. CONFLICT_REPLACE means any
                    // existing row that clashes on a unique key is replaced.
                    database.insertWithOnConflict("conversation_attrs", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                } else {

                    // Only the draft is written, so is_block, is_top and the other columns of the
                    // existing row keep their values.
                    ContentValues values = new ContentValues();
                    values.put("draft", draft);

                    // The update matches on type, peer and the current user_id.
                    database.update("conversation_attrs", values,
                            "conversation_type = ? and peer= ? and user_id = ? ", new String[] {
                                    coversationType, peer, String.valueOf(
                                    LangLandApp.instance.getCacheData().getUserId())
                            });
                }

                // The cursor is closed here after the write, in both branches.
                cursor.close();
            }
        });
    }

    /**
     * Empties the draft by writing an empty string instead of deleting the row, so is_block and
     * is_top survive. getDraft treats the empty string like no draft and reports onError. Nothing
     * is queued when there is no cache data.
     */
    public void clearDraft(final String coversationType, final String peer) {

        // Checked on the caller's thread; the task reads the cache data again when it runs to get
        // the user id.
        if (LangLandApp.instance.getCacheData() != null) {

            executor.execute(new Runnable() {
                @Override public void run() {

                    ContentValues values = new ContentValues();
                    values.put("draft", "");

                    database.update("conversation_attrs", values,
                            "conversation_type = ? and peer = ? and user_id = ? ", new String[] {
                                    coversationType, peer, String.valueOf(
                                    LangLandApp.instance.getCacheData().getUserId())
                            });
                }
            });
        }
    }

    /**
     * Posts true when a conversation_attrs row exists for type, peer and the current account. With
     * no cache data nothing is queued and the callback is never called.
     */
    public void hasConversationAttrs(final String coversationType, final String peer,
            final DatabaseCallBack<Boolean> callBack) {

        if (LangLandApp.instance.getCacheData() != null) {

            executor.execute(new Runnable() {
                @Override public void run() {

                    boolean hasAttrs = false;

                    Cursor cursor = database.query("conversation_attrs", null,
                            "conversation_type = ? and peer = ? and user_id = ? ",
                            new String[] {
                                    coversationType, peer, String.valueOf(
                                    LangLandApp.instance.getCacheData().getUserId())
                            }, null, null, null);

                    // moveToFirst succeeds only when at least one row matched, which is all this
                    // method needs.
                    if (cursor.moveToFirst()) {

                        hasAttrs = true;
                    }

                    cursor.close();

                    // A null callback is accepted; the query still runs and its answer is dropped.
                    if (callBack != null) {

                        final boolean finalResult = hasAttrs;

                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                callBack.onSuccess(finalResult);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Inserts a full conversation_attrs row from attr and posts the new row id, or -1 when
     * SQLiteDatabase.insert fails. The user id comes from attr, not from the cache data, and no
     * existence check is made, so choosing insert over update is up to the caller.
     */
    public void insertConversationAttrs(final ConversationAttrs attr,
            final DatabaseCallBack<Long> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("conversation_type", attr.getConversation_type());
                values.put("peer", attr.getPeer());
                values.put("draft", attr.getDraft());
                values.put("is_block", attr.getIs_block());
                values.put("is_top", attr.getIs_top());
                values.put("user_id", attr.getUser_id());

                final Long rowId = database.insert("conversation_attrs", null, values);

                if (callBack != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(rowId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rewrites all six columns of a conversation_attrs row, key columns included. The WHERE clause
     * matches attr's type and peer but the current account's user id from the cache data, while
     * the user_id written comes from attr. No callback; a missing row is simply not updated.
     */
    public void updateConversationAttrs(final ConversationAttrs attr) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("conversation_type", attr.getConversation_type());
                values.put("peer", attr.getPeer());
                values.put("draft", attr.getDraft());
                values.put("is_block", attr.getIs_block());
                values.put("is_top", attr.getIs_top());
                values.put("user_id", attr.getUser_id());

                database.update("conversation_attrs", values,
                        "conversation_type = ? and peer = ? and user_id = ? ", new String[] {
                                attr.getConversation_type(), attr.getPeer(), String.valueOf(
                                LangLandApp.instance.getCacheData().getUserId())
                        });
            }
        });
    }

    /**
     * Reads the draft for one conversation of the current account. A found, non-empty draft goes
     * to onSuccess; a missing row or a null or empty draft goes to onError with an empty message.
     * Any exception in the task is swallowed and no callback is made.
     */
    public void getDraft(final String coversationType, final String peer,
            final DatabaseCallBack<String> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                try {

                    Cursor cursor = database.query("conversation_attrs", null,
                            "conversation_type = ? and peer= ? and user_id = ? ",
                            new String[] {
                                    coversationType, peer, String.valueOf(
                                    LangLandApp.instance.getCacheData().getUserId())
                            }, null, null, null);

                    String draft = null;

                    if (cursor.moveToFirst()) {

                        // Column 2 holds the draft, the same position getConversationAttrs reads
                        // into setDraft.
                        draft = cursor.getString(2);
                    }

                    if (callBack != null) {

                        final String finalDraft = draft;
                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                // TextUtils.isEmpty treats null and the empty string alike, so a
                                // draft emptied by clearDraft is reported as an error, the same as
                                // no row.
                                if (!TextUtils.isEmpty(finalDraft)) {

                                    callBack.onSuccess(finalDraft);
                                } else {

                                    callBack.onError("");
                                }
                            }
                        });
                    }

                    cursor.close();
                } catch (Exception e) {

                    return;
                }
            }
        });
    }

    /**
     * Loads the full conversation_attrs row for the current account and posts it, or posts onError
     * when no row matched. Columns are read by position: 0 type, 1 peer, 2 draft, 3 is_block, 4
     * user id, 5 is_top, which follows the table definition, not the order the values were put
     * when inserting.
     */
    public void getConversationAttrs(final String coversationType, final String peer,
            final DatabaseCallBack<ConversationAttrs> callBack) {

        // Without cache data nothing is queued and the callback never fires.
        if (LangLandApp.instance.getCacheData() != null) {

            executor.execute(new Runnable() {
                @Override public void run() {

                    ConversationAttrs attrs = null;

                    Cursor cursor = database.query("conversation_attrs", null,
                            "conversation_type = ? and peer= ? and user_id = ? ",
                            new String[] {
                                    coversationType, peer, String.valueOf(
                                    LangLandApp.instance.getCacheData().getUserId())
                            }, null, null, null);

                    if (cursor.moveToFirst()) {

                        attrs = new ConversationAttrs();
                        attrs.setConversation_type(cursor.getString(0));
                        attrs.setPeer(cursor.getString(1));
                        attrs.setDraft(cursor.getString(2));
                        attrs.setIs_block(cursor.getInt(3));
                        attrs.setUser_id(cursor.getString(4));
                        attrs.setIs_top(cursor.getInt(5));
                    }

                    // The cursor is closed after the post is queued; the posted Runnable only
                    // touches the already mapped object.
                    if (callBack != null) {

                        final ConversationAttrs finalAttrs = attrs;
                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                if (finalAttrs != null) {

                                    callBack.onSuccess(finalAttrs);
                                } else {

                                    callBack.onError("");
                                }
                            }
                        });
                    }

                    cursor.close();
                }
            });
        }
    }

    /**
     * Loads one stored group for the current account, with its tags from group_tag, and posts it.
     * A missing group is posted as null through onSuccess rather than onError, and after an
     * exception the group built so far, possibly null, is still posted.
     */
    public void getGroup(final String group_id, final DatabaseCallBack<Group> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                Group group = null;

                Cursor cursor = null;

                try {

                    // An explicit column list with getColumnIndex lookups keeps the mapping below
                    // independent of the table's column order, unlike the positional reads used
                    // for users and topics.
                    cursor = database.query("_group", new String[] {
                                    "group_id", "group_name",
                                    "icon_original", "icon_small",
                                    "group_intro", "num",
                                    "type", "type_name",
                                    "request_type", "quit_type",
                                    "is_hot", "is_belong_group",
                                    "share_url", "user_id"
                            }, "group_id= ? and user_id= ?",
                            new String[] {
                                    group_id,
                                    String.valueOf(LangLandApp.instance.getCacheData().getUserId())
                            }, null, null, null);
                    // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                    // loop body never runs and group stays null.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        // If several rows match, each pass replaces group, so the last row
                        // returned wins.
                        group = new Group();
                        group.setId(cursor.getInt(cursor.getColumnIndex("group_id")));
                        group.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));
                        group.setIcon_original(cursor.getString(cursor.getColumnIndex("icon_original")));
                        group.setIcon_small(cursor.getString(cursor.getColumnIndex("icon_small")));
                        group.setGroup_intro(cursor.getString(cursor.getColumnIndex("group_intro")));
                        group.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                        group.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        group.setType_name(cursor.getString(cursor.getColumnIndex("type_name")));
                        group.setRequest_type(cursor.getInt(cursor.getColumnIndex("request_type")));
                        group.setQuit_type(cursor.getInt(cursor.getColumnIndex("quit_type")));
                        group.setIs_hot(cursor.getInt(cursor.getColumnIndex("is_hot")));
                        group.setIs_belong_group(cursor.getInt(cursor.getColumnIndex("is_belong_group")));
                        group.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                        group.setShare_url(cursor.getString(cursor.getColumnIndex("share_url")));
                        // Tags come from a nested synchronous query on this same worker thread
                        // while the group cursor is still open.
                        group.setGroup_tag(getGroupTags(group.getId() + ""));

                        cursor.moveToNext();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }

                // Reached after the finally block, so the callback fires even after an exception,
                // with whatever group was built.
                if (callBack != null) {

                    final Group finalGroup = group;
                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(finalGroup);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns every group_tag row for a group id, mapped by position: 0 local row id, 1 tag id, 2
     * group id, 3 name. Runs synchronously on the calling worker. An empty list means no tags; on
     * an exception the tags read so far are returned.
     */
    private List<GroupTag> getGroupTags(String group_id) {

        List<GroupTag> groupTags = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor =
                    database.query("group_tag", null, "group_id = ?", new String[] {
                                    group_id
                            },
                            null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                GroupTag tag = new GroupTag();
                tag.set_id(cursor.getInt(0));
                tag.setId(cursor.getInt(1));
                tag.setGroup_id(cursor.getString(2));
                tag.setTag_name(cursor.getString(3));
                groupTags.add(tag);
                cursor.moveToNext();
            }
        } catch (Exception e) {

            // The finally block still runs after this return, so the cursor is closed on the error
            // path too.
            return groupTags;
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return groupTags;
    }

    /**
     * Posts whether a _group row exists for this group id and the current account; the user id is
     * read from the cache data when the task runs.
     */
    public void hasGroup(final String group_id, final DatabaseCallBack<Boolean> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                boolean hasThisGroup = false;

                Cursor cursor = database.query("_group", null,
                        "group_id=? and user_id = ?",
                        new String[] {
                                group_id,
                                String.valueOf(LangLandApp.instance.getCacheData().getUserId())
                        }, null, null, null);

                if (cursor.moveToFirst()) {

                    hasThisGroup = true;
                }

                cursor.close();

                if (callBack != null) {

                    final boolean finalResult = hasThisGroup;
                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(finalResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes a group's fields to the current account's _group row and brings group_tag in line
     * with the group's tag list, then posts the number of group rows updated. The update never
     * inserts, so 0 means the group is not stored for this account; the tag sync has already run
     * by then either way.
     */
    public void updateGroup(final Group group, final DatabaseCallBack<Integer> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("group_name", group.getGroup_name());
                values.put("icon_original", group.getIcon_original());
                values.put("icon_small", group.getIcon_small());
                values.put("group_intro", group.getGroup_intro());
                values.put("num", group.getNum());
                values.put("type", group.getType());
                values.put("type_name", group.getType_name());
                values.put("request_type", group.getRequest_type());
                values.put("quit_type", group.getQuit_type());
                values.put("is_hot", group.getIs_hot());
                values.put("is_belong_group", group.getIs_belong_group());
                values.put("share_url", group.getShare_url());

                List<GroupTag> oldGroupTags = getGroupTags(group.getId() + "");
                List<GroupTag> newGroupTags;
                // A null tag list is treated as empty, which makes syncGroupTags delete every
                // stored tag of the group.
                if (group.getGroup_tag() == null) {

                    newGroupTags = new ArrayList<>();
                } else {

                    newGroupTags = group.getGroup_tag();
                }

                syncGroupTags(oldGroupTags, newGroupTags);

                // Tags are synced before this update, so they change even when no group row
                // matches.
                final int row = database.update("_group", values,
                        "group_id = ? and user_id = ?",
                        new String[] {
                                group.getId() + "",
                                String.valueOf(LangLandApp.instance.getCacheData().getUserId())
                        });

                if (callBack != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(row);
                        }
                    });
                }
            }
        });
    }

    /**
     * Inserts a new _group row with the user id taken from the group itself, syncs its tags, and
     * posts the new row id, -1 if the insert fails. Tags are synced even when the insert fails,
     * against whatever tags are already stored for that group id.
     */
    public void insertGroup(final Group group, final DatabaseCallBack<Long> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("group_id", group.getId());
                values.put("group_name", group.getGroup_name());
                values.put("icon_original", group.getIcon_original());
                values.put("group_intro", group.getGroup_intro());
                values.put("num", group.getNum());
                values.put("type", group.getType());
                values.put("type_name", group.getType_name());
                values.put("request_type", group.getRequest_type());
                values.put("quit_type", group.getQuit_type());
                values.put("is_hot", group.getIs_hot());
                values.put("is_belong_group", group.getIs_belong_group());
                values.put("share_url", group.getShare_url());
                values.put("user_id", group.getUser_id());

                // The nullColumnHack 'group_id' only matters when values is empty, which cannot
                // happen here since every field is put.
                final Long rowId = database.insert("_group", "group_id", values);

                List<GroupTag> oldGroupTags = getGroupTags(group.getId() + "");
                List<GroupTag> newGroupTags;
                if (group.getGroup_tag() == null) {

                    newGroupTags = new ArrayList<>();
                } else {

                    newGroupTags = group.getGroup_tag();
                }

                // Same null-as-empty rule as updateGroup: without a tag list, stored tags for this
                // group id are removed.
                syncGroupTags(oldGroupTags, newGroupTags);
                if (callBack != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(rowId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Diffs stored tags against wanted tags by tag id. For stored [1 'a', 2 'b'] and wanted [2
     * 'b2', 3 'c']: tag 1 is deleted, tag 2 is updated because it differs by equals, and tag 3 is
     * inserted. Inserts, then updates, then deletes run, each in its own transaction on the
     * calling thread.
     */
    private void syncGroupTags(List<GroupTag> oldTags, List<GroupTag> newTags) {

        List<GroupTag> updateTags = new ArrayList<>();
        List<GroupTag> deleteTags = new ArrayList<>();
        // Working copy so matched tags can be struck off without changing the caller's list;
        // whatever remains afterwards has no stored counterpart and is inserted.
        List<GroupTag> newTagsCopy = new ArrayList<>(newTags);
        boolean isIn;
        if (oldTags.size() > 0) {
            for (GroupTag oldTag : oldTags) {

                isIn = false;
                for (GroupTag newTag : newTagsCopy) {

                    if (newTag.getId() == oldTag.getId()) {

                        isIn = true;
                        // A matched tag that GroupTag.equals reports equal to the stored one is
                        // left alone; only differing ones are updated.
                        if (!newTag.equals(oldTag)) {

                            updateTags.add(newTag);
                        }

                        // The break right after remove ends iteration over the copy before its
                        // iterator could detect the change.
                        newTagsCopy.remove(newTag);
                        break;
                    }
                }

                // A stored tag whose id no longer appears in the wanted list is deleted.
                if (!isIn) {

                    deleteTags.add(oldTag);
                }
            }
        }

        insertGroupTags(newTagsCopy);

        updateGroupTags(updateTags);

        deleteGroupTags(deleteTags);
    }

    /**
     * Brings group_member in line with newGroupMembers by user id: members present in both are
     * updated, stored-only members deleted and new-only members inserted. The stored list comes
     * from getGroupMembers, so the diff runs on the main thread inside its callback, and the
     * insert, update and delete batches are then queued as three separate pool tasks that may run
     * in any order.
     */
    public void syncGroupMembers(final String groupId, final List<GroupMember> newGroupMembers) {

        getGroupMembers(groupId + "", new DatabaseCallBack<List<GroupMember>>() {
            @Override public void onSuccess(List<GroupMember> oldGroupMembers) {

                List<GroupMember> updateMembers = new ArrayList<>();
                List<GroupMember> deleteMembers = new ArrayList<>();

                // Copy so matches can be removed; the leftovers are the members to insert.
                List<GroupMember> newGroupMembersCopy = new ArrayList<>(newGroupMembers);

                boolean isIn;
                if (oldGroupMembers.size() > 0) {
                    for (GroupMember oldMember : oldGroupMembers) {

                        isIn = false;
                        for (GroupMember newMember : newGroupMembersCopy) {

                            String newUserId = newMember.getUser_id();
                            String oldUserId = oldMember.getUser_id();
                            // A member with an empty user id never matches, so such a stored
                            // member is deleted and such a new member inserted rather than
                            // updated.
                            if (!TextUtils.isEmpty(newUserId)
                                    && !TextUtils.isEmpty(oldUserId)
                                    && newUserId.equals(oldUserId)) {

                                isIn = true;
                                // Every matched member is updated, whether or not any field
                                // changed.
                                updateMembers.add(newMember);
                                newGroupMembersCopy.remove(newMember);
                                break;
                            }
                        }

                        if (!isIn) {

                            deleteMembers.add(oldMember);
                        }
                    }
                }

                // Each batch is only queued when non-empty; the batch methods check the size again
                // themselves.
                if (newGroupMembersCopy.size() > 0) {

                    insertGroupMembers(newGroupMembersCopy);
                }

                if (updateMembers.size() > 0) {

                    updateGroupMembers(updateMembers);
                }

                if (deleteMembers.size() > 0) {

                    deleteGroupMembers(deleteMembers);
                }
            }

            // getGroupMembers only ever calls onSuccess, so when it hits an exception this sync
            // simply never runs.
            @Override public void onError(String errorMessage) {

            }
        });
    }

    /**
     * Inserts a batch of members in one transaction on a pool thread, storing the member's user
     * name in the full_name column. If any insert throws, endTransaction runs without the success
     * mark and the whole batch is rolled back.
     */
    public void insertGroupMembers(final List<GroupMember> newGroupMembers) {

        executor.execute(new Runnable() {
            @Override public void run() {

                if (newGroupMembers.size() > 0) {

                    try {

                        // beginTransactionNonExclusive opens the transaction in IMMEDIATE mode
                        // rather than EXCLUSIVE, so readers can continue while this batch writes.
                        database.beginTransactionNonExclusive();
                        ContentValues values = new ContentValues();
                        for (GroupMember member : newGroupMembers) {

                            values.put("group_id", member.getGroup_id());
                            values.put("user_id", member.getUser_id());
                            values.put("full_name", member.getUser_name());
                            values.put("avatar_small", member.getAvatar_small());
                            values.put("avatar_original", member.getAvatar_original());
                            values.put("role_name", member.getRole_name());
                            values.put("role_type", member.getRole_type());

                            database.insert("group_member", null, values);
                            values.clear();
                        }

                        database.setTransactionSuccessful();
                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {

                        // endTransaction in finally always runs; it commits only if
                        // setTransactionSuccessful was reached, otherwise it rolls back.
                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Updates the display fields of existing members, matched by group id and user id, in one
     * transaction. A member with no stored row changes nothing and is not inserted; an exception
     * rolls the whole batch back.
     */
    public void updateGroupMembers(final List<GroupMember> newGroupMembers) {

        executor.execute(new Runnable() {
            @Override public void run() {

                if (newGroupMembers.size() > 0) {

                    try {

                        database.beginTransactionNonExclusive();
                        ContentValues values = new ContentValues();

                        int changeCount = 0;
                        for (GroupMember member : newGroupMembers) {

                            values.put("full_name", member.getUser_name());
                            values.put("avatar_small", member.getAvatar_small());
                            values.put("role_name", member.getRole_name());
                            values.put("role_type", member.getRole_type());
                            values.put("avatar_original", member.getAvatar_original());
                            values.put("avatar_small", member.getAvatar_small());
                            changeCount += database.update("group_member", values,
                                    "group_id = ? and user_id = ?",
                                    new String[] {
                                            member.getGroup_id(), member.getUser_id()
                                    });

                            values.clear();
                        }

                        database.setTransactionSuccessful();
                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {

                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Deletes the listed members by group id and user id in one transaction; a member not stored
     * is a no-op, and an exception rolls back every delete of the batch.
     */
    public void deleteGroupMembers(final List<GroupMember> deleteGroupMembers) {

        executor.execute(new Runnable() {
            @Override public void run() {

                if (deleteGroupMembers.size() > 0) {

                    try {

                        database.beginTransactionNonExclusive();
                        int deleteCount = 0;
                        for (GroupMember member : deleteGroupMembers) {

                            deleteCount += database.delete("group_member",
                                    "group_id = ? and user_id = ?",
                                    new String[] {
                                            member.getGroup_id(), member.getUser_id()
                                    });
                        }

                        database.setTransactionSuccessful();
                    } catch (Exception e) {

                        e.printStackTrace();
                    } finally {

                        database.endTransaction();
                    }
                }
            }
        });
    }

    /**
     * Inserts tags in one transaction on the calling thread; the tag id goes in 'id' and the name
     * in 'name', which getGroupTags reads back at positions 1 and 3. Called from syncGroupTags
     * with the unmatched wanted tags.
     */
    private void insertGroupTags(List<GroupTag> newGroupTags) {

        if (newGroupTags.size() > 0) {

            try {

                database.beginTransactionNonExclusive();
                ContentValues values = new ContentValues();
                for (GroupTag tag : newGroupTags) {

                    values.put("id", tag.getId());
                    values.put("group_id", tag.getGroup_id());
                    values.put("name", tag.getTag_name());

                    database.insert("group_tag", null, values);
                    values.clear();
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                database.endTransaction();
            }
        }
    }

    /**
     * Rewrites only the name of each tag matched by id and group id; every other column stays as
     * stored. A fresh ContentValues is built per tag.
     */
    private void updateGroupTags(List<GroupTag> updateTags) {

        if (updateTags.size() > 0) {

            try {

                database.beginTransactionNonExclusive();
                ContentValues values;
                int changeCount = 0;
                for (GroupTag tag : updateTags) {

                    values = new ContentValues();
                    values.put("name", tag.getTag_name());
                    changeCount +=
                            database.update("group_tag", values, "id = ? and group_id = ?", new String[] {
                                            tag.getId() + "", tag.getGroup_id()
                                    });
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                database.endTransaction();
            }
        }
    }

    /**
     * Deletes tags by id and group id in one transaction, rolled back as a whole on an exception.
     */
    private void deleteGroupTags(List<GroupTag> deleteGroupTags) {

        if (deleteGroupTags.size() > 0) {

            try {

                database.beginTransactionNonExclusive();
                int deleteCount = 0;
                for (GroupTag tag : deleteGroupTags) {

                    deleteCount +=
                            database.delete("group_tag", "id = ? and group_id = ?", new String[] {
                                            tag.getId() + "", tag.getGroup_id()
                                    });
                }

                database.setTransactionSuccessful();
            } catch (Exception e) {

                e.printStackTrace();
            } finally {

                database.endTransaction();
            }
        }
    }

    /**
     * Posts every stored member of a group, mapped by column name. Unlike the group queries it
     * does not filter by the current account. An empty result posts an empty list; an exception is
     * only logged and no callback is made at all.
     */
    public void getGroupMembers(final String group_id,
            final DatabaseCallBack<List<GroupMember>> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                final List<GroupMember> list = new ArrayList<>();

                Cursor cursor = null;

                try {

                    cursor = database.query("group_member", new String[] {
                            "group_id", "user_id",
                            "full_name", "avatar_small",
                            "avatar_original",
                            "role_name", "role_type"
                    }, "group_id=?",
                            new String[] {
                                    group_id
                            }, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        GroupMember groupMember = new GroupMember();
                        groupMember.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
                        groupMember.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                        groupMember.setUser_name(cursor.getString(cursor.getColumnIndex("full_name")));
                        groupMember.setAvatar_small(cursor.getString(cursor.getColumnIndex("avatar_small")));
                        groupMember.setAvatar_original(
                                cursor.getString(cursor.getColumnIndex("avatar_original")));
                        groupMember.setRole_name(cursor.getString(cursor.getColumnIndex("role_name")));
                        groupMember.setRole_type(cursor.getString(cursor.getColumnIndex("role_type")));

                        list.add(groupMember);
                        cursor.moveToNext();
                    }

                    // The post is queued before the finally closes the cursor; the list is already
                    // complete, so closing afterwards does not change what the callback receives.
                    if (callBack != null) {

                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                callBack.onSuccess(list);
                            }
                        });
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Posts one member for a group id and user id. The loop keeps the last matching row; when none
     * matches, null is posted through onSuccess, and an exception leads to no callback.
     */
    public void getGroupMember(final String group_id, final String user_id,
            final DatabaseCallBack<GroupMember> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                GroupMember groupMember = null;

                Cursor cursor = null;

                try {

                    cursor = database.query("group_member", new String[] {
                            "group_id", "user_id",
                            "full_name", "avatar_small",
                            "avatar_original",
                            "role_name", "role_type"
                    }, "group_id=? and user_id =?", new String[] {
                            group_id, user_id
                    }, null, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        groupMember = new GroupMember();
                        groupMember.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
                        groupMember.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                        groupMember.setUser_name(cursor.getString(cursor.getColumnIndex("full_name")));
                        groupMember.setAvatar_small(cursor.getString(cursor.getColumnIndex("avatar_small")));
                        groupMember.setAvatar_original(
                                cursor.getString(cursor.getColumnIndex("avatar_original")));
                        groupMember.setRole_name(cursor.getString(cursor.getColumnIndex("role_name")));
                        groupMember.setRole_type(cursor.getString(cursor.getColumnIndex("role_type")));

                        cursor.moveToNext();
                    }

                    if (callBack != null) {

                        final GroupMember finalResult = groupMember;
                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                callBack.onSuccess(finalResult);
                            }
                        });
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Fetches the members of one group whose user ids are in user_ids with a raw IN query. For
     * group 9 and ids [4, 7] the SQL ends 'user_id in (?,?)' with arguments ['9', '4', '7']. An
     * empty id list makes makePlaceholders throw; that exception, like any other here, calls
     * onError directly on the worker thread, after which the list gathered so far is still posted
     * to onSuccess.
     */
    public void getGroupMembersByIds(final String group_id, final List<String> user_ids,
            final DatabaseCallBack<List<GroupMember>> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                final List<GroupMember> list = new ArrayList<>();

                Cursor cursor = null;

                // user_ids is copied into an array when the task runs on the worker, not when the
                // method is called.
                final String[] userIdArgs = new String[user_ids.size()];
                user_ids.toArray(userIdArgs);
                try {
                    String sql = "select * from group_member where group_id = ? and user_id in ("
                            + makePlaceholders(userIdArgs.length)
                            + ")";

                    String[] selectionArgs = new String[userIdArgs.length + 1];
                    selectionArgs[0] = String.valueOf(group_id);
                    // Shifts the user ids one slot right so slot 0 binds the group id and slot i +
                    // 1 binds user id i.
                    System.arraycopy(userIdArgs, 0, selectionArgs, 1, userIdArgs.length);

                    cursor = database.rawQuery(sql, selectionArgs);
                    // Members come back in query order, not in the order of user_ids, and ids with
                    // no stored row are simply absent.
                    if (cursor != null) {

                        if (cursor.moveToFirst()) {

                            while (!cursor.isAfterLast()) {

                                GroupMember groupMember = new GroupMember();
                                groupMember.setGroup_id(cursor.getString(cursor.getColumnIndex("group_id")));
                                groupMember.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                                groupMember.setUser_name(cursor.getString(cursor.getColumnIndex("full_name")));
                                groupMember.setAvatar_small(
                                        cursor.getString(cursor.getColumnIndex("avatar_small")));
                                groupMember.setAvatar_original(
                                        cursor.getString(cursor.getColumnIndex("avatar_original")));
                                groupMember.setRole_name(cursor.getString(cursor.getColumnIndex("role_name")));
                                groupMember.setRole_type(cursor.getString(cursor.getColumnIndex("role_type")));

                                list.add(groupMember);
                                cursor.moveToNext();
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    callBack.onError("");
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }

                if (callBack != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the users whose ids are in user_ids, each with languages, badges and tags, and posts
     * the list. Columns are read by position, 0 to 40, so they must follow the users table order.
     * Same error flow as getGroupMembersByIds: an empty id list or any exception calls onError on
     * the worker thread, then the partial list is still posted.
     */
    public void getUsersByIds(final List<String> user_ids,
            final DatabaseCallBack<List<User>> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                final List<User> list = new ArrayList<>();

                Cursor cursor = null;

                final String[] userIdArgs = new String[user_ids.size()];
                user_ids.toArray(userIdArgs);

                try {

                    String sql = "select * from users where user_id in ("
                            + makePlaceholders(userIdArgs.length)
                            + ")";

                    // The ids bind straight to the placeholders because there is no other
                    // parameter.
                    cursor = database.rawQuery(sql, userIdArgs);

                    if (cursor != null) {

                        if (cursor.moveToFirst()) {

                            while (!cursor.isAfterLast()) {

                                User user = new User();
                                user.setId(cursor.getInt(0));
                                user.setUser_id(cursor.getString(1));
                                user.setIdentity(cursor.getInt(2));
                                user.setPhone(cursor.getString(3));
                                user.setAreacode(cursor.getString(4));
                                user.setAvatar_original(cursor.getString(5));
                                user.setIntro(cursor.getString(6));
                                user.setVoice(cursor.getString(7));
                                user.setCountry(cursor.getString(8));
                                user.setVoice_length(cursor.getInt(9));
                                user.setSchool(cursor.getString(10));
                                user.setCompany(cursor.getString(11));
                                user.setScholarship(cursor.getString(12));
                                user.setFull_name(cursor.getString(13));
                                user.setBirthday(cursor.getString(14));
                                user.setGender(cursor.getInt(15));
                                user.setJob(cursor.getString(16));
                                user.setSpecialty(cursor.getString(17));
                                user.setTimezone(cursor.getString(18));
                                user.setOnline_status(cursor.getInt(19));
                                user.setSw_user_id(cursor.getString(20));
                                user.setUser_level(cursor.getInt(21));
                                user.setUser_score(cursor.getInt(22));
                                user.setChat_hours(cursor.getInt(23));
                                user.setEva_num(cursor.getInt(24));
                                user.setEva_avg_score(cursor.getDouble(25));
                                user.setApplause_rate(cursor.getInt(26));
                                user.setIs_assistant(cursor.getInt(27));
                                user.setIs_perfect(cursor.getInt(28));
                                user.setAvatar_small(cursor.getString(29));
                                user.setService_num(cursor.getString(30));
                                user.setTopic_num(cursor.getInt(31));
                                user.setAuth_identity(cursor.getInt(32));
                                user.setAuth_name(cursor.getString(33));
                                user.setAuth_refresh_time(cursor.getString(34));
                                user.setCurrency(cursor.getString(35));
                                user.setPerfect_status(cursor.getString(36));
                                user.setSchool_id(cursor.getInt(37));
                                user.setSchool_topic_poly_id(cursor.getInt(38));
                                user.setSchool_region(cursor.getString(39));
                                user.setSchool_name(cursor.getString(40));

                                // Three more queries per user, so n users cost 1 + 3n queries on
                                // this worker.
                                user.setUser_language(queryLanguages(user.getUser_id()));
                                user.setUser_badge(queryUserBadges(user.getUser_id()));
                                user.setUser_tag(queryUserTags(user.getUser_id()));
                                list.add(user);
                                cursor.moveToNext();
                            }
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    callBack.onError("");
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }

                if (callBack != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds n comma-separated '?' marks for an IN list: 3 gives '?,?,?', whose 5 characters match
     * the capacity len * 2 - 1. A len below 1 throws a RuntimeException instead of returning an
     * empty string.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("There are no placeholders in sql");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Loads one user with languages, badges and tags and posts it, or posts onError when no row
     * exists or reading fails. Ordering by _id DESC and reading only the first row means the most
     * recently inserted row wins if several share a user id.
     */
    public void getUser(final String user_id, final DatabaseCallBack<User> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                Cursor cursor = null;

                User user = null;

                try {

                    cursor = database.query("users", null, "user_id=?",
                            new String[] {
                                    user_id
                            }, null, null, "_id DESC");
                    if (cursor.moveToFirst()) {

                        user = new User();
                        user.setId(cursor.getInt(0));
                        user.setUser_id(cursor.getString(1));
                        user.setIdentity(cursor.getInt(2));
                        user.setPhone(cursor.getString(3));
                        user.setAreacode(cursor.getString(4));
                        user.setAvatar_original(cursor.getString(5));
                        user.setIntro(cursor.getString(6));
                        user.setVoice(cursor.getString(7));
                        user.setCountry(cursor.getString(8));
                        user.setVoice_length(cursor.getInt(9));
                        user.setSchool(cursor.getString(10));
                        user.setCompany(cursor.getString(11));
                        user.setScholarship(cursor.getString(12));
                        user.setFull_name(cursor.getString(13));
                        user.setBirthday(cursor.getString(14));
                        user.setGender(cursor.getInt(15));
                        user.setJob(cursor.getString(16));
                        user.setSpecialty(cursor.getString(17));
                        user.setTimezone(cursor.getString(18));
                        user.setOnline_status(cursor.getInt(19));
                        user.setSw_user_id(cursor.getString(20));
                        user.setUser_level(cursor.getInt(21));
                        user.setUser_score(cursor.getInt(22));
                        user.setChat_hours(cursor.getInt(23));
                        user.setEva_num(cursor.getInt(24));
                        user.setEva_avg_score(cursor.getDouble(25));
                        user.setApplause_rate(cursor.getInt(26));
                        user.setIs_assistant(cursor.getInt(27));
                        user.setIs_perfect(cursor.getInt(28));
                        user.setAvatar_small(cursor.getString(29));
                        user.setService_num(cursor.getString(30));
                        user.setTopic_num(cursor.getInt(31));
                        user.setAuth_identity(cursor.getInt(32));
                        user.setAuth_name(cursor.getString(33));
                        user.setAuth_refresh_time(cursor.getString(34));
                        user.setCurrency(cursor.getString(35));

                        user.setPerfect_status(cursor.getString(36));
                        user.setSchool_id(cursor.getInt(37));
                        user.setSchool_topic_poly_id(cursor.getInt(38));
                        user.setSchool_region(cursor.getString(39));
                        user.setSchool_name(cursor.getString(40));

                        user.setUser_language(queryLanguages(user_id));
                        user.setUser_badge(queryUserBadges(user_id));
                        user.setUser_tag(queryUserTags(user_id));
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }

                if (callBack != null) {

                    // The choice between onSuccess and onError is made on the worker, so each call
                    // with a callback gets exactly one of them.
                    if (user != null) {

                        final User finalUser = user;
                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                callBack.onSuccess(finalUser);
                            }
                        });
                    } else {

                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                callBack.onError("");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Looks up the follow relation from user_id to follow_user_id, newest row first, and always
     * answers through onSuccess: with the relation, or with null when there is none or the query
     * throws. Column 0 is not read.
     */
    public void getFollowShip(final String user_id, final String follow_user_id,
            final DatabaseCallBack<FollowShip> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                Cursor cursor = null;
                FollowShip followship = null;
                try {

                    cursor = database.query("followship", null,
                            "user_id = ? and follow_user_id = ?",
                            new String[] {
                                    user_id, follow_user_id
                            }, null, null, "_id DESC");
                    if (cursor.moveToFirst()) {

                        followship = new FollowShip();
                        followship.setUser_id(cursor.getString(1));
                        followship.setFollow_user_id(cursor.getString(2));
                        followship.setFollowship(cursor.getInt(3));
                        followship.setIs_star(cursor.getInt(4));
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    followship = null;
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }

                if (callBack != null) {

                    final FollowShip finalFollowship = followship;
                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(finalFollowship);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronous user lookup, called inside pool tasks by getFollowUsers, getTopics, getTopic and
     * queryTopic. Same positional mapping and newest-row rule as getUser, but it attaches only
     * languages, not badges or tags. Returns null when no row matches or reading throws.
     */
    public User queryUser(String user_id) {

        Cursor cursor = null;

        User user = null;

        try {

            cursor = database.query("users", null, "user_id=?",
                    new String[] {
                            user_id
                    }, null, null, "_id DESC");
            if (cursor.moveToFirst()) {

                user = new User();
                user.setId(cursor.getInt(0));
                user.setUser_id(cursor.getString(1));
                user.setIdentity(cursor.getInt(2));
                user.setPhone(cursor.getString(3));
                user.setAreacode(cursor.getString(4));
                user.setAvatar_original(cursor.getString(5));
                user.setIntro(cursor.getString(6));
                user.setVoice(cursor.getString(7));
                user.setCountry(cursor.getString(8));
                user.setVoice_length(cursor.getInt(9));
                user.setSchool(cursor.getString(10));
                user.setCompany(cursor.getString(11));
                user.setScholarship(cursor.getString(12));
                user.setFull_name(cursor.getString(13));
                user.setBirthday(cursor.getString(14));
                user.setGender(cursor.getInt(15));
                user.setJob(cursor.getString(16));
                user.setSpecialty(cursor.getString(17));
                user.setTimezone(cursor.getString(18));
                user.setOnline_status(cursor.getInt(19));
                user.setSw_user_id(cursor.getString(20));
                user.setUser_level(cursor.getInt(21));
                user.setUser_score(cursor.getInt(22));
                user.setChat_hours(cursor.getInt(23));
                user.setEva_num(cursor.getInt(24));
                user.setEva_avg_score(cursor.getDouble(25));
                user.setApplause_rate(cursor.getInt(26));
                user.setIs_assistant(cursor.getInt(27));
                user.setIs_perfect(cursor.getInt(28));
                user.setAvatar_small(cursor.getString(29));
                user.setService_num(cursor.getString(30));
                user.setTopic_num(cursor.getInt(31));
                user.setAuth_identity(cursor.getInt(32));
                user.setAuth_name(cursor.getString(33));
                user.setAuth_refresh_time(cursor.getString(34));
                user.setCurrency(cursor.getString(35));
                user.setPerfect_status(cursor.getString(36));
                user.setSchool_id(cursor.getInt(37));
                user.setSchool_topic_poly_id(cursor.getInt(38));
                user.setSchool_region(cursor.getString(39));
                user.setSchool_name(cursor.getString(40));
                user.setUser_language(queryLanguages(user_id));
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return user;
    }

    /**
     * Returns a user's language rows, newest _id first, mapped by position. On an exception it
     * returns the languages read so far; the finally still closes the cursor.
     */
    private List<LanguageInfo> queryLanguages(String user_id) {

        Cursor cursor = null;

        List<LanguageInfo> list = new ArrayList<>();
        try {

            cursor = database.query("langs", null, "user_id=?",
                    new String[] {
                            user_id
                    }, null, null, "_id DESC");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                LanguageInfo languageInfo = new LanguageInfo();
                languageInfo.setId(cursor.getInt(0));
                languageInfo.setUser_id(cursor.getInt(1));
                languageInfo.setLanguage_id(cursor.getString(2));
                languageInfo.setType(cursor.getInt(3));
                languageInfo.setLevel(cursor.getInt(4));
                languageInfo.setEn_name(cursor.getString(5));
                languageInfo.setFull_name(cursor.getString(6));

                list.add(languageInfo);
                cursor.moveToNext();
            }
        } catch (Exception e) {

            return list;
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns a user's badge rows ordered by id. There is no try block here, so a failure
     * propagates to the caller.
     */
    private List<UserBadge> queryUserBadges(String user_id) {

        List<UserBadge> list = new ArrayList<>();

        Cursor cursor = database.query("user_badge", null, "user_id=?",
                new String[] {
                        user_id
                }, null, null, "id");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            UserBadge userBadge = new UserBadge();
            userBadge.setId(cursor.getInt(0));
            userBadge.setUser_id(cursor.getString(1));
            userBadge.setBadge_type(cursor.getInt(2));
            list.add(userBadge);
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Returns a user's tags, highest id first. The tag table names its user column userId, not
     * user_id as other tables do. Column 0 goes to setTagId and column 1 to setId, and it is the
     * latter that saveUserTags and deleteTag match on.
     */
    private List<Tag> queryUserTags(String user_id) {

        List<Tag> list = new ArrayList<>();

        Cursor cursor = database.query("tag", null, "userId=?",
                new String[] {
                        user_id
                }, null, null, "id DESC");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            Tag tag = new Tag();
            tag.setTagId(cursor.getInt(0));
            tag.setId(cursor.getInt(1));
            tag.setUser_id(cursor.getString(2));
            tag.setTag_name(cursor.getString(3));
            list.add(tag);
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * Asynchronous form of queryUserTags: the same query and mapping, with the list posted to the
     * callback on the main thread.
     */
    public void getUserTags(final String user_id, final DatabaseCallBack<List<Tag>> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                final List<Tag> list = new ArrayList<>();

                Cursor cursor = database.query("tag", null,
                        "userId=?", new String[] {
                                user_id
                        }, null, null, "id DESC");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    Tag tag = new Tag();
                    tag.setTagId(cursor.getInt(0));
                    tag.setId(cursor.getInt(1));
                    tag.setUser_id(cursor.getString(2));
                    tag.setTag_name(cursor.getString(3));
                    list.add(tag);
                    cursor.moveToNext();
                }

                cursor.close();

                if (callBack != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns all follow relations started by user_id, newest first. Errors are logged and the
     * relations read so far are returned.
     */
    private List<FollowShip> queryFollowShips(String user_id) {

        List<FollowShip> list = new ArrayList<>();

        Cursor cursor = null;
        try {

            cursor = database.query("followship", null, "user_id = ?",
                    new String[] {
                            user_id
                    }, null, null, "_id DESC");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                FollowShip ship = new FollowShip();
                ship.setUser_id(cursor.getString(1));
                ship.setFollow_user_id(cursor.getString(2));
                ship.setFollowship(cursor.getInt(3));
                ship.setIs_star(cursor.getInt(4));

                list.add(ship);
                cursor.moveToNext();
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            if (cursor != null) {

                cursor.close();
            }
        }

        return list;
    }

    /**
     * 查询关注列表
     */
    public void getFollowUsers(final String user_id, final DatabaseCallBack<List<User>> callBack) {

        // Joins in memory: each relation's followed user is loaded with queryUser and gets the
        // relation attached. Relations whose user is not stored are skipped, so the list can be
        // shorter than the relations. The order follows the relations, newest first, and n
        // relations cost 1 + 2n queries, since queryUser also reads languages.
        executor.execute(new Runnable() {
            @Override public void run() {

                List<FollowShip> ships = queryFollowShips(user_id);
                final List<User> followUsers = new ArrayList<>();
                User user;
                for (FollowShip ship : ships) {

                    user = queryUser(ship.getFollow_user_id());
                    if (user != null) {

                        user.setFollowShip(ship);
                        followUsers.add(user);
                    }
                }

                if (callBack != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(followUsers);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the groups stored for the given user id with is_belong_group equal to 1, highest group
     * id first, each with its tags. The user id is the argument here, not the cached account. An
     * exception is logged and no callback is made.
     */
    public void getJoinedGroups(final String user_id, final DatabaseCallBack<List<Group>> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                final List<Group> groups = new ArrayList<>();

                Cursor cursor = null;
                try {

                    cursor = database.query("_group", null,
                            "user_id = ? and is_belong_group = ?",
                            new String[] {
                                    user_id, "1"
                            }, null, null, "group_id DESC");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        Group group = new Group();
                        group.setId(cursor.getInt(cursor.getColumnIndex("group_id")));
                        group.setGroup_name(cursor.getString(cursor.getColumnIndex("group_name")));
                        group.setIcon_original(cursor.getString(cursor.getColumnIndex("icon_original")));
                        group.setIcon_small(cursor.getString(cursor.getColumnIndex("icon_small")));
                        group.setGroup_intro(cursor.getString(cursor.getColumnIndex("group_intro")));
                        group.setNum(cursor.getInt(cursor.getColumnIndex("num")));
                        group.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        group.setType_name(cursor.getString(cursor.getColumnIndex("type_name")));
                        group.setRequest_type(cursor.getInt(cursor.getColumnIndex("request_type")));
                        group.setQuit_type(cursor.getInt(cursor.getColumnIndex("quit_type")));
                        group.setIs_hot(cursor.getInt(cursor.getColumnIndex("is_hot")));
                        group.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                        group.setShare_url(cursor.getString(cursor.getColumnIndex("share_url")));
                        group.setIs_belong_group(cursor.getInt(cursor.getColumnIndex("is_belong_group")));

                        group.setGroup_tag(getGroupTags(group.getId() + ""));

                        groups.add(group);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {

                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                callBack.onSuccess(groups);
                            }
                        });
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Queues removal of one follow relation; there is no callback, so callers cannot tell when it
     * has run.
     */
    public void unfollow(final String userId, final String followUserId) {

        executor.execute(new Runnable() {
            @Override public void run() {

                deleteFollowShip(userId, followUserId);
            }
        });
    }

    private void deleteFollowShip(String userId, String followUserId) {

        database.delete("followship",
                "user_id=? and follow_user_id=?", new String[] {
                        userId, followUserId
                });
    }

    /**
     * Removes every relation started by userId; replaceFollowShips calls it before writing the new
     * set.
     */
    private void deleteFollowShips(String userId) {

        database.delete("followship",
                "user_id=?", new String[] {
                        userId
                });
    }

    /**
     * Partial user write: only voice, voice_length, country, full_name, sw_user_id and a non-empty
     * timezone go into the users row, after languages are replaced and badges reconciled. Tags are
     * not touched, unlike updateUserProfile. The row is only updated, never inserted, so a user
     * not yet stored gets no users row, though languages and badges are still written.
     */
    public void updateUser(final User user) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("voice", user.getVoice());
                values.put("voice_length", user.getVoice_length());
                values.put("country", user.getCountry());
                values.put("full_name", user.getFull_name());
                values.put("sw_user_id", user.getSw_user_id());
                // An empty timezone is left out so the stored one is kept rather than cleared.
                if (!StringUtil.isEmpty(user.getTimezone())) {

                    values.put("timezone", user.getTimezone());
                }

                // A null list leaves stored languages as they are, while an empty list deletes
                // them all. The user id must parse as an int here; otherwise parseInt throws and
                // the rest of the task, including the users update, does not run.
                if (user.getUser_language() != null) {

                    //Delete this user' all old languages
                    deleteUserLanguages(Integer.parseInt(user.getUser_id()));

                    //Add this user' all new languages
                    for (LanguageInfo languageInfo : user.getUser_language()) {

                        insertLanguage(languageInfo);
                    }
                }

                // Badges are reconciled by type. With stored types {1, 2} and new {2, 3}: the
                // stored badge of type 1 is deleted by its row id, type 2 stays, and type 3 is
                // inserted. A null list leaves badges alone; an empty list deletes them all.
                if (user.getUser_badge() != null) {

                    //Delete old badges
                    List<UserBadge> oldUserBadges = queryUserBadges(user.getUser_id());
                    if (oldUserBadges != null && oldUserBadges.size() > 0) {
                        for (UserBadge oldBadge : oldUserBadges) {

                            boolean isDelete = true;
                            for (UserBadge newBadge : user.getUser_badge()) {

                                if (oldBadge.getBadge_type() == newBadge.getBadge_type()) {

                                    isDelete = false;
                                    break;
                                }
                            }

                            if (isDelete) {

                                deleteUserBadge(oldBadge.getId());
                            }
                        }
                    }

                    //Add new badges
                    for (UserBadge userBadge : user.getUser_badge()) {

                        // hasUserBadge checks the table as just written, so a type repeated in the
                        // new list is inserted only once.
                        if (!hasUserBadge(user.getUser_id(), userBadge.getBadge_type())) {

                            insertUserBadge(userBadge);
                        }
                    }
                }

                // Runs last, after the side tables; 0 rows change when the user is not stored.
                database.update("users", values, "user_id=?", new String[] {
                        String.valueOf(user.getUser_id())
                });
            }
        });
    }

    /**
     * Deletes all language rows of a user; the int id is turned back into text for the argument.
     */
    private int deleteUserLanguages(int userId) {

        return database.delete("langs", "user_id=?", new String[] {
                userId + ""
        });
    }

    /**
     * Inserts one language row; the user id comes from the LanguageInfo itself, not from the user
     * being saved, so each LanguageInfo must carry the right user id.
     */
    private long insertLanguage(LanguageInfo languageInfo) {

        ContentValues values = new ContentValues();
        values.put("user_id", languageInfo.getUser_id());
        values.put("en_name", languageInfo.getEn_name());
        values.put("level", languageInfo.getLevel());
        values.put("full_name", languageInfo.getFull_name());
        values.put("type", languageInfo.getType());
        values.put("language_id", languageInfo.getLanguage_id());
        return database.insert("langs", "_id", values);
    }

    /**
     * Deletes one badge by its row id, as returned by queryUserBadges.
     */
    private int deleteUserBadge(int id) {

        return database.delete("user_badge", "id=?",
                new String[] {
                        id + ""
                });
    }

    /**
     * True when the user already has a badge of this type; used to skip duplicate inserts.
     */
    private boolean hasUserBadge(String userid, int badgeType) {

        Cursor cursor = database.query("user_badge", null,
                "user_id=? and badge_type=? ", new String[] {
                        userid, badgeType + ""
                }, null, null, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Inserts one badge row and returns its row id, -1 on failure; the user id comes from the
     * badge itself.
     */
    private long insertUserBadge(UserBadge badge) {

        ContentValues values = new ContentValues();
        values.put("user_id", badge.getUser_id());
        values.put("badge_type", badge.getBadge_type());
        return Long.valueOf(database.insert("user_badge", "id", values));
    }

    /**
     * Posts whether any users row has this user id. A null or empty id posts false without
     * querying.
     */
    public void hasUser(final String user_id, final DatabaseCallBack<Boolean> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                boolean result = false;
                if (!TextUtils.isEmpty(user_id)) {

                    Cursor cursor = database.query("users", null, "user_id=?",
                            new String[] {
                                    user_id
                            }, null, null, null);

                    result = cursor.moveToFirst();
                    cursor.close();
                }

                if (callBack != null) {

                    final boolean finalResult = result;
                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(finalResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * Writes a full user: languages, badges and tags first, then the users row with
     * CONFLICT_REPLACE. REPLACE only takes effect when a row clashes on a unique or primary key;
     * since _id is not supplied, a replacing row gets a fresh _id. Any exception ends the task
     * silently, possibly after the side tables were already written.
     */
    public void insertUser(final User user) {

        executor.execute(new Runnable() {
            @Override public void run() {

                try {

                    ContentValues values = new ContentValues();
                    values.put("user_id", user.getUser_id());
                    values.put("identity", user.getIdentity());
                    values.put("phone", user.getPhone());
                    values.put("areacode", user.getAreacode());
                    values.put("avatar_original", user.getAvatar_original());
                    values.put("intro", user.getIntro());
                    values.put("voice", user.getVoice());
                    values.put("voice_length", user.getVoice_length());
                    values.put("country", user.getCountry());
                    values.put("school", user.getSchool());
                    values.put("company", user.getCompany());
                    values.put("scholarship", user.getScholarship());
                    values.put("full_name", user.getFull_name());
                    values.put("birthday", user.getBirthday());
                    values.put("gender", user.getGender());
                    values.put("job", user.getJob());
                    values.put("specialty", user.getSpecialty());
                    values.put("online_status", user.getOnline_status());
                    values.put("timezone", user.getTimezone());
                    values.put("is_assistant", user.getIs_assistant());
                    values.put("sw_user_id", user.getSw_user_id());
                    values.put("user_level", user.getUser_level());
                    values.put("user_score", user.getUser_score());
                    values.put("chat_hours", (double) user.getChat_hours());
                    values.put("eva_num", user.getEva_num());
                    values.put("eva_avg_score", user.getEva_avg_score());
                    values.put("applause_rate", user.getApplause_rate());
                    values.put("is_perfect", user.getIs_perfect());
                    values.put("avatar_small", user.getAvatar_small());
                    values.put("service_num", user.getService_num());
                    values.put("topic_num", user.getTopic_num());
                    values.put("auth_identity", user.getAuth_identity());
                    values.put("auth_name", user.getAuth_name());
                    values.put("auth_refresh_time", user.getAuth_refresh_time());
                    values.put("currency", user.getCurrency());
                    values.put("perfect_status", user.getPerfect_status());
                    values.put("school_id", user.getSchool_id());
                    values.put("school_topic_poly_id", user.getSchool_topic_poly_id());
                    values.put("school_region", user.getSchool_region());
                    values.put("school_name", user.getSchool_name());

                    if (user.getUser_language() != null) {

                        //Delete this user' all old languages
                        deleteUserLanguages(Integer.parseInt(user.getUser_id()));

                        //Add this user' all new languages
                        for (LanguageInfo languageInfo : user.getUser_language()) {

                            insertLanguage(languageInfo);
                        }
                    }

                    if (user.getUser_badge() != null) {

                        //Delete old badges
                        List<UserBadge> oldUserBadges = queryUserBadges(user.getUser_id());
                        if (oldUserBadges != null && oldUserBadges.size() > 0) {
                            for (UserBadge oldBadge : oldUserBadges) {

                                boolean isDelete = true;
                                for (UserBadge newBadge : user.getUser_badge()) {

                                    if (oldBadge.getBadge_type() == newBadge.getBadge_type()) {

                                        isDelete = false;
                                        break;
                                    }
                                }

                                if (isDelete) {

                                    deleteUserBadge(oldBadge.getId());
                                }
                            }
                        }

                        //Add new badges
                        for (UserBadge userBadge : user.getUser_badge()) {

                            if (!hasUserBadge(user.getUser_id(), userBadge.getBadge_type())) {

                                insertUserBadge(userBadge);
                            }
                        }
                    }

                    //Add this tag list
                    saveUserTags(user);

                    final Long lLong = database.insertWithOnConflict("users",
                            "_id", values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception e) {

                    return;
                }
            }
        });
    }

    /**
     * Overwrites every profile column of an existing users row except user_id, and replaces
     * languages, badges and tags the same way insertUser does. Timezone is only written when
     * non-empty. Nothing is inserted when the user is not stored; the update then changes 0 rows
     * while the side tables are still written.
     */
    public void updateUserProfile(final User user) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("identity", user.getIdentity());
                values.put("phone", user.getPhone());
                values.put("areacode", user.getAreacode());
                values.put("avatar_original", user.getAvatar_original());
                values.put("intro", user.getIntro());
                values.put("voice", user.getVoice());
                values.put("voice_length", user.getVoice_length());
                values.put("country", user.getCountry());
                values.put("school", user.getSchool());
                values.put("company", user.getCompany());
                values.put("scholarship", user.getScholarship());
                values.put("full_name", user.getFull_name());
                values.put("birthday", user.getBirthday());
                values.put("gender", user.getGender());
                values.put("job", user.getJob());
                values.put("specialty", user.getSpecialty());
                values.put("is_assistant", user.getIs_assistant());
                values.put("online_status", user.getOnline_status());
                values.put("user_level", user.getUser_level());
                values.put("user_score", user.getUser_score());
                values.put("chat_hours", (double) user.getChat_hours());
                values.put("eva_num", user.getEva_num());
                values.put("eva_avg_score", user.getEva_avg_score());
                values.put("applause_rate", user.getApplause_rate());
                values.put("sw_user_id", user.getSw_user_id());
                values.put("is_perfect", user.getIs_perfect());
                values.put("avatar_small", user.getAvatar_small());
                values.put("service_num", user.getService_num());
                values.put("topic_num", user.getTopic_num());
                values.put("auth_identity", user.getAuth_identity());
                values.put("auth_name", user.getAuth_name());
                values.put("auth_refresh_time", user.getAuth_refresh_time());
                values.put("currency", user.getCurrency());
                values.put("perfect_status", user.getPerfect_status());
                values.put("school_id", user.getSchool_id());
                values.put("school_topic_poly_id", user.getSchool_topic_poly_id());
                values.put("school_region", user.getSchool_region());
                values.put("school_name", user.getSchool_name());
                if (!StringUtil.isEmpty(user.getTimezone())) {

                    values.put("timezone", user.getTimezone());
                }

                if (user.getUser_language() != null) {

                    //Delete this user' all old languages
                    deleteUserLanguages(Integer.parseInt(user.getUser_id()));

                    //Add this user' all new languages
                    for (LanguageInfo languageInfo : user.getUser_language()) {

                        insertLanguage(languageInfo);
                    }
                }

                if (user.getUser_badge() != null) {

                    //Delete old badges
                    List<UserBadge> oldUserBadges = queryUserBadges(user.getUser_id());
                    if (oldUserBadges != null && oldUserBadges.size() > 0) {
                        for (UserBadge oldBadge : oldUserBadges) {

                            boolean isDelete = true;
                            for (UserBadge newBadge : user.getUser_badge()) {

                                if (oldBadge.getBadge_type() == newBadge.getBadge_type()) {

                                    isDelete = false;
                                    break;
                                }
                            }

                            if (isDelete) {

                                deleteUserBadge(oldBadge.getId());
                            }
                        }
                    }

                    //Add new badges
                    for (UserBadge userBadge : user.getUser_badge()) {

                        if (!hasUserBadge(user.getUser_id(), userBadge.getBadge_type())) {

                            insertUserBadge(userBadge);
                        }
                    }
                }

                //Add this tag list
                saveUserTags(user);

                database.update("users", values, "user_id=?", new String[] {
                        String.valueOf(user.getUser_id())
                });
            }
        });
    }

    /**
     * Reconciles a user's tags by id, deleting synchronously but inserting and updating through
     * queued tasks. For stored ids {5, 6} and new {6, 7}: 5 is deleted at once, 6 is queued for
     * update and 7 for insert. A null or empty tag list deletes every stored tag of the user; a
     * null user is ignored.
     */
    private void saveUserTags(User user) {

        if (user == null) {
            return;
        }
        boolean isDelete;
        if (user.getUser_tag() != null && user.getUser_tag().size() > 0) {

            List<Tag> oldUserTags = queryUserTags(user.getUser_id());
            if (oldUserTags != null && oldUserTags.size() > 0) {

                for (Tag oldTag : oldUserTags) {

                    isDelete = true;
                    for (Tag newTag : user.getUser_tag()) {

                        if (oldTag.getId() == newTag.getId()) {

                            isDelete = false;
                            break;
                        }
                    }

                    // A stored tag absent from the new list is deleted immediately on this thread.
                    if (isDelete) {

                        deleteTag(oldTag.getId(), user.getUser_id());
                    }
                }

                for (Tag userTag : user.getUser_tag()) {
                    // The caller's Tag objects are modified: each gets the user's id so the queued
                    // write stores and matches the right owner.
                    userTag.setUser_id(user.getUser_id());

                    isDelete = true;
                    for (Tag oldTag : oldUserTags) {

                        if (userTag.getId() == oldTag.getId()) {

                            isDelete = false;
                            // updateTag and insertTag queue their writes on the pool, so they land
                            // after this method returns and possibly in a different order from
                            // these calls.
                            updateTag(userTag);
                            break;
                        }
                    }

                    if (isDelete) {

                        insertTag(userTag);
                    }
                }
            } else {
                // Nothing stored yet, so every tag is queued for insert.
                for (Tag userTag : user.getUser_tag()) {
                    userTag.setUser_id(user.getUser_id());
                    insertTag(userTag);
                }
            }
        } else {

            deleteUserTags(user.getUser_id());
        }
    }

    /**
     * Deletes one tag of one user, matched on the tag's id column and userId.
     */
    private int deleteTag(int tagId, String userId) {

        return database.delete("tag", "id=? and userId=?", new String[] {
                tagId + "", userId
        });
    }

    /**
     * Queues a plain insert of one tag row (id, userId, name); there is no conflict handling and
     * no callback.
     */
    public void insertTag(final Tag tag) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("id", tag.getId());
                values.put("userId", tag.getUser_id());
                values.put("name", tag.getTag_name());
                final Long lLong =
                        database.insert("tag", null, values);
            }
        });
    }

    /**
     * Removes every tag owned by userId.
     */
    private int deleteUserTags(String userId) {

        return database.delete("tag", "userId=?", new String[] {
                userId
        });
    }

    /**
     * Queues an update that rewrites id, userId and name of the row matched by the tag's id and
     * user id; no callback.
     */
    public void updateTag(final Tag tag) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("id", tag.getId());
                values.put("userId", tag.getUser_id());
                values.put("name", tag.getTag_name());
                database.update("tag", values, "id=? and userId=?", new String[] {
                        tag.getId() + "", String.valueOf(tag.getUser_id())
                });
            }
        });
    }

    /**
     * Posts whether any tag row has this id, across all users. The callback is called without a
     * null check.
     */
    public void hasTag(final String tagId, final DatabaseCallBack<Boolean> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                boolean result = false;
                Cursor cursor = database.query("tag", null, "id=?",
                        new String[] {
                                tagId
                        }, null, null, null);

                result = cursor.moveToFirst();
                cursor.close();

                final boolean finalResult = result;
                mHandler.post(new Runnable() {
                    @Override public void run() {

                        callBack.onSuccess(finalResult);
                    }
                });
            }
        });
    }

    /**
     * Queues saveFollowShip on the pool; no callback.
     */
    public void saveFollowShipAsync(final FollowShip ship) {

        executor.execute(new Runnable() {
            @Override public void run() {

                saveFollowShip(ship);
            }
        });
    }

    /**
     * Queues an update of is_star for one relation; no matching row means no change, and an
     * SQLException is swallowed.
     */
    public void updateFollowStar(final String userId, final String followUserId,
            final int followStar) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("is_star", followStar);

                try {

                    long count = database.update("followship", values,
                            "user_id = ? and follow_user_id = ?",
                            new String[] {
                                    userId, followUserId
                            });
                } catch (SQLException e) {

                    return;
                }
            }
        });
    }

    /**
     * Synchronous write of one follow relation with CONFLICT_REPLACE, so a row clashing on a
     * unique key is replaced; a null relation or an SQLException writes nothing.
     */
    public void saveFollowShip(FollowShip ship) {

        if (ship != null) {

            ContentValues values = new ContentValues();
            values.put("user_id", ship.getUser_id());
            values.put("follow_user_id", ship.getFollow_user_id());
            values.put("followship", ship.getFollowship());
            values.put("is_star", ship.getIs_star());
            try {

                database.insertWithOnConflict("followship", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {

                return;
            }
        }
    }

    /**
     * Replaces all relations started by userId with ships. A null or empty list returns before
     * anything is queued, so the stored relations are kept rather than cleared. The delete and the
     * inserts run one after another in one task with no transaction around them, so readers on
     * other workers can see the table between them.
     */
    public void replaceFollowShips(final String userId, final List<FollowShip> ships) {

        if (ships == null || ships.size() == 0) {

            return;
        }

        executor.execute(new Runnable() {
            @Override public void run() {

                deleteFollowShips(userId);

                for (FollowShip ship : ships) {

                    saveFollowShip(ship);
                }
            }
        });
    }

    /**
     * Deletes a group's tags, members and group rows by group id alone, so the group is removed
     * for every stored account, not just the current one.
     */
    public void deleteGroup(final Group group) {

        executor.execute(new Runnable() {
            @Override public void run() {

                // Tags and members go before the group row; the three deletes are separate
                // statements with no transaction joining them.
                database.delete("group_tag", "group_id = ?",
                        new String[] {
                                group.getId() + ""
                        });
                database.delete("group_member",
                        "group_id = ?", new String[] {
                                group.getId() + ""
                        });
                database.delete("_group", "group_id=?",
                        new String[] {
                                group.getId() + ""
                        });
            }
        });
    }

    /**
     * Synchronous write of topic labels with CONFLICT_REPLACE on each. Each label is handled on
     * its own: one that throws, for example with no topic_poly_multi, is skipped and the rest
     * still go in.
     */
    public void insertTopicLabels(List<TopicLabel> labels) {

        for (TopicLabel label : labels) {

            try {

                ContentValues values = new ContentValues();
                values.put("id", label.getId());
                values.put("topic_id", label.getTopic_id());
                values.put("topic_poly_title",
                        label.getTopic_poly_multi().getTopic_poly_title());

                final Long lLong = database.insertWithOnConflict("topic_label",
                        null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {

                continue;
            }
        }
    }

    /**
     * Caches a batch of topics on a worker. Per topic: the topic row is replaced, the author
     * profile is queued for insert or update through hasUser, then the topic's labels are written.
     * A topic whose handling throws is skipped, but whatever was written before the throw stays.
     */
    public void insertTopics(final List<Topic> topics) {

        executor.execute(new Runnable() {
            @Override public void run() {

                try {
                    for (final Topic topic : topics) {

                        try {

                            ContentValues values = new ContentValues();
                            values.put("id", topic.getId());
                            values.put("chat_time", topic.getChat_time());
                            values.put("content", topic.getContent());
                            values.put("cover_url", topic.getCover_url());
                            values.put("created_at", topic.getCreated_at());
                            values.put("image_url", topic.getImage_url());
                            values.put("is_mine", topic.getIs_mine());
                            values.put("is_recommend", topic.getIs_recommend());
                            values.put("language_id", topic.getLanguage_id());
                            values.put("pay_type", topic.getPay_type());
                            values.put("show_type", topic.getShow_type());
                            values.put("amount", topic.getAmount());
                            values.put("user_id", topic.getUser_id());
                            values.put("video_url", topic.getVideo_url());
                            values.put("voice_url", topic.getVoice_url());
                            values.put("time_diff", topic.getTime_diff());

                            values.put("is_like", topic.getIs_like());
                            values.put("relay_num", topic.getRelay_num());
                            values.put("is_relay", topic.getIs_relay());
                            values.put("time_diff", topic.getTime_diff());
                            values.put("like_num", topic.getLike_num());
                            values.put("distance", topic.getDistance());

                            values.put("data_type", topic.getData_type());
                            values.put("order_num", topic.getOrder_num());
                            values.put("reset_type", topic.getReset_type());
                            values.put("relate_users", topic.getRelate_users());

                            values.put("file_size", topic.getFile_size());
                            values.put("file_length", topic.getFile_length());
                            values.put("file_length", topic.getFile_length());
                            values.put("file_width", topic.getFile_width());
                            values.put("file_height", topic.getFile_height());
                            values.put("currency", topic.getCurrency());

                            final Long lLong2 = database.insertWithOnConflict("topic",
                                    "id", values, SQLiteDatabase.CONFLICT_REPLACE);

                            // The profile takes its user id from the topic; a missing profile
                            // throws here, after the topic row is already written, and that
                            // topic's labels are skipped.
                            topic.getProfile().setUser_id(topic.getUser_id() + "");
                            // hasUser answers on the main thread, where updateUser or insertUser
                            // queues yet another task, so the profile write happens after this
                            // loop has moved on. An existing user only gets the few columns
                            // updateUser writes.
                            hasUser(String.valueOf(topic.getUser_id()),
                                    new DatabaseCallBack<Boolean>() {
                                        @Override public void onSuccess(Boolean hasUser) {

                                            if (hasUser) {

                                                updateUser(topic.getProfile());
                                            } else {

                                                insertUser(topic.getProfile());
                                            }
                                        }

                                        @Override public void onError(String errorMessage) {

                                        }
                                    });

                            if (topic.getTopic_poly() != null && topic.getTopic_poly().size() > 0) {

                                insertTopicLabels(topic.getTopic_poly());
                            }
                        } catch (Exception e) {

                            continue;
                        }
                    }
                } catch (Exception e) {

                    return;
                }
            }
        });
    }

    /**
     * Deletes every advertisement row on the calling thread; a null whereClause matches all rows.
     */
    public void clearAdvertisements() {

        database.delete("advertisement", null, new String[0]);
    }

    /**
     * Replaces the advertisement cache: all rows are cleared, then each ad is inserted, within one
     * worker task and no transaction. The ad's original image value goes into the 'original'
     * column.
     */
    public void insertAdvertisements(final List<Advertisement> ads) {

        executor.execute(new Runnable() {
            @Override public void run() {

                // The clear runs inside the task so it happens on the same worker right before the
                // inserts.
                clearAdvertisements();
                for (Advertisement ad : ads) {

                    ContentValues values = new ContentValues();
                    values.put("id", ad.getId());
                    values.put("link_url", ad.getLink_url());
                    values.put("original", ad.getAdvertisement_original());
                    values.put("activity_name", ad.getActivity_name());
                    values.put("intro", ad.getIntro());

                    final Long lLong2 = database.insert("advertisement", "id", values);
                }
            }
        });
    }

    /**
     * Returns a topic's labels, mapped by position: 0 id, 1 topic id, 2 title wrapped in a
     * TopicLabelMulti. Synchronous; on an exception the labels read so far are returned.
     */
    public List<TopicLabel> queryTopicLabels(int topic_id) {

        List<TopicLabel> labels = new ArrayList<>();

        Cursor cursor = database.query("topic_label", null,
                "topic_id=?", new String[] {
                        topic_id + ""
                }, null, null, null);

        try {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                TopicLabel label = new TopicLabel();
                label.setId(cursor.getInt(0));
                label.setTopic_id(cursor.getInt(1));
                TopicLabelMulti multi = new TopicLabelMulti();
                multi.setTopic_poly_title(cursor.getString(2));
                label.setTopic_poly_multi(multi);

                labels.add(label);
                cursor.moveToNext();
            }
        } catch (Exception e) {

            return labels;
        } finally {

            cursor.close();
        }

        return labels;
    }

    /**
     * Posts up to ten cached topics of one data type, highest id first, each with its author via
     * queryUser and its labels. Columns 0 to 29 are read by position, so they must follow the
     * topic table order. An exception ends the task with no callback.
     */
    public void getTopics(final DatabaseCallBack<List<Topic>> topicCallBack, final int dataType) {

        executor.execute(new Runnable() {
            @Override public void run() {

                Cursor cursor = null;

                try {
                    final List<Topic> topics = new ArrayList<>();

                    // The limit rides in the orderBy text, producing 'ORDER BY id DESC limit 10'.
                    cursor = database.query("topic", null, "data_type=?",
                            new String[] {
                                    dataType + ""
                            }, null, null, "id DESC limit 10");

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        Topic topic = new Topic();
                        topic.setId(cursor.getInt(0));
                        topic.setUser_id(cursor.getInt(1));
                        topic.setShow_type(cursor.getInt(2));
                        topic.setVoice_url(cursor.getString(3));
                        topic.setImage_url(cursor.getString(4));
                        topic.setCover_url(cursor.getString(5));
                        topic.setVideo_url(cursor.getString(6));
                        topic.setContent(cursor.getString(7));
                        topic.setPay_type(cursor.getInt(8));
                        topic.setChat_time(cursor.getDouble(9));
                        topic.setAmount(cursor.getDouble(10));
                        topic.setLanguage_id(cursor.getString(11));
                        topic.setIs_recommend(cursor.getInt(12));
                        topic.setCreated_at(cursor.getString(13));
                        topic.setIs_mine(cursor.getInt(14));
                        topic.setTime_diff(cursor.getLong(15));
                        topic.setIs_like(cursor.getInt(16));
                        topic.setRelay_num(cursor.getInt(17));
                        topic.setIs_relay(cursor.getInt(18));
                        topic.setLike_num(cursor.getInt(19));
                        topic.setDistance(cursor.getDouble(20));
                        topic.setData_type(cursor.getInt(21));
                        topic.setOrder_num(cursor.getInt(22));
                        topic.setReset_type(cursor.getInt(23));
                        topic.setRelate_users(cursor.getString(24));
                        topic.setFile_size(cursor.getLong(25));
                        topic.setFile_length(cursor.getLong(26));
                        topic.setFile_width(cursor.getInt(27));
                        topic.setFile_height(cursor.getInt(28));
                        topic.setCurrency(cursor.getString(29));

                        // Each topic adds a user query, a languages query and a labels query, so
                        // ten topics cost 31 queries on this worker.
                        topic.setProfile(queryUser(topic.getUser_id() + ""));

                        topic.setTopic_poly(queryTopicLabels(topic.getId()));

                        topics.add(topic);
                        cursor.moveToNext();
                    }

                    if (topicCallBack != null) {

                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                topicCallBack.onSuccess(topics);
                            }
                        });
                    }
                } catch (Exception e) {

                    return;
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Posts one topic with its author and labels, or onError when it is not stored or reading
     * throws. The exception is swallowed so that the topic stays null and the error path reports
     * it. The callback is called without a null check.
     */
    public void getTopic(final int topicId, final DatabaseCallBack<Topic> topicCallBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                Topic topic = null;
                Cursor cursor = database.query("topic", null,
                        "id=?", new String[] {
                                topicId + ""
                        }, null, null, null);
                try {
                    if (cursor.moveToFirst()) {

                        topic = new Topic();
                        topic.setId(cursor.getInt(0));
                        topic.setUser_id(cursor.getInt(1));
                        topic.setShow_type(cursor.getInt(2));
                        topic.setVoice_url(cursor.getString(3));
                        topic.setImage_url(cursor.getString(4));
                        topic.setCover_url(cursor.getString(5));
                        topic.setVideo_url(cursor.getString(6));
                        topic.setContent(cursor.getString(7));
                        topic.setPay_type(cursor.getInt(8));
                        topic.setChat_time(cursor.getDouble(9));
                        topic.setAmount(cursor.getDouble(10));
                        topic.setLanguage_id(cursor.getString(11));
                        topic.setIs_recommend(cursor.getInt(12));
                        topic.setCreated_at(cursor.getString(13));
                        topic.setIs_mine(cursor.getInt(14));
                        topic.setTime_diff(cursor.getLong(15));
                        topic.setIs_like(cursor.getInt(16));
                        topic.setRelay_num(cursor.getInt(17));
                        topic.setIs_relay(cursor.getInt(18));
                        topic.setLike_num(cursor.getInt(19));
                        topic.setDistance(cursor.getDouble(20));
                        topic.setData_type(cursor.getInt(21));
                        topic.setOrder_num(cursor.getInt(22));
                        topic.setReset_type(cursor.getInt(23));
                        topic.setRelate_users(cursor.getString(24));
                        topic.setFile_size(cursor.getLong(25));
                        topic.setFile_length(cursor.getLong(26));
                        topic.setFile_width(cursor.getInt(27));
                        topic.setFile_height(cursor.getInt(28));
                        topic.setCurrency(cursor.getString(29));

                        topic.setProfile(queryUser(topic.getUser_id() + ""));

                        topic.setTopic_poly(queryTopicLabels(topic.getId()));
                    }
                } catch (Exception e) {

                } finally {

                    cursor.close();
                }

                if (topic == null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            topicCallBack.onError("");
                        }
                    });
                } else {

                    final Topic finalTopic = topic;
                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            topicCallBack.onSuccess(finalTopic);
                        }
                    });
                }
            }
        });
    }

    /**
     * Queues a hide_topic row linking the current user to a broadcast id; the user id is read when
     * the task runs, and there is no callback.
     */
    public void insertHideTopic(final HideTopic hideTopic) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("user_id",
                        LangLandApp.instance.getCurrentUser().getUser_id());
                values.put("broadcast_id", hideTopic.getBroadcast_id());
                final Long lLong = database.insert("hide_topic", "id", values);
            }
        });
    }

    /**
     * Posts the hide_topic rows of one user in id order, mapped by position: 0 id, 1 user id, 2
     * broadcast id.
     */
    public void getHideTopics(final String userId,
            final DatabaseCallBack<List<HideTopic>> topicCallBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                final List<HideTopic> list = new ArrayList<>();

                Cursor cursor = database.query("hide_topic", null,
                        "user_id=?", new String[] {
                                userId
                        }, null, null, "id");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    HideTopic item = new HideTopic();
                    item.setId(cursor.getInt(0));
                    item.setUser_id(cursor.getString(1));
                    item.setBroadcast_id(cursor.getInt(2));

                    list.add(item);

                    cursor.moveToNext();
                }

                cursor.close();

                if (topicCallBack != null) {

                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            topicCallBack.onSuccess(list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Synchronous write of one topic row with CONFLICT_REPLACE; unlike insertTopics it stores no
     * author profile and no labels. Used by the order-chat writers; any exception, including a
     * null topic, returns without writing.
     */
    public void insertTopic(Topic topic) {

        try {

            ContentValues values = new ContentValues();
            values.put("id", topic.getId());
            values.put("chat_time", topic.getChat_time());
            values.put("content", topic.getContent());
            values.put("cover_url", topic.getCover_url());
            values.put("created_at", topic.getCreated_at());
            values.put("image_url", topic.getImage_url());
            values.put("is_mine", topic.getIs_mine());
            values.put("is_recommend", topic.getIs_recommend());
            values.put("language_id", topic.getLanguage_id());
            values.put("pay_type", topic.getPay_type());
            values.put("show_type", topic.getShow_type());
            values.put("amount", topic.getAmount());
            values.put("user_id", topic.getUser_id());
            values.put("video_url", topic.getVideo_url());
            values.put("voice_url", topic.getVoice_url());
            values.put("time_diff", topic.getTime_diff());

            values.put("is_like", topic.getIs_like());
            values.put("relay_num", topic.getRelay_num());
            values.put("is_relay", topic.getIs_relay());
            values.put("time_diff", topic.getTime_diff());
            values.put("like_num", topic.getLike_num());
            values.put("distance", topic.getDistance());

            values.put("data_type", topic.getData_type());
            values.put("order_num", topic.getOrder_num());
            values.put("reset_type", topic.getReset_type());
            values.put("relate_users", topic.getRelate_users());

            values.put("file_size", topic.getFile_size());
            values.put("file_length", topic.getFile_length());
            values.put("file_width", topic.getFile_width());
            values.put("file_height", topic.getFile_height());
            values.put("currency", topic.getCurrency());
            final Long lLong2 = database.insertWithOnConflict("topic",
                    "id", values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {

            return;
        }
    }

    /**
     * Queues a write of one order chat for the current account with CONFLICT_REPLACE, then stores
     * its topic through insertTopic only if no topic row with that id exists yet, so an already
     * cached topic is not overwritten. Nothing happens without cache data; errors are swallowed
     * and there is no callback.
     */
    public void insertOrderChat(final OrderChat orderChat) {

        if (LangLandApp.instance.getCacheData() != null) {

            executor.execute(new Runnable() {
                @Override public void run() {

                    try {

                        ContentValues values = new ContentValues();
                        values.put("id", orderChat.getId());
                        values.put("order_sn", orderChat.getOrder_sn());
                        values.put("topic_id", orderChat.getTopic_id());
                        values.put("inviter_user_id", orderChat.getInviter_user_id());
                        values.put("buyer_user_id", orderChat.getBuyer_user_id());
                        values.put("seller_user_id", orderChat.getSeller_user_id());
                        values.put("chat_time", orderChat.getChat_time());
                        values.put("currency", orderChat.getCurrency());
                        values.put("amount", orderChat.getAmount());
                        values.put("main_reason", orderChat.getMain_reason());
                        values.put("other_reason", orderChat.getOther_reason());
                        values.put("finish_status", orderChat.getFinish_status());
                        values.put("order_status", orderChat.getOrder_status());
                        values.put("pay_status", orderChat.getPay_status());
                        values.put("is_appeal", orderChat.getIs_appeal());
                        values.put("is_voucher", orderChat.getIs_voucher());
                        values.put("start_time", orderChat.getStart_time());
                        values.put("accept_time", orderChat.getAccept_time());
                        values.put("end_time", orderChat.getEnd_time());
                        values.put("refund_time", orderChat.getRefund_time());
                        values.put("buyer_comment", orderChat.getBuyer_comment());
                        values.put("seller_comment", orderChat.getSeller_comment());
                        values.put("created_at", orderChat.getCreated_at());
                        values.put("updated_at", orderChat.getUpdated_at());
                        values.put("user_id",
                                LangLandApp.instance.getCacheData().getUserId() + "");

                        final Long lLong2 = database.insertWithOnConflict("order_chat",
                                "id", values, SQLiteDatabase.CONFLICT_REPLACE);

                        if (!hasTopic(orderChat.getTopic_id() + "")) {

                            insertTopic(orderChat.getTopic());
                        }
                    } catch (Exception e) {

                        return;
                    }
                }
            });
        }
    }

    /**
     * Batch form of insertOrderChat in one task. The try wraps the whole loop, so the first
     * exception stops every remaining order chat.
     */
    public void insertOrderChats(final List<OrderChat> orderChats) {

        if (LangLandApp.instance.getCacheData() != null) {

            executor.execute(new Runnable() {
                @Override public void run() {

                    try {

                        for (OrderChat orderChat : orderChats) {

                            ContentValues values = new ContentValues();
                            values.put("id", orderChat.getId());
                            values.put("order_sn", orderChat.getOrder_sn());
                            values.put("topic_id", orderChat.getTopic_id());
                            values.put("inviter_user_id", orderChat.getInviter_user_id());
                            values.put("buyer_user_id", orderChat.getBuyer_user_id());
                            values.put("seller_user_id", orderChat.getSeller_user_id());
                            values.put("chat_time", orderChat.getChat_time());
                            values.put("currency", orderChat.getCurrency());
                            values.put("amount", orderChat.getAmount());
                            values.put("main_reason", orderChat.getMain_reason());
                            values.put("other_reason", orderChat.getOther_reason());
                            values.put("finish_status", orderChat.getFinish_status());
                            values.put("order_status", orderChat.getOrder_status());
                            values.put("pay_status", orderChat.getPay_status());
                            values.put("is_appeal", orderChat.getIs_appeal());
                            values.put("is_voucher", orderChat.getIs_voucher());
                            values.put("start_time", orderChat.getStart_time());
                            values.put("accept_time", orderChat.getAccept_time());
                            values.put("end_time", orderChat.getEnd_time());
                            values.put("refund_time", orderChat.getRefund_time());
                            values.put("buyer_comment", orderChat.getBuyer_comment());
                            values.put("seller_comment", orderChat.getSeller_comment());
                            values.put("created_at", orderChat.getCreated_at());
                            values.put("updated_at", orderChat.getUpdated_at());
                            values.put("user_id",
                                    LangLandApp.instance.getCacheData().getUserId() + "");

                            final Long lLong2 = database.insertWithOnConflict("order_chat",
                                    "id", values, SQLiteDatabase.CONFLICT_REPLACE);

                            if (!hasTopic(orderChat.getTopic_id() + "")) {

                                insertTopic(orderChat.getTopic());
                            }
                        }
                    } catch (Exception e) {

                        return;
                    }
                }
            });
        }
    }

    /**
     * Posts the current account's order chats with the given finish status, highest id first, each
     * with its topic from queryTopic. Without cache data onError runs at once on the caller's
     * thread. An exception ends the task with no callback.
     */
    public void getOrderChats(final int finishStatus, final DatabaseCallBack<List<OrderChat>> callBack) {

        if (LangLandApp.instance.getCacheData() == null) {

            if (callBack != null) {

                callBack.onError("");
            }
        } else {

            executor.execute(new Runnable() {
                @Override public void run() {

                    final List<OrderChat> orderChats = new ArrayList<>();

                    // The account id and the finish status are both bound as text.
                    Cursor cursor = database.query("order_chat", null,
                            "user_id=? and finish_status= ? ",
                            new String[] {
                                    LangLandApp.instance.getCacheData().getUserId() + "",
                                    String.valueOf(finishStatus)
                            }, null, null, "id DESC");

                    try {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {

                            OrderChat orderChat = new OrderChat();
                            orderChat.setId(cursor.getInt(0));
                            orderChat.setOrder_sn(cursor.getString(1));
                            orderChat.setTopic_id(cursor.getInt(2));
                            orderChat.setInviter_user_id(cursor.getInt(3));
                            orderChat.setBuyer_user_id(cursor.getInt(4));
                            orderChat.setSeller_user_id(cursor.getInt(5));
                            orderChat.setChat_time(cursor.getDouble(6));
                            orderChat.setCurrency(cursor.getString(7));
                            orderChat.setAmount(cursor.getDouble(8));
                            orderChat.setMain_reason(cursor.getString(9));
                            orderChat.setOther_reason(cursor.getString(10));
                            orderChat.setFinish_status(cursor.getInt(11));
                            orderChat.setOrder_status(cursor.getInt(12));
                            orderChat.setPay_status(cursor.getInt(13));
                            orderChat.setIs_appeal(cursor.getInt(14));
                            orderChat.setIs_voucher(cursor.getInt(15));
                            orderChat.setStart_time(cursor.getString(16));
                            orderChat.setAccept_time(cursor.getString(17));
                            orderChat.setEnd_time(cursor.getString(18));
                            orderChat.setRefund_time(cursor.getString(19));
                            orderChat.setBuyer_comment(cursor.getInt(20));
                            orderChat.setSeller_comment(cursor.getInt(21));
                            orderChat.setCreated_at(cursor.getString(22));
                            orderChat.setUpdated_at(cursor.getString(23));

                            // queryTopic attaches the author but not labels, and gives null when
                            // the topic is not cached.
                            orderChat.setTopic(queryTopic(orderChat.getTopic_id() + ""));

                            orderChats.add(orderChat);

                            cursor.moveToNext();
                        }

                        if (callBack != null) {

                            mHandler.post(new Runnable() {
                                @Override public void run() {

                                    callBack.onSuccess(orderChats);
                                }
                            });
                        }
                    } catch (Exception e) {

                        return;
                    } finally {

                        cursor.close();
                    }
                }
            });
        }
    }

    /**
     * Posts the distinct group peers of the current account's group conversations whose column 3,
     * is_block in getConversationAttrs' mapping, is non-zero. For rows ('12', 1), ('12', 1),
     * ('15', 0) the result is [12]. Without cache data onError runs at once on the caller's
     * thread.
     */
    public void getGroupConversationIds(final DatabaseCallBack<List<Integer>> callBack) {

        if (LangLandApp.instance.getCacheData() == null) {

            if (callBack != null) {

                callBack.onError("");
            }
        } else {

            executor.execute(new Runnable() {
                @Override public void run() {

                    Cursor cursor = database.query("conversation_attrs", null,
                            "conversation_type = ? and user_id = ? ",
                            new String[] {
                                    TIMConversationType.Group.name(), String.valueOf(
                                    LangLandApp.instance.getCacheData().getUserId())
                            }, null, null, null);

                    final List<Integer> ids = new ArrayList<>();
                    if (cursor.moveToFirst()) {

                        while (!cursor.isAfterLast()) {

                            // The peer column holds the group id as text and must parse as an int;
                            // '12' becomes 12.
                            int groupId = Integer.parseInt(cursor.getString(1));

                            if (cursor.getInt(3) != 0) {

                                // contains on the boxed id keeps the list free of duplicates, at
                                // the cost of a linear scan per row.
                                if (!ids.contains(groupId)) {
                                    ids.add(groupId);
                                }
                            }

                            cursor.moveToNext();
                        }
                    }

                    // Posted even when the list is empty; the callback is not null-checked.
                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(ids);
                        }
                    });

                    cursor.close();
                }
            });
        }
    }

    /**
     * Posts the value of column 3, is_block in getConversationAttrs' mapping, for one group
     * conversation of the current account, or onError when no row exists. Without cache data
     * onError runs at once on the caller's thread.
     */
    public void getConversationBlock(final String group_id, final DatabaseCallBack<Integer> callBack) {

        if (LangLandApp.instance.getCacheData() == null) {

            if (callBack != null) {

                callBack.onError("");
            }
        } else {

            executor.execute(new Runnable() {
                @Override public void run() {

                    Cursor cursor = database.query("conversation_attrs", null,
                            "conversation_type = ? and peer= ? and user_id = ? ",
                            new String[] {
                                    TIMConversationType.Group.name(), group_id, String.valueOf(
                                    LangLandApp.instance.getCacheData().getUserId())
                            }, null, null, null);

                    boolean hasRow = false;
                    int block = 0;
                    // Only the first matching row's value is used.
                    if (cursor.moveToFirst()) {

                        block = cursor.getInt(3);
                        hasRow = true;
                    }

                    if (callBack != null) {

                        if (hasRow) {

                            final int finalBlock = block;
                            mHandler.post(new Runnable() {
                                @Override public void run() {

                                    callBack.onSuccess(finalBlock);
                                }
                            });
                        } else {

                            mHandler.post(new Runnable() {
                                @Override public void run() {

                                    callBack.onError("");
                                }
                            });
                        }
                    }

                    cursor.close();
                }
            });
        }
    }

    /**
     * Looks up an order chat by order number for the current account. Rows come back highest id
     * first and each pass overwrites orderChat, so if several share the number the one with the
     * lowest id is posted. No match posts onError; an exception calls onError directly on the
     * worker thread.
     */
    public void getOrderChatBySn(final String orderSn, final DatabaseCallBack<OrderChat> callBack) {

        if (LangLandApp.instance.getCacheData() == null) {

            if (callBack != null) {

                callBack.onError("");
            }
        } else {

            executor.execute(new Runnable() {
                @Override public void run() {

                    OrderChat orderChat = null;

                    Cursor cursor = database.query("order_chat", null,
                            "user_id=? and order_sn = ?",
                            new String[] {
                                    LangLandApp.instance.getCacheData().getUserId() + "", orderSn
                            }, null, null, "id DESC");

                    try {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {

                            orderChat = new OrderChat();
                            orderChat.setId(cursor.getInt(0));
                            orderChat.setOrder_sn(cursor.getString(1));
                            orderChat.setTopic_id(cursor.getInt(2));
                            orderChat.setInviter_user_id(cursor.getInt(3));
                            orderChat.setBuyer_user_id(cursor.getInt(4));
                            orderChat.setSeller_user_id(cursor.getInt(5));
                            orderChat.setChat_time(cursor.getDouble(6));
                            orderChat.setCurrency(cursor.getString(7));
                            orderChat.setAmount(cursor.getDouble(8));
                            orderChat.setMain_reason(cursor.getString(9));
                            orderChat.setOther_reason(cursor.getString(10));
                            orderChat.setFinish_status(cursor.getInt(11));
                            orderChat.setOrder_status(cursor.getInt(12));
                            orderChat.setPay_status(cursor.getInt(13));
                            orderChat.setIs_appeal(cursor.getInt(14));
                            orderChat.setIs_voucher(cursor.getInt(15));
                            orderChat.setStart_time(cursor.getString(16));
                            orderChat.setAccept_time(cursor.getString(17));
                            orderChat.setEnd_time(cursor.getString(18));
                            orderChat.setRefund_time(cursor.getString(19));
                            orderChat.setBuyer_comment(cursor.getInt(20));
                            orderChat.setSeller_comment(cursor.getInt(21));
                            orderChat.setCreated_at(cursor.getString(22));
                            orderChat.setUpdated_at(cursor.getString(23));

                            orderChat.setTopic(queryTopic(orderChat.getTopic_id() + ""));

                            cursor.moveToNext();
                        }

                        if (callBack != null) {

                            final OrderChat finalOrderChat = orderChat;
                            mHandler.post(new Runnable() {
                                @Override public void run() {

                                    if (finalOrderChat != null) {

                                        callBack.onSuccess(finalOrderChat);
                                    } else {

                                        callBack.onError("");
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {

                        callBack.onError("");
                    } finally {

                        cursor.close();
                    }
                }
            });
        }
    }

    /**
     * Synchronous topic lookup with its author from queryUser but no labels. The loop keeps the
     * last row; null means the topic is not cached. On an exception the topic built so far is
     * returned.
     */
    private Topic queryTopic(String topicId) {

        Topic topic = null;

        Cursor cursor = database.query("topic", null, "id=?",
                new String[] {
                        topicId
                }, null, null, "id DESC");
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                topic = new Topic();
                topic.setId(cursor.getInt(0));
                topic.setUser_id(cursor.getInt(1));
                topic.setShow_type(cursor.getInt(2));
                topic.setVoice_url(cursor.getString(3));
                topic.setImage_url(cursor.getString(4));
                topic.setCover_url(cursor.getString(5));
                topic.setVideo_url(cursor.getString(6));
                topic.setContent(cursor.getString(7));
                topic.setPay_type(cursor.getInt(8));
                topic.setChat_time(cursor.getDouble(9));
                topic.setAmount(cursor.getDouble(10));
                topic.setLanguage_id(cursor.getString(11));
                topic.setIs_recommend(cursor.getInt(12));
                topic.setCreated_at(cursor.getString(13));
                topic.setIs_mine(cursor.getInt(14));
                topic.setTime_diff(cursor.getLong(15));
                topic.setIs_like(cursor.getInt(16));
                topic.setRelay_num(cursor.getInt(17));
                topic.setIs_relay(cursor.getInt(18));
                topic.setLike_num(cursor.getInt(19));
                topic.setDistance(cursor.getDouble(20));
                topic.setData_type(cursor.getInt(21));
                topic.setOrder_num(cursor.getInt(22));
                topic.setReset_type(cursor.getInt(23));
                topic.setRelate_users(cursor.getString(24));
                topic.setFile_size(cursor.getLong(25));
                topic.setFile_length(cursor.getLong(26));
                topic.setFile_width(cursor.getInt(27));
                topic.setFile_height(cursor.getInt(28));
                topic.setCurrency(cursor.getString(29));

                topic.setProfile(queryUser(topic.getUser_id() + ""));

                cursor.moveToNext();
            }
        } catch (Exception e) {

            return topic;
        } finally {

            cursor.close();
        }

        return topic;
    }

    /**
     * True when a topic row with this id exists; decides whether the order-chat writers store the
     * order's topic.
     */
    private boolean hasTopic(String topicId) {

        boolean result = false;
        Cursor cursor =
                database.query("topic", null, "id=?",
                        new String[] {
                                topicId
                        }, null, null, null);

        result = cursor.moveToFirst();
        cursor.close();

        return result;
    }

    /**
     * Posts a user's tag categories in id order, mapped by position: 0 to setTagid, 1 to setId,
     * then tag_sort, tag_num, got_tag_num and user id. An exception is logged and no callback is
     * made.
     */
    public void getTagCategories(final String userId,
            final DatabaseCallBack<List<TagCategory>> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                Cursor cursor = null;
                try {
                    final List<TagCategory> list = new ArrayList<>();

                    cursor =
                            database.query("tag_category", null,
                                    "user_id=?", new String[] {
                                            userId
                                    }, null,
                                    null, "id");

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        TagCategory tagCategory = new TagCategory();
                        tagCategory.setTagid(cursor.getInt(0));
                        tagCategory.setId(cursor.getInt(1));
                        tagCategory.setTag_sort(cursor.getString(2));
                        tagCategory.setTag_num(cursor.getInt(3));
                        tagCategory.setGot_tag_num(cursor.getInt(4));
                        tagCategory.setUserid(cursor.getString(5));

                        list.add(tagCategory);
                        cursor.moveToNext();
                    }

                    if (callBack != null) {

                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                callBack.onSuccess(list);
                            }
                        });
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Queues a plain insert of one tag category; no conflict handling and no callback.
     */
    public void insertTagCategory(final TagCategory tagCategory) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("id", tagCategory.getId());
                values.put("tag_sort", tagCategory.getTag_sort());
                values.put("tag_num", tagCategory.getTag_num());
                values.put("got_tag_num", tagCategory.getGot_tag_num());
                values.put("user_id", tagCategory.getUserid());
                final Long lLong =
                        database.insert("tag_category", null, values);
            }
        });
    }

    /**
     * Queues an update of one tag category matched by its id and user id; no matching row means no
     * change.
     */
    public void updateTagCategory(final TagCategory tagCategory) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("id", tagCategory.getId());
                values.put("tag_sort", tagCategory.getTag_sort());
                values.put("tag_num", tagCategory.getTag_num());
                values.put("got_tag_num", tagCategory.getGot_tag_num());
                values.put("user_id", tagCategory.getUserid());
                database.update("tag_category", values,
                        "id=? and user_id=?", new String[] {
                                tagCategory.getId() + "", String.valueOf(tagCategory.getUserid())
                        });
            }
        });
    }

    /**
     * Posts whether any tag_category row has this id, across all users; the null check on the
     * callback happens inside the posted Runnable.
     */
    public void hasTagCategory(final String tagId, final DatabaseCallBack<Boolean> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                boolean result = false;
                Cursor cursor =
                        database.query("tag_category", null, "id=?",
                                new String[] {
                                        tagId
                                }, null, null, null);

                result = cursor.moveToFirst();
                cursor.close();

                final boolean finalResult = result;
                mHandler.post(new Runnable() {
                    @Override public void run() {

                        if (callBack != null) {

                            callBack.onSuccess(finalResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * Queues a write of a customer-service id alone, with CONFLICT_REPLACE, so storing a row that
     * clashes on a unique key replaces it rather than failing.
     */
    public void insertCustomerService(final CustomerService customerService) {

        executor.execute(new Runnable() {
            @Override public void run() {

                ContentValues values = new ContentValues();
                values.put("id", customerService.getId());
                final Long lLong =
                        database.insertWithOnConflict("customer_service",
                                "id", values,
                                SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    /**
     * Queues removal of every customer_service row; unlike clearAdvertisements this one runs on
     * the pool.
     */
    public void clearCustomerServices() {

        executor.execute(new Runnable() {
            @Override public void run() {

                database.delete("customer_service", null, new String[0]);
            }
        });
    }

    /**
     * Posts whether the given user id is stored in customer_service's id column. Answers through
     * DataCallBack rather than DatabaseCallBack.
     */
    public void hasCustomerService(final String user_id, final DataCallBack<Boolean> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                boolean result = false;
                Cursor cursor =
                        database.query("customer_service", null, "id=?",
                                new String[] {
                                        user_id
                                }, null, null, null);

                result = cursor.moveToFirst();
                cursor.close();

                if (callBack != null) {

                    final boolean finalResult = result;
                    mHandler.post(new Runnable() {
                        @Override public void run() {

                            callBack.onSuccess(finalResult);
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts all topic_select_channel rows ordered by rise ascending, mapped by position (id, icon,
     * title, rise, description, background). On an exception onError is called directly on the
     * worker thread with the exception message.
     */
    public void getSelectChannels(final DatabaseCallBack<List<TopicChannel>> topicCallBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                final List<TopicChannel> list = new ArrayList<>();

                Cursor cursor = database.query("topic_select_channel", null, null,
                        new String[0], null, null,
                        "rise");
                try {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        TopicChannel channel = new TopicChannel();
                        channel.setId(cursor.getInt(0));
                        channel.setIcon_url(cursor.getString(1));
                        channel.setTitle(cursor.getString(2));
                        channel.setRise(cursor.getInt(3));
                        channel.setDescription(cursor.getString(4));
                        channel.setBg_url(cursor.getString(5));

                        list.add(channel);
                        cursor.moveToNext();
                    }

                    if (topicCallBack != null) {

                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                topicCallBack.onSuccess(list);
                            }
                        });
                    }
                } catch (Exception e) {

                    e.printStackTrace();

                    if (topicCallBack != null) {

                        topicCallBack.onError(e.getMessage());
                    }
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Synchronous delete of every selected channel.
     */
    public void clearSelectChannels() {

        database.delete("topic_select_channel", null, new String[0]);
    }

    /**
     * Queues writes of channels with CONFLICT_REPLACE; it does not clear first, so stored channels
     * missing from the list remain until clearSelectChannels runs.
     */
    public void insertSelectChannels(final List<TopicChannel> channels) {

        executor.execute(new Runnable() {
            @Override public void run() {

                for (TopicChannel channel : channels) {

                    ContentValues values = new ContentValues();
                    values.put("id", channel.getId());
                    values.put("icon_url", channel.getIcon_url());
                    values.put("title", channel.getTitle());
                    values.put("rise", channel.getRise());
                    values.put("description", channel.getDescription());
                    values.put("bg_url", channel.getBg_url());
                    final Long lLong =
                            database.insertWithOnConflict("topic_select_channel",
                                    "id", values,
                                    SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        });
    }

    /**
     * Same as getSelectChannels but over topic_channel; errors are also logged through Timber
     * before onError is called on the worker thread.
     */
    public void getTopicChannels(final DatabaseCallBack<List<TopicChannel>> topicCallBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                final List<TopicChannel> list = new ArrayList<>();

                Cursor cursor = null;

                try {

                    cursor =
                            database.query("topic_channel", null, null,
                                    new String[0],
                                    null, null,
                                    "rise");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {

                        TopicChannel channel = new TopicChannel();
                        channel.setId(cursor.getInt(0));
                        channel.setIcon_url(cursor.getString(1));
                        channel.setTitle(cursor.getString(2));
                        channel.setRise(cursor.getInt(3));
                        channel.setDescription(cursor.getString(4));
                        channel.setBg_url(cursor.getString(5));

                        list.add(channel);
                        cursor.moveToNext();
                    }

                    if (topicCallBack != null) {

                        mHandler.post(new Runnable() {
                            @Override public void run() {

                                topicCallBack.onSuccess(list);
                            }
                        });
                    }
                } catch (Exception e) {

                    Timber.e(e, "getAllTopicChannel");
                    e.printStackTrace();

                    if (topicCallBack != null) {

                        topicCallBack.onError(e.getMessage());
                    }
                } finally {

                    if (cursor != null) {

                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Queues writes of topic_channel rows with CONFLICT_REPLACE. The try wraps the loop, so an
     * exception is logged and stops the remaining channels.
     */
    public void insertTopicChannels(final List<TopicChannel> channels) {

        executor.execute(new Runnable() {
            @Override public void run() {

                try {
                    for (TopicChannel channel : channels) {

                        ContentValues values = new ContentValues();
                        values.put("id", channel.getId());
                        values.put("icon_url", channel.getIcon_url());
                        values.put("title", channel.getTitle());
                        values.put("rise", channel.getRise());
                        values.put("description", channel.getDescription());
                        values.put("bg_url", channel.getBg_url());
                        final Long lLong =
                                database.insertWithOnConflict("topic_channel",
                                        "id", values,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                    }
                } catch (Exception e) {

                    Timber.e(e, "saveTopicChannel");
                }
            }
        });
    }

    /**
     * Posts the current user's upload_file rows whose upLoadState is 2 or 5, ordered by key
     * descending, each built by readUploadModel. The list is null, not empty, when no row matches.
     * No current user means no callback at all; exceptions are logged and the rows read so far are
     * posted.
     */
    public void getUploadFiles(final DatabaseCallBack<ArrayList<UploadModel>> callBack) {

        executor.execute(new Runnable() {
            @Override public void run() {

                if (LangLandApp.instance.getCurrentUser() != null) {

                    ArrayList<UploadModel> uploadModels = null;
                    Cursor cursor = null;
                    try {
                        // Arguments for the two accepted states and the user id, in the order the
                        // selection's placeholders appear.
                        String[] states = new String[3];
                        states[0] = "2";
                        states[1] = "5";
                        states[2] = LangLandApp.instance.getCurrentUser().getUser_id();

                        cursor = database.query("upload_file", null,
                                "(upLoadState = ? or upLoadState = ?) and user_id = ? ", states, null, null,
                                "key DESC");
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {

                            // The list is created on the first row only, which is why an empty
                            // result stays null.
                            if (uploadModels == null) {
                                uploadModels = new ArrayList<>();
                            }
                            UploadModel uploadModel = readUploadModel(cursor);
                            uploadModels.add(uploadModel);
                            cursor.moveToNext();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (callBack != null) {
                        final ArrayList<UploadModel> finaldata = uploadModels;
                        mHandler.post(new Runnable() {
                            @Override public void run() {
                                callBack.onSuccess(finaldata);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Synchronous state change for one upload of the current user, matched by key; 0 rows change
     * when the key is unknown. SQLExceptions are logged.
     */
    public void updateUploadState(String key, int state) {

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("upLoadState", state);
            long result = database.update("upload_file", contentValues,
                    "user_id = ? and key = ?",
                    new String[] {
                            LangLandApp.instance.getCurrentUser().getUser_id(), key
                    });
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds an UploadModel from one upload_file row by position. Columns 12 to 15 are read into
     * setImageUrl, setVoiceUrl, setVideoUrl and setCoverUrl in that order, which differs from the
     * order the setters are called; column 20 holds the comma-joined label titles and column 24
     * the share ids.
     */
    private UploadModel readUploadModel(Cursor cursor) {

        UploadModel uploadModel = new UploadModel();
        uploadModel.setKey(cursor.getString(0));
        uploadModel.setLanguage_id(cursor.getString(1));
        uploadModel.setUserId(cursor.getString(2));
        uploadModel.setShow_type(cursor.getInt(3));
        uploadModel.setImage_url(cursor.getString(4));
        uploadModel.setVoice_url(cursor.getString(5));
        uploadModel.setCover_url(cursor.getString(6));
        uploadModel.setVideo_url(cursor.getString(7));
        uploadModel.setContent(cursor.getString(8));
        uploadModel.setPay_type(cursor.getInt(9));
        uploadModel.setChat_time((float) cursor.getDouble(10));

        uploadModel.setPrice(cursor.getDouble(11));
        uploadModel.setCoverUrl(cursor.getString(15));
        uploadModel.setVoiceUrl(cursor.getString(13));
        uploadModel.setVideoUrl(cursor.getString(14));
        uploadModel.setImageUrl(cursor.getString(12));
        uploadModel.setUploadCount(cursor.getInt(16));
        uploadModel.setDuration(cursor.getLong(17));
        uploadModel.setFileSize(cursor.getLong(18));
        uploadModel.setUploadState(cursor.getInt(19));

        String topicPolyListString = cursor.getString(20);
        uploadModel.setChannel_id(cursor.getString(21));
        uploadModel.setVideo_width(cursor.getInt(22));
        uploadModel.setVideo_height(cursor.getInt(23));
        String shareUserIds = cursor.getString(24);
        uploadModel.setIs_private(cursor.getInt(25));
        if (shareUserIds != null) {

            // Share ids were stored from List.toString with the brackets stripped, so "[a, b]"
            // becomes "a, b"; each part is trimmed, so it splits into "a" and "b".
            String[] stringArray = shareUserIds.split(",");
            List<String> list = new ArrayList<String>();
            for (String data : stringArray) {
                list.add(data.trim());
            }
            uploadModel.setShare_modes(list);
        }
        // Reverses the comma join made in buildUploadValues; a title that itself contains a comma
        // comes back as two labels, so 'a,b' becomes labels 'a' and 'b'.
        if (!TextUtils.isEmpty(topicPolyListString)) {

            String[] topicPolyStringArray = topicPolyListString.split(",");
            ArrayList<TopicLabel> topicPolys = new ArrayList<>();
            for (String topicPolyTitle : topicPolyStringArray) {

                TopicLabel label = new TopicLabel();
                TopicLabelMulti multi = new TopicLabelMulti();
                multi.setTopic_poly_title(topicPolyTitle);
                label.setTopic_poly_multi(multi);
                topicPolys.add(label);
            }

            uploadModel.setTopicLabels(topicPolys);
        }

        return uploadModel;
    }

    /**
     * Queues insertUploadModel on the pool; a null model queues nothing.
     */
    public void saveUploadModelAsync(final UploadModel uploadModel) {

        if (uploadModel != null) {

            executor.execute(new Runnable() {
                @Override public void run() {

                    insertUploadModel(uploadModel);
                }
            });
        }
    }

    /**
     * Synchronous write of an upload with CONFLICT_REPLACE, so saving a model whose row clashes on
     * a unique key replaces that row. SQLExceptions are logged.
     */
    public void insertUploadModel(UploadModel uploadModel) {

        if (uploadModel != null) {

            try {

                ContentValues values = buildUploadValues(uploadModel);
                database.insertWithOnConflict("upload_file", null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (SQLException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Maps an UploadModel to upload_file columns. The real paths go to realImagePath,
     * realVoicePath, realVideoPath and realCoverPath, the price to unit_price and is_private to
     * is_mount, which readUploadModel reads back at position 25. The optional label and share
     * lists are only stored when present.
     */
    private ContentValues buildUploadValues(UploadModel uploadModel){
        ContentValues contentValues = new ContentValues();
        contentValues.put("chat_time", uploadModel.getChat_time());
        contentValues.put("key", uploadModel.getKey());
        contentValues.put("content", uploadModel.getContent());
        contentValues.put("duration", uploadModel.getDuration());
        contentValues.put("fileSize", uploadModel.getFileSize());
        contentValues.put("image_url", uploadModel.getImage_url());
        contentValues.put("language_id", uploadModel.getLanguage_id());
        contentValues.put("pay_type", uploadModel.getPay_type());
        contentValues.put("realCoverPath", uploadModel.getCoverUrl());
        contentValues.put("realImagePath", uploadModel.getImageUrl());
        contentValues.put("realVideoPath", uploadModel.getVideoUrl());
        contentValues.put("realVoicePath", uploadModel.getVoiceUrl());
        contentValues.put("show_type", uploadModel.getShow_type());
        contentValues.put("voice_url", uploadModel.getVoice_url());
        contentValues.put("channel_id", uploadModel.getChannel_id());
        // Labels are joined with commas: titles ['x', 'y'] build 'x,y,' and the trailing comma is
        // cut, giving 'x,y'. An empty list stores the empty string, while a null list leaves the
        // column out of the values.
        if (uploadModel.getTopicLabels() != null) {
            String topicLabelString = "";
            for (TopicLabel label : uploadModel.getTopicLabels()) {
                topicLabelString += label.getTopic_poly_multi().getTopic_poly_title() + ",";
            }

            if (topicLabelString.length() > 0) {

                topicLabelString =
                        topicLabelString.substring(0, topicLabelString.length() - 1);
            }

            contentValues.put("topicLabels", topicLabelString);
        }
        contentValues.put("cover_url", uploadModel.getCover_url());

        contentValues.put("upLoadState", uploadModel.getUploadState());
        contentValues.put("unit_price", uploadModel.getPrice());
        contentValues.put("video_url", uploadModel.getVideo_url());
        contentValues.put("upLoadCount", uploadModel.getUploadCount());
        contentValues.put("user_id", uploadModel.getUserId());
        contentValues.put("video_width", uploadModel.getVideo_width());
        contentValues.put("video_height", uploadModel.getVideo_height());
        contentValues.put("is_mount", uploadModel.getIs_private());

        // List.toString gives '[a, b]'; cutting the first and last character stores 'a, b', which
        // readUploadModel splits and trims back. An empty or null list leaves the column out.
        if (uploadModel.getShare_modes() != null && uploadModel.getShare_modes().size() > 0) {

            String shareUserIds = uploadModel.getShare_modes().toString();
            shareUserIds = shareUserIds.substring(1, shareUserIds.length() - 1);
            contentValues.put("share", shareUserIds);
        }
        return contentValues;
    }

    /**
     * Synchronous delete of one upload by user id and key; nothing is done when either is null,
     * and exceptions are logged.
     */
    public void deleteUploadFile(String userId, String key) {

        if (userId != null && key != null) {

            try {

                database.delete("upload_file",
                        "user_id=? and key=?", new String[] {
                                userId, key
                        });
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
