/*
 * Copies a SQLCipher database bundled in the app's raw resources into the databases directory on
 * first use, then opens it with a password returned by the native library loaded in the static
 * block. openDefaultDatabase must run before getDatabase, which otherwise returns null, and close
 * releases whatever was opened. The password is built from two values obtained through CalcUtils
 * together with the file path.
 */
package com.fenbezo.mep;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sqlcipher.database.SQLiteDatabase;

public class DBManager {

    public static final String databaseDir;
    private SQLiteDatabase database;

    static {
        System.loadLibrary("native-lib");
        // With the data directory at /data this yields /data/data/com.fenbezo.mep/databases.
        databaseDir = "/data" + Environment.getDataDirectory().getAbsolutePath() +"/com.fenbezo.mep/databases";
    }

    private Context appContext;
    /**
     * Number of bytes read from the resource on each pass of the copy loop.
     */
    private final int bufferSize = 400000;
    CalcUtils keyProvider;

    public DBManager(Context context){
        appContext = context;
    }

    /**
     * Returns null when the copy fails with an IOException, so getDatabase then also yields null.
     */
    private SQLiteDatabase openOrCreate(Context context, String path){
        SQLiteDatabase sqLiteDatabase = null;
        try{
            keyProvider = new CalcUtils();
            // The copy has to come first, because openOrCreateDatabase on a missing path would
            // create a new, empty database in place of the bundled one.
            if(!new File(path).exists()){
                File dir = new File(databaseDir);
                if(!dir.exists())
                    dir.mkdir();
                // The copy is written beside the database and takes its name only once whole, so a
                // copy cut short is made again on the next start.
                File copy = new File(path + ".tmp");
                FileOutputStream output = new FileOutputStream(copy);
                InputStream input = appContext.getResources().openRawResource(R.raw.db1);
                try {
                    byte[] tempbytes = new byte[bufferSize];
                    int length;
                    // read returns -1 at the end of the stream, which ends the loop, and only the
                    // bytes actually read on each pass are written.
                    while((length = input.read(tempbytes))>0){
                        output.write(tempbytes,0,length);
                    }
                } finally {
                    output.close();
                    input.close();
                }
                copy.renameTo(new File(path));
            }
            String packageKey = CalcUtils.getSignatureMd5(context, "com.fenbezo.mep");
            String key = keyProvider.getSignatureSha1(context, "com.fenbezo.mep");
            // the database password is derived natively from the keys and the path
            String resultK = stringFromJNI(context, packageKey, key, path);

            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(path, resultK, null);
        }catch(FileNotFoundException fnfEX){
            Log.e("Database", "File not found");
            fnfEX.printStackTrace();
        }catch(IOException ioeX){
            Log.e("Database", "IO exception");
            ioeX.printStackTrace();
        }
        return sqLiteDatabase;
    }

    private native String stringFromJNI(Context context, String packageKey, String key, String path);

    public SQLiteDatabase getDatabase(){
        return this.database;
    }

    /**
     * Closes the database that openDefaultDatabase opened, if it opened one.
     */
    public void close(){
        if(this.database != null)
            this.database.close();
    }

    /**
     * Each call opens the file again and stores the result, which may be null.
     */
    public void openDefaultDatabase(Context context){
        System.out.println(databaseDir+"/DB1.db");
        this.database = openOrCreate(context, databaseDir+"/DB1.db");
    }

}
