/*
 * Runs one HTTP request per incoming intent on the service's worker thread and broadcasts the
 * outcome to this app's own package. onHandleIntent reads the RequestParams extra, adds the stored
 * API token for API-server calls, and waits on the shared busy flag in application_variable. It
 * then calls performRequest, which builds the URL, sets headers, sends any POST body and upload,
 * and reads the response. The response is parsed into a ResultParams carried by the broadcast
 * intent. AccountPrefs supplies the token and may receive a refreshed one from the response
 * headers.
 */
package com.app.dragondrum.shareapp.api_adapter;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import com.app.dragondrum.shareapp.rsp.Error;
import com.app.dragondrum.shareapp.rsp.GenericRsp;
import com.app.dragondrum.shareapp.service.token.AccountPrefs;
import com.app.dragondrum.shareapp.static_constant.application_variable;
import com.app.dragondrum.shareapp.ui_login.act_login;
import com.app.dragondrum.shareapp.util.FileUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAdapterService extends IntentService {

	public HttpAdapterService() {
		super(HttpAdapterService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Callers must store the request under the RequestParams simple class name as the extra
		// key.
		RequestParams requestParams = (RequestParams) intent.getSerializableExtra(RequestParams.class.getSimpleName());
		if (requestParams.getRequest_server_type().equals(APIServerType.API_SERVER)) {
			// API Server才加Token
			requestParams.getRequest_properties().put("apitoken", AccountPrefs.getInstance().getPassword(getApplicationContext()));
		}
		getApplication();
		// Polls the shared busy flag every 300 ms, at most ten times; if it is still set after the
		// tenth wait, repeat reaches 10 and the request is dropped without any broadcast.
		int repeat = 0;
		while (application_variable.isRequestBusy()) {
			repeat++;
			SystemClock.sleep(300L);
			if (repeat != 10)
				continue;
			else
				break;
		}

		if (repeat < 10) {
			// The flag is set before the request and cleared afterwards so that other intents wait
			// their turn; setPackage keeps the broadcast inside this app.
			application_variable.setRequestBusy(true);
			Intent br = performRequest(requestParams);
			if (br != null) {
				br.setPackage(getPackageName());
				sendBroadcast(br);
			}
			application_variable.setRequestBusy(false);
		}

	}

	@SuppressWarnings("unchecked")
	private synchronized Intent performRequest(RequestParams requestParams) {
		Intent intent = null;
		Map<String, String> temp_map;
		HttpURLConnection conn = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		OutputStreamWriter writer = null;
		OutputStream os = null;
		StringBuilder response = null;
		StringBuilder url = null;

		Long send_end;
		Long read_start = null;
		Long read_end = null;
		List<byte[]> upload_file_list = null;

		try {
			url = new StringBuilder();
			// Each server type picks a base URL, and three of them can be overridden through
			// system properties; the default branch leaves only the relative request URL.
			switch (requestParams.getRequest_server_type()) {
			case API_SERVER:
				url.append(System.getProperty("shareapp.api.server", "https://api.backend.example/AppAPI/"));
				break;
			case GOOGLE_CLOUD_STORAGE:
				url.append("https://www.googleapis.com/upload/storage/v1/b/");
				break;
			case SUGGEST_KEY_SERVER:
				url.append(System.getProperty("shareapp.suggest.server", "http://keyword.backend.example:8080/KeySearchService/"));
				break;
			case VERSION_SERVER:
				url.append(System.getProperty("shareapp.version.server", "https://api.backend.example/VersionServer/"));
				break;
			default:
				break;
			}

			url.append(requestParams.getRequest_url());

			// Each key is literal text replaced at its first occurrence, e.g. "user/{id}" with
			// {"{id}": "42"} becomes "user/42".
			if (requestParams.getRequest_relpace_path() != null && requestParams.getRequest_relpace_path().size() > 0) {
				// 有資料要替換訊息
				temp_map = requestParams.getRequest_relpace_path();
				int idx;

				Object[] objects = temp_map.keySet().toArray();
				for (Object temp : objects) {
					idx = url.indexOf(temp.toString());
					url.replace(idx, idx + temp.toString().length(), temp_map.get(temp));
				}
			}

			new StringBuilder("url = ").append(url.toString());

			URL conURL = new URL(url.toString());
			// 建立連線
			conn = (HttpURLConnection) conURL.openConnection();
			if (requestParams.getRequest_properties().size() > 0) {
				// 有Properties要設定
				temp_map = requestParams.getRequest_properties();
				Object[] objects = temp_map.keySet().toArray();
				for (Object temp : objects) {
					conn.addRequestProperty(temp.toString(), temp_map.get(temp));
					new StringBuilder("request_propertiy - ").append(temp.toString()).append(" : ").append(temp_map.get(temp));
				}
			}

			read_start = System.currentTimeMillis();
			// The upload file is read fully into memory and Content-Length is set to its byte
			// count, but the bytes are only written when the method is POST.
			if (requestParams.getRequest_server_type().equals(APIServerType.GOOGLE_CLOUD_STORAGE)) {
				// 上傳Google雲端要加檔案
				if (requestParams.getRequest_upload_file_path() != null && !requestParams.getRequest_upload_file_path().trim().equals("")) {
					// 有檔案可以上傳
					new StringBuilder("request_upload_file_path = ").append(requestParams.getRequest_upload_file_path());
					File file = new File(requestParams.getRequest_upload_file_path());
					if (file.exists()) {
						byte[] temp = FileUtil.readFileBytes(file);
						conn.addRequestProperty("Content-Length", String.valueOf(temp.length));
						upload_file_list = new ArrayList<byte[]>();
						upload_file_list.add(temp);
					}
				}
			}

			read_end = System.currentTimeMillis();
			conn.setRequestMethod(requestParams.getRequest_method().name());
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// setDoOutput has to be set before connect(), or getOutputStream later fails.
			if (requestParams.getRequest_method().equals(HttpRequestMethod.POST)) {
				// POST方式
				conn.setDoOutput(true);
			}

			conn.connect();

			// The text body is written first and the file bytes after it, both on the same output
			// stream.
			if (requestParams.getRequest_method().equals(HttpRequestMethod.POST)) {
				// POST方式
				os = conn.getOutputStream();
				// Request BODY
				if (requestParams.getRequest_body() != null && !requestParams.getRequest_body().trim().equals("")) {
					new StringBuilder("request_body = ").append(requestParams.getRequest_body());
					writer = new OutputStreamWriter(os);
					writer.write(requestParams.getRequest_body());
					writer.flush();
					writer.close();
				}

				// UPLOAD
				if (upload_file_list != null) {
					if (upload_file_list.size() > 0) {
						for (byte[] temp : upload_file_list) {
							os.write(temp);
							os.flush();
							os.close();
						}
					}
				}
			}

			Integer statusCode = conn.getResponseCode();
			new StringBuilder("statusCode = ").append(statusCode);
			intent = new Intent();
			intent.setAction(HttpAdapterService.class.getName());
			// 建立result 物件
			ResultParams resultParams = new ResultParams();
			// StatusCode 設定
			resultParams.setHttp_response_code(statusCode);
			// 回傳識別碼
			resultParams.setTag(requestParams.getResult_route_receiver_id());
			// 設定動作路線
			resultParams.setRoute(requestParams.getResult_route());

			// Only 4xx responses and 500 are read from the error stream, which is replaced by an
			// empty stream when absent; other codes such as 502 go through getInputStream.
			if (statusCode >= 400 && statusCode <= 499 || statusCode == 500) {
				InputStream errorStream = conn.getErrorStream();
				isr = new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]));
			} else {
				isr = new InputStreamReader(conn.getInputStream());
			}

			reader = new BufferedReader(isr);
			response = new StringBuilder();
			String line;
			// readLine strips line breaks, so a multi-line body is joined into one string.
			while ((line = reader.readLine()) != null) {
				// 將結果現入到StringBuilder中
				response.append(line);
			}
			new StringBuilder("response = ").append(response.toString());
			if (response.length() > 0) {
				try {
					// API and version servers answer with an envelope of error.code, error.msg,
					// time in epoch milliseconds, and data. A missing field throws a
					// JSONException, which is caught below and leaves a partly filled GenericRsp.
					if (requestParams.getRequest_server_type().equals(APIServerType.API_SERVER) || requestParams.getRequest_server_type().equals(APIServerType.VERSION_SERVER)) {
						// API_SERVER
						GenericRsp temp = new GenericRsp();
						Error error = new Error();
						temp.setError(error);
						resultParams.setData(temp);
						JSONObject jsonObject = new JSONObject(response.toString());
						error.setCode(jsonObject.getJSONObject("error").getInt("code"));
						error.setMsg(jsonObject.getJSONObject("error").getString("msg"));
						temp.setTime(new Date(jsonObject.getLong("time")));
						if (requestParams.getResult_class() != null) {
							Gson gson = new Gson();
							if (!jsonObject.isNull("data")) {
								// An array in data becomes a list of result_class objects, and an
								// empty array leaves data unset. An object becomes one
								// result_class instance. Any other value is stored as is.
								if (jsonObject.get("data") instanceof JSONArray) {
									// data 是Array
									JSONArray jsonArray = jsonObject.getJSONArray("data");
									if (jsonArray.length() > 0) {
										List<Object> data = new ArrayList<Object>();
										for (int i = 0, j = jsonArray.length(); i < j; i++) {
											data.add(gson.fromJson(jsonArray.get(i).toString(), requestParams.getResult_class()));
										}
										temp.setData(data);
									}
								} else if (jsonObject.get("data") instanceof JSONObject) {
									temp.setData(gson.fromJson(jsonObject.get("data").toString(), requestParams.getResult_class()));
								} else {
									temp.setData(jsonObject.get("data"));
								}
							}
						}

						// Error code 16 opens the login screen with forceLogin; NEW_TASK is
						// required because the activity is started from a service.
						if (error.getCode() == 16) {
							// Verify false
							Intent temp_intent = new Intent(this, act_login.class);
							temp_intent.putExtra("forceLogin", true);
							temp_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(temp_intent);
						}

						// The token is replaced only when the request asked for it and the code is
						// 0. The header list's brackets are stripped, so several values would stay
						// joined by ", ".
						if (requestParams.isGet_token() && error.getCode() == 0) {
							// 更新Token
							List<String> apiTokens = conn.getHeaderFields().get("apitoken");
							if (apiTokens != null) {
								String token = apiTokens.toString().replace("[", "").replace("]", "");
								AccountPrefs.getInstance().setPassword(getApplicationContext(), token);
							}
						}
					} else if (requestParams.getRequest_server_type().equals(APIServerType.GOOGLE_CLOUD_STORAGE) || requestParams.getRequest_server_type().equals(APIServerType.SUGGEST_KEY_SERVER)) {
						// GOOGLE_CLOUD_STORAGE Or SUGGEST_KEY_SERVER
						if (requestParams.getResult_class() != null) {
							// For these servers the whole body is deserialized straight into
							// result_class, with no envelope.
							Gson gson = new Gson();
							resultParams.setData(gson.fromJson(response.toString(), requestParams.getResult_class()));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The receiver extra falls back to an empty string so that receivers never read null.
			intent.putExtra(ResultParams.class.getSimpleName(), resultParams);
			intent.putExtra("receiver", requestParams.getResult_route_receiver_id() != null ? requestParams.getResult_route_receiver_id() : "");

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try so that one failing close does not skip the later ones.
			if (response != null)
				response.delete(0, response.length());
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (conn != null)
				conn.disconnect();
			if (upload_file_list != null)
				upload_file_list.clear();
		}
		send_end = System.currentTimeMillis();
		new StringBuilder("read_start = ").append(read_start);
		// timings stay unset when the request failed early
		if (read_start != null && read_end != null)
			new StringBuilder("read period  = ").append(String.valueOf(read_end - read_start));
		new StringBuilder("read_end = ").append(read_end);
		new StringBuilder("send_end = ").append(send_end);
		if (read_end != null)
			new StringBuilder("send period  = ").append(String.valueOf(send_end - read_end));
		// Null if an exception occurred before the response code was read; a later IOException
		// leaves an intent without extras, which onHandleIntent still broadcasts.
		return intent;
	}
}
