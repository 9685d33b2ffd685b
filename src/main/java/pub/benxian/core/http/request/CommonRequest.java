package pub.benxian.core.http.request;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds the app's requests. A non-null token goes in the "token" header; params may be null.
 */
public class CommonRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType IMAGE = MediaType.parse("image/png");

    /** Form POST. */
    public static Request creatPostRequest(String url, RequestParams params, String token) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return builder(url, token).post(body.build()).build();
    }

    /** POST of a JSON body. */
    public static Request creatPostRequest(String url, String json, String token) {
        return builder(url, token).post(RequestBody.create(JSON, json)).build();
    }

    /** Multipart POST of one file, as the part fileField, and the fields of params. */
    public static Request creatPostImageRequest(String url, File file, RequestParams params, String fileField, String token) {
        MultipartBody.Builder body = multipart(params);
        body.addFormDataPart(fileField, file.getName(), RequestBody.create(IMAGE, file));
        return builder(url, token).post(body.build()).build();
    }

    /** Multipart upload of a file ("file") and an optional extra one ("coverFile"), both of mediaType. */
    public static Request creatFileRequest(String url, File file, File extraFile, String token, MediaType mediaType) {
        MultipartBody.Builder body = multipart(null);
        body.addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file));
        if (extraFile != null) {
            body.addFormDataPart("coverFile", extraFile.getName(), RequestBody.create(mediaType, extraFile));
        }
        return builder(url, token).post(body.build()).build();
    }

    /** Multipart POST of files ("files", of mediaType), an optional cover ("coverFile") and the fields of params. */
    public static Request creatPostFileRequest(String url, List<File> files, File file, RequestParams params, String token, MediaType mediaType) {
        MultipartBody.Builder body = multipart(params);
        if (files != null) {
            for (File f : files) {
                body.addFormDataPart("files", f.getName(), RequestBody.create(mediaType, f));
            }
        }
        if (file != null) {
            body.addFormDataPart("coverFile", file.getName(), RequestBody.create(IMAGE, file));
        }
        return builder(url, token).post(body.build()).build();
    }

    /** GET with params added to the query string (the url may already carry one). */
    public static Request createGetRequest(String url, RequestParams params, String token) {
        HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                httpUrl.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder(httpUrl.build().toString(), token).get().build();
    }

    /** Real-name registration: name, ID number and the ID card's front, back and hand-held photos. */
    public static Request creatRegRequest(String url, String name, String idNumber, File frontFile, File backFile,
                                          File holdFile, String token) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("idcard", idNumber);
        MultipartBody.Builder body = multipart(params);
        body.addFormDataPart("idcardFrontFile", frontFile.getName(), RequestBody.create(IMAGE, frontFile));
        body.addFormDataPart("idcardBackFile", backFile.getName(), RequestBody.create(IMAGE, backFile));
        body.addFormDataPart("idcardHoldFile", holdFile.getName(), RequestBody.create(IMAGE, holdFile));
        return builder(url, token).post(body.build()).build();
    }

    private static MultipartBody.Builder multipart(RequestParams params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        return body;
    }

    private static Request.Builder builder(String url, String token) {
        Request.Builder builder = new Request.Builder().url(url);
        if (token != null) {
            builder.addHeader("token", token);
        }
        return builder;
    }
}
