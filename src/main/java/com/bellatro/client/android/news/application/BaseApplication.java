/*
 * Application subclass whose onCreate stores itself and the main thread's details in static
 * fields. It then sets up Fresco, opens the greenDAO database and session, sets the default path
 * for the other database and initializes ShareSDK. Other code reads these through the static
 * getters, so each returns null until onCreate has run. The database is opened on the main thread
 * during startup.
 */
package com.bellatro.client.android.news.application;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.greendaogenerator.dao.DaoMaster;
import com.greendaogenerator.dao.DaoSession;
import com.quadavik.db.DBUtils;

import cn.sharesdk.framework.ShareSDK;

/**
 * 应用入口：初始化图片库(Fresco)和收藏数据库，并保存主线程信息
 */
public class BaseApplication extends Application {

    private static final String DB_NAME = "news.db";

    private static BaseApplication instance;
    private static Thread mainThread;
    private static long mainThreadId;
    private static Handler mainHandler;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so code reached from the later setup calls can already use getInstance.
        instance = this;
        mainThread = Thread.currentThread();
        // AndroidUtil.isMainThread compares this with Process.myTid().
        mainThreadId = android.os.Process.myTid();
        // A no-argument Handler binds to the current thread's Looper, here the main one, so
        // anything posted to it runs on the UI thread.
        mainHandler = new Handler();

        // Fresco without its native code: Java memory chunks and the Java transcoder.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
        // Has to be set on the builder before build() on the next line.
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build(), null, false);

        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version goes up,
        // so a schema change clears the stored collections.
        daoMaster = new DaoMaster(new DaoMaster.DevOpenHelper(this, DB_NAME, null).getWritableDatabase());
        // A single session shared by every caller through getDaoSession; its DAOs cache loaded
        // entities by id.
        daoSession = daoMaster.newSession();
        // 旧版收藏/行业点击数据库(CollectionService, IndustryClickService)的存储路径
        DBUtils.initDefaultDatabasePath(this);
        // 微博分享(ShareSDK)：授权页适配器由清单的meta-data "AuthorizeAdapter"指定
        ShareSDK.initSDK(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Thread getMainThread() {
        return mainThread;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }
}
