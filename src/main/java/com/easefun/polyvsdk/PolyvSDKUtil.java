package com.easefun.polyvsdk;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Helpers shared by the SDK: error text, JSON, time and HTTP.
 */
public class PolyvSDKUtil {

    /**
     * The exception with its stack trace.
     *
     * @param maxLines how many lines to keep, all of them when negative
     */
    public static String getExceptionFullMessage(Throwable e, int maxLines) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        String full = writer.toString();
        if (maxLines < 0) {
            return full;
        }
        String[] lines = full.split("\n");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length && i < maxLines; i++) {
            sb.append(lines[i]).append('\n');
        }
        return sb.toString();
    }

    public static String getExceptionFullMessage(Throwable e) {
        return getExceptionFullMessage(e, -1);
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static int formatToSecond(int hours, int minutes, int seconds) {
        return hours * 3600 + minutes * 60 + seconds;
    }

    /**
     * An HTTP GET of the url.
     *
     * @return the body, or null when the request fails; the reason is then added to qosError and
     * the url with the status or exception to extraInfo
     */
    public static String getUrl2String(String url, int connectTimeout, int readTimeout,
                                       List<String> qosError, List<String> extraInfo) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                qosError.add("http_code_" + code);
                extraInfo.add(url + " response code " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            qosError.add(e.getClass().getSimpleName());
            extraInfo.add(url + " " + getExceptionFullMessage(e, 1).trim());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
