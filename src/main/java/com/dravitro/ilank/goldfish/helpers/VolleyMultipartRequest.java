/*
 * Builds a multipart/form-data body by hand. Each entry from getByteData() becomes one part: a
 * boundary line, a Content-Disposition header carrying the field name and file name, an
 * octet-stream content type, a blank line, the raw bytes, then CRLF. One closing boundary ends the
 * body. getBodyContentType and getBody must use the same boundary field, or the server cannot
 * split the parts.
 */
package com.dravitro.ilank.goldfish.helpers;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: one file part for each getByteData()
 * entry. The listener gets the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * The boundary is fixed once per request object, so the header and the body always agree. For
     * example, "goldfish-123" produces parts starting "--goldfish-123" and an end line
     * "--goldfish-123--".
     */
    private final String boundary = "goldfish-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by form field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Subclasses override this to supply their files.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, DataPart> files = getByteData();
            // When there are no files, the body is only the closing boundary line.
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart part = entry.getValue();
                    // Part layout: --boundary CRLF, Content-Disposition with name and filename
                    // CRLF, Content-Type CRLF, then an empty line before the bytes.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"; filename=\"" + part.fileName + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n");
                    body.write(part.content);
                    write(body, "\r\n");
                }
            }
            // The closing boundary gets two trailing dashes, which mark the end of the multipart
            // body.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            return null;
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole NetworkResponse (status, headers, bytes) is passed through unparsed; only
        // cache headers are read from it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    public class DataPart {
        final String fileName;
        final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
