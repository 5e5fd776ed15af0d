/*
 * Writes a multipart/form-data body straight onto an HTTP connection opened in the constructor,
 * then reads the reply. Calls must go in order: construct, add any fields and files, then finish()
 * once, since it writes the closing boundary and closes the writer and the request stream. Each
 * part starts with the boundary line and ends with a CRLF.
 */
package com.syrevan.BalanceClub.library;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A blocking multipart/form-data POST: add the fields and files, then finish() sends the request
 * and returns the reply's lines. Run it off the main thread.
 */
public class MultipartUtility {

    private static final String LINE = "\r\n";
    /**
     * The boundary separating the parts is derived from the current time in milliseconds.
     */
    private final String boundary = "----BalanceClub" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream output;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // getOutputStream connects, so every request property must be set before this line.
        output = connection.getOutputStream();
        // Autoflush acts only on println and format, so the appends below flush by hand.
        writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
    }

    public void addFormField(String name, String value) {
        // A null value is sent as an empty field.
        writer.append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE)
                .append("Content-Type: text/plain; charset=").append(charset).append(LINE)
                .append(LINE).append(value == null ? "" : value).append(LINE);
        writer.flush();
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        // The content type is guessed from the file name, e.g. photo.jpg gives image/jpeg; names
        // it cannot map fall back to application/octet-stream.
        writer.append("--").append(boundary).append(LINE)
                .append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE)
                .append("Content-Type: ").append(URLConnection.guessContentTypeFromName(file.getName()) == null
                        ? "application/octet-stream" : URLConnection.guessContentTypeFromName(file.getName())).append(LINE)
                .append("Content-Transfer-Encoding: binary").append(LINE)
                .append(LINE);
        // The headers are flushed before raw bytes go to output so they reach the stream ahead of
        // the file; the bytes skip the writer so no charset encoding touches them.
        writer.flush();
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) output.write(buffer, 0, n);
        }
        output.flush();
        // This CRLF ends the part before the next boundary.
        writer.append(LINE);
        writer.flush();
    }

    /**
     * Sends the request; throws IOException unless the server answers 200.
     */
    public List<String> finish() throws IOException {
        // The boundary followed by -- closes the body; closing the writer also closes the request
        // stream.
        writer.append("--").append(boundary).append("--").append(LINE);
        writer.close();
        // getResponseCode completes the request and waits for the answer; any status but 200, 201
        // included, throws.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned status " + status);
        }
        List<String> response = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
            for (String line; (line = reader.readLine()) != null; ) response.add(line);
        }
        connection.disconnect();
        return response;
    }
}
