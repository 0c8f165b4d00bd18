// Stand-in for the Facebook Android SDK's GraphRequest: a Graph server that answers from a JSON file
// whose path is the Java system property `facebook.graph.file` (unset: an empty graph).
// The file is one object. Its keys are "<METHOD> <graph path>" (e.g. "GET me", "DELETE 1001") or a bare
// graph path for any method; each value is what that path answers: an object, or
// {"error": {"status": 404, "code": 803, "type": "...", "message": "..."}} for a failed request.
// A path the file lacks answers status 404, a request without an access token 400, an unreadable file 500.
// A query in the path ("me/x?a=b") is read as parameters. A GET's "fields" parameter keeps only those
// fields (and "id") of the object, or of each entry of its "data" list.
// Each request is logged (tag "GraphRequest") as "<METHOD> <path> {params}"; the file is read per
// request, and executeBatchAsync delivers the callbacks on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken mAccessToken;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mMethod;
	private final Callback mCallback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		mAccessToken = accessToken;
		mGraphPath = graphPath;
		mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
		mMethod = httpMethod;
		mCallback = callback;
	}

	public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
		Bundle parameters = new Bundle();
		if (graphObject != null) {
			for (Iterator<String> keys = graphObject.keys(); keys.hasNext(); ) {
				String key = keys.next();
				parameters.putString(key, graphObject.optString(key));
			}
		}
		return new GraphRequest(accessToken, graphPath, parameters, HttpMethod.POST, callback);
	}

	public String getGraphPath() {
		return mGraphPath;
	}

	public static void executeBatchAsync(GraphRequest... requests) {
		Handler main = new Handler(Looper.getMainLooper());
		for (GraphRequest request : requests) {
			GraphResponse response = request.executeAndWait();
			main.post(() -> request.mCallback.onCompleted(response));
		}
	}

	public GraphResponse executeAndWait() {
		String path = mGraphPath;
		Bundle params = new Bundle(mParameters);
		int query = path.indexOf('?');
		if (query >= 0) {
			for (String pair : path.substring(query + 1).split("&")) {
				String[] kv = pair.split("=", 2);
				params.putString(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			path = path.substring(0, query);
		}
		Map<String, String> logged = new TreeMap<String, String>();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			logged.put(key, value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : String.valueOf(value));
		}
		Log.i("GraphRequest", mMethod + " " + path + " " + logged);

		if (mAccessToken == null) {
			return new GraphResponse(null, new FacebookRequestError(400, 2500, "OAuthException", "An active access token must be used"));
		}
		try {
			String file = System.getProperty("facebook.graph.file");
			JSONObject graph = file == null ? new JSONObject() : new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			JSONObject answer = graph.optJSONObject(mMethod + " " + path);
			if (answer == null) {
				answer = graph.optJSONObject(path);
			}
			if (answer == null) {
				return new GraphResponse(null, new FacebookRequestError(404, 803, "OAuthException", "Unknown path: " + path));
			}
			JSONObject error = answer.optJSONObject("error");
			if (error != null) {
				return new GraphResponse(null, new FacebookRequestError(error.optInt("status", 400), error.optInt("code"), error.optString("type"), error.optString("message")));
			}
			String fields = params.getString("fields");
			return new GraphResponse(mMethod == HttpMethod.GET && fields != null ? select(answer, fields) : answer, null);
		} catch (IOException | JSONException e) {
			return new GraphResponse(null, new FacebookRequestError(500, 1, "GraphMethodException", e.getMessage()));
		}
	}

	private static JSONObject select(JSONObject object, String fields) throws JSONException {
		JSONArray data = object.optJSONArray("data");
		if (data != null) {
			JSONArray kept = new JSONArray();
			for (int i = 0; i < data.length(); i++) {
				kept.put(select(data.getJSONObject(i), fields));
			}
			return new JSONObject(object.toString()).put("data", kept);
		}
		JSONObject kept = new JSONObject();
		for (String field : ("id," + fields).split(",")) {
			if (object.has(field.trim())) {
				kept.put(field.trim(), object.get(field.trim()));
			}
		}
		return kept;
	}
}
