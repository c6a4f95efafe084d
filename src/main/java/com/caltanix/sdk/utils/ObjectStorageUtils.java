package com.caltanix.sdk.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Persists objects as Java-serialized files in the app's private storage. Read failures are
 * printed and the caller's default is returned.
 */
public class ObjectStorageUtils {
    /**
     * 删除文件
     *
     * @param context  上下文
     * @param filename 删除的文件路径
     */
    public static boolean deleteState(Context context, String filename) {
        // False when the file does not exist or deletion throws.
        boolean res = false;
        try {
            res = context.deleteFile(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 读取fi文件特定字段属性值
     *
     * @param context  上下文
     * @param filename 读取的文件路径
     * @param key      要读取的字段
     * @param ret      字段默认值
     * @return content
     */
    public static boolean readBooleanState(Context context, String filename, String key, boolean ret) {
        // Returns ret whenever the file cannot be opened or its fields cannot be read.
        Object content = readFieldsState(context, filename, key);

        if (content != null) {
            try {
                // A missing field comes back null, and a field of another type fails the cast,
                // which is caught; both leave ret unchanged.
                ret = (Boolean) content;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 读取fi文件特定字段属性值
     *
     * @param context  上下文
     * @param filename 读取的文件路径
     * @param key      要读取的字段
     * @param ret      字段默认值
     * @return content
     */
    public static float readFloatState(Context context, String filename, String key, float ret) {
        Object content = readFieldsState(context, filename, key);

        if (content != null) {
            try {
                ret = (Float) content;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 读取fi文件特定字段属性值
     *
     * @param context  上下文
     * @param filename 读取的文件路径
     * @param key      要读取的字段
     * @param ret      字段默认值
     * @return content
     */
    public static int readIntState(Context context, String filename, String key, int ret) {
        Object content = readFieldsState(context, filename, key);

        if (content != null) {
            try {
                ret = (Integer) content;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 读取fi文件特定字段属性值
     *
     * @param context  上下文
     * @param filename 读取的文件路径
     * @param key      要读取的字段
     * @param ret      字段默认值
     * @return content
     */
    public static long readLongState(Context context, String filename, String key, long ret) {
        Object content = readFieldsState(context, filename, key);

        if (content != null) {
            try {
                ret = (Long) content;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 读取fi文件特定字段属性值
     *
     * @param context  上下文
     * @param filename 读取的文件路径
     * @param key      要读取的字段
     * @param ret      字段默认值
     * @return content
     */
    @SuppressWarnings("unchecked")
    public static <T> T readObjectState(Context context, String filename, String key, T ret) {
        // The cast to T is unchecked because of erasure, so a field of another type fails at the
        // caller, not here.
        Object content = readFieldsState(context, filename, key);

        if (content != null) {
            try {
                ret = (T) content;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 读取fi文件
     *
     * @param context  上下文
     * @param filename 读取的文件路径
     * @param <T>      类型
     * @return content
     */
    @SuppressWarnings("unchecked")
    public static <T> T readState(Context context, String filename) {
        // Returns null when the file is missing or unreadable, or when its class cannot be loaded.
        // T is unchecked, as in readObjectState.
        T content = null;
        InputStream fi = null;

        try {
            fi = context.openFileInput(filename);
            BufferedInputStream buffer = new BufferedInputStream(fi);
            // Reassigning fi at each layer means a failure in the ObjectInputStream constructor
            // still closes the buffer and the file below it.
            fi = buffer;
            ObjectInputStream oi = new ObjectInputStream(buffer);
            fi = oi;

            try {
                content = (T) oi.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // closes the outermost stream opened so far, which closes the ones below it
        if (fi != null) {
            try {
                fi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    @SuppressWarnings("ConstantConditions")
    private static Object readFieldsState(Context context, String filename, String key) {
        // The value of the field named key of the object stored in the file, or null.
        Object content = null;
        InputStream fi = null;

        try {
            fi = context.openFileInput(filename);
            BufferedInputStream buffer = new BufferedInputStream(fi);
            fi = buffer;
            ObjectInputStream oi = new ObjectInputStream(buffer);
            fi = oi;

            try {
                Object stored = oi.readObject();
                Field field = stored.getClass().getDeclaredField(key);
                field.setAccessible(true);
                content = field.get(stored);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fi != null) {
            try {
                fi.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * 读取fi文件特定字段属性值
     *
     * @param context  上下文
     * @param filename 读取的文件路径
     * @param key      要读取的字段
     * @param ret      字段默认值
     * @return content
     */
    public static String readStringState(Context context, String filename, String key, String ret) {
        // The stored field must hold a String object, or ret comes back unchanged.
        return readObjectState(context, filename, key, ret);
    }

    /**
     * 写入文件
     *
     * @param content  文件内容
     * @param context  上下文
     * @param filename 写入文件目录
     * @param <T>      类型
     */
    public static <T> void writeState(T content, Context context, String filename) {
        // MODE_PRIVATE truncates any existing file. If writeObject fails, the file keeps only the
        // stream header, and readState later returns null.
        OutputStream fo = null;

        try {
            fo = context.openFileOutput(filename, Context.MODE_PRIVATE);
            BufferedOutputStream buffer = new BufferedOutputStream(fo);
            fo = buffer;
            ObjectOutputStream oo = new ObjectOutputStream(buffer);
            fo = oo;

            try {
                oo.writeObject(content);
            } catch (NotSerializableException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // closing the outermost stream flushes the buffered data to the file
        if (fo != null) {
            try {
                fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
