/*
 * Volley POST request that builds a multipart entity once, in the constructor. The entity holds a
 * UTF-8 text part for each parameter and a binary part named userfile holding the file. When
 * Volley sends the request, the entity supplies the content type and the body bytes. The response
 * bytes are decoded with the charset named in the response headers and handed to the listener on
 * delivery.
 */
package norbeto.vcdoctor.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Volley POST of a multipart body: each parameter as a text part and the file as the "userfile"
 * part, as the image uploads send it. The response body is delivered as text.
 */
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final HttpEntity mEntity;

    /**
     * params must be non-null, since its entries are added right here; the entity is built once
     * and reused by every getBody call.
     */
    public MultipartRequest(String url, File file, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addTextBody(param.getKey(), param.getValue(), ContentType.create("text/plain", "UTF-8"));
        }
        builder.addBinaryBody("userfile", file);
        mEntity = builder.build();
    }

    @Override
    public String getBodyContentType() {
        // The value includes the boundary parameter that separates the parts, so the server can
        // split the body it matches.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // The whole entity, file contents included, is written into memory before Volley sends it.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Volley's parseCharset falls back to ISO-8859-1 when the headers name no charset.
        String parsed = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)));
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread, so the listener may touch views.
        mListener.onResponse(response);
    }
}
