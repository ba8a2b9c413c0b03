/*
 * Shared helpers for the config code: a main-looper Handler that FetchScheduler posts its polling
 * to, blocking UTF-8 whole-file write and read that log failures and send a
 * config_file_io_exception event instead of throwing, and an assertion helper used to reject
 * missing settings.
 */
package app.config.value;

import android.os.Handler;
import android.os.Looper;

import statlib.client.core.event.builder.EventBuilder;
import statlib.client.core.event.factory.EventFactory;
import app.logging.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import kotlin.io.TextStreamsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfigUtils {

    /**
     * Bound to the main looper, so anything posted through it runs on the main thread whichever
     * thread posts it.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * 必须worker线程
     */
    public static void writeText(String text, File dstFile) {
        Writer writer = null;
        try {
            // FileOutputStream opens in overwrite mode, so earlier content is replaced rather than
            // appended.
            writer = new OutputStreamWriter(new FileOutputStream(dstFile), "UTF-8");
            writer.write(text);
        } catch (Exception e) {
            AppLogger.error("config", "write text to file error！" + dstFile.getAbsoluteFile(), e);
            EventBuilder eventBuilder = EventFactory.create("config_file_io_exception");
            eventBuilder.put("item_type", "write_file");
            eventBuilder.put("reason", e.toString());
            eventBuilder.send();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    AppLogger.error("config", "close file reader error！", e);
                }
            }
        }
    }

    /**
     * 必须worker线程
     */
    public static String readText(File file) {
        Reader bufferedReader = null;
        String text = "";
        try {
            bufferedReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            // On any failure text stays empty, so an empty result means either an empty file or a
            // failed read.
            text = TextStreamsKt.readText(bufferedReader);
        } catch (Exception e) {
            AppLogger.error("config", "read text from file error！" + file.getAbsoluteFile(), e);
            EventBuilder eventBuilder = EventFactory.create("config_file_io_exception");
            eventBuilder.put("item_type", "read_file");
            eventBuilder.put("reason", e.toString());
            eventBuilder.send();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    AppLogger.error("config", "close file reader error！", e);
                }
            }
        }
        return text;
    }

    /**
     * assert一个条件
     * @throws AssertionError 如果条件为null、为true布尔或为空字符串
     */
    @SuppressWarnings("ConstantConditions")
    public static void assertCondition(@Nullable Object condition, @NotNull String message) {
        // 以下任一情况都会抛出：
        // condition 为null
        // condition 是一个true布尔
        // condition 是空字符串
        if (condition == null ||
                (condition instanceof Boolean) && ((Boolean) condition) ||
                (condition instanceof String && ((String) condition).length() == 0)) {
            // A false Boolean, a non-empty string or any other non-null object passes:
            // assertCondition(false, m) returns while assertCondition(true, m) throws, so callers
            // pass a flag that is true when something is wrong.
            throw new AssertionError(message);
        }
    }

}
