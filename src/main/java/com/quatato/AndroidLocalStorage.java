/*
 * Stores objects in app-private files and replays the stored properties and a push token to the
 * runtime network controller. File deletes, saves and the replay of stored properties are
 * submitted to one single-thread executor, so they run in submission order and never overlap,
 * while loadObject runs on the caller's thread. A save merges the new PropertiesManager into any
 * one already in the file before rewriting it. The push token is kept only in memory, paired with
 * a flag that says whether it still has to be sent.
 */
package com.quatato;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.quatato.interfaces.LocalStorageUtils;
import com.quatato.utils.PropertiesManager;
import com.quatato.utils.QuatatoLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidLocalStorage implements LocalStorageUtils {
    /**
     * One worker thread runs these tasks in order, so a replay submitted after a save reads the
     * file only once the write has finished.
     */
    private final ExecutorService executor;
    private Context context;
    /**
     * first is the token and second is whether it still has to be sent; null until savePushToken
     * is called.
     */
    private Pair<String, Boolean> pushToken;

    public AndroidLocalStorage(Context context) {
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void removeFile(final String fileName) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                context.deleteFile(fileName);
            }
        });
    }

    /**
     * Reads one serialized object from an app-private file on the calling thread and returns null
     * when the file is missing or any exception occurs, after logging it.
     */
    @Nullable
    Object loadObject(String fileName) {
        Object loadedObject = null;
        try {
            File file = context.getFileStreamPath(fileName);
            if (file != null && file.exists()) {
                FileInputStream fis = context.openFileInput(fileName);
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    loadedObject = is.readObject();
                    is.close();
                } finally {
                    // The underlying stream is closed in finally, so it is released even when
                    // readObject throws.
                    fis.close();
                }
            }
        } catch (Exception e) {
            QuatatoLogger.errorLog("ErrorMsg: " + e.getMessage() + " file name: " + fileName);
            e.printStackTrace();
        }
        return loadedObject;
    }


    @Override
    public void saveObject(final String fileName, final Object saveObject) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only Serializable objects are written and anything else is dropped without a
                    // log; both the argument and the stored content are cast to PropertiesManager,
                    // so a ClassCastException ends in the catch below and is only logged.
                    if (saveObject instanceof Serializable) {

                        //load object from file
                        PropertiesManager propertiesManagerFromFile =
                                (PropertiesManager) loadObject(fileName);

                        //if file have object we just refresh properties in this object
                        //before writing again
                        if (propertiesManagerFromFile != null) {

                            // The new object's map is handed to the stored object's
                            // addPropertiesMap, while the interaction id and url are replaced by
                            // the new values before the merged object is written back.
                            PropertiesManager currentPropertiesManager =
                                    (PropertiesManager) saveObject;

                            propertiesManagerFromFile.
                                    addPropertiesMap(currentPropertiesManager.getPropertiesMap());
                            propertiesManagerFromFile.
                                    setInteractionId(currentPropertiesManager.getInteractionId());
                            propertiesManagerFromFile.
                                    setUrl(currentPropertiesManager.getUrl());
                        } else {
                            //if file is empty or not exist we just write a current object
                            propertiesManagerFromFile =
                                    (PropertiesManager) saveObject;
                        }

                        //write object to file
                        FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                        try {
                            ObjectOutputStream os = new ObjectOutputStream(fos);
                            os.writeObject(propertiesManagerFromFile);
                            os.close();
                        } finally {
                            fos.close();
                        }
                    }
                } catch (Exception e) {
                    QuatatoLogger.errorLog("ErrorMsg: " + e.getMessage() + " file name: " + fileName);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void sendPropertiesFromFiles() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Checks every file in the app-private files directory and picks those that start
                // with the properties prefix or match the touchpoint properties name, both
                // constants from LocalStorageUtils.
                String[] files = context.getFilesDir().list();
                for (String fileName : files) {
                    if (fileName.startsWith(PROPERTIES_FILE_NAME) ||
                            fileName.equals(TOUCHPOINT_PROPERTIES_FILE_NAME)) {
                        Object object = loadObject(fileName);
                        // Files that can't be read or don't hold a PropertiesManager are skipped,
                        // and this loop does not delete the files it sends.
                        if (object instanceof PropertiesManager) {
                            PropertiesManager propertiesManager = (PropertiesManager) object;
                            NetworkController.getInstance().getRuntimeNetworkController()
                                    .sendProperties(propertiesManager, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void savePushToken(String pushToken, boolean isNeedToSent) {
        // Replaces any earlier token; nothing is sent until sendPushToken is called.
        this.pushToken = new Pair<>(pushToken, isNeedToSent);
    }

    @Override
    public void sendPushToken() {
        // Sends at most once per saved token, because the flag is set to false after sending and
        // stays false until savePushToken sets it again.
        if (pushToken != null && pushToken.second) {
            NetworkController.getInstance().getRuntimeNetworkController().sendPushToken(pushToken.first);
            pushToken = new Pair<>(pushToken.first, false);

        }
    }

    @Nullable
    @Override
    public String getPushToken() {
        // Returns the token whether or not it has been sent, or null if none was saved.
        return pushToken != null ? pushToken.first : null;
    }
}
